/*
 * Holds one shift's handover totals for a store as a mutable bean. Callers fill it while orders,
 * recharges and credit settlements are tallied, then read it back or serialize it with fastjson.
 * The running money totals start from a shared BigDecimal constant and grow through the plus and
 * minus methods, most of which lock the instance. Derived totals such as getRealGetTotal and
 * getShouldHandCashAmount are worked out from the current fields on every call rather than stored.
 * The constructor passes the class-wide reflection to CateTableData and builds four
 * WorkRecordDetailData breakdowns keyed by ordering mode, so they exist before any caller reaches
 * them.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.MemberRechargeData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One shift handover record for a store. It holds the shift's running amounts, the people handing
 * over and taking over, and four transient breakdowns by ordering mode. Fields marked
 * BrilezoNotReflection are left out of the reflection handed to the base class.
 */
public class WorkRecordData extends CateTableData {
	
	/**
	 * Handover status codes kept in handoverStatus; setHandoverStatus accepts any int and does not
	 * check it against these three values.
	 */
	@BrilezoNotReflection
	public static final int HANDOVER_STATUS_NOT = 1;
	@BrilezoNotReflection
	public static final int HANDOVER_STATUS_HAVE = 2;
	@BrilezoNotReflection
	public static final int HANDOVER_STATUS_OTHER_HAVE = 3;
	
	/**
	 * The reflection is parsed once per class and shared by every instance. It is marked
	 * BrilezoNotReflection itself so it is not listed among the record's own fields.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(WorkRecordData.class);
	
	private long subbranchId;			// 门店ID
	private long userId;				// 用户ID
	private long handoverUserId;		// 接班人ID
	private long originalWorkRecordId;	// 原始交班记录ID
	private long workDutyTimeId;		// 班次时间ID
	/**
	 * A new record starts as not handed over (1) until a caller sets another status.
	 */
	private int handoverStatus = HANDOVER_STATUS_NOT;	// 交班状态
	private String username;				// 交班人名字
	private String handoverUsername;		// 接班人名字
	private String offDutyFrom;
	private String remark;					// 交班时备注信息
	
	/**
	 * Each money field starts at the shared zero constant instead of being left null, so the plus
	 * methods can call add on a fresh record. BigDecimal is immutable and add returns a new
	 * object, so sharing one constant across fields and instances never lets one update show up in
	 * another field.
	 */
	private BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			// 订单总额
	private BigDecimal tradeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;				// 实收总额
	private BigDecimal couponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 优惠券总额
	private BigDecimal zeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			// 抹零总额
	
	/**
	 * cashAmount enters getTotalCashAmount but not getShouldHandCashAmount, which sums the
	 * per-mode cash fields instead.
	 */
	private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			// 现金总额	
	private BigDecimal creditAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 挂账总额

	// 线下货币
	private BigDecimal unionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			// 银联
	private BigDecimal wxpayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			// 微信
	
	// 会员
	private BigDecimal memberAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 会员总额
	
	// 第三方
	private BigDecimal thirdCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 第三方现金
	private BigDecimal thirdOnlineAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 第三方在线支付
	
	// 备用金
	private BigDecimal backupAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 备用金总额
	/**
	 * handInAmount changes only through its setter, and none of the derived totals in this class
	 * reads it.
	 */
	private BigDecimal handInAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 收取总额
	
	// 会员
	private BigDecimal memberWalletAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 余额支付
	private BigDecimal memberPointAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 积分支付
	
	/**
	 * escapeAmount grows through plusEscapeAmount, and none of the derived totals in this class
	 * reads it.
	 */
	private BigDecimal escapeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	// 取消类
	private BigDecimal cancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 订单取消
	
	// 待收类
	private BigDecimal eatWaitAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 就餐待收
	/**
	 * Together with eatWaitAmount, this forms getWaitGetTotal.
	 */
	private BigDecimal otherWaitAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 其他待收
	
	/**
	 * 充值
	 */
	private BigDecimal rechargeCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 充值{现金}总额
	/**
	 * Of the recharge channels, only rechargeCashAmount feeds the two cash totals; the union,
	 * wxpay and other recharge amounts feed neither.
	 */
	private BigDecimal rechargeUnionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 充值{银联}总额
	private BigDecimal rechargeWxpayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 充值{微信}总额
	private BigDecimal rechargeOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 充值{其他不支持的}总额
	
	/**
	 * 挂账
	 */
	private BigDecimal creditCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 挂账{现金}总额
	/**
	 * As with recharges, creditCashAmount is the only credit channel that enters the two cash
	 * totals.
	 */
	private BigDecimal creditUnionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 挂账{银联}总额
	private BigDecimal creditAliAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;			// 挂账{支付宝}总额
	private BigDecimal creditWxpayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 挂账{微信}总额
	private BigDecimal creditOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 挂账{其他不支持的}总额
	
	// 错误
	private BigDecimal errorAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	// 营业收入
	private BigDecimal eatIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 就餐额
	/**
	 * This is the second term of getRealGetTotal and grows through plusRechargeIncome.
	 */
	private BigDecimal rechargeIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 充值额
	
	/** 营业支出 */
	private BigDecimal operatingExpenses = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 经营支出
	
	/**
	 * This is the only total here that can also shrink, through minusCreditBack, so it goes
	 * negative if more is subtracted than added. It is the third term of getRealGetTotal.
	 */
	private BigDecimal creditBack = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 挂账回款
	
	// 现金收款
	private BigDecimal eatInCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 堂食现金
	/**
	 * The four per-mode cash fields are summed in getShouldHandCashAmount and grow through the
	 * unsynchronized plus methods near the end of the class.
	 */
	private BigDecimal takeOutCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 外送现金
	private BigDecimal selfTakeCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	// 自取现金
	private BigDecimal bookCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;		// 预点现金
	
	/**
	 * fastjson formats this timestamp with the pattern given. Both times start from the
	 * DEFAULT_TIME inherited from CateTableData.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime = DEFAULT_TIME;
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp endTime = DEFAULT_TIME;
	
	/**
	 * 不存数据库，只用于获取数据
	 */
	@BrilezoNotReflection
	private MemberRechargeData memberRechargeData;
	/**
	 * This is left out of reflection, and the serialize=false on its getter keeps it out of
	 * fastjson output. It has no plus or minus method.
	 */
	@BrilezoNotReflection
	private BigDecimal creditRefunddingAount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	// 总计数据
	@BrilezoNotReflection
	private WorkRecordDetailData subbranchWorkRecordDetailData;
	
	// 堂食数据
	@BrilezoNotReflection
	private WorkRecordDetailData eatInWorkRecordDetailData;
	
	// 外送数据
	@BrilezoNotReflection
	private WorkRecordDetailData takeOutWorkRecordDetailData;
	
	// 自取数据
	@BrilezoNotReflection
	private WorkRecordDetailData selfTakeWorkRecordDetailData;
	
	/**
	 * The four counts are excluded from reflection, but their getters carry no serialize=false, so
	 * fastjson still writes them. They change only through their setters.
	 */
	@BrilezoNotReflection
	private int orderCount = 0; // 订单数量
	
	@BrilezoNotReflection
	private int cancelCount = 0;	// 取消数量
	
	@BrilezoNotReflection
	private int rechargeCount = 0;	// 充值数量
	
	@BrilezoNotReflection
	private int productCount = 0; // 产品数量
	
	public WorkRecordData() {
		// The static reflection field is set when the class is initialized, so it is ready before
		// any constructor passes it to the base class.
		super(reflection);
		
		// Each breakdown is created here so its getter never returns null on a fresh record. A
		// setter can later replace it, with null or with an object carrying a different module
		// key.
		this.subbranchWorkRecordDetailData = new WorkRecordDetailData();
		// The overall breakdown gets the key "%", while the three mode breakdowns get "eatIn",
		// "takeOut" and "selfTake"; this class assigns these keys only in the constructor.
		this.subbranchWorkRecordDetailData.setModuleKey("%");
		
		this.eatInWorkRecordDetailData = new WorkRecordDetailData();
		this.eatInWorkRecordDetailData.setModuleKey("eatIn");
		
		this.takeOutWorkRecordDetailData = new WorkRecordDetailData();
		this.takeOutWorkRecordDetailData.setModuleKey("takeOut");
		
		this.selfTakeWorkRecordDetailData = new WorkRecordDetailData();
		this.selfTakeWorkRecordDetailData.setModuleKey("selfTake");
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getHandoverUserId() {
		return handoverUserId;
	}

	public void setHandoverUserId(long handoverUserId) {
		this.handoverUserId = handoverUserId;
	}

	public long getOriginalWorkRecordId() {
		return originalWorkRecordId;
	}

	public void setOriginalWorkRecordId(long originalWorkRecordId) {
		this.originalWorkRecordId = originalWorkRecordId;
	}

	public int getHandoverStatus() {
		return handoverStatus;
	}

	/**
	 * The value is stored as given, with no check against the HANDOVER_STATUS constants.
	 */
	public void setHandoverStatus(int handoverStatus) {
		this.handoverStatus = handoverStatus;
	}
	
	public void setCreditUnionAmount(BigDecimal creditUnionAmount) {
		this.creditUnionAmount = creditUnionAmount;
	}
	
	public BigDecimal getCreditUnionAmount() {
		return creditUnionAmount;
	}

	public BigDecimal getMemberPointAmount() {
		return memberPointAmount;
	}

	public void setMemberPointAmount(BigDecimal memberPointAmount) {
		this.memberPointAmount = memberPointAmount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHandoverUsername() {
		return handoverUsername;
	}

	public void setHandoverUsername(String handoverUsername) {
		this.handoverUsername = handoverUsername;
	}

	public String getOffDutyFrom() {
		return offDutyFrom;
	}

	public void setOffDutyFrom(String offDutyFrom) {
		this.offDutyFrom = offDutyFrom;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The stored BigDecimal is returned as is. Because it is immutable, a caller cannot alter the
	 * total through it, and a later plusOrderAmount replaces the field rather than changing the
	 * returned value.
	 */
	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	/**
	 * Setters take no lock and accept null. A null left here makes the next plusOrderAmount call
	 * throw NullPointerException.
	 */
	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}

	public BigDecimal getTradeAmount() {
		return tradeAmount;
	}

	public void setTradeAmount(BigDecimal tradeAmount) {
		this.tradeAmount = tradeAmount;
	}

	public BigDecimal getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(BigDecimal couponAmount) {
		this.couponAmount = couponAmount;
	}

	public BigDecimal getZeroAmount() {
		return zeroAmount;
	}

	public void setZeroAmount(BigDecimal zeroAmount) {
		this.zeroAmount = zeroAmount;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public BigDecimal getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(BigDecimal creditAmount) {
		this.creditAmount = creditAmount;
	}

	public BigDecimal getUnionAmount() {
		return unionAmount;
	}

	public void setUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = unionAmount;
	}

	public BigDecimal getWxpayAmount() {
		return wxpayAmount;
	}

	public void setWxpayAmount(BigDecimal wxpayAmount) {
		this.wxpayAmount = wxpayAmount;
	}

	public BigDecimal getMemberAmount() {
		return memberAmount;
	}

	public void setMemberAmount(BigDecimal memberAmount) {
		this.memberAmount = memberAmount;
	}

	public BigDecimal getThirdCashAmount() {
		return thirdCashAmount;
	}

	public void setThirdCashAmount(BigDecimal thirdCashAmount) {
		this.thirdCashAmount = thirdCashAmount;
	}

	public BigDecimal getThirdOnlineAmount() {
		return thirdOnlineAmount;
	}

	public void setThirdOnlineAmount(BigDecimal thirdOnlineAmount) {
		this.thirdOnlineAmount = thirdOnlineAmount;
	}

	public BigDecimal getBackupAmount() {
		return backupAmount;
	}

	public void setBackupAmount(BigDecimal backupAmount) {
		this.backupAmount = backupAmount;
	}

	public BigDecimal getHandInAmount() {
		return handInAmount;
	}

	public void setHandInAmount(BigDecimal handInAmount) {
		this.handInAmount = handInAmount;
	}

	public BigDecimal getMemberWalletAmount() {
		return memberWalletAmount;
	}

	public void setMemberWalletAmount(BigDecimal memberWalletAmount) {
		this.memberWalletAmount = memberWalletAmount;
	}

	public BigDecimal getEscapeAmount() {
		return escapeAmount;
	}

	public void setEscapeAmount(BigDecimal escapeAmount) {
		this.escapeAmount = escapeAmount;
	}

	public BigDecimal getCancelAmount() {
		return cancelAmount;
	}

	public void setCancelAmount(BigDecimal cancelAmount) {
		this.cancelAmount = cancelAmount;
	}

	public BigDecimal getEatWaitAmount() {
		return eatWaitAmount;
	}

	public void setEatWaitAmount(BigDecimal eatWaitAmount) {
		this.eatWaitAmount = eatWaitAmount;
	}

	public BigDecimal getOtherWaitAmount() {
		return otherWaitAmount;
	}

	public void setOtherWaitAmount(BigDecimal otherWaitAmount) {
		this.otherWaitAmount = otherWaitAmount;
	}

	public BigDecimal getRechargeCashAmount() {
		return rechargeCashAmount;
	}

	public void setRechargeCashAmount(BigDecimal rechargeCashAmount) {
		this.rechargeCashAmount = rechargeCashAmount;
	}

	public BigDecimal getRechargeUnionAmount() {
		return rechargeUnionAmount;
	}

	public void setRechargeUnionAmount(BigDecimal rechargeUnionAmount) {
		this.rechargeUnionAmount = rechargeUnionAmount;
	}

	public BigDecimal getRechargeWxpayAmount() {
		return rechargeWxpayAmount;
	}

	public void setRechargeWxpayAmount(BigDecimal rechargeWxpayAmount) {
		this.rechargeWxpayAmount = rechargeWxpayAmount;
	}

	public BigDecimal getRechargeOtherAmount() {
		return rechargeOtherAmount;
	}

	public void setRechargeOtherAmount(BigDecimal rechargeOtherAmount) {
		this.rechargeOtherAmount = rechargeOtherAmount;
	}

	public BigDecimal getCreditCashAmount() {
		return creditCashAmount;
	}

	public void setCreditCashAmount(BigDecimal creditCashAmount) {
		this.creditCashAmount = creditCashAmount;
	}
	
	public void setCreditAliAmount(BigDecimal creditAliAmount) {
		this.creditAliAmount = creditAliAmount;
	}
	
	public BigDecimal getCreditAliAmount() {
		return creditAliAmount;
	}

	public BigDecimal getCreditWxpayAmount() {
		return creditWxpayAmount;
	}

	public void setCreditWxpayAmount(BigDecimal creditWxpayAmount) {
		this.creditWxpayAmount = creditWxpayAmount;
	}

	public BigDecimal getCreditOtherAmount() {
		return creditOtherAmount;
	}

	public void setCreditOtherAmount(BigDecimal creditOtherAmount) {
		this.creditOtherAmount = creditOtherAmount;
	}

	public BigDecimal getErrorAmount() {
		return errorAmount;
	}

	public void setErrorAmount(BigDecimal errorAmount) {
		this.errorAmount = errorAmount;
	}

	public BigDecimal getEatIncome() {
		return eatIncome;
	}

	/**
	 * Replacing eatIncome directly changes what the next getRealGetTotal returns, and a null here
	 * makes that call throw NullPointerException.
	 */
	public void setEatIncome(BigDecimal eatIncome) {
		this.eatIncome = eatIncome;
	}

	public BigDecimal getRechargeIncome() {
		return rechargeIncome;
	}

	public void setRechargeIncome(BigDecimal rechargeIncome) {
		this.rechargeIncome = rechargeIncome;
	}

	public BigDecimal getOperatingExpenses() {
		return operatingExpenses;
	}

	public void setOperatingExpenses(BigDecimal operatingExpenses) {
		this.operatingExpenses = operatingExpenses;
	}
	
	public BigDecimal getCreditBack() {
		return creditBack;
	}
	
	public void setCreditBack(BigDecimal creditBack) {
		this.creditBack = creditBack;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * This replaces the inherited default time, and fastjson formats whatever value is set with
	 * the field's pattern.
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * 获取真实收款：就餐额+充值额+挂账回款
	 */
	public BigDecimal getRealGetTotal() {
		// With eatIncome 100, rechargeIncome 50 and creditBack 20 this returns 170. A later
		// minusCreditBack(30) makes the same call return 140. If any of the three fields has been
		// set to null, it throws NullPointerException.
		return eatIncome.add(rechargeIncome).add(creditBack);
	}
	
	/**
	 * 等待金额
	 */
	public BigDecimal getWaitGetTotal() {
		// With eatWaitAmount 30 and otherWaitAmount 12.5 this returns 42.5. Nothing is cached, so
		// setter changes show up on the next call.
		return eatWaitAmount.add(otherWaitAmount);
	}
	
	/**
	 * 获取堂食现金
	 */
	public BigDecimal getEatInCashAmount() {
		return eatInCashAmount;
	}

	public void setEatInCashAmount(BigDecimal eatInCashAmount) {
		this.eatInCashAmount = eatInCashAmount;
	}

	/**
	 * 获取外送现金
	 */
	public BigDecimal getTakeOutCashAmount() {
		return takeOutCashAmount;
	}

	public void setTakeOutCashAmount(BigDecimal takeOutCashAmount) {
		this.takeOutCashAmount = takeOutCashAmount;
	}

	/**
	 * 获取自取现金
	 */
	public BigDecimal getSelfTakeCashAmount() {
		return selfTakeCashAmount;
	}

	public void setSelfTakeCashAmount(BigDecimal selfTakeCashAmount) {
		this.selfTakeCashAmount = selfTakeCashAmount;
	}

	public BigDecimal getBookCashAmount() {
		return bookCashAmount;
	}

	public void setBookCashAmount(BigDecimal bookCashAmount) {
		this.bookCashAmount = bookCashAmount;
	}

	/**
	 * These synchronized adders lock the record, so two threads calling them on one record cannot
	 * interleave the read of a field with its reassignment. A negative amount lowers the total. A
	 * null amount throws NullPointerException from add and leaves the field unchanged.
	 */
	public synchronized void plusOrderAmount(BigDecimal amount) {
		orderAmount = orderAmount.add(amount);
	}
	
	public synchronized void plusTradeAmount(BigDecimal amount) {
		tradeAmount = tradeAmount.add(amount);
	}

	public synchronized void plusEatIncome(BigDecimal amount) {
		eatIncome = eatIncome.add(amount);
	}
	
	public synchronized void plusCouponAmount(BigDecimal amount) {
		couponAmount = couponAmount.add(amount);
	}

	public synchronized void plusZeroAmount(BigDecimal amount) {
		zeroAmount = zeroAmount.add(amount);
	}
	
	public synchronized void plusCancelAmount(BigDecimal amount) {
		cancelAmount = cancelAmount.add(amount);
	}
	
	public synchronized void plusCashAmount(BigDecimal amount) {
		cashAmount = cashAmount.add(amount);
	}
	
	public synchronized void plusCreditAmount(BigDecimal amount) {
		creditAmount = creditAmount.add(amount);
	}
	
	public synchronized void plusEatWaitAmount(BigDecimal amount) {
		eatWaitAmount = eatWaitAmount.add(amount);
	}
	
	public synchronized void plusOtherWaitAmount(BigDecimal amount) {
		otherWaitAmount = otherWaitAmount.add(amount);
	}
	
	public synchronized void plusUnionAmount(BigDecimal amount) {
		unionAmount = unionAmount.add(amount);
	}
	
	/**
	 * This adds to wxpayAmount, the field read by getWxpayAmount.
	 */
	public synchronized void plusWxPayAmount(BigDecimal amount) {
		wxpayAmount = wxpayAmount.add(amount);
	}
	
	public synchronized void plusMemberWalletAmount(BigDecimal amount) {
		memberWalletAmount = memberWalletAmount.add(amount);
	}
	
	public synchronized void plusMemberPointAmount(BigDecimal amount) {
		memberPointAmount = memberPointAmount.add(amount);
	}
	
	public synchronized void plusEscapeAmount(BigDecimal amount) {
		escapeAmount = escapeAmount.add(amount);
	}
	
	public synchronized void plusMemberAmount(BigDecimal amount) {
		memberAmount = memberAmount.add(amount);
	}
	
	public synchronized void plusThirdCashAmount(BigDecimal amount) {
		thirdCashAmount = thirdCashAmount.add(amount);
	}
	
	public synchronized void plusThirdOnlineAmount(BigDecimal amount) {
		thirdOnlineAmount = thirdOnlineAmount.add(amount);
	}
	
	public synchronized void plusRechargeCashAmount(BigDecimal amount) {
		rechargeCashAmount = rechargeCashAmount.add(amount);
	}
	
	/**
	 * This adds to rechargeWxpayAmount, the field read by getRechargeWxpayAmount.
	 */
	public synchronized void plusRechargeWxAmount(BigDecimal amount) {
		rechargeWxpayAmount = rechargeWxpayAmount.add(amount);
	}
	
	public synchronized void plusRechargeUnionAmount(BigDecimal amount) {
		rechargeUnionAmount = rechargeUnionAmount.add(amount);
	}
	
	public synchronized void plusRechargeOtherAmount(BigDecimal amount) {
		rechargeOtherAmount = rechargeOtherAmount.add(amount);
	}
	
	public synchronized void plusRechargeIncome(BigDecimal amount) {
		rechargeIncome = rechargeIncome.add(amount);
	}
	
	public synchronized void plusCreditCashAmount(BigDecimal amount) {
		creditCashAmount = creditCashAmount.add(amount);
	}
	
	public synchronized void plusCreditAliAmount(BigDecimal amount) {
		creditAliAmount = creditAliAmount.add(amount);
	}
	
	public synchronized void plusCreditUnionAmount(BigDecimal amount) {
		creditUnionAmount = creditUnionAmount.add(amount);
	}
	
	public synchronized void plusCreditWxpayAmount(BigDecimal amount) {
		creditWxpayAmount = creditWxpayAmount.add(amount);
	}
	
	public synchronized void plusCreditOtherAmount(BigDecimal amount) {
		creditOtherAmount = creditOtherAmount.add(amount);
	}
	
	public synchronized void plusCreditBack(BigDecimal amount) {
		creditBack = creditBack.add(amount);
	}
	
	/**
	 * This subtracts under the same lock as plusCreditBack, so paired calls from different threads
	 * are applied one at a time. For example, plus 50 then minus 20 on a fresh record leaves 30.
	 */
	public synchronized void minusCreditBack(BigDecimal amount) {
		creditBack = creditBack.subtract(amount);
	}
	
	/**
	 * 获取累计现金
	 */
	public String getTotalCashAmount() {
		// Adds cashAmount to the cash recharge and cash credit amounts and returns the sum as text
		// through bigDecimal2String_2. For example, 200 + 100 + 50 passes 350 to the formatter.
		// The result is a String, so it cannot be fed back into the BigDecimal sums.
		return BrilezoUtilsBigDecimal.bigDecimal2String_2(cashAmount.add(rechargeCashAmount).add(creditCashAmount));
	}
	
	/**
	 * 获取应收现金
	 */
	public String getShouldHandCashAmount() {
		// Adds the four per-mode cash fields, the cash recharge and cash credit amounts, and
		// backupAmount, then formats the sum through bigDecimal2String_2. With eat-in 80, take-out
		// 40, self-take 10, book 0, recharge cash 100, credit cash 50 and backup 20, the sum is
		// 300. cashAmount is not included, so this total and getTotalCashAmount can differ.
		return BrilezoUtilsBigDecimal.bigDecimal2String_2(eatInCashAmount.add(takeOutCashAmount).add(selfTakeCashAmount).add(bookCashAmount)
				.add(rechargeCashAmount).add(creditCashAmount).add(backupAmount));
	}
	
	/**
	 * These four per-mode cash adders are not synchronized, so they do not hold the record's lock
	 * while they read and reassign their field. A null amount throws NullPointerException from
	 * add.
	 */
	public void plusEatInCashAmount(BigDecimal amount) {
		this.eatInCashAmount = this.eatInCashAmount.add(amount);
	}
	
	public void plusTakeOutCashAmount(BigDecimal amount) {
		this.takeOutCashAmount = this.takeOutCashAmount.add(amount);
	}
	
	public void plusSelfTakeCashAmount(BigDecimal amount) {
		this.selfTakeCashAmount = this.selfTakeCashAmount.add(amount);
	}
	
	public void plusBookCashAmount(BigDecimal amount) {
		this.bookCashAmount = this.bookCashAmount.add(amount);
	}
	
	@JSONField(serialize = false)
	public void setMemberRechargeData(MemberRechargeData memberRechargeData) {
		this.memberRechargeData = memberRechargeData;
	}
	
	/**
	 * serialize=false on this getter keeps the attached recharge data out of fastjson output, and
	 * the field is also excluded from reflection.
	 */
	@JSONField(serialize = false)
	public MemberRechargeData getMemberRechargeData() {
		return memberRechargeData;
	}
	
	@JSONField(serialize = false)
	public void setCreditRefunddingAount(BigDecimal creditRefunddingAount) {
		this.creditRefunddingAount = creditRefunddingAount;
	}
	
	@JSONField(serialize = false)
	public BigDecimal getCreditRefunddingAount() {
		return creditRefunddingAount;
	}

	public void setWorkDutyTimeId(long workDutyTimeId) {
		this.workDutyTimeId = workDutyTimeId;
	}

	public long getWorkDutyTimeId() {
		return workDutyTimeId;
	}

	/**
	 * This returns the breakdown built in the constructor unless a setter replaced it. The same
	 * object comes back each time, so changes made through it show up on later calls.
	 */
	public WorkRecordDetailData getSubbranchWorkRecordDetailData() {
		return subbranchWorkRecordDetailData;
	}

	/**
	 * This replaces the whole breakdown without copying it or checking its module key. Passing
	 * null makes the getter return null.
	 */
	public void setSubbranchWorkRecordDetailData(WorkRecordDetailData subbranchWorkRecordDetailData) {
		this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
	}

	public WorkRecordDetailData getEatInWorkRecordDetailData() {
		return eatInWorkRecordDetailData;
	}

	public void setEatInWorkRecordDetailData(WorkRecordDetailData eatInWorkRecordDetailData) {
		this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
	}

	public WorkRecordDetailData getTakeOutWorkRecordDetailData() {
		return takeOutWorkRecordDetailData;
	}

	public void setTakeOutWorkRecordDetailData(WorkRecordDetailData takeOutWorkRecordDetailData) {
		this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
	}

	public WorkRecordDetailData getSelfTakeWorkRecordDetailData() {
		return selfTakeWorkRecordDetailData;
	}

	public void setSelfTakeWorkRecordDetailData(WorkRecordDetailData selfTakeWorkRecordDetailData) {
		this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
	}

	public int getOrderCount() {
		return orderCount;
	}

	/**
	 * No plus method exists for the counts, so each new value fully replaces the old one. It is
	 * not synchronized with the money adders.
	 */
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getCancelCount() {
		return cancelCount;
	}

	public void setCancelCount(int cancelCount) {
		this.cancelCount = cancelCount;
	}

	public void setRechargeCount(int rechargeCount) {
		this.rechargeCount = rechargeCount;
	}

	public int getRechargeCount() {
		return rechargeCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	/**
	 * Like the other counts, this defaults to 0 and changes only through setProductCount.
	 */
	public int getProductCount() {
		return productCount;
	}
	
}
