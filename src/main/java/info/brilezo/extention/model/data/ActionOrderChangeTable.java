/*
 * Carries a request to move an order to the table with the given id, plus the client IP and a
 * success flag for the result; only ip has a non-default starting value, an empty string.
 */
package info.brilezo.extention.model.data;

/**
 * 换台
 */
public class ActionOrderChangeTable {
    private long orderId;
    private long TableId;
    private boolean success;
    private String ip = "";

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getTableId() {
        return TableId;
    }

    public void setTableId(long tableId) {
        TableId = tableId;
    }
}
