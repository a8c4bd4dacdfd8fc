/*
 * Carries one operation on an order, chosen by an integer action code. It holds the order, an
 * operator account, an amount as text and the client IP, and returns success with a message. It is
 * Serializable. setActionCode and setAccount return this so a request can be built in a chain,
 * while the other setters return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;

import java.io.Serializable;

/**
 * 订单操作
 */

public class ActionOrderOperate implements Serializable {
    /**
     * No action code values are defined or checked in this class, and the code starts at 0.
     */
    private int actionCode;
    private OrderInfoData orderInfoData;
    private String message;
    private boolean success;
    /**
     * isShowMessage defaults to true until setShowMessage(false) is called.
     */
    private boolean isShowMessage = true;
    private String account;
    private String ip = "";
    private String amount;

    private int refuondType = 0;
    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public int getActionCode() {
        return actionCode;
    }

    public ActionOrderOperate setActionCode(int actionCode) {
        this.actionCode = actionCode;
        return this;
    }
    public ActionOrderOperate setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return isShowMessage;
    }

    public void setShowMessage(boolean showMessage) {
        isShowMessage = showMessage;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRefuondType() {
        return refuondType;
    }

    /**
     * 退单类型
     */
    public void setRefuondType(int refuondType) {
        this.refuondType = refuondType;
    }

    /**
     * workRecordId starts at 0, as refuondType does, until their setters run.
     */
    private long workRecordId = 0;

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }
}
