/*
 * Holds one refund on a trade: type code, trade and user ids, a payment module key, work record
 * id, after-sale status, pay type, the total refund amount and a platform discount amount. Both
 * amounts start at zero, so plusRefundFee can accumulate onto refundFee without a prior set.
 * getProductRefundFee derives the part of the refund not covered by the platform discount and is
 * kept out of JSON output.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class OrderRefundData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderRefundData.class);

	public OrderRefundData() {
		super(reflection);
	}

	// 类型
	private int type = 1;
	// 交易id
	private long tradeId;
	// 用户id
	private long userId;
	// 支付方式标识
	private String moduleKey = "";
	// 购物交易工作记录id
	private long workRecordId;
	// 售后状态
	private int afterSaleStatus;
	// 支付方式
	private String payType;
	// 退款金额
	private BigDecimal refundFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	//平台优惠金额
	private BigDecimal privilegeRefundFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

	public int getAfterSaleStatus() {
		return afterSaleStatus;
	}

	public void setAfterSaleStatus(int afterSaleStatus) {
		this.afterSaleStatus = afterSaleStatus;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public BigDecimal getRefundFee() {
		return refundFee;
	}

	public void setRefundFee(BigDecimal refundFee) {
		this.refundFee = refundFee;
	}

	public BigDecimal getPrivilegeRefundFee() {
		return privilegeRefundFee;
	}

	public void setPrivilegeRefundFee(BigDecimal privilegeRefundFee) {
		this.privilegeRefundFee = privilegeRefundFee;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getModuleKey() {
		return moduleKey;
	}
	
	/**
	 * Excluded from fastjson output, so only the two stored amounts are serialized, not this
	 * derived one.
	 */
	@JSONField(serialize = false)
	public BigDecimal getProductRefundFee() {
		// Refund minus platform discount: 30.00 and 5.00 give 25.00; a discount above the refund
		// gives a negative value, and a null in either field throws NullPointerException.
		return refundFee.subtract(privilegeRefundFee);
	}

	/**
	 * Replaces refundFee with a new sum, so calls accumulate: starting at zero, adding 10 then 5
	 * then 2.5 leaves 17.5; privilegeRefundFee is unchanged, so the product refund rises by the
	 * same amount, and a null amount throws NullPointerException.
	 */
	public void plusRefundFee(BigDecimal amount) {
		refundFee = refundFee.add(amount);
	}
	
	
}
