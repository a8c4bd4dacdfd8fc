/*
 * Bundles a credit checkout: the credit user, the trade and its detail lines, the credit record, a
 * success flag and a message. Every setter returns void and stores references as given, so the
 * detail list is the caller's own object. success starts false and message starts empty, so an
 * untouched instance reads as a failure with no text.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionCreditCash {
    public CreditUserData getCreditUserData() {
        return creditUserData;
    }

    public void setCreditUserData(CreditUserData creditUserData) {
        this.creditUserData = creditUserData;
    }

    private CreditUserData creditUserData;

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    private OrderTradeData orderTradeData;

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    private CreditRecordData creditRecordData;

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDatas() {
        return orderTradeDetailDatas;
    }

    public void setOrderTradeDetailDatas(ArrayList<OrderTradeDetailData> orderTradeDetailDatas) {
        this.orderTradeDetailDatas = orderTradeDetailDatas;
    }

    /**
     * Null until setOrderTradeDetailDatas runs; unlike ActionFastOperateOrder, this class has no
     * empty-list default.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private boolean success = false;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Empty rather than null, so it can be shown or appended to without a null check.
     */
    private String message = "";
}
