/*
 * Wraps the reason dictionary rows sent by the server for syncing; the list is null until set and
 * the getter returns it as held.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.DictReasonData;

import java.util.ArrayList;

/**
 * Rows of DictReasonData pushed by the server to sync.
 */
public class SyncDictReason {
    private ArrayList<DictReasonData> dataArrayList;

    public ArrayList<DictReasonData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<DictReasonData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
