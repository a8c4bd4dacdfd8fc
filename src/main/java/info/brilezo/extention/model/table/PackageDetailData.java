/*
 * Holds one entry of a set meal's detail as plain fields with paired getters and setters and no
 * other logic. Unlike the table models around it, it does not extend CateTableData or build a
 * class reflection, so nothing here ties it to a stored row. Both BigDecimal fields start at the
 * shared zero constant, and all integer fields start at zero.
 */
package info.brilezo.extention.model.table;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * 套餐明细实体
 */
public class PackageDetailData {
	
	// ID
	private long id;
	// 类型ID
	private long groupId;
	// 套餐细ID
	private long productId;
	// 商品单品类型
	private int propertyType;
	// 商品数量
	private int count;
	// 特制类型 1:特制优惠 2:菜品单价  5:菜品多价 
	private int couponType;
	//选择类型 1：手动添加 2：自动合并 
	private int selectType;
	// 最大选择数量
	private int max;	
	// 最小选择数量
	private int min;
	// 折扣
	private BigDecimal couponDiscount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 基础价格
	private BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;	
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}
	
	public int getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}
	
	public int getCount() {
		return count;
	}

	/**
	 * Any int is stored, including zero or negatives.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	
	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}
	
	public BigDecimal getCouponDiscount() {
		return couponDiscount;
	}

	/**
	 * Replaces the shared zero default with the caller's reference.
	 */
	public void setCouponDiscount(BigDecimal couponDiscount) {
		this.couponDiscount = couponDiscount;
	}
	
	public BigDecimal getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}
	
	/**
	 * Stored as given; nothing here keeps min at or below max, or count between them.
	 */
	public void setMax(int max) {
		this.max = max;
	}
	
	public int getMax() {
		return max;
	}	
	
	public void setMin(int min) {
		this.min = min;
	}
	public int getMin() {
		return min;
	}
	
}
