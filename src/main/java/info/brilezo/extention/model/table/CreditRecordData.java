/*
 * Holds one credit entry for a branch's credit user: its trade id, amount, record type (1 borrow,
 * 2 repay), paid flag and pay type. Apart from field access, its only logic is ordering, which
 * compares the createTime inherited from CateTableData.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.math.BigDecimal;

public class CreditRecordData extends CateTableData implements Comparable<CreditRecordData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser
			.getClassReflection(CreditRecordData.class);

	private long subbranchId = 0;
	private long creditUserId = 0;
	private long tradeId;
	/**
	 * amount has no initializer, so it stays null until a setter fills it.
	 */
	private BigDecimal amount;
	/** 1=借款，2=还款 ***/
	private int recordType = 1;
	// 是否支付
	private int isPay = 0;
	// 支付方式
	private String payType = "";

	public CreditRecordData() {
		super(reflection);
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayType() {
		return payType;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public int getIsPay() {
		return isPay;
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getCreditUserId() {
		return creditUserId;
	}

	public void setCreditUserId(long creditUserId) {
		this.creditUserId = creditUserId;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Sorts newest first by createTime: another later than this gives 1, so this sorts after it.
	 */
	@Override
	public int compareTo(CreditRecordData another) {
		// The same instance, or two entries with equal times, returns 0.
		if (another == this) {
			return 0;
		}
		// Both createTime values must be set, or the call to getTime fails. For example, another
		// at 5000 and this at 3000 gives 2000, which returns 1, so this entry sorts after the
		// later one.
		long time = another.getCreateTime().getTime() - this.getCreateTime().getTime();
		if (time < 0) {
			return -1;
		} else if (time > 0) {
			return 1;
		} else {
			return 0;
		}
	}
}
