/*
 * Carries the result of a sync of subbranch table rows: the row list, a message and a success
 * flag. Each setter returns this same instance, so calls chain, for example new
 * SyncTableData().setSuccess(true).setMessage(msg).
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

public class SyncTableData {
    /**
     * Stays null until setDataArrayList runs, and the getter returns this same list, so a caller
     * that edits it changes what this holder carries.
     */
    private ArrayList<SubbranchTableData> dataArrayList;
    private String message;
    private boolean success;

    public ArrayList<SubbranchTableData> getDataArrayList() {
        return dataArrayList;
    }

    public SyncTableData setDataArrayList(ArrayList<SubbranchTableData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SyncTableData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncTableData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
