/*
 * Carries a request to open a table, along with its result. It holds the table, the user and work
 * record ids, the client IP, a print flag, and whether the table opened, with a message. It is
 * Serializable. setTableData, setMessage and setOpened return this for chaining, and the other
 * setters return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchTableData;

import java.io.Serializable;

/**
 * 开台
 */
public class ActionOpenTable implements Serializable {
    private SubbranchTableData tableData;
    private boolean opened;
    /**
     * Printing defaults to on, so a caller that never calls setPrint gets printing; ip starts
     * empty and both ids start at 0.
     */
    private boolean isPrint = true;
    private String message;
    private String ip = "";

    private long workRecordId = 0;
    private long userId = 0;
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
    public ActionOpenTable() {

    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionOpenTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOpenTable setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOpened() {
        return opened;
    }

    public ActionOpenTable setOpened(boolean opened) {
        this.opened = opened;
        return this;
    }
    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }
}
