/*
 * Holds the working state of a checkout or its voiding: the orders and trade lines, a breakdown of
 * amounts, the pay mode, the staff and member involved and a refund reason. Every method is a
 * plain getter or setter, so no amount is computed here and no rule among total, reductions,
 * payable, paid and change is enforced. Callers fill the fields they need and read them back
 * later.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VoidCheckoutData {
    private ArrayList<OrderInfoData> orderInfoDatas;
    /**
     * Defaults to 0; the meaning of its codes is not defined in this class.
     */
    private int couponType;
    /**
     * With no initializer, this and the other BigDecimal amounts through changeAmount stay null
     * until set, so adding to one first throws NullPointerException.
     */
    private BigDecimal curDiscount; // 当前折扣
    private ArrayList<OrderTradeDetailData> tradeDetailDatas;
    private BigDecimal allAmount;// 全部金额

    /**
     * Null by default like couponPrivilege and maLingPrivilege; each is stored on its own and none
     * is subtracted from allAmount here.
     */
    private BigDecimal discountPrivilege;
    private BigDecimal couponPrivilege; // 代金券抵用
    private BigDecimal maLingPrivilege;// 抹零

    /**
     * Set by the caller, not derived here from allAmount and the three reductions above.
     */
    private BigDecimal shouldAmount;// 应付金额
    private BigDecimal allPayAmount;// 付款总金额
    private BigDecimal changeAmount;// 找零

    /**
     * Starts at the shared zero constant; BigDecimal is immutable, so adding to it yields a new
     * object and leaves the constant unchanged.
     */
    private BigDecimal paidAmount=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已付金额

    private BigDecimal refundAmount=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//退款金额

    /**
     * The explicit null here and on payModelData matches the default for an object field.
     */
    private DictReasonData dictReasonData=null;//退款理由

    private PayModelData payModelData= null;// 付款方式
    private StaffAccountData staffAccountData;
    private OrderTradeData orderTradeData;

    private String ip="";//"ip"信息
    private boolean isReceipt = false; // 是否打印小票
    /**
     * Primitive, so it is never null; it reads 0 until setTradeId runs, and memberId behaves the
     * same.
     */
    private long tradeId=0;
    private long memberId=0;
    /**
     * Stored apart from memberId; nothing here keeps the two in step.
     */
    private MemberInfoData payMember;
    /**
     * Only stored; nothing here checks it against payModelData or payType.
     */
    private boolean isHybridPay = false;
    private String payType = "";
    private CreditRecordData creditRecordData;
    /**
     * Reads 0 until setWorkRecordId is called.
     */
    private long workRecordId = 0;

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public MemberInfoData getPayMember() {
        return payMember;
    }

    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    /**
     * Declared among the methods but still initialized to an empty string when the object is
     * built.
     */
    private String  wxPhonePayUserName = "";

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(BigDecimal allAmount) {
        this.allAmount = allAmount;
    }

    public void setWxPhonePayUserName(String wxPhonePayUserName){
        this.wxPhonePayUserName = wxPhonePayUserName;
    }

    public String getWxPhonePayUserName(){
       return this.wxPhonePayUserName;
    }

    public BigDecimal getAllPayAmount() {
        return allPayAmount;
    }

    /**
     * Stored independently of changeAmount; change is not worked out from the payment here.
     */
    public void setAllPayAmount(BigDecimal allPayAmount) {
        this.allPayAmount = allPayAmount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }


    public BigDecimal getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(BigDecimal couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public boolean isReceipt() {
        return isReceipt;
    }

    /**
     * The isReceipt/setReceipt pair makes the bean property name receipt, not isReceipt.
     */
    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public void setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
    }

    public StaffAccountData getStaffAccountData() {
        return staffAccountData;
    }

    public void setStaffAccountData(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }



    public DictReasonData getDictReasonData() {
        return dictReasonData;
    }

    public void setDictReasonData(DictReasonData dictReasonData) {
        this.dictReasonData = dictReasonData;
    }

    public BigDecimal getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(BigDecimal discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public BigDecimal getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(BigDecimal maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    /**
     * Returns the stored list itself, so edits by a caller appear here too.
     */
    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public PayModelData getPayModelData() {
        return payModelData;
    }

    public void setPayModelData(PayModelData payModelData) {
        this.payModelData = payModelData;
    }

    public BigDecimal getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(BigDecimal shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public ArrayList<OrderTradeDetailData> getTradeDetailDatas() {
        return tradeDetailDatas;
    }

    public void setTradeDetailDatas(ArrayList<OrderTradeDetailData> tradeDetailDatas) {
        this.tradeDetailDatas = tradeDetailDatas;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    /**
     * As with receipt, the bean property name from isHybridPay/setHybridPay is hybridPay.
     */
    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }
}
