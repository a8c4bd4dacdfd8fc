/*
 * Reports whether a re-checkout succeeded and which order id it concerned; the flag defaults to
 * false and the id to 0.
 */
package info.brilezo.extention.model.data;

public class ActionReCheckout {
    private boolean isSuccess;
    private long orderId;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
