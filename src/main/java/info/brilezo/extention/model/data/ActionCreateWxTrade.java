/*
 * Request bean for creating wx trades: an int record id plus a list of ActionCreateWxTradeSyncData
 * entries, which stays null until setSyncList supplies one.
 */
package info.brilezo.extention.model.data;

import java.util.ArrayList;

public class ActionCreateWxTrade {

    private int recordId;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public ArrayList<ActionCreateWxTradeSyncData> getSyncList() {
        return syncList;
    }

    public void setSyncList(ArrayList<ActionCreateWxTradeSyncData> syncList) {
        this.syncList = syncList;
    }

    private ArrayList<ActionCreateWxTradeSyncData> syncList;
}
