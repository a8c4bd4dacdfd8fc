package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.AppNoticeData;

import java.util.ArrayList;

/**
 * Rows of AppNoticeData pushed by the server to sync.
 */
public class SyncNoticeData {
    /**
     * Null until the pushed data sets it, so check before looping.
     */
    private ArrayList<AppNoticeData> dataArrayList;

    public ArrayList<AppNoticeData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<AppNoticeData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
