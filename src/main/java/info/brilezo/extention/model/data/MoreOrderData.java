/*
 * Groups orders for one cell: a name, a module key, a count and two lists, one of order rows and
 * one of trade rows.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;

/**
 * A group of orders shown as one cell (name and count).
 */
public class MoreOrderData {
    private String name;
    private String moduleKey;
    /**
     * Set on its own, so nothing here keeps it equal to the size of either list.
     */
    private int count;
    /**
     * Both lists are null until set, and their getters return the held lists themselves.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    private ArrayList<OrderTradeData> tradeDatas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public ArrayList<OrderTradeData> getTradeDatas() {
        return tradeDatas;
    }

    public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
        this.tradeDatas = tradeDatas;
    }
}
