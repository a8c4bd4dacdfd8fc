/*
 * Wraps the branch setting rows received in one sync; the list passed to the setter is stored by
 * reference, and the getter returns it unchanged, or null when unset.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchSettingData;

import java.util.ArrayList;

/**
 * Rows of SubbranchSettingData pushed by the server to sync.
 */
public class SyncSubbranchSettingData {
    private ArrayList<SubbranchSettingData> dataArrayList;

    public ArrayList<SubbranchSettingData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<SubbranchSettingData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
