/*
 * Holds a quick order operation: the order, its detail lines, a refund flag, a success flag and a
 * message. setMessage and setSuccess return this for chaining; the other setters return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionFastOperateOrder {

    public boolean isRefund() {
        return isRefund;
    }

    public void setRefund(boolean refund) {
        isRefund = refund;
    }

    /**
     * Starts false; only setRefund changes it.
     */
    private boolean isRefund = false;

    /**
     * Creates an empty detail list up front, so getOrderDetailDataList returns a list to add to
     * rather than null, unless a caller later passes null to the setter.
     */
    public ActionFastOperateOrder() {
        orderDetailDataList = new ArrayList<>();
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    private OrderInfoData orderInfoData;
    private String message;

    public String getMessage() {
        return message;
    }

    public ActionFastOperateOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionFastOperateOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    private boolean isSuccess;

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public void setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
    }

    private ArrayList<OrderDetailData> orderDetailDataList;

}
