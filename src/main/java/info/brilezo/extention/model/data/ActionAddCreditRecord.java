/*
 * Holds the inputs and outcome of adding a credit record as a plain mutable bean: a credit record,
 * wx and member payment actions, a pay type string, a success flag and checkout data. Every setter
 * returns void and stores the given object as is. Nothing in the class links the fields to each
 * other.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditRecordData;

public class ActionAddCreditRecord {

    private CreditRecordData creditRecordData;
    private ActionWxPay actionWxPay;
    private ActionMemberPay actionMemberPay;
    /**
     * Starts as an empty string rather than null, so calling String methods on it before any set
     * does not throw.
     */
    private String payType = "";
    /**
     * Defaults to false until a caller reports success through setSuccess.
     */
    private boolean isSuccess = false;

    private VoidCheckoutData checkoutData;

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public ActionWxPay getActionWxPay() {
        return actionWxPay;
    }

    public void setActionWxPay(ActionWxPay actionWxPay) {
        this.actionWxPay = actionWxPay;
    }

    public ActionMemberPay getActionMemberPay() {
        return actionMemberPay;
    }

    public void setActionMemberPay(ActionMemberPay actionMemberPay) {
        this.actionMemberPay = actionMemberPay;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public VoidCheckoutData getCheckoutData() {
        return checkoutData;
    }

    public void setCheckoutData(VoidCheckoutData checkoutData) {
        this.checkoutData = checkoutData;
    }
}
