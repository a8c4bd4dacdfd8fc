/*
 * Carries one synced batch of printer device rows; the list reference passed to the setter is kept
 * as is, and the getter returns it, or null if never set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.PrinterDeviceData;

import java.util.ArrayList;

/**
 * Rows of PrinterDeviceData pushed by the server to sync.
 */
public class SyncPrinterDeviceData {
    private ArrayList<PrinterDeviceData> dataArrayList;

    public ArrayList<PrinterDeviceData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<PrinterDeviceData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
