/*
 * Collects what one cash checkout action needs and yields: the table, order and trade records,
 * line-item lists, payment mode, member and credit details, several amounts, and a success flag
 * with a message. The amount and privilege values are kept as strings, while curDiscount is a
 * BigDecimal. Many setters return this so calls can be chained, but several return void, so a
 * chain must end at those. Fields are declared after their accessors in places. Java still applies
 * every field initializer when an instance is created, wherever the field sits.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchTableData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ActionCash {
    private SubbranchTableData tableData;
    private String message;
    private boolean success;
    private int couponType;
    private BigDecimal curDiscount;
    private DictReasonData dictReasonData;
    private String account;
    /**
     * Read and written only through setCreditUrderId and getCreditUrderId; as an unset long it
     * reads 0.
     */
    private long CreditUrderId;

    /**
     * Returns void, unlike the chaining setters, so it cannot sit in the middle of a builder-style
     * chain.
     */
    public void setCreditUrderId(long creditUrderId) {
        CreditUrderId = creditUrderId;
    }

    public long getCreditUrderId() {
        return CreditUrderId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Defaults to an empty string, so getIp returns a non-null value before setIp runs.
     */
    private String ip = "";

    public String getRefundAmount() {
        return refundAmount;
    }

    /**
     * Returns this, so a caller can write, for example, new
     * ActionCash().setRefundAmount(a).setMessage(m) in one expression.
     */
    public ActionCash setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
        return this;
    }

    /**
     * Refund amount kept as text, null until set.
     */
    private String refundAmount;

    public PayModelData getPayModelData() {
        return payModelData;
    }

    public ActionCash setPayModelData(PayModelData payModelData) {
        this.payModelData = payModelData;
        return this;
    }

    /**
     * Payment mode record, null until setPayModelData runs.
     */
    private PayModelData payModelData;

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show up through the
     * getter.
     */
    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    /**
     * Chains like setRefundAmount, but stores the list by reference like
     * setOrderDetailDataArrayList.
     */
    public ActionCash setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
        return this;
    }

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionCash setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionCash setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The success flag is a primitive boolean, so it reads false until this is called.
     */
    public ActionCash setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getCouponType() {
        return couponType;
    }

    /**
     * The only amount-like field typed as BigDecimal; the other amounts are strings.
     */
    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public DictReasonData getDictReasonData() {
        return dictReasonData;
    }

    /**
     * couponType is a plain int that reads 0 until set; this class gives no names to its values.
     */
    public ActionCash setCouponType(int couponType) {
        this.couponType = couponType;
        return this;
    }

    public ActionCash setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
        return this;
    }

    public ActionCash setDictReasonData(DictReasonData dictReasonData) {
        this.dictReasonData = dictReasonData;
        return this;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public String getShouldAmount() {
        return shouldAmount;
    }

    public String getAllPayAmount() {
        return allPayAmount;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public String getUnionPayAmount() {
        return unionPayAmount;
    }

    public ActionCash setAllAmount(String allAmount) {
        this.allAmount = allAmount;
        return this;
    }

    public ActionCash setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
        return this;
    }

    public ActionCash setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
        return this;
    }

    public ActionCash setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
        return this;
    }

    public ActionCash setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
        return this;
    }

    public ActionCash setAllPayAmount(String allPayAmount) {
        this.allPayAmount = allPayAmount;
        return this;
    }

    public ActionCash setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
        return this;
    }

    public ActionCash setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
        return this;
    }

    public ActionCash setUnionPayAmount(String unionPayAmount) {
        this.unionPayAmount = unionPayAmount;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public ActionCash setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getThirdTallyAmount() {
        return thirdTallyAmount;
    }

    public ActionCash setThirdTallyAmount(String thirdTallyAmount) {
        this.thirdTallyAmount = thirdTallyAmount;
        return this;
    }

    /**
     * Amount and privilege values are held as text exactly as set, with no formatting or parsing
     * here, so any arithmetic must parse them first, and each reads null until its setter runs.
     */
    private String allAmount;
    private String discountPrivilege;
    private String couponPrivilege;
    private String maLingPrivilege;
    private String shouldAmount;
    private String allPayAmount;
    private String changeAmount;
    private String cashAmount;
    private String unionPayAmount;

    /**
     * Also text; it is set through the chaining setThirdTallyAmount.
     */
    private String thirdTallyAmount;

    public String getPaidAmount() {
        return paidAmount;
    }

    /**
     * Returns void, so it ends any chain of the this-returning setters.
     */
    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    private String paidAmount;

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    private OrderTradeData orderTradeData;

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    private OrderInfoData orderInfoData;
    /**
     * Starts true, so isPrintCheckout reports true unless a caller sets it to false.
     */
    private boolean isPrintCheckout = true;

    public boolean isPrintCheckout() {
        return isPrintCheckout;
    }

    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    /**
     * Credit record for the checkout, null until setCreditRecordData runs.
     */
    private CreditRecordData creditRecordData;

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * Starts at 0, the same as Java's default for long, so an unset trade id reads as 0.
     */
    private long tradeId = 0;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Starts at 0; payMember below is a separate object, so setting one does not fill the other.
     */
    private long memberId = 0;

    public MemberInfoData getPayMember() {
        return payMember;
    }

    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    private MemberInfoData payMember;

    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    /**
     * Starts false until setReceipt changes it.
     */
    private boolean isReceipt = false;

    public PaidInfoData getPaidInfoData() {
        return paidInfoData;
    }

    public void setPaidInfoData(PaidInfoData paidInfoData) {
        this.paidInfoData = paidInfoData;
    }

    /**
     * Null until setPaidInfoData runs.
     */
    private PaidInfoData paidInfoData;

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    /**
     * A list of orders kept alongside the single orderInfoData; the two are set separately and
     * nothing keeps them in step.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    /**
     * Starts at 0 like tradeId and memberId.
     */
    private long workRecordId = 0;
}
