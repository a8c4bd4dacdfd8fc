/*
 * Wraps the result of an order sync request: the order list, a list of detail lists, the returned
 * message and a success flag. Every setter returns this, so a result can be built in one chained
 * expression. The two lists are stored separately, and nothing here checks that they have the same
 * length or that their entries line up.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class SyncOrderInfoData {
    /** 订单列表 */
    private ArrayList<OrderInfoData> dataArrayList;
    /** 详情列表 */
    private ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList;
    /** 请求接口返回信息 */
    private String message;
    /** 请求接口返回成功与否 */
    private boolean success;

    /**
     * Each inner list holds OrderDetailData entries, and the outer list is stored as given,
     * without copying.
     */
    public SyncOrderInfoData setOrderDetailDataListList(ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList) {
        this.orderDetailDataListList = orderDetailDataListList;
        return this;
    }

    public ArrayList<ArrayList<OrderDetailData>> getOrderDetailDataListList() {
        return orderDetailDataListList;
    }

    public ArrayList<OrderInfoData> getDataArrayList() {
        return dataArrayList;
    }

    public SyncOrderInfoData setDataArrayList(ArrayList<OrderInfoData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderInfoData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncOrderInfoData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
