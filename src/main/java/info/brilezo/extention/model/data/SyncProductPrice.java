/*
 * Wraps the product price rows delivered in one sync; the setter keeps the given list reference
 * and the getter returns it, null until a list is set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductPriceData;

import java.util.ArrayList;

/**
 * Rows of ProductPriceData pushed by the server to sync.
 */
public class SyncProductPrice {
    private ArrayList<ProductPriceData> dataArrayList;

    public ArrayList<ProductPriceData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<ProductPriceData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
