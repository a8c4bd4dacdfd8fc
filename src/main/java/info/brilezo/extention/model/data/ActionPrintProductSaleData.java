/*
 * Pairs a work-record id string with a list of order detail lines to print; both fields stay null
 * until set, and the class is marked Serializable so it can be written to a Java object stream.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionPrintProductSaleData implements Serializable {
    private String workrecordId;
    private ArrayList<OrderDetailData> printDataList;

    public void setWorkrecordId(String workrecordId) {
        this.workrecordId = workrecordId;
    }

    public String getWorkrecordId() {
        return workrecordId;
    }

    public ArrayList<OrderDetailData> getPrintDataList() {
        return printDataList;
    }

    public void setPrintDataList(ArrayList<OrderDetailData> printDataList) {
        this.printDataList = printDataList;
    }
}
