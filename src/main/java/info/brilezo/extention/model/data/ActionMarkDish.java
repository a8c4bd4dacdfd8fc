/*
 * Carries a request to mark dishes on a table booking, along with its result: the table, a mark
 * action code, one order detail or a list of them, and the outcome. There is no constructor, so
 * both the single detail and the detail list start null. Every setter returns this, so a reply can
 * be built in one chained expression.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 桌台预定标记菜品
 */
public class ActionMarkDish {
    private boolean success;
    private String message;
    private SubbranchTableData subbranchTableData;
    /**
     * An integer code for the kind of mark; no values are defined or checked in this class.
     */
    private int markAction;
    private OrderDetailData orderDetailData;
    private ArrayList<OrderDetailData> orderDetailDatas;

    public ActionMarkDish setSubbranchTableData(SubbranchTableData subbranchTableData) {
        this.subbranchTableData = subbranchTableData;
        return this;
    }

    public SubbranchTableData getSubbranchTableData() {
        return subbranchTableData;
    }

    public String getMessage() {
        return message;
    }

    public ActionMarkDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionMarkDish setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getMarkAction() {
        return markAction;
    }

    public OrderDetailData getOrderDetailData() {
        return orderDetailData;
    }

    public ActionMarkDish setMarkAction(int markAction) {
        this.markAction = markAction;
        return this;
    }

    public ActionMarkDish setOrderDetailData(OrderDetailData orderDetailData) {
        this.orderDetailData = orderDetailData;
        return this;
    }

    public ActionMarkDish setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
        return this;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }
}
