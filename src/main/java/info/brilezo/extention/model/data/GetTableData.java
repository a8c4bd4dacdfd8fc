/*
 * Carries two lists, tables and order details, with a message, a success flag, isMore, isFistData
 * and lastId; the class keeps no link between the two lists.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

public class GetTableData {

    private ArrayList<SubbranchTableData> subbranchTableDataArrayList;
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    private String message;
    private boolean success,isMore,isFistData;
    /**
     * Explicitly initialised to 0, which equals the long default anyway.
     */
    private long lastId = 0;

    /**
     * Creating both lists here means neither getter returns null on a new instance; only a setter
     * called with null can make them null afterwards.
     */
    public GetTableData(){
        subbranchTableDataArrayList = new ArrayList<>();
        orderDetailDataArrayList = new ArrayList<>();
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isFistData() {
        return isFistData;
    }

    public void setFistData(boolean fistData) {
        isFistData = fistData;
    }

    /**
     * Plain setters return void here, while setMessage and setSuccess return this, so only those
     * two can be chained.
     */
    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isMore() {
        return isMore;
    }

    public ArrayList<SubbranchTableData> getSubbranchTableDataArrayList() {
        return subbranchTableDataArrayList;
    }

    /**
     * Replaces the constructor's list with the caller's own reference instead of copying its
     * contents.
     */
    public void setSubbranchTableDataArrayList(ArrayList<SubbranchTableData> subbranchTableDataArrayList) {
        this.subbranchTableDataArrayList = subbranchTableDataArrayList;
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

    public GetTableData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetTableData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
