/*
 * Wraps the credit user rows sent by the server for syncing; the list is null until set and the
 * getter returns it as held.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditUserData;

import java.util.ArrayList;

/**
 * Rows of CreditUserData pushed by the server to sync.
 */
public class SyncCreditUser {
    private ArrayList<CreditUserData> dataArrayList;

    public ArrayList<CreditUserData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<CreditUserData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
