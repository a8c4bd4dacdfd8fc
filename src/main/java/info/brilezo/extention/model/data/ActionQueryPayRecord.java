/*
 * Carries a pay record query (order id, pay type, module key and username) and the list of records
 * returned for it.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.PayRecordData;

import java.util.ArrayList;

/**
 * Request and reply of the online pay records of an order.
 */
public class ActionQueryPayRecord {
    /**
     * A long that defaults to 0 when never set.
     */
    private long orderId;
    private String payType;
    private String moduleKey;
    private String username;
    /**
     * Null until setRecordList is called; the getter returns the held list itself, not a copy.
     */
    private ArrayList<PayRecordData> recordList;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<PayRecordData> getRecordList() {
        return recordList;
    }

    public void setRecordList(ArrayList<PayRecordData> recordList) {
        this.recordList = recordList;
    }
}
