/*
 * Reports the outcome of a queue operation as a success flag, a message and the queue order record
 * involved, together with an int action code. setMessage and setSuccess return this for chaining;
 * the other setters return nothing.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.QueueOrderData;

public class ActionQueue {
    private String message;
    private boolean isSuccess;
    private QueueOrderData queueOrderData;
    /**
     * Starts at -1 and keeps that value until setAction is called.
     */
    private int action = -1;

    public String getMessage() {
        return message;
    }

    public ActionQueue setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionQueue setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public QueueOrderData getQueueOrderData() {
        return queueOrderData;
    }

    public void setQueueOrderData(QueueOrderData queueOrderData) {
        this.queueOrderData = queueOrderData;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
