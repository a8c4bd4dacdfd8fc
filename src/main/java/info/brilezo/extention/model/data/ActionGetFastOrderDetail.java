/*
 * Holds one trade record, its trade id and order id, a list of order detail rows, and a success
 * flag with a message. The setters for message, success and the detail list return this for
 * chaining. The setters for the ids and the trade record return void, so those calls must be made
 * as separate statements.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetFastOrderDetail {

    private boolean isSuccess;
    private String message;
    /**
     * Both ids default to 0 and are stored apart from orderTradeData. Nothing here keeps them in
     * step with that object.
     */
    private long tradeId;
    private long orderId;
    private OrderTradeData orderTradeData;
    /**
     * Empty by default, so callers can add rows without a null check. The getter returns this same
     * list.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList=new ArrayList<>();

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public ActionGetFastOrderDetail setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetFastOrderDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastOrderDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }
}
