/*
 * Wraps the product category rows of one sync in a list; the setter keeps the caller's list
 * reference and the getter returns it unchanged, null before any set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductCategoryData;

import java.util.ArrayList;

/**
 * Rows of ProductCategoryData pushed by the server to sync.
 */
public class SyncProductCategoryData {
    private ArrayList<ProductCategoryData> dataArrayList;

    public ArrayList<ProductCategoryData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<ProductCategoryData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
