/*
 * Holds one member wallet record: the member, their level, manager and branch, the staff user,
 * recharge setting and trade it belongs to, plus record and source type codes and the point, paid,
 * base, gift and discount amounts. Every constructor hands the class's single shared reflection
 * metadata to CateTableData. Numeric amounts start at zero, discount at one and both type codes at
 * 1, so a fresh record never holds null amounts. An OrderTradeData object can be attached through
 * tradeData next to the plain tradeId.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class MemberWalletRecordData extends CateTableData {

	/**
	 * Built once when the class loads, from this class itself, and shared by every instance
	 * because it is static final; the constructor needs it, so it must exist before any record is
	 * created.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MemberWalletRecordData.class);

	/**
	 * Field initializers run only after super(reflection) returns, so anything the CateTableData
	 * constructor reads from these fields still sees Java defaults (0, null), not the 1, zero and
	 * one values declared below.
	 */
	public MemberWalletRecordData() {
		super(reflection);
	}

	// 用户id
	private long memberId;
	// 用户等级id
	private long memberLevelId;
	// 用户经理id
	private long memberManagerId;
	// 用户分店id
	private long subbranchId;
	// 员工id
	private long userId;
	// 充值方案id
	private long memberRechargeSettingId;
	// 交易id
	private long tradeId;
	// 类型
	private int recordType = 1;
	// 来源
	private int fromType = 1;
	// 积分
	private BigDecimal point = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 分店名称
	private String subbranchName;
	// 用户名
	private String username;
	// 备注
	private String remark;
	// 支付金额
	private BigDecimal payCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 原有金额
	private BigDecimal baseCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 赠送金额
	private BigDecimal giftCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 折扣
	private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("1");

	@BrilezoNotReflection
	private OrderTradeData tradeData;

	/**
	 * Stores the reference as given; tradeId is not updated from it, so callers must set both if
	 * they need them to agree.
	 */
	public void setTradeData(OrderTradeData tradeData) {
		this.tradeData = tradeData;
	}

	public OrderTradeData getTradeData() {
		return tradeData;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(long memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	public long getMemberManagerId() {
		return memberManagerId;
	}

	public void setMemberManagerId(long memberManagerId) {
		this.memberManagerId = memberManagerId;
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

	public long getMemberRechargeSettingId() {
		return memberRechargeSettingId;
	}

	public void setMemberRechargeSettingId(long memberRechargeSettingId) {
		this.memberRechargeSettingId = memberRechargeSettingId;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public BigDecimal getPoint() {
		return point;
	}

	/**
	 * Replaces the zero default with whatever is passed, including null, so later arithmetic on
	 * the point value depends on callers passing a real BigDecimal.
	 */
	public void setPoint(BigDecimal point) {
		this.point = point;
	}

	public String getSubbranchName() {
		return subbranchName;
	}

	public void setSubbranchName(String subbranchName) {
		this.subbranchName = subbranchName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BigDecimal getPayCash() {
		return payCash;
	}

	public void setPayCash(BigDecimal payCash) {
		this.payCash = payCash;
	}

	public BigDecimal getBaseCash() {
		return baseCash;
	}

	public void setBaseCash(BigDecimal baseCash) {
		this.baseCash = baseCash;
	}

	public BigDecimal getGiftCash() {
		return giftCash;
	}

	public void setGiftCash(BigDecimal giftCash) {
		this.giftCash = giftCash;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	/**
	 * The default of one is overwritten as given; no range check is made, so a value above one or
	 * below zero is stored unchanged.
	 */
	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

}
