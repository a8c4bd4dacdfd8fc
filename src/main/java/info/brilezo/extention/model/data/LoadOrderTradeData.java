/*
 * Pairs a list of OrderTradeData with a map from Long keys to their trade detail lists.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderTradeData {

    private ArrayList<OrderTradeData> tradeDatas;
    /**
     * Starts null; get on an absent key returns null, and an int argument boxes to Integer and
     * never matches a Long key.
     */
    private HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList;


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
