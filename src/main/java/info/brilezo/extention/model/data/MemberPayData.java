/*
 * Carries the state of one member payment through checkout: the checkout data and the action
 * object, the orders and their details, the trade record, the member whose stored value pays,
 * third-party deduction amounts, and the outcome. Only five fields start with values: succeed is
 * false, isPrintCheckout is true, isHybridPay is false, refundAmount is "0.00" and ip is empty.
 * Every other reference is null until a setter fills it, so readers should check for null before
 * use.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class MemberPayData {
    /** 结账数据 */
    private VoidCheckoutData checkoutData;
    /** 是否成功 */
    private boolean succeed = false;
    /** 是否打印结账单 */
    private boolean isPrintCheckout = true;
    /** 订单信息 */
    private ArrayList<OrderInfoData> orderInfoDatas;
    /** 流水信息 */
    private OrderTradeData orderTradeData;
    /** 结账操作 */
    private ActionMemberPay actionMemberPay;
    /** 实退金额，默认为零 */
    private String refundAmount = "0.00";
    /** ip */
    private String ip = "";
    /** 订单详情 */
    private ArrayList<OrderDetailData> orderDetailDatas;
    /** 请求中会员充值周期交易明细列表 */
    private ArrayList<OrderTradeDetailData> tradeDetailList;

    /** 满足储值支付会员 */
    private MemberInfoData payMember;
    /** 充值混合支付（1充值+N次支付） */
    private boolean isHybridPay = false;

    /** 三方支付组件扣款信息 */
    private PaidInfoData paidInfoData;

    /**
     * Holds the amounts taken by the third-party payment component, kept apart from the
     * stored-value member in payMember.
     */
    public PaidInfoData getPaidInfoData() {
        return paidInfoData;
    }

    public void setPaidInfoData(PaidInfoData paidInfoData) {
        this.paidInfoData = paidInfoData;
    }

    /**
     * Stores the member whose stored value covers this payment; it stays null when no such member
     * has been set.
     */
    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    public MemberInfoData getPayMember() {
        return payMember;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Stores the caller's list as is; it holds the recharge-period trade details carried in the
     * request.
     */
    public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
        this.tradeDetailList = tradeDetailList;
    }

    public ArrayList<OrderTradeDetailData> getTradeDetailList() {
        return tradeDetailList;
    }

    public ActionMemberPay getActionMemberPay() {
        return actionMemberPay;
    }

    public void setActionMemberPay(ActionMemberPay actionMemberPay) {
        this.actionMemberPay = actionMemberPay;
    }

    public VoidCheckoutData getCheckoutData() {
        return checkoutData;
    }

    public void setCheckoutData(VoidCheckoutData checkoutData) {
        this.checkoutData = checkoutData;
    }

    /**
     * succeed stays false until a caller marks the payment done, so an object abandoned part way
     * reports failure.
     */
    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isPrintCheckout() {
        return isPrintCheckout;
    }

    /**
     * The bean property is printCheckout while the field is isPrintCheckout, so setPrintCheckout
     * and isPrintCheckout are the pair that a bean or JSON mapper sees.
     */
    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    /**
     * refundAmount is kept as text rather than BigDecimal, so callers must parse it before doing
     * arithmetic. It reads "0.00" until set.
     */
    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    /**
     * Marks a hybrid payment, made of one recharge followed by several payments. The flag is only
     * stored and changes no other field.
     */
    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }
}
