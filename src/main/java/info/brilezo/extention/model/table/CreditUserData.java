/*
 * Keeps a credit user's two running totals, creditPayAmount and creditBackAmount, which start at
 * the zero constant and change through plus and minus helpers. The static getDataByAwaitPay reads
 * the shared user map held by CateSerializableManager. It groups users by balance, meaning pay
 * minus back: all users, a positive balance, or zero and below. compareTo puts larger ids first.
 * The selected flag is kept out of fastjson output by its annotated accessors.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class CreditUserData extends CateTableData implements Comparable<CreditUserData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser
			.getClassReflection(CreditUserData.class);

	private long subbranchId = 0;
	private long memberId = 0;
	private String username = "";
	private String cellphone = "";
	private String remark = "";
	/**
	 * Both totals start at the zero constant rather than null, so the add and subtract helpers
	 * work at once unless a setter later stores null.
	 */
	private BigDecimal creditPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditBackAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@BrilezoNotReflection
	private boolean selected = false;

	@JSONField(serialize = false)
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@JSONField(serialize = false)
	public boolean isSelected() {
		return this.selected;
	}

	public CreditUserData() {
		super(reflection);
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public BigDecimal getCreditPayAmount() {
		return creditPayAmount;
	}

	public void setCreditPayAmount(BigDecimal creditPayAmount) {
		this.creditPayAmount = creditPayAmount;
	}

	public BigDecimal getCreditBackAmount() {
		return creditBackAmount;
	}

	public void setCreditBackAmount(BigDecimal creditBackAmount) {
		this.creditBackAmount = creditBackAmount;
	}

	/**
	 * BigDecimal is immutable, so the sum is assigned back to the field. For example, 30.00 plus
	 * 20.00 leaves creditPayAmount at 50.00.
	 */
	public void plusCreditPayAmount(BigDecimal amount) {
		this.creditPayAmount = this.creditPayAmount.add(amount);
	}

	public void plusCreditBackAmount(BigDecimal amount) {
		this.creditBackAmount = this.creditBackAmount.add(amount);
	}

	/**
	 * The result is not held at zero. A larger amount leaves a negative creditPayAmount, and
	 * getDataByAwaitPay then counts that user as type 2.
	 */
	public void minusCreditPayAmount(BigDecimal amount) {
		this.creditPayAmount = this.creditPayAmount.subtract(amount);
	}

	/**
	 * type = 0 全部，1=待还款，2=已还款
	 */
	@JSONField(serialize = false)
	public static ArrayList<CreditUserData> getDataByAwaitPay(int type) {
		// The returned list is new, but it holds the same objects as the manager's map. Changes
		// made to its entries therefore reach the shared data.
		HashMap<Long, CreditUserData> creditUserDataHashMap = CateSerializableManager.getInstance()
				.getCreditUserDataHashMap();
		ArrayList<CreditUserData> userDatas = new ArrayList<CreditUserData>();
		// A type other than 0, 1 or 2 matches no branch, so the method returns an empty list.
		if (type == 0) {
			userDatas.addAll(creditUserDataHashMap.values());
		} else if (type == 1) {
			for (CreditUserData data : creditUserDataHashMap.values()) {
				// The balance is pay minus back. For example, 100 borrowed and 40 repaid leaves
				// 60, which is above zero, so type 1 includes this user.
				if (data.getCreditPayAmount().subtract(data.getCreditBackAmount())
						.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
					userDatas.add(data);
				}
			}
		} else if (type == 2) {
			for (CreditUserData data : creditUserDataHashMap.values()) {
				// This is the complement of type 1: a balance of exactly zero or below goes here,
				// for example 100 borrowed and 100 repaid.
				if (data.getCreditPayAmount().subtract(data.getCreditBackAmount())
						.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) <= 0) {
					userDatas.add(data);
				}
			}
		}
		return userDatas;
	}

	@Override
	public int compareTo(CreditUserData another) {
		if (another == this) {
			return 0;
		}
		// Larger ids sort first. For example, another with id 7 and this with id 3 gives 4, which
		// returns 1, so this user comes after.
		long time = another.getId() - this.getId();
		if (time < 0) {
			return -1;
		} else {
			return 1;
		}
	}
}
