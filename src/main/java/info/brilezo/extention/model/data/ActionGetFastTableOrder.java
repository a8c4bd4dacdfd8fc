/*
 * Returns orders grouped as a list of lists, each inner list holding order info rows, together
 * with a success flag and a message.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetFastTableOrder {
    private boolean isSuccess;
    private String message;
    /**
     * The outer list starts empty, with no inner lists. Each group must be added as its own
     * ArrayList, and setOrderInfoListOfTable replaces the whole structure instead of merging into
     * it.
     */
    private ArrayList<ArrayList<OrderInfoData>> orderInfoListOfTable=new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ActionGetFastTableOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastTableOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<ArrayList<OrderInfoData>> getOrderInfoListOfTable() {
        return orderInfoListOfTable;
    }

    public void setOrderInfoListOfTable(ArrayList<ArrayList<OrderInfoData>> orderInfoListOfTable) {
        this.orderInfoListOfTable = orderInfoListOfTable;
    }
}
