/*
 * Carries an operation on a table's orders, along with its result. It holds the table, its orders
 * and their detail rows, plus separate lists of detail rows to add and to delete. The constructor
 * creates all four lists empty, so callers can append to them without a null check unless a setter
 * later passes null. The success, message and table setters return this for chaining, while the
 * list, ip and refund setters return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 订单操作
 */

public class ActionOperateOrder {
    private boolean isSuccess;
    private String message;
    private SubbranchTableData tableData;
    private ArrayList<OrderInfoData> orderInfoDataList;
    private ArrayList<OrderDetailData> orderDetailDataList;

    /**
     * The add and delete lists are kept apart from orderDetailDataList; nothing in this class
     * merges them or checks one against another.
     */
    private ArrayList<OrderDetailData> addOrderDetailDataList;
    private ArrayList<OrderDetailData> deleteOrderDetailDataList;
    /**
     * ip starts as an empty string, not null.
     */
    private String ip = "";
    /**
     * Refund mode is off unless setRefund(true) is called.
     */
    private boolean isRefund = false;

    public ActionOperateOrder() {
        orderInfoDataList = new ArrayList<>();
        orderDetailDataList = new ArrayList<>();
        addOrderDetailDataList = new ArrayList<>();
        deleteOrderDetailDataList = new ArrayList<>();
    }

    public void setRefund(boolean refund) {
        isRefund = refund;
    }

    public boolean isRefund() {
        return isRefund;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionOperateOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOperateOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionOperateOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    /**
     * List setters store the caller's list itself, so later changes made by either side are
     * shared.
     */
    public void setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
    }

    public ArrayList<OrderDetailData> getAddOrderDetailDataList() {
        return addOrderDetailDataList;
    }

    public void setAddOrderDetailDataList(ArrayList<OrderDetailData> addOrderDetailDataList) {
        this.addOrderDetailDataList = addOrderDetailDataList;
    }

    public ArrayList<OrderDetailData> getDeleteOrderDetailDataList() {
        return deleteOrderDetailDataList;
    }

    public void setDeleteOrderDetailDataList(ArrayList<OrderDetailData> deleteOrderDetailDataList) {
        this.deleteOrderDetailDataList = deleteOrderDetailDataList;
    }
}
