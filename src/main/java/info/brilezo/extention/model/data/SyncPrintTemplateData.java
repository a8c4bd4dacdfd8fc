/*
 * Holds the print template rows received in one sync as a single list; the setter stores the given
 * list itself and the getter hands back that same reference, null until set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.PrinterTemplateData;

import java.util.ArrayList;

/**
 * Rows of PrinterTemplateData pushed by the server to sync.
 */
public class SyncPrintTemplateData {
    private ArrayList<PrinterTemplateData> dataArrayList;

    public ArrayList<PrinterTemplateData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<PrinterTemplateData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
