/*
 * Holds a list of order info rows and a separate list of trade records, plus a success flag, a
 * message, a search date, a delivery status string and an integer after-sale status. The setters
 * for the order list, message, success and the three filter fields return this.
 * setOrderTradeDataArrayList returns void, so it must be called on its own.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetTakeoutOrder {

    private boolean isSuccess;
    private String message;
    private String searchDate;
    private String deliveryStatus;
    /**
     * Defaults to 0. It is an int, while deliveryStatus is a String, so the two are set and
     * compared in different ways.
     */
    private int afterSaleStatus;
    /**
     * orderInfoDataList starts empty, but orderTradeDataArrayList starts null. So only the first
     * can be iterated without a null check before its setter runs.
     */
    private ArrayList<OrderInfoData> orderInfoDataList=new ArrayList<>();
    private ArrayList<OrderTradeData> orderTradeDataArrayList;

    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
        return orderTradeDataArrayList;
    }

    public void setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
        this.orderTradeDataArrayList = orderTradeDataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTakeoutOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTakeoutOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public ActionGetTakeoutOrder setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetTakeoutOrder setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public ActionGetTakeoutOrder setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
        return this;
    }

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public ActionGetTakeoutOrder setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
        return this;
    }
}
