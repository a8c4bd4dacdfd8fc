/*
 * Result bean for creating a wx trade: an int record id, an isSync int, an info string, the
 * resulting trade and a list of orders. The fields are declared after the accessors. They all
 * start at Java defaults, 0 for the ints and null for the rest.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionCreateWxTradeResult {
    private int recordId;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public OrderTradeData getTrade() {
        return trade;
    }

    public void setTrade(OrderTradeData trade) {
        this.trade = trade;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    /**
     * An int rather than a boolean, so callers compare it against numbers, not true or false.
     */
    private int isSync;
    private String info;
    private OrderTradeData trade;
    private ArrayList<OrderInfoData> orderInfoDatas;
}
