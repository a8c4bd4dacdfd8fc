/*
 * Carries one trade row together with a message string, both null until set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderTradeData;

/**
 * Request and reply of a re-checkout of a trade.
 */
public class ActionEatinFirstReCheckout {
    private OrderTradeData orderTradeData;
    /**
     * No default text, unlike the message of ActionVerifyCard, so a reader must allow for null
     * before checking it.
     */
    private String message;

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
