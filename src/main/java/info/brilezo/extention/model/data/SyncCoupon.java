package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CouponData;

import java.util.ArrayList;

/**
 * Rows of CouponData pushed by the server to sync.
 */
public class SyncCoupon {
    /**
     * Null until the pushed data sets it, so check before looping.
     */
    private ArrayList<CouponData> dataArrayList;

    public ArrayList<CouponData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<CouponData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
