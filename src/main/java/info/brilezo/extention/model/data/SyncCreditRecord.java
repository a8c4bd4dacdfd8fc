/*
 * Wraps the credit record rows sent by the server for syncing; the list is null until set and the
 * getter returns it as held.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditRecordData;

import java.util.ArrayList;

/**
 * Rows of CreditRecordData pushed by the server to sync.
 */
public class SyncCreditRecord {
    private ArrayList<CreditRecordData> dataArrayList;

    public ArrayList<CreditRecordData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<CreditRecordData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
