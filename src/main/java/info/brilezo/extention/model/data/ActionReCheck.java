/*
 * Carries a trade record with its detail lines, the trade and order ids, and two flags: one for
 * success and one for whether a re-check applies. None of its setters chain. tradeId and orderId
 * are set separately from orderTradeData, so callers must keep the ids and the objects consistent.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionReCheck {
    private boolean isSuccess;
    /**
     * Read with isReCheck and written with setReCheck; false until set.
     */
    private boolean isReCheck;
    private OrderTradeData orderTradeData;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;
    private long tradeId;
    private long orderId;

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    public void setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isReCheck() {
        return isReCheck;
    }

    public void setReCheck(boolean reCheck) {
        isReCheck = reCheck;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
