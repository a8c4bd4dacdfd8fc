/*
 * Describes moving order detail lines from one table to another: the lines being moved, the
 * current and target tables, a user id, and a success flag with a message. Only setMessage returns
 * this; every other setter returns void, so setMessage is the only setter that can be chained.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionShiftProduct {
    private boolean isSuccess;
    private String message;
    /**
     * Null until set, so the lines being moved must be supplied before a reader iterates them.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    private SubbranchTableData targetTable;
    private SubbranchTableData curTable;
    /**
     * Explicitly 0 until set, matching the default a long field would have anyway.
     */
    private long userId = 0;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ActionShiftProduct setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public SubbranchTableData getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(SubbranchTableData targetTable) {
        this.targetTable = targetTable;
    }

    public SubbranchTableData getCurTable() {
        return curTable;
    }

    public void setCurTable(SubbranchTableData curTable) {
        this.curTable = curTable;
    }
}
