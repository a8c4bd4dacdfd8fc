/*
 * Carries a request to add dishes to an order, along with its result. It holds the table, the
 * order, its detail rows and the new rows, a client type and the client IP. It also holds flags
 * for printing, member card checks and combined-table orders. There is no constructor, so the
 * detail lists start null and must be set before rows are added. setOrderInfoData, setTableData,
 * setOrderDetailDataList, setMessage and setOrdered return this for chaining; the other setters
 * return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 订单加菜
 */
public class ActionOrderDish {
    private boolean ordered;
    /**
     * Printing the total order defaults to on; callers turn it off with setPrintTotalOrder(false).
     */
    private boolean isPrintTotalOrder = true;
    private String message;
    private SubbranchTableData tableData;

    private OrderInfoData orderInfoData;

    private ArrayList<OrderDetailData> orderDetailDataList;
    /**
     * newOrderDetailDataList is separate from orderDetailDataList; nothing here copies rows
     * between them or checks one against the other.
     */
    private ArrayList<OrderDetailData> newOrderDetailDataList;
    /**
     * Client type defaults to 1; the class defines no other values and never checks the one that
     * is set.
     */
    private int clientType = 1;
    /**
     * ip starts as an empty string, not null.
     */
    private String ip = "";

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public int getClientType() {
        return clientType;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public ActionOrderDish setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ActionOrderDish setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionOrderDish setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOrderDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public ActionOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

    public boolean isPrintTotalOrder() {
        return isPrintTotalOrder;
    }

    public void setPrintTotalOrder(boolean printTotalOrder) {
        isPrintTotalOrder = printTotalOrder;
    }

    public ArrayList<OrderDetailData> getNewOrderDetailDataList() {
        return newOrderDetailDataList;
    }

    public void setNewOrderDetailDataList(ArrayList<OrderDetailData> newOrderDetailDataList) {
        this.newOrderDetailDataList = newOrderDetailDataList;
    }

    /**
     * 加菜是否验证会员卡
     *
     */
    private boolean isVerifyCard = false;

    public boolean isVerifyCard() {
        return isVerifyCard;
    }

    public void setVerifyCard(boolean verifyCard) {
        isVerifyCard = verifyCard;
    }

    /**
     * 是否合单
     */
    private boolean isCombineTableOrder =false;
    /**
     * The tables involved when isCombineTableOrder is set; this list starts null, and nothing here
     * ties it to the flag.
     */
    private ArrayList<SubbranchTableData> tableDatas;

    public boolean isCombineTableOrder() {
        return isCombineTableOrder;
    }

    public void setCombineTableOrder(boolean combineTableOrder) {
        isCombineTableOrder = combineTableOrder;
    }

    public ArrayList<SubbranchTableData> getTableDatas() {
        return tableDatas;
    }

    public void setTableDatas(ArrayList<SubbranchTableData> tableDatas) {
        this.tableDatas = tableDatas;
    }
}
