/*
 * Holds the running tally for one account over a business period: the trade and refund records,
 * order counters, a waiter name, a start time, and BigDecimal totals for bills, receipts, coupons,
 * refunds, cash, card and other takings. Callers fill it in one of two ways. The setters replace a
 * value outright, while the plus methods add an amount to the current total and store the sum
 * back. The constructor creates both lists empty, counters start at 0, and every total starts from
 * BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.
 */
package info.brilezo.extention.model.data;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.table.OrderRefundData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 挂账账户
 */
public class MasterAccount {
	/** 订单列表 */
	private ArrayList<OrderTradeData> orderTradeDataArrayList;
	/** 退款列表 */
	private ArrayList<OrderRefundData> orderRefundDataArrayList;

	/** 全部订单数 */
	private int orderCount = 0;
	/** 优惠券订单数 */
	private int couponCount = 0;
	/** 现金退款订单数 */
	private int cashCancelCount = 0;
	/** 赠菜订单数 */
	private int freeOrderCount = 0;
	/** 服务员名称 */
	private String waiterName = "";

	/** 营业开始时间 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime = Timestamp.valueOf("2010-01-01 08:00:00");
	/** 账单总额 */
	private BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 收入总额 */
	private BigDecimal receiveAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 备用金 */
	private BigDecimal backupAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 优惠金额 */
	private BigDecimal couponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 退款总额 */
	private BigDecimal cancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 本人退款金额 */
	private BigDecimal selfCancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 应缴现金 */
	private BigDecimal payableAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 实际收款 */
	private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 现金总额 */
	private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 银联总额 */
	private BigDecimal unionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 手持设备被金额 */
	private BigDecimal handIndAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * Creates both lists empty, so the two list getters return a usable list right away. They can
	 * return null only after a setter has been passed null.
	 */
	public MasterAccount() {
		super();
		orderTradeDataArrayList = new ArrayList<>();
		orderRefundDataArrayList = new ArrayList<>();
	}

	public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
		return orderTradeDataArrayList;
	}

	/**
	 * Replaces the list reference and stores the caller's list as is, so later changes the caller
	 * makes to that list show up here.
	 */
	public void setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
		this.orderTradeDataArrayList = orderTradeDataArrayList;
	}

	public ArrayList<OrderRefundData> getOrderRefundDataArrayList() {
		return orderRefundDataArrayList;
	}

	/**
	 * Like setOrderTradeDataArrayList, this keeps the caller's list itself rather than a copy.
	 */
	public void setOrderRefundDataArrayList(ArrayList<OrderRefundData> orderRefundDataArrayList) {
		this.orderRefundDataArrayList = orderRefundDataArrayList;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}

	public int getCashCancelCount() {
		return cashCancelCount;
	}

	public void setCashCancelCount(int cashCancelCount) {
		this.cashCancelCount = cashCancelCount;
	}

	public int getFreeOrderCount() {
		return freeOrderCount;
	}

	public void setFreeOrderCount(int freeOrderCount) {
		this.freeOrderCount = freeOrderCount;
	}

	/**
	 * BigDecimal is immutable, so add returns a new sum that must be assigned back. For example, a
	 * total of 30.00 plus 12.50 becomes 42.50. A null argument makes add throw
	 * NullPointerException and leaves the total unchanged.
	 */
	public void plusOrderAmount(BigDecimal bigDecimal) {
		orderAmount = orderAmount.add(bigDecimal);
	}

	public String getWaiterName() {
		return waiterName;
	}

	public void plusCouponAmount(BigDecimal bigDecimal) {
		couponAmount = couponAmount.add(bigDecimal);
	}

	/**
	 * Synchronized on this object, so when two threads add cash at the same moment each one sees
	 * the other's result and neither addition is lost.
	 */
	synchronized public void plusCashAmount(BigDecimal bigDecimal) {
		cashAmount = cashAmount.add(bigDecimal);
	}

	public void setWaiterName(String waiterName) {
		this.waiterName = waiterName;
	}

	/**
	 * Locks the same object as plusCashAmount, so a cash addition and a card addition never run at
	 * the same time on one account.
	 */
	synchronized public void plusUnionAmount(BigDecimal bigDecimal) {
		unionAmount = unionAmount.add(bigDecimal);
	}

	/**
	 * Adds one to couponCount. couponAmount is tallied separately through plusCouponAmount, so
	 * keeping the count and the amount in step is left to the caller.
	 */
	public void plusCouponCount() {
		couponCount++;
	}

	/**
	 * Adds one to freeOrderCount; no amount total in this class goes with it.
	 */
	public void plusFreeCount() {
		freeOrderCount++;
	}

	/**
	 * Uses the same add-and-store pattern as plusOrderAmount. A later call to setPayableAmount
	 * discards everything added before it.
	 */
	public void plusPayableAmount(BigDecimal bigDecimal) {
		payableAmount = payableAmount.add(bigDecimal);
	}

	public void plusReceiveAmount(BigDecimal bigDecimal) {
		receiveAmount = receiveAmount.add(bigDecimal);
	}

	/**
	 * Adds to the refund total for everyone. The caller's own share goes to selfCancelAmount
	 * through plusSelfCancelAmount, and nothing here checks that the own share stays within this
	 * total.
	 */
	public void plusCancelAmount(BigDecimal bigDecimal) {
		cancelAmount = cancelAmount.add(bigDecimal);
	}

	public void plusSelfCancelAmount(BigDecimal bigDecimal) {
		selfCancelAmount = selfCancelAmount.add(bigDecimal);
	}

	public void plusIncomeAmount(BigDecimal bigDecimal) {
		incomeAmount = incomeAmount.add(bigDecimal);
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * fastjson writes and reads startTime with the yyyy-MM-dd HH:mm:ss pattern declared on the
	 * field, so a value set here is serialized in that form.
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}

	public BigDecimal getReceiveAmount() {
		return receiveAmount;
	}

	public void setReceiveAmount(BigDecimal receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	public BigDecimal getBackupAmount() {
		return backupAmount;
	}

	public void setBackupAmount(BigDecimal backupAmount) {
		this.backupAmount = backupAmount;
	}

	public BigDecimal getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(BigDecimal couponAmount) {
		this.couponAmount = couponAmount;
	}

	public BigDecimal getCancelAmount() {
		return cancelAmount;
	}

	public void setCancelAmount(BigDecimal cancelAmount) {
		this.cancelAmount = cancelAmount;
	}

	public BigDecimal getSelfCancelAmount() {
		return selfCancelAmount;
	}

	public void setSelfCancelAmount(BigDecimal selfCancelAmount) {
		this.selfCancelAmount = selfCancelAmount;
	}

	public BigDecimal getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(BigDecimal payableAmount) {
		this.payableAmount = payableAmount;
	}

	public BigDecimal getIncomeAmount() {
		return incomeAmount;
	}

	public void setIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = incomeAmount;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public BigDecimal getUnionAmount() {
		return unionAmount;
	}

	public void setUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = unionAmount;
	}

	/**
	 * handIndAmount has no plus method; it changes only through setHandIndAmount.
	 */
	public BigDecimal getHandIndAmount() {
		return handIndAmount;
	}

	public void setHandIndAmount(BigDecimal handIndAmount) {
		this.handIndAmount = handIndAmount;
	}
}
