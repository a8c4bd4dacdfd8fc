/*
 * Holds a print-again request as two independent values, the trade row and an ip string, set by
 * the caller and handed back unchanged; either stays null until set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderTradeData;

/**
 * Request to print a trade again.
 */
public class ActionEatinFirstPrintAgain {
    private String ip;
    private OrderTradeData orderTradeData;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }
}
