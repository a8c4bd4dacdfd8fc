/*
 * Holds one synced batch of product method rows; the setter stores the given list reference
 * directly and the getter returns that same list, or null when unset.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductMethodData;

import java.util.ArrayList;

/**
 * Rows of ProductMethodData pushed by the server to sync.
 */
public class SyncProductMethodData {
    private ArrayList<ProductMethodData> dataArrayList;

    public ArrayList<ProductMethodData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<ProductMethodData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
