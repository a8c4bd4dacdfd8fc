/*
 * Wraps a staff account sync result: a list of StaffAccountData and a success flag. Unlike the
 * other sync results it has no message field, and its setters return void, so they cannot be
 * chained.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.StaffAccountData;

import java.util.ArrayList;

public class SyncStaffAccountData {
    private ArrayList<StaffAccountData> dataArrayList;
    private boolean success;

    public ArrayList<StaffAccountData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<StaffAccountData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
