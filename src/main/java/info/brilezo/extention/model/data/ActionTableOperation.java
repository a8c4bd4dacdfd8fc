/*
 * Carries the result of a table operation: a success flag and message, the list of tables, the
 * current table, an int action code, a share count, a work record id and an ip string. setMessage
 * and setSuccess return this for chaining.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionTableOperation {
    private boolean isSuccess;
    private String message;
    private String ip = "";
    private ArrayList<SubbranchTableData> subbranchTableList;
    private SubbranchTableData curTable;
    /**
     * Starts at -1 and keeps that value until setAction runs.
     */
    private int action = -1;
    /**
     * Defaults to 1, so a caller that never sets it gets a count of one rather than zero.
     */
    private int shareCount = 1;
    /**
     * Stays 0 until setWorkRecordId is called.
     */
    private long workRecordId = 0;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    /**
     * Creates the table list up front, so getSubbranchTableList returns an empty list, not null,
     * on a fresh instance.
     */
    public ActionTableOperation(){
        subbranchTableList = new ArrayList<>();
    }

    public String getMessage() {
        return message;
    }

    public ActionTableOperation setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionTableOperation setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<SubbranchTableData> getSubbranchTableList() {
        return subbranchTableList;
    }

    public void setSubbranchTableList(ArrayList<SubbranchTableData> subbranchTableList) {
        this.subbranchTableList = subbranchTableList;
    }

    public SubbranchTableData getCurTable() {
        return curTable;
    }

    public void setCurTable(SubbranchTableData curTable) {
        this.curTable = curTable;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
