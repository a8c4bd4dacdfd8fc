package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * 支付方式Model
 */
public class PayModelData extends CateTableData {
	/**
	 * Fields marked BrilezoNotReflection (amount, selected, disabled, combine) are runtime-only and
	 * stay out of the reflected row.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PayModelData.class);

	// 是否系统
	private int isSystem = 1;
	// 是否使用
	private int isUse = 1;
	// 支付名称
	private String payName;
	// 支付类型
	private String payType;
	// 支付金额
	@BrilezoNotReflection
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 是否被选中
	@BrilezoNotReflection
	private boolean isSelected = false;
	// 是否禁用
	@BrilezoNotReflection
	private boolean disable = false;
	// 是否有合并支付
	@BrilezoNotReflection
	private boolean isCombine = false;

	/**
	 * 构造函数
	 */
	public PayModelData() {
		// Passes the shared per-class reflection to CateTableData; isSystem and isUse both start
		// at 1.
		super(reflection);
	}

	/**
	 * 是否选中
	 * 
	 * @return boolean 公开
	 */
	@JSONField(serialize = false)
	public boolean isSelected() {
		// This selection state is also excluded from JSON through the JSONField annotations, so it
		// survives neither serialisation nor a reload.
		return isSelected;
	}

	/**
	 * 设置是否选中
	 * 
	 * @param isSelected
	 *            是否选中 公开
	 */
	@JSONField(serialize = false)
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 是否禁用
	 * 
	 * @return boolean 公开
	 */
	@JSONField(serialize = false)
	public boolean isDisable() {
		return disable;
	}

	/**
	 * 设置禁用
	 * 
	 * @param disable
	 *            是否禁用 公开
	 */
	@JSONField(serialize = false)
	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	/**
	 * 设置支付金额
	 * 
	 * @param payAmount
	 *            支付金额 公开
	 */
	@JSONField(serialize = false)
	public void setPayAmount(BigDecimal payAmount) {
		// The amount entered for this payment method lives only in memory and is not written by
		// reflection or JSON.
		this.payAmount = payAmount;
	}

	/**
	 * 是否合并支付
	 * 
	 * @return boolean 公开
	 */
	@JSONField(serialize = false)
	public boolean isCombine() {
		return isCombine;
	}

	/**
	 * 设置合并支付
	 * 
	 * @param isCombine
	 *            是否合并支付 公开
	 */
	@JSONField(serialize = false)
	public void setCombine(boolean isCombine) {
		this.isCombine = isCombine;
	}

	/**
	 * 获取支付金额
	 * 
	 * @return 支付金额 公开
	 */
	@JSONField(serialize = false)
	public BigDecimal getPayAmount() {
		return payAmount;
	}

	/**
	 * 获取是否系统
	 * 
	 * @return 是否系统 公开
	 */
	public int getIsSystem() {
		return isSystem;
	}

	/**
	 * 设置是否系统
	 * 
	 * @param isSystem
	 *            是否系统 公开
	 */
	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}

	/**
	 * 获取是否使用
	 * 
	 * @return 是否使用 公开
	 */
	public int getIsUse() {
		return isUse;
	}

	/**
	 * 设置是否使用
	 * 
	 * @param isUse
	 *            是否使用 公开
	 */
	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	/**
	 * 获取支付名称
	 * 
	 * @return 支付名称 公开
	 */
	public String getPayName() {
		return payName;
	}

	/**
	 * 设置支付名称
	 * 
	 * @param payName
	 *            支付名称 公开
	 */
	public void setPayName(String payName) {
		this.payName = payName;
	}

	/**
	 * 获取支付方式类型
	 * 
	 * @return 支付方式类型 公开
	 */
	public String getPayType() {
		return payType;
	}

	/**
	 * 设置支付方式类型
	 * 
	 * @param payType
	 *            支付方式类型 公开
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

	@Override
	public String toString() {
		// Returns the display name, so it is null until setPayName is called, for example when the
		// object is used as a list item.
		return payName;
	}

	/**
	 * A shallow copy: the copy shares the payAmount reference and the name strings with the
	 * original.
	 */
	@JSONField(serialize = false)
	@Override
	public PayModelData clone() throws CloneNotSupportedException {
		return (PayModelData) super.clone();
	}
}
