/*
 * Holds one result made of a success flag, a message, an integer mode value and nine boolean
 * switches. Every setter returns this, so a result can be filled in one chained expression, such
 * as new ActionGetFastModel().setSuccess(true).setFastModel(1).setDelivery(false). Fields never
 * set keep Java defaults: false for each flag, 0 for the mode and null for the message. The class
 * has no other logic, so any check between switches is left to the caller.
 */
package info.brilezo.extention.model.data;

public class ActionGetFastModel {
    /**
     * False until setSuccess is called, so a result that is built but never filled reads as a
     * failure.
     */
    private boolean isSuccess;
    /**
     * Null until set, so callers that print or compare it need a null check.
     */
    private String message;
    /**
     * Defaults to 0. The class gives no meaning to particular values; it only stores the integer
     * and returns it.
     */
    private int fastModel;
    private boolean phoneContinueOrder;
    private boolean inputPersonCount;
    private boolean phoneCheckout;
    private boolean isDelivery;
    private boolean isSubmitOrderPrint;
    private boolean isCheckoutSelectPrinter;
    private boolean isTotalPrintNewProduct;
    private boolean isExtentionCheckout;
    private boolean isOpenUnionPay;

    public boolean isPhoneContinueOrder() {
        return phoneContinueOrder;
    }

    /**
     * Returns this instead of void so calls can be chained. The other setters in this class follow
     * the same pattern.
     */
    public ActionGetFastModel setPhoneContinueOrder(boolean phoneContinueOrder) {
        this.phoneContinueOrder = phoneContinueOrder;
        return this;
    }

    public boolean isDelivery() {
        return isDelivery;
    }

    public ActionGetFastModel setDelivery(boolean delivery) {
        isDelivery = delivery;
        return this;
    }

    public boolean isInputPersonCount() {
        return inputPersonCount;
    }

    public ActionGetFastModel setInputPersonCount(boolean inputPersonCount) {
        this.inputPersonCount = inputPersonCount;
        return this;
    }

    public int getFastModel() {
        return fastModel;
    }

    public ActionGetFastModel setFastModel(int fastModel) {
        this.fastModel = fastModel;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetFastModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastModel setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public boolean isPhoneCheckout() {
        return phoneCheckout;
    }

    public ActionGetFastModel setPhoneCheckout(boolean phoneCheckout) {
        this.phoneCheckout = phoneCheckout;
        return this;
    }

    public boolean isSubmitOrderPrint() {
        return isSubmitOrderPrint;
    }

    public ActionGetFastModel setSubmitOrderPrint(boolean submitOrderPrint) {
        isSubmitOrderPrint = submitOrderPrint;
        return this;
    }

    public boolean isCheckoutSelectPrinter() {
        return isCheckoutSelectPrinter;
    }

    public ActionGetFastModel setCheckoutSelectPrinter(boolean checkoutSelectPrinter) {
        isCheckoutSelectPrinter = checkoutSelectPrinter;
        return this;
    }

    public boolean isTotalPrintNewProduct() {
        return isTotalPrintNewProduct;
    }

    public ActionGetFastModel setTotalPrintNewProduct(boolean totalPrintNewProduct) {
        isTotalPrintNewProduct = totalPrintNewProduct;
        return this;
    }

    public boolean isExtentionCheckout() {
        return isExtentionCheckout;
    }

    public ActionGetFastModel setExtentionCheckout(boolean extentionCheckout) {
        isExtentionCheckout = extentionCheckout;
        return this;
    }

    public boolean isOpenUnionPay() {
        return isOpenUnionPay;
    }

    /**
     * The last setter in the chain pattern. The field, the getter isOpenUnionPay and the setter
     * setOpenUnionPay together form a standard boolean bean property.
     */
    public ActionGetFastModel setOpenUnionPay(boolean openUnionPay) {
        isOpenUnionPay = openUnionPay;
        return this;
    }

}
