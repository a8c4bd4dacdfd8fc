/*
 * Holds a trade id together with the result of fetching that trade's details: a success flag, a
 * message, the order list and the detail rows per order. The constructor creates both lists empty,
 * so their getters return a list rather than null unless a setter later passes null. setMessage,
 * setSuccess and setOrderInfoDataArrayList return this for chaining, while the tradeId and
 * nested-list setters return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

/**
 * 获取账单信息
 */
public class ActionGetTradeDetail {
    private boolean isSuccess;
    private String message;

    private long tradeId;

    private ArrayList<OrderInfoData> orderInfoDataArrayList;

    /**
     * This nested list of detail rows has package access, unlike the other fields, so code in the
     * same package can reach it without the getter.
     */
    ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder;

    public ArrayList<ArrayList<OrderDetailData>> getOrderDetailListOfOrder() {
        return orderDetailListOfOrder;
    }

    /**
     * Stores the given list itself, not a copy, so later changes made by the caller show through
     * here.
     */
    public void setOrderDetailListOfOrder(ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder) {
        this.orderDetailListOfOrder = orderDetailListOfOrder;
    }

    public ActionGetTradeDetail(){
        orderInfoDataArrayList = new ArrayList<>();
        orderDetailListOfOrder = new ArrayList<>();
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTradeDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTradeDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    public ActionGetTradeDetail setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
        return this;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

}
