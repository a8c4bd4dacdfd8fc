/*
 * Returns the outcome of a reminder: a success flag, a message, the order involved and a list of
 * notification records. The setters for message, success and order return this for chaining, but
 * setNotifyDataArrayList returns nothing.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.NotifyData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionRemind {
    private boolean isSuccess;
    private String message;
    private OrderInfoData orderInfoData;
    /**
     * Starts as an empty list, so callers can add to getNotifyDataArrayList without creating a
     * list first.
     */
    private ArrayList<NotifyData> notifyDataArrayList = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ActionRemind setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionRemind setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public ActionRemind setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ArrayList<NotifyData> getNotifyDataArrayList() {
        return notifyDataArrayList;
    }

    public void setNotifyDataArrayList(ArrayList<NotifyData> notifyDataArrayList) {
        this.notifyDataArrayList = notifyDataArrayList;
    }
}
