/*
 * Holds the queue order rows of one sync in a list; the setter stores the caller's reference and
 * the getter returns that same list, null before it is set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.QueueOrderData;

import java.util.ArrayList;

/**
 * Rows of QueueOrderData pushed by the server to sync.
 */
public class SyncQueueOrder {
    private ArrayList<QueueOrderData> dataArrayList;

    public ArrayList<QueueOrderData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<QueueOrderData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
