/*
 * Gathers the data for one consumption record looked up by trade id: the order header, its detail
 * lines, the trade record and its cash detail lines, plus a username string. Only username has a
 * default, an empty string. The object references are null and tradeId is 0 until set, so a caller
 * must fill them before reading.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionQueryMemberComsume {
    /**
     * A long that defaults to 0, which a reader cannot tell apart from an explicit id of 0.
     */
    private long tradeId;
    private String username = "";
    private OrderInfoData orderData;
    private ArrayList<OrderDetailData> orderDetailList;
    private OrderTradeData tradeData;
    private ArrayList<OrderTradeDetailData> cashDetailList;

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public void setUsername(String userName) { username = userName; }
    public String getUsername() { return username; }

    public OrderInfoData getOrderData() {
        return orderData;
    }

    public void setOrderData(OrderInfoData orderData) {
        this.orderData = orderData;
    }

    public ArrayList<OrderDetailData> getOrderDetailList() {
        return orderDetailList;
    }

    public void setOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    public OrderTradeData getTradeData() {
        return tradeData;
    }

    public void setTradeData(OrderTradeData tradeData) {
        this.tradeData = tradeData;
    }

    public ArrayList<OrderTradeDetailData> getCashDetailList() {
        return cashDetailList;
    }

    public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
        this.cashDetailList = cashDetailList;
    }
}
