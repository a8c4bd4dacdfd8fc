/*
 * Carries a list of order info rows together with a search date string, an order status string, a
 * success flag and a message. The setters for message, success, list, date and status return this
 * so they can be chained. setSomeBody returns void, so it must be called as a separate statement
 * after such a chain.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetFastOrder {
    private boolean isSuccess;
    private String message;
    private String searchDate;
    private String orderStatus;

    /**
     * A free-text field with no link to the other fields. It stays null until setSomeBody is
     * called.
     */
    private String someBody;

    public String getSomeBody() {
        return someBody;
    }

    public void setSomeBody(String someBody) {
        this.someBody = someBody;
    }

    /**
     * Starts as an empty list, so the getter returns null only if null was passed to the setter.
     * The getter returns the stored list itself, not a copy.
     */
    private ArrayList<OrderInfoData> orderInfoDataArrayList=new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ActionGetFastOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    public ActionGetFastOrder setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetFastOrder setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public ActionGetFastOrder setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }
}
