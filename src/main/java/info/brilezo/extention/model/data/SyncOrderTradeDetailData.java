/*
 * Wraps a trade detail sync result: the detail records, the returned message and a success flag
 * that reads false until set. As in SyncOrderTradeData, only setMessage and setSuccess can be
 * chained.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class SyncOrderTradeDetailData {
    /** 订单列表 */
    private ArrayList<OrderTradeDetailData> dataArrayList;
    /** 请求接口返回信息 */
    private String message;
    /** 请求接口返回成功与否 */
    private boolean success;

    /**
     * Stores the caller's list as is and returns nothing, so it breaks a chain of setter calls.
     */
    public void setDataArrayList(ArrayList<OrderTradeDetailData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public ArrayList<OrderTradeDetailData> getDataArrayList() {
        return dataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderTradeDetailData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncOrderTradeDetailData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
