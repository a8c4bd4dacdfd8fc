/*
 * Bundles orders and trades, each with a Long-keyed map of detail lists, alongside an int timeType
 * and a date string. The class only stores these values; it does not check that map keys match
 * entries in the lists.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadTakeSelfOrderData {

    /**
     * timeType defaults to 0 and date to null, so a fresh instance carries no date until setDate
     * is called.
     */
    private int timeType;
    private String date;
    private ArrayList<OrderInfoData> orderlist;
    /**
     * This map and tradeDetailMapList are independent; filling one leaves the other null.
     */
    private HashMap<Long, ArrayList<OrderDetailData>> detailMapList;
    private ArrayList<OrderTradeData> tradeList;
    /**
     * Like the other maps, it is keyed by Long, so lookups need a long or Long argument, for
     * example get(7L) and not get(7).
     */
    private HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList;

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<OrderInfoData> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(ArrayList<OrderInfoData> orderlist) {
        this.orderlist = orderlist;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
        return detailMapList;
    }

    public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
        this.detailMapList = detailMapList;
    }

    public ArrayList<OrderTradeData> getTradeList() {
        return tradeList;
    }

    public void setTradeList(ArrayList<OrderTradeData> tradeList) {
        this.tradeList = tradeList;
    }

    public HashMap<Long, ArrayList<OrderTradeDetailData>> getTradeDetailMapList() {
        return tradeDetailMapList;
    }

    /**
     * Stores the caller's map reference itself, so later changes the caller makes to the map show
     * through getTradeDetailMapList.
     */
    public void setTradeDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList) {
        this.tradeDetailMapList = tradeDetailMapList;
    }
}
