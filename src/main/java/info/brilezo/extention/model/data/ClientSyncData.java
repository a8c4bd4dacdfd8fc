/*
 * Bundles a success flag and a message with a list of CateTableData items; the three setters
 * return this, so they chain.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.CateTableData;

import java.util.ArrayList;

public class ClientSyncData {
    private String message;
    private boolean success;
    /**
     * The wildcard accepts an ArrayList of any CateTableData subtype. Through the returned type,
     * however, nothing except null can be added without a cast.
     */
    private ArrayList<? extends CateTableData> dataArrayList;

    public ArrayList<? extends CateTableData> getDataArrayList() {
        return dataArrayList;
    }

    public ClientSyncData setDataArrayList(ArrayList<? extends CateTableData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ClientSyncData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ClientSyncData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
