/*
 * Holds a single order info record with its list of detail rows, a success flag and a message.
 * Only setMessage and setSuccess return this for chaining.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetOrderDetail {
    private boolean isSuccess;
    private String message;

    private OrderInfoData orderInfoData;
    /**
     * Empty by default, so an order with no details gives an empty list instead of null. By
     * contrast, orderInfoData has no initializer and stays null until it is set.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList=new ArrayList<>();

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetOrderDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetOrderDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }
}
