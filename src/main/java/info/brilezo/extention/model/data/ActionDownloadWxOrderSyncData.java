/*
 * Groups the records of one downloaded order so they travel together: the table, the order, its
 * trade, and lists of detail lines, detail properties, detail methods and trade details. Every
 * field starts null. Each setter stores the given object by reference with no checks. A partly
 * filled instance is therefore possible, and readers have to null-check each part before use.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionDownloadWxOrderSyncData {
    /**
     * The explicit null initializers match Java's default and only make the unset state visible.
     */
    private SubbranchTableData table = null;
    private OrderInfoData order = null;
    private OrderTradeData orderTrade = null;
    /**
     * The three detail lists are separate objects; nothing here keeps their sizes or order aligned
     * with each other.
     */
    private ArrayList<OrderDetailData> orderDetail = null;
    private ArrayList<OrderDetailPropertyData> orderDetailProperty = null;
    private ArrayList<OrderDetailMethodData> orderDetailMethod = null;
    /**
     * The element type is OrderTradeDetailData, the same type ActionCash and ActionCreditCash keep
     * in their trade detail lists.
     */
    private ArrayList<OrderTradeDetailData> orderCashDetail = null;

    public OrderInfoData getOrder() {
        return order;
    }

    public void setOrder(OrderInfoData order) {
        this.order = order;
    }

    public ArrayList<OrderDetailData> getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(ArrayList<OrderDetailData> orderDetail) {
        this.orderDetail = orderDetail;
    }

    public ArrayList<OrderDetailPropertyData> getOrderDetailProperty() {
        return orderDetailProperty;
    }

    public void setOrderDetailProperty(ArrayList<OrderDetailPropertyData> orderDetailProperty) {
        this.orderDetailProperty = orderDetailProperty;
    }

    public ArrayList<OrderDetailMethodData> getOrderDetailMethod() {
        return orderDetailMethod;
    }

    public void setOrderDetailMethod(ArrayList<OrderDetailMethodData> orderDetailMethod) {
        this.orderDetailMethod = orderDetailMethod;
    }

    public ArrayList<OrderTradeDetailData> getOrderCashDetail() {
        return orderCashDetail;
    }

    public void setOrderCashDetail(ArrayList<OrderTradeDetailData> orderCashDetail) {
        this.orderCashDetail = orderCashDetail;
    }

    public OrderTradeData getOrderTrade() {
        return orderTrade;
    }

    public void setOrderTrade(OrderTradeData orderTrade) {
        this.orderTrade = orderTrade;
    }

    public SubbranchTableData getTable() {
        return table;
    }

    public void setTable(SubbranchTableData table) {
        this.table = table;
    }
}
