/*
 * Holds the state of placing a takeout order: whether it was ordered, a message, an account
 * string, the trade record, the order header with its detail lines, and an ip string. Most setters
 * return this for chaining, but setIp and setOrderTrade return void, so those two cannot sit
 * inside a chain.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionTakeoutOrderDish {
    /**
     * Result flag for the order step; false until setOrdered(true) is called.
     */
    private boolean ordered;
    private String message;
    private String account;
    private OrderTradeData orderTrade;
    private OrderInfoData orderInfoData;
    /**
     * Null until set; the setter stores the list reference itself.
     */
    private ArrayList<OrderDetailData> orderDetailDataList;
    /**
     * Starts empty rather than null; the other string fields start null.
     */
    private String ip = "";

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setOrderTrade(OrderTradeData orderTrade) {
        this.orderTrade = orderTrade;
    }

    public OrderTradeData getOrderTrade() {
        return orderTrade;
    }

    public ActionTakeoutOrderDish setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ActionTakeoutOrderDish setAccount(String account){
        this.account = account;
        return this;
    }

    public String getAccount(){
        return this.account;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionTakeoutOrderDish setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionTakeoutOrderDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public ActionTakeoutOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }
}
