package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.PayModelData;

import java.util.ArrayList;

/**
 * Rows of PayModelData pushed by the server to sync.
 */
public class SyncPayModel {
    /**
     * The getter hands back this same list, not a copy, and it is null until a list is set.
     */
    private ArrayList<PayModelData> dataArrayList;

    public ArrayList<PayModelData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<PayModelData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
