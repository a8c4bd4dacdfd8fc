/*
 * Holds a table change: the target table, the order involved and a result message; setTableData
 * and setMessage return this, while setOrderInfoData returns void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;

public class ActionChangeTable {
    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionChangeTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    private SubbranchTableData tableData;

    public String getMessage() {
        return message;
    }

    public ActionChangeTable setMessage(String message) {
        this.message = message;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    /**
     * Null until setOrderInfoData runs; nothing here ties it to tableData.
     */
    private OrderInfoData orderInfoData;
    private String message;
}
