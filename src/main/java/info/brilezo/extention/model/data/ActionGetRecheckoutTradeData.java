/*
 * Bundles a list of order info rows, a list of trade records and a map from Long keys to lists of
 * trade detail rows. It has no success flag or message. All three fields stay null until set, so
 * readers need null checks on each.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetRecheckoutTradeData {
    private ArrayList<OrderInfoData> orderInfoDatas;
    private ArrayList<OrderTradeData> tradeDatas;
    /**
     * Each key maps to its own list. For a key that is not in the map, get returns null, not an
     * empty list.
     */
    private HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList;

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public ArrayList<OrderTradeData> getTradeDatas() {
        return tradeDatas;
    }

    public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
        this.tradeDatas = tradeDatas;
    }

    public HashMap<Long, ArrayList<OrderTradeDetailData>> getDetailMapList() {
        return detailMapList;
    }

    public void setDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList) {
        this.detailMapList = detailMapList;
    }
}
