/*
 * Holds an order query result: a module key, a date, several time strings, a phone string, one
 * order id, a list of trade records, a map of order info keyed by Long, and a map from Long to
 * lists of detail rows. It also carries a succeed flag, a message, flags for first and more,
 * self-pickup flags and three integer statuses. Every string defaults to an empty string and each
 * number to 0. The trade list and both maps stay null until set, so readers must check those three
 * for null. Every setter returns void, so a result is filled one statement at a time.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetOrderInfo {
    /**
     * Each string field starts as an empty string instead of null, so calling equals or
     * concatenating an unset field does not throw.
     */
    private String date = "";
    private String moduleKey = "";
    private String message = "";
    private String createTime = "";
    private String bookingTime = "";
    private String takeStartTime = "";
    private String takeEndTime = "";
    private String phone = "";

    private long orderId = 0;
    /**
     * Unlike the strings, tradeDatas, orderHashMap and detailMapList have no initializer and are
     * null until their setters run.
     */
    private ArrayList<OrderTradeData> tradeDatas;
    private HashMap<Long, OrderInfoData> orderHashMap;
    /**
     * Keyed by Long, with one list per key. Nothing here checks that its keys match the keys of
     * orderHashMap.
     */
    private HashMap<Long, ArrayList<OrderDetailData>> detailMapList;
    /**
     * False by default, so a result that is built but never marked with setSucceed(true) reads as
     * a failure.
     */
    private boolean succeed = false;
    private boolean isTakeSelfUndeal = false;//是否是自提
    private boolean isTakeSelfCondition = false;//是否完成
    private boolean isFirst = false;//是否第一条数据
    /**
     * False by default, and changed only through setMore.
     */
    private boolean isMore = false;

    /**
     * The three statuses are plain ints that default to 0. This class gives 0 no meaning of its
     * own, so a stored 0 looks the same as a value that was never set.
     */
    private int payStatus = 0;//支付状态
    private int orderStatus = 0;//订单状态
    private int deliverStatus = 0;//订单配送状态


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public ArrayList<OrderTradeData> getTradeDatas() {
        return tradeDatas;
    }

    public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
        this.tradeDatas = tradeDatas;
    }

    public HashMap<Long, OrderInfoData> getOrderHashMap() {
        return orderHashMap;
    }

    public void setOrderHashMap(HashMap<Long, OrderInfoData> orderHashMap) {
        this.orderHashMap = orderHashMap;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
        return detailMapList;
    }

    public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
        this.detailMapList = detailMapList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getTakeStartTime() {
        return takeStartTime;
    }

    public void setTakeStartTime(String takeStartTime) {
        this.takeStartTime = takeStartTime;
    }

    public String getTakeEndTime() {
        return takeEndTime;
    }

    public void setTakeEndTime(String takeEndTime) {
        this.takeEndTime = takeEndTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isTakeSelfUndeal() {
        return isTakeSelfUndeal;
    }

    public void setTakeSelfUndeal(boolean takeSelfUndeal) {
        isTakeSelfUndeal = takeSelfUndeal;
    }

    public boolean isTakeSelfCondition() {
        return isTakeSelfCondition;
    }

    public void setTakeSelfCondition(boolean takeSelfCondition) {
        isTakeSelfCondition = takeSelfCondition;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(int deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * The setter drops the "is" prefix (isFirst and setFirst), as the JavaBeans convention does
     * for booleans. setTakeSelfUndeal, setTakeSelfCondition and setMore follow the same rule.
     */
    public void setFirst(boolean first) {
        isFirst = first;
    }


    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }
}
