/*
 * Wraps the member level rows sent by the server for syncing; the list is null until set and the
 * getter returns it as held.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberLevelData;

import java.util.ArrayList;

/**
 * Rows of MemberLevelData pushed by the server to sync.
 */
public class SyncMemberLevelData {
    private ArrayList<MemberLevelData> dataArrayList;

    public ArrayList<MemberLevelData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<MemberLevelData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
