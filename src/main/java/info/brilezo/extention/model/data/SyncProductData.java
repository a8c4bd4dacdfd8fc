package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductData;

import java.util.ArrayList;

/**
 * Rows of ProductData pushed by the server to sync.
 */
public class SyncProductData {
    /**
     * The setter keeps this reference as is and the getter returns it; null until set.
     */
    private ArrayList<ProductData> dataArrayList;

    public ArrayList<ProductData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<ProductData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
