/*
 * Holds a list of queue order records with a table type string, a success flag and a message, plus
 * the date and code prefix noted on their fields. The setters for message, success, list and table
 * type return this for chaining. setDate and setCodePrefix return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.QueueOrderData;

import java.util.ArrayList;

public class ActionGetQueueOrder {
    private boolean isSuccess;
    private String message;
    /**
     * Null until set, unlike the list below it, which starts empty.
     */
    private String tableType;
    /**
     * Starts empty, so the getter returns a non-null list by default. The getter returns the
     * stored list, so changes a caller makes show up in this result.
     */
    private ArrayList<QueueOrderData> queueOrderDataArrayList = new ArrayList<>();
    //排队日期
    private String date;
    //排队号码前缀
    private String codePrefix;

    public String getMessage() {
        return message;
    }

    public ActionGetQueueOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetQueueOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<QueueOrderData> getQueueOrderDataArrayList() {
        return queueOrderDataArrayList;
    }

    public ActionGetQueueOrder setQueueOrderDataArrayList(ArrayList<QueueOrderData> queueOrderDataArrayList) {
        this.queueOrderDataArrayList = queueOrderDataArrayList;
        return this;
    }

    public String getTableType() {
        return tableType;
    }

    public ActionGetQueueOrder setTableType(String tableType) {
        this.tableType = tableType;
        return this;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }
}
