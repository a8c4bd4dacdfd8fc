/*
 * Wraps a trade sync result: the trade records, the returned message and a success flag that reads
 * false until set. setMessage and setSuccess return this for chaining, while setDataArrayList
 * returns void and must be called on its own.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;

public class SyncOrderTradeData {
    /** 订单列表 */
    private ArrayList<OrderTradeData> dataArrayList;
    /** 请求接口返回信息 */
    private String message;
    /** 请求接口返回成功与否 */
    private boolean success;

    public void setDataArrayList(ArrayList<OrderTradeData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public ArrayList<OrderTradeData> getDataArrayList() {
        return dataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderTradeData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncOrderTradeData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
