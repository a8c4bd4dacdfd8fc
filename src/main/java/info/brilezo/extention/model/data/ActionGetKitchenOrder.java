/*
 * Holds order info rows in a map keyed by a Long, and order detail rows in a two-level map whose
 * outer and inner keys are both Long, plus a success flag and a message. Both maps start empty:
 * one through its field initializer and the other through the constructor. So both getters return
 * non-null maps unless a setter is passed null. Every setter returns this for chaining.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.HashMap;

public class ActionGetKitchenOrder {
    private boolean isSuccess;
    private String message;
    private HashMap<Long, OrderInfoData> orderInfoDataHashMap;
    /**
     * A lookup is outer.get(a).get(b), and get(a) returns null when no inner map was put for a. So
     * the inner HashMap must be added before rows are put into it.
     */
    private HashMap<Long, HashMap<Long, OrderDetailData>> orderDetailHashMap = new HashMap<>();

    public ActionGetKitchenOrder() {
        orderInfoDataHashMap = new HashMap<>();
    }

    public ActionGetKitchenOrder setOrderDetailHashMap(HashMap<Long, HashMap<Long, OrderDetailData>> orderDetailHashMap) {
        this.orderDetailHashMap = orderDetailHashMap;
        return this;
    }

    public ActionGetKitchenOrder setOrderInfoDataHashMap(HashMap<Long, OrderInfoData> orderInfoDataHashMap) {
        this.orderInfoDataHashMap = orderInfoDataHashMap;
        return this;
    }

    public HashMap<Long, OrderInfoData> getOrderInfoDataHashMap() {
        return orderInfoDataHashMap;
    }

    public HashMap<Long, HashMap<Long, OrderDetailData>> getOrderDetailHashMap() {
        return orderDetailHashMap;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetKitchenOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetKitchenOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }
}
