/*
 * Carries the result of printing an order: a success flag and message, the table, the orders
 * concerned, a printer cache record with its XML text, a flag for whether that cache is needed,
 * and an ip string. Only setTableData, setMessage and setSuccess return this, so only those three
 * can be chained.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionPrintOrder {
    private boolean isSuccess;
    private SubbranchTableData tableData;
    /**
     * Starts as an empty list, so getOrderInfoDataList returns non-null unless null is passed to
     * the setter.
     */
    private ArrayList<OrderInfoData> orderInfoDataList = new ArrayList<>();
    private PrinterCacheData printerCacheData;
    private String printCacheXML;
    /**
     * False by default; it is set independently of printerCacheData and printCacheXML, and this
     * class does not keep the three in step.
     */
    private boolean needPritCache;
    /**
     * Starts empty rather than null.
     */
    private String ip = "";
    private String message;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setPrintCacheXML(String printCacheXML) {
        this.printCacheXML = printCacheXML;
    }

    public String getPrintCacheXML() {
        return printCacheXML;
    }

    public void setPrinterCacheData(PrinterCacheData printerCacheData) {
        this.printerCacheData = printerCacheData;
    }

    public PrinterCacheData getPrinterCacheData() {
        return printerCacheData;
    }

    public boolean isNeedPritCache() {
        return needPritCache;
    }

    public void setNeedPritCache(boolean needPritCache) {
        this.needPritCache = needPritCache;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public ActionPrintOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionPrintOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionPrintOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }
}
