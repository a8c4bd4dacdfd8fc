/*
 * Holds a list of trade records and a map from BigInteger keys to lists of order info rows, with a
 * success flag, a message, a search date and a trade status string. Most setters return this for
 * chaining; setTradeOrderListHashMap returns void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetTrade {
    private boolean isSuccess;
    private String message;
    private String searchDate;
    private String tradeStatus;

    /**
     * Starts empty. The map below has no initializer and stays null until it is set.
     */
    private ArrayList<OrderTradeData> orderTradeDataArrayList = new ArrayList<>();
    /**
     * The keys are BigInteger, so a lookup must pass a BigInteger. For example,
     * get(BigInteger.valueOf(5)) finds the entry stored under 5, but get(5L) returns null, because
     * a Long never equals a BigInteger.
     */
    private HashMap<BigInteger, ArrayList<OrderInfoData>> TradeOrderListHashMap;

    public String getTradeStatus() {
        return tradeStatus;
    }

    public ActionGetTrade setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
        return this;
    }

    /**
     * Returns the stored map itself, or null if setTradeOrderListHashMap was never called.
     */
    public HashMap<BigInteger, ArrayList<OrderInfoData>> getTradeOrderListHashMap() {
        return TradeOrderListHashMap;
    }

    public void setTradeOrderListHashMap(HashMap<BigInteger, ArrayList<OrderInfoData>> tradeOrderListHashMap) {
        TradeOrderListHashMap = tradeOrderListHashMap;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTrade setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTrade setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
        return orderTradeDataArrayList;
    }

    public ActionGetTrade setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
        this.orderTradeDataArrayList = orderTradeDataArrayList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetTrade setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }
}
