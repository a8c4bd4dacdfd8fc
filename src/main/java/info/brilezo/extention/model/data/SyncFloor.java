/*
 * Wraps the floor rows sent by the server for syncing; the list is null until set and the getter
 * returns it as held.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchFloorData;

import java.util.ArrayList;

/**
 * Rows of SubbranchFloorData pushed by the server to sync.
 */
public class SyncFloor {
    private ArrayList<SubbranchFloorData> dataArrayList;

    public ArrayList<SubbranchFloorData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<SubbranchFloorData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
