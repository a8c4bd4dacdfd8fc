/*
 * Holds the state of one payment action as a serializable bean: flags for success, printing,
 * receipt and hybrid payment, a set of amount fields, and references to the order, trade, member,
 * credit-record and paid-info objects involved. Every field has a plain getter and setter, so
 * nothing here computes, checks or links values; whatever fills an instance decides how the
 * amounts relate. Amounts are kept as strings, so callers parse them before doing arithmetic.
 * Serializing an instance also serializes every object it references, so each referenced table
 * object must be serializable or writing throws NotSerializableException.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class shape, and adding or
 * removing a field changes it; previously serialized instances then fail to deserialize with
 * InvalidClassException.
 */
public class ActionWxPay implements Serializable {

    /**
     * Starts false, so a fresh instance reads as unsuccessful until setSuccess(true) is called.
     */
    private boolean isSuccess;
    /**
     * The only flag that starts true, so printing stays on unless a caller calls
     * setPrintCheckout(false).
     */
    private boolean isPrintCheckout = true;
    private String code;
    /**
     * Each amount string starts as "0", not null, so a getter on a fresh instance returns "0" and
     * new BigDecimal("0") parses it to zero; code, account and payType have no default and start
     * null.
     */
    private String allAmount = "0";
    private String discountPrivilege = "0";
    private String couponPrivilege = "0";
    private String maLingPrivilege = "0";
    private String roundAmount = "0";
    private String shouldAmount = "0";
    private String allPayAmount = "0";
    private String changeAmount = "0";
    private String account;
    private String refundAmount = "0";
    private String paidAmount = "0";
    private String payType;
    /**
     * Both are declared on one line but start differently: message is null until set, while ip
     * starts as the empty string.
     */
    private String message,ip="";
    /**
     * Unlike the string amounts, this one is a BigDecimal with no default, so getCurDiscount()
     * returns null until set and any arithmetic on it needs a null check first.
     */
    private BigDecimal curDiscount;
    /**
     * Both lists start null and their setters store the caller's list reference itself, so later
     * changes the caller makes to that list are seen through the getter.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    private ArrayList<OrderTradeDetailData> tradeDetailList;
    private OrderInfoData orderInfoData;
    private OrderTradeData orderTradeData;
    private MemberInfoData memberInfoData;
    private boolean isReceipt = false;
    /**
     * The ids start at 0, which is also the long default, so an id that was never set and one
     * explicitly set to 0 read the same.
     */
    private long tradeId = 0;
    private long memberId = 0;
    private CreditRecordData creditRecordData;
    private boolean isHybridPay = false;
    private PaidInfoData paidInfoData;
    /**
     * Kept separately from the single orderInfoData; setting one never touches the other.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    private long workRecordId = 0;

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
        this.tradeDetailList = tradeDetailList;
    }

    public ArrayList<OrderTradeDetailData> getTradeDetailList() {
        return tradeDetailList;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * The field keeps an "is" prefix while the accessors follow bean naming isSuccess/setSuccess;
     * the same pattern holds for isPrintCheckout, isReceipt and isHybridPay.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isPrintCheckout() {
        return isPrintCheckout;
    }

    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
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

    public String getAllPayAmount() {
        return allPayAmount;
    }

    public void setAllPayAmount(String allPayAmount) {
        this.allPayAmount = allPayAmount;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public void setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }

    public PaidInfoData getPaidInfoData() {
        return paidInfoData;
    }

    public void setPaidInfoData(PaidInfoData paidInfoData) {
        this.paidInfoData = paidInfoData;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }
}
