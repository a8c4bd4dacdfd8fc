/*
 * Request bean for downloading wx orders: an int record id and a list of
 * ActionDownloadWxOrderSyncData entries that is explicitly null until setSyncList is called.
 */
package info.brilezo.extention.model.data;

import java.util.ArrayList;

public class ActionDownloadWxOrder {

    private int recordId;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public ArrayList<ActionDownloadWxOrderSyncData> getSyncList() {
        return syncList;
    }

    public void setSyncList(ArrayList<ActionDownloadWxOrderSyncData> syncList) {
        this.syncList = syncList;
    }

    private ArrayList<ActionDownloadWxOrderSyncData> syncList = null;

}
