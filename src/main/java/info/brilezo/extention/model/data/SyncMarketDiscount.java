/*
 * Wraps the market discount rows sent by the server for syncing; the list is null until set and
 * the getter returns it as held.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MarketDiscountData;

import java.util.ArrayList;

/**
 * Rows of MarketDiscountData pushed by the server to sync.
 */
public class SyncMarketDiscount {
    private ArrayList<MarketDiscountData> dataArrayList;

    public ArrayList<MarketDiscountData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<MarketDiscountData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
