/*
 * Carries the result of a duty action: a success flag with a message, a work record and its id, a
 * list of order detail rows used as a product summary, and the isLastOrNext flag. It holds data
 * only: each setter stores its argument unchanged, each getter returns the stored reference, and
 * the calls need no order.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.WorkRecordData;

import java.io.Serializable;
import java.util.ArrayList;

/** 上下班，交接班返回的结果数据
 *
 */
public class ActionGetDutyData implements Serializable {
    /**
     * Defaults to 0, so a result whose setter was never called reports 0 here.
     */
    private long workrecordId = 0;
    private WorkRecordData woRecordData;
    /**
     * Null until setProductSumarryList runs. The getter returns this same list, so a caller that
     * changes it also changes this result.
     */
    private ArrayList<OrderDetailData> productSumarryList;
    private String message;
    private boolean successfull;

    public void setProductSumarryList(ArrayList<OrderDetailData> productSumarryList) {
        this.productSumarryList = productSumarryList;
    }

    public ArrayList<OrderDetailData> getProductSumarryList() {
        return productSumarryList;
    }

    public boolean isSuccessfull() {
        return successfull;
    }

    public void setSuccessfull(boolean successfull) {
        this.successfull = successfull;
    }

    public long getWorkrecordId() {
        return workrecordId;
    }

    public void setWorkrecordId(long workrecordId) {
        this.workrecordId = workrecordId;
    }

    public WorkRecordData getWoRecordData() {
        return woRecordData;
    }

    public void setWoRecordData(WorkRecordData woRecordData) {
        this.woRecordData = woRecordData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    //交班/接班 是否是冲数据的操作，是取消冲的数据就是接班，否 就是交班
    private boolean isLastOrNext = false;

    /**
     * False by default, so a result that never calls setLastOrNext reads as the non-cancelling
     * case described on the field.
     */
    public boolean isLastOrNext() {
        return isLastOrNext;
    }

    public void setLastOrNext(boolean lastOrNext) {
        isLastOrNext = lastOrNext;
    }
}
