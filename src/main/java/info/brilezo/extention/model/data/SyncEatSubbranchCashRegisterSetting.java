/*
 * Wraps the cash register setting rows sent by the server for syncing; the list is null until set
 * and the getter returns the held list itself.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.EatSubbranchCashRegisterSettingData;

import java.util.ArrayList;

/**
 * Rows of EatSubbranchCashRegisterSettingData pushed by the server to sync.
 */
public class SyncEatSubbranchCashRegisterSetting {
    private ArrayList<EatSubbranchCashRegisterSettingData> dataArrayList;

    public ArrayList<EatSubbranchCashRegisterSettingData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<EatSubbranchCashRegisterSettingData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
