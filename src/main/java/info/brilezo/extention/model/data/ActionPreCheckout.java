/*
 * Holds the figures and selections for a pre-checkout pass over an order. It keeps monetary totals
 * as two-decimal strings, a success flag with a message, a print flag, the chosen sub-orders, and
 * a map from a long key to lists of detail lines. Every amount field starts at "0.00" and ip and
 * discount start empty, so a reader gets a formatted value even when no setter has run. The
 * sub-order list starts empty, while the detail map stays null until setDetailListMap is called.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action--程序预先结账
 */
public class ActionPreCheckout {
    /**
     * Free-form text to go with the success flag; null until set.
     */
    private String message;
    //菜品合计
    private String allAmount = "0.00";
    //折扣
    private String discountPrivilege = "0.00";
    //优惠券
    private String couponPrivilege = "0.00";
    //抹零
    private String maLingPrivilege = "0.00";
    //取整
    private String roundAmount = "0.00";
    //应收
    private String shouldAmount = "0.00";
    private String ip = "";
    /**
     * Starts empty rather than null; unlike the privilege amounts it has no "0.00" default.
     */
    private String discount = "";
    private boolean success;
    /**
     * Defaults to true, so printing stays on unless setPrint(false) is called.
     */
    private boolean isPrint = true;
    //程序预先结账 选中的子单信息
    private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();

    /**
     * Stores the caller's map reference as is, so later changes the caller makes to that map show
     * through getDetailListMap.
     */
    public void setDetailListMap(HashMap<Long, ArrayList<OrderDetailData>> detailListMap) {
        this.detailListMap = detailListMap;
    }

    public HashMap<Long, ArrayList<OrderDetailData>> getDetailListMap() {
        return detailListMap;
    }

    /**
     * Declared after its accessors and has no initializer, so it is null until set; any caller
     * reading it first must handle null.
     */
    private HashMap<Long,ArrayList<OrderDetailData>> detailListMap;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(String allAmount) {
        this.allAmount = allAmount;
    }

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    public String getRoundAmount() {
        return roundAmount;
    }

    public void setRoundAmount(String roundAmount) {
        this.roundAmount = roundAmount;
    }

    public String getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    /**
     * Passing null here replaces the empty default list with null.
     */
    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }
}
