/*
 * Pairs a list of orders with a map from Long keys to lists of order details, plus a work record
 * id and the isMore, isFistData and lastId fields.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderData {

    /**
     * Both collections start null, unlike in the table result holder, so getters return null until
     * a setter runs.
     */
    private ArrayList<OrderInfoData> orderlist;
    /**
     * The key type is Long, so a lookup with an int literal such as get(5) boxes to Integer, which
     * never equals a Long key; get(5L) is needed. A missing key also returns null rather than an
     * empty list.
     */
    private HashMap<Long, ArrayList<OrderDetailData>> detailMapList;
    private long workrecordId = 0;
    /**
     * Explicitly set to false and 0, the same values these fields would have by default.
     */
    private boolean isMore = false;
    private boolean isFistData = false;
    private long lastId = 0;

    public ArrayList<OrderInfoData> getOrderlist() {
        return orderlist;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setWorkrecordId(long workrecordId) {
        this.workrecordId = workrecordId;
    }

    public long getWorkrecordId() {
        return workrecordId;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isFistData() {
        return isFistData;
    }

    public void setFistData(boolean fistData) {
        isFistData = fistData;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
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
}
