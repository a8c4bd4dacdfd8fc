/*
 * Holds one ordered dish line, with its prices, counts, flags and print texts, plus in-memory
 * cache fields that the reflection descriptor leaves out. Pricing works in steps. basePrice and
 * the stored propertyPrice, methodPrice and packagePrice make the amount before privilege. A
 * discount factor then applies to the parts picked by a flag string, taken from the order's or the
 * branch's settings, and a fixed coupon amount is subtracted. setTrueAmount and saveDefaultPrice
 * multiply that result by count. Child lines in orderDetailDatas feed the calculate* sums and the
 * package names. Several name builders combine productName, the method and property choices and
 * status tags into print texts. Settings, order lookup and product lookup go through the shared
 * CateSerializableManager singleton.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailData extends CateTableData implements Comparable<OrderDetailData>{
	
	/**
	 * One descriptor is built when the class loads and shared by every instance, which hands it to
	 * the base constructor.
	 */
	@BrilezoNotReflection
	public final static BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderDetailData.class);

	private long userId;//用户ID
	private long memberId;//会员ID
	private long packageId;//套餐ID
	private long productId;//生品菜品ID
	private long categoryId;//类别ID
	private long productMakeId;//做法ID
	private long orderId;//订单Id
	private long parentId;//父Id
	private long cancelReasonId;//取消原因
	
	private int isBooking;//是否预订
	private int productType;//类型：普通、称重、规格
	/**
	 * Quantity of the line. plusCount and minusCount change it, plusDeliverCount compares
	 * deliverCount against it, and setTrueAmount, saveDefaultPrice, getPackageName and
	 * getRealCancelCount read it.
	 */
	private int count;//菜品数量
	private int deliverCount;//送出数量
	private int cancelCount;//已取消数量
	private int remindCount;//催单次数
	private int isSelfGift;//特殊赠送
	private int isOrderDiscount;//整单折扣
	private int isSelfDiscount;//单品折扣
	private int isSuperposedDiscount;//叠加折扣
	private int applyCancelCount;//申请废单数量
	private int isPackage;//是否套餐
	
	/**
	 * Only the value 5 is checked in this class: with it, getRealCancelCount adds count to
	 * cancelCount.
	 */
	private int orderMethod = 1;//来源类型
	private int saleType = 1;//就餐方式
	private int printCount = 0;//打印菜单次数
	/**
	 * Two status values matter here. 3 adds 叫起 or 【叫】 to the print names, and plusDeliverCount
	 * writes 6 once deliverCount equals count exactly.
	 */
	private int status = 1;//订单状态
	/**
	 * Only the value 2 is checked here, and it adds 【送】 to getPropertyMethodName and getAllName.
	 */
	private int couponType = 1;//优惠券类型
	private int discountType = 1;//折扣类型
	private int recommendType = 1;//菜品推荐类型
	private int star = 1;//菜品星级
	private int makeType = 1;//口味类型:辣度
	private int packageType = 1;//套餐类型
	/**
	 * When 1, getPropertyMethodName and getAllName append weight and weightUnit as an 约 tag.
	 */
	private int isPickProduct = 0;//是否称斤，1为称斤 0为不称斤
	
	private String moduleKey = "";//模块Key
	private String priceTypeKey = "";//规格key
	private String productName = "";//菜品名字
	private String productCode = "";//菜品编码
	private String unit = "";//量词
	private String weightUnit = "";//重量的量词（KG G）
	private String propertyText = "";//菜品属性
	private String methodText = "";//菜品做法
	private String remark = "";//备注
	private String cancelReasonText = "";//取消原因
	/**
	 * Holds the JSON text that saveDefaultPrice writes. It stays empty until that method or the
	 * setter fills it.
	 */
	private String defaultPrice = "";//默认的各种价格
	
	private BigDecimal point = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//菜品积分
	private BigDecimal cost = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//菜品成本
	/**
	 * Always part of getAmountWithoutPrivilege, and part of the discount base when position 0 of
	 * the discount base string is '1'.
	 */
	private BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//规格对应的本价
	private BigDecimal baseCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//赠送的金额
	/**
	 * A factor, not an amount. getDiscountPrivilege takes base × (1 - baseDiscount), so the
	 * default 1 gives no discount and 0.8 on a base of 50 gives 10 off.
	 */
	private BigDecimal baseDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");//打折的折扣
	/**
	 * calculateMethodPrice does not write here. Its result reaches pricing only after
	 * setMethodPrice stores it.
	 */
	private BigDecimal methodPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//菜品做法的总金额
	/**
	 * calculatePropertyPrice does not write here. Its result reaches getPlusAmountWithoutDiscount
	 * and the discount base only after setPropertyPrice stores it.
	 */
	private BigDecimal propertyPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//菜品属性的加的总金额
	private BigDecimal weight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//重量
	/**
	 * No pricing method in this class reads this field. saveDefaultPrice fills its truePrice key
	 * from getAmountWithPrivilege instead.
	 */
	private BigDecimal truePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 菜品的最终金额，除去优惠，菜品折扣，单品赠送
	/**
	 * Line total. setTrueAmount() sets it to getAmountWithPrivilege × count,
	 * setTrueAmount(BigDecimal) overwrites it, and plusTrueAmount adds to it.
	 */
	private BigDecimal trueAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * A value strictly above zero adds a price-per-weightUnit tag and a weight total to
	 * getPropertyMethodName and getAllName. Zero or less adds nothing.
	 */
	private BigDecimal timePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//小时套餐定时的一口价钱
	/**
	 * Added into the amount before privilege but never into the discount base, so the discount
	 * never reduces it. On a package child it is also the base of the parent's
	 * calculatePackagePrice.
	 */
	private BigDecimal packagePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//套餐价格
	
	/**
	 * fastjson writes and parses this field with the pattern given in the annotation.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp remindLastTime = DEFAULT_TIME;//最近一次催单时间
	
	/****************以下为非编号缓存***************/

	@BrilezoNotReflection
	private String packageFirstName = "";//套餐name首字母
	
	@BrilezoNotReflection
	private BigDecimal baseDiscountTmp = BrilezoUtilsBigDecimal.getBigDecimal("1");//第三方传递折扣
	@BrilezoNotReflection
	private BigDecimal baseCouponTmp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//第三方传递赠送
	
	/**
	 * Selections whose plusPrice and chooseName feed calculatePropertyPrice, createPropertyText
	 * and the name builders. The constructor replaces the null start value with an empty list.
	 */
	@BrilezoNotReflection
	private ArrayList<OrderDetailPropertyData> propertyDataList = null;
	@BrilezoNotReflection
	private ArrayList<OrderDetailMethodData> methodDataList = null;
	/**
	 * Child lines of a package. The three calculate* methods sum values taken from them.
	 * getAllName and getPackageDetailName list them as name x count, and only those two skip null
	 * entries.
	 */
	@BrilezoNotReflection
	private ArrayList<OrderDetailData> orderDetailDatas = null;// 套餐的子菜
	/**
	 * When false, getPropertyMethodName and getAllName add 【免做】 to the printed name.
	 */
	@BrilezoNotReflection
	private boolean printSplitOrder = true;
	/**
	 * Kept only through its accessors. getProductDiscountBaseAmount finds the order in
	 * CateSerializableManager by orderId and does not read this field.
	 */
	@BrilezoNotReflection
	private OrderInfoData orderInfoData;//缓存订单数据
	@BrilezoNotReflection
	private long chooseId;//桌位转换后的Id
	@BrilezoNotReflection
	private int giveCount = 0;//赠
	/**
	 * Running total changed by setTotalAmount and plusTotalAmount. getProductTotalAmount returns
	 * it as text through bigDecimal2String_2.
	 */
	@BrilezoNotReflection
	private BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@BrilezoNotReflection
	private boolean isSelected = false; //套餐，选中赠送的标识
	@BrilezoNotReflection
	private boolean packageReSelect = false;//套餐的子菜可以换菜
	@BrilezoNotReflection
	private int max = 0;//菜品属性对应的最多选择数量
	@BrilezoNotReflection
	private int min = 0;//菜品属性对应的最少选择数量
	/**
	 * The parent's calculatePackagePrice reads this from each child as the divisor, not from the
	 * line itself.
	 */
	@BrilezoNotReflection
	private int packageDetailCount = 0; //套餐明细的中的项数
	/**
	 * The constructor gives it an empty list. No method in this class reads it apart from its
	 * accessors.
	 */
	@BrilezoNotReflection
	private ArrayList<OrderDetailData> detailDatas = null;
	
	public OrderDetailData() {
		
		// The shared reflection descriptor must be passed to the base class. Fields marked
		// BrilezoNotReflection are left out of it and act only as in-memory cache.
		super(reflection);//构造对象
		
		// Empty lists let the calculate*, create* and name methods loop without null checks. If a
		// setter later stores null, those for-each loops throw NullPointerException.
		propertyDataList = new ArrayList<OrderDetailPropertyData>();
		methodDataList = new ArrayList<OrderDetailMethodData>();
		orderDetailDatas = new ArrayList<OrderDetailData>();
		detailDatas = new ArrayList<OrderDetailData>();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	
	public BigDecimal getTimePrice() {
		return timePrice;
	}

	public void setTimePrice(BigDecimal timePrice) {
		this.timePrice = timePrice;
	}

	public BigDecimal getPackagePrice() {
		return packagePrice;
	}

	public void setPackagePrice(BigDecimal packagePrice) {
		this.packagePrice = packagePrice;
	}

	public long getPackageId() {
		return packageId;
	}

	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public long getProductMakeId() {
		return productMakeId;
	}

	public void setProductMakeId(long productMakeId) {
		this.productMakeId = productMakeId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	public void setPoint(BigDecimal point) {
		this.point = point;
	}

	public BigDecimal getPoint() {
		return point;
	}

	public int getIsBooking() {
		return isBooking;
	}

	public void setIsBooking(int isBooking) {
		this.isBooking = isBooking;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDeliverCount() {
		return deliverCount;
	}

	public void setDeliverCount(int deliverCount) {
		this.deliverCount = deliverCount;
	}

	public int getCancelCount() {
		return cancelCount;
	}

	public void setCancelCount(int cancelCount) {
		this.cancelCount = cancelCount;
	}

	public int getRemindCount() {
		return remindCount;
	}

	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
	}

	public int getIsSelfGift() {
		return isSelfGift;
	}

	public void setIsSelfGift(int isSelfGift) {
		this.isSelfGift = isSelfGift;
	}

	public int getIsOrderDiscount() {
		return isOrderDiscount;
	}

	public void setIsOrderDiscount(int isOrderDiscount) {
		this.isOrderDiscount = isOrderDiscount;
	}
	
	public int getIsSelfDiscount() {
		return isSelfDiscount;
	}

	public void setIsSelfDiscount(int isSelfDiscount) {
		this.isSelfDiscount = isSelfDiscount;
	}

	public int getIsSuperposedDiscount() {
		return isSuperposedDiscount;
	}

	public void setIsSuperposedDiscount(int isSuperposedDiscount) {
		this.isSuperposedDiscount = isSuperposedDiscount;
	}

	public int getApplyCancelCount() {
		return applyCancelCount;
	}

	public void setApplyCancelCount(int applyCancelCount) {
		this.applyCancelCount = applyCancelCount;
	}

	public int getIsPackage() {
		return isPackage;
	}

	public void setIsPackage(int isPackage) {
		this.isPackage = isPackage;
	}

	public int getOrderMethod() {
		return orderMethod;
	}

	public void setOrderMethod(int orderMethod) {
		this.orderMethod = orderMethod;
	}

	public int getSaleType() {
		return saleType;
	}

	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public int getRecommendType() {
		return recommendType;
	}

	public void setRecommendType(int recommendType) {
		this.recommendType = recommendType;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getMakeType() {
		return makeType;
	}

	public void setMakeType(int makeType) {
		this.makeType = makeType;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getPriceTypeKey() {
		return priceTypeKey;
	}

	public void setPriceTypeKey(String priceTypeKey) {
		this.priceTypeKey = priceTypeKey;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	/******************属性和做法和名字相关内容 开始************************************/
	public String getPropertyText() {
		return propertyText;
	}

	public void setPropertyText(String propertyText) {
		this.propertyText = propertyText;
	}

	public String getMethodText() {
		return methodText;
	}

	public void setMethodText(String methodText) {
		this.methodText = methodText;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	/******************属性和做法和名字相关内容 结束************************************/

	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public BigDecimal getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}

	public BigDecimal getBaseCoupon() {
		return baseCoupon;
	}

	public void setBaseCoupon(BigDecimal baseCoupon) {
		this.baseCoupon = baseCoupon;
	}

	public BigDecimal getBaseDiscount() {
		return baseDiscount;
	}

	public void setBaseDiscount(BigDecimal baseDiscount) {
		this.baseDiscount = baseDiscount;
	}

	public BigDecimal getMethodPrice() {
		return methodPrice;
	}

	public void setMethodPrice(BigDecimal methodPrice) {
		this.methodPrice = methodPrice;
	}

	public BigDecimal getPropertyPrice() {
		return propertyPrice;
	}

	public void setPropertyPrice(BigDecimal propertyPrice) {
		this.propertyPrice = propertyPrice;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public BigDecimal getTruePrice() {
		return truePrice;
	}

	public void setTruePrice(BigDecimal truePrice) {
		this.truePrice = truePrice;
	}

	public BigDecimal getTrueAmount() {
		return trueAmount;
	}

	/**
	 * Worked example: basePrice 20, propertyPrice 2, methodPrice 0, packagePrice 0, baseCoupon 0,
	 * baseDiscount 0.9, discount base "111", count 3. The amount before privilege is 22 and the
	 * discount is 22 × 0.1 = 2.2, giving 19.8; times 3 this stores 59.4. The count goes through
	 * String.valueOf into a BigDecimal.
	 */
	public void setTrueAmount() {
		this.trueAmount = this.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(this.getCount())));
	}

	public void setTrueAmount(BigDecimal trueAmount) {
		this.trueAmount = trueAmount;
	}
	
	/**
	 * Adds onto the current value without recomputing it, starting from zero. A null amount makes
	 * BigDecimal.add throw NullPointerException.
	 */
	public void plusTrueAmount(BigDecimal amount) {
		this.trueAmount = this.trueAmount.add(amount);
	}

	public Timestamp getRemindLastTime() {
		return remindLastTime;
	}

	public void setRemindLastTime(Timestamp remindLastTime) {
		this.remindLastTime = remindLastTime;
	}

	public long getCancelReasonId() {
		return cancelReasonId;
	}

	public void setCancelReasonId(long cancelReasonId) {
		this.cancelReasonId = cancelReasonId;
	}

	public String getCancelReasonText() {
		return cancelReasonText;
	}

	public void setCancelReasonText(String cancelReasonText) {
		this.cancelReasonText = cancelReasonText;
	}

	public String getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(String defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	public ArrayList<OrderDetailPropertyData> getPropertyDataList() {
		return propertyDataList;
	}

	public void setPropertyDataList(ArrayList<OrderDetailPropertyData> propertyDataList) {
		this.propertyDataList = propertyDataList;
	}

	public ArrayList<OrderDetailMethodData> getMethodDataList() {
		return methodDataList;
	}

	public void setMethodDataList(ArrayList<OrderDetailMethodData> methodDataList) {
		this.methodDataList = methodDataList;
	}

	public ArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}

	public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	/**
	 * printSplitOrder (false: 不打单, no kitchen slip) travels with the order line in JSON; a line
	 * without it is true.
	 */
	public boolean isPrintSplitOrder() {
		return printSplitOrder;
	}

	public void setPrintSplitOrder(boolean printSplitOrder) {
		this.printSplitOrder = printSplitOrder;
	}
	
	@JSONField(serialize = false)
	public BigDecimal getUnitPrice() {
		return BrilezoUtilsBigDecimal.getBigDecimal("1");
	}
	
	/**
	 * 返回菜品的属性的总加价，子菜也包含在里面
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal calculatePropertyPrice() {
		
		BigDecimal allPlusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		// Own selections add their plusPrice. Each child adds its stored propertyPrice field, not
		// a fresh calculation, so a child's choices count only once that field was set. Example:
		// own plus prices 3 and 1.5 and children holding 2 and 0 sum to 6.5 before
		// bigDecimalFloor_2.
		for (OrderDetailPropertyData propertyData : propertyDataList) {
			allPlusPrice = allPlusPrice.add(propertyData.getPlusPrice());
		}
		
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getPropertyPrice());
		}
		
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}
	
	/**
	 * 返回菜品的做法的总加价，子菜也包含在里面
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal calculateMethodPrice() {
		
		BigDecimal allPlusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		// Same rule as calculatePropertyPrice: own plusPrice values plus each child's stored
		// methodPrice, with empty lists giving zero.
		for (OrderDetailMethodData methodData : methodDataList) {
			allPlusPrice = allPlusPrice.add(methodData.getPlusPrice());
		}
		
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getMethodPrice());
		}
		
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}
	
	/**
	 * 返回套餐子菜按数量和明细项数折算后的加价总和
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal calculatePackagePrice() {
		
		// Only child lines contribute. This line's own packagePrice is not part of the sum, and an
		// empty child list returns zero.
		BigDecimal allPlusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		for (OrderDetailData orderDetailData : orderDetailDatas) {
			// Each child adds packagePrice x count / packageDetailCount. For example, 12.00 x 2 /
			// 3 = 8.00. A packageDetailCount of 0 leaves packagePrice x count undivided. A
			// quotient with no exact decimal form, such as 10 / 3, is rounded before the final
			// floor.
			BigDecimal childPrice = orderDetailData.getPackagePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount())));
			if (orderDetailData.packageDetailCount != 0) {
				childPrice = childPrice.divide(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.packageDetailCount)), MathContext.DECIMAL128);
			}
			allPlusPrice = allPlusPrice.add(childPrice);
		}
		
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}

	/**
	 * 把自己的数量+1,并返回相加之后的结果
	 * @return
	 */
	@JSONField(serialize = false)
	public int plusCount() {
		
		// Pre-increment, so the new count is returned: a count of 2 becomes 3 and 3 comes back.
		return ++count;
	}
	
	/**
	 * 把自己的打印数量+1
	 * @return
	 */
	@JSONField(serialize = false)
	public int plusPrintCount() {
		
		return ++printCount;
	}
	
	/**
	 * 传入数量，并返回相加之后的结果
	 * @param count
	 * @return
	 */
	@JSONField(serialize = false)
	public int plusCount(int count) {
		
		// The argument is added as given, so a negative value lowers the count; there is no range
		// check.
		return this.count += count;
	}
	
	/**
	 * 传入数量，并返回相加之后的结果
	 * @param count
	 * @return
	 */
	@JSONField(serialize = false)
	public int plusPrintCount(int count) {
		
		return printCount += count;
	}
	
	/**
	 * 把自己的数量-1,并返回相减之后的结果
	 * @return
	 */
	@JSONField(serialize = false)
	public int minusCount() {

		// There is no lower bound on the result, so a count of 0 returns -1.
		return --count;
	}
	
	/**
	 * 把自己的打印数量-1
	 * @return
	 */
	@JSONField(serialize = false)
	public int minusPrintCount() {
		
		return --printCount;
	}
	
	/**
	 * 传入数量，并返回相减之后的结果
	 * @param amount
	 */
	@JSONField(serialize = false)
	public int minusCount(int amount) {
		
		// Subtracts without a bound. For example, 2 minus 5 leaves the count at -3 and returns -3.
		this.count -= amount;

		return this.count;
	}
	
	@JSONField(serialize = false)
	public String getPackageFirstName() {
		return this.packageFirstName;
	}
	
	@JSONField(serialize = false)
	public void setPackageFirstName(String packageFirstName) {
		this.packageFirstName = packageFirstName;
	}
	
	/**
	 * 返回菜品没有优惠前面的金额总价
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getAmountWithoutPrivilege() {
		
		// Reads stored fields only. For base 20, property 2, method 1 and package 0 the result is
		// 23.
		return this.basePrice.add(this.getPlusAmountWithoutDiscount());
	}

	/**
	 * 返回折扣基数的金额
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getProductDiscountBaseAmount() {

		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		String productDiscountBase;
		
		// The setting comes from the order when the line belongs to one that the manager's map
		// still holds. orderId 0, or an order missing from the map, falls back to the branch-wide
		// setting.
		if (this.orderId == 0) {
			productDiscountBase = CateSerializableManager.getInstance().getSubbranchSettingData().getProductDiscountBase();
		} else {
			OrderInfoData curOrder = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(this.orderId);
			if (curOrder == null) {
				productDiscountBase = CateSerializableManager.getInstance().getSubbranchSettingData().getProductDiscountBase();
			} else {
				productDiscountBase = curOrder.getProductDiscountBase();
			}
		}

		// 每一位依次对应本价、属性加价、做法加价，为'1'时计入折扣基数
		char[] discountBase = productDiscountBase.toCharArray();
		// Only positions 0 to 2 count, and any character other than '1' skips its part. So "101"
		// sums basePrice and methodPrice, characters past the third are ignored, and an empty
		// string gives zero and so no discount. The setting string must not be null, or
		// toCharArray throws.
		for (int i = 0; i < discountBase.length; i++) {

			if (discountBase[i] == '1') {
				switch (i) {
				case 0:
					amount = amount.add(this.basePrice);
					break;
				case 1:
					amount = amount.add(this.propertyPrice);
					break;
				case 2:
					amount = amount.add(this.methodPrice);
					break;
				}
			}

		}
		
		return amount;
	}
	
	/**
	 * 返回不算折扣的附加金额总价，这里包括了加价的属性、做法和套餐
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getPlusAmountWithoutDiscount() {
		// Reads only the stored fields, so child lines count only as far as their sums were
		// written into these three fields.
		return this.propertyPrice.add(this.methodPrice).add(this.packagePrice); 
	}
	
	/**
	 * 返回菜品赠送的金额
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getCouponPrivilege() {
		
		return this.baseCoupon;
	}
	
	/**
	 * 单菜品的折扣的金额
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getDiscountPrivilege() {
		
		// With a discount base of 22 and baseDiscount 0.9 this is 22 × 0.1 = 2.2. A baseDiscount
		// of 1 gives zero, and one above 1 gives a negative privilege.
		return this.getProductDiscountBaseAmount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(this.baseDiscount));
	}
	
	/**
	 * 返回减去折扣和赠送之后的金额总价
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getAmountWithPrivilege() {

		// The privilege is subtracted first and bigDecimalFloor_2 is applied once to the
		// difference. Example: 22 - (2.2 + 1 coupon) = 18.8. getTotalOrderName compares this
		// result with zero.
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(this.getAmountWithoutPrivilege().subtract(this.getPrivilege()));
	}
	
	/**
	 * 返回优惠的金额（折扣加赠送）
	 * @return
	 */
	@JSONField(serialize = false)
	public BigDecimal getPrivilege() {
		
		// The coupon is a fixed amount, but the discount depends on the discount base setting. Two
		// identical lines in orders with different settings can therefore get different
		// privileges.
		return this.getDiscountPrivilege().add(this.getCouponPrivilege());
	}

	/**
	 * 返回总单打印的名字
	 * @return
	 */
	@JSONField(serialize = false)
	public String getTotalOrderTrueName() {
		
		StringBuilder dishName = new StringBuilder();

		// Status 3 starts the tag list with 叫起. Other statuses start with no tag.
		if (this.getStatus() == 3) {
			dishName.append("叫起");
		}
		
		return getTotalOrderName(dishName);
	}
	
	
	/**
	 * 返回拆单打印的名字
	 * @return
	 */
	@JSONField(serialize = false)
	public String getSplitOrderTrueName() {
		
		StringBuilder dishName = new StringBuilder();
		
		if (this.getStatus() == 3) {
			dishName.append("叫起");
		}
		
		return getSplitOrderName(dishName);
	}
	
	/**
	 * 返回总单名字
	 * @param dishName
	 * @return
	 */
	@JSONField(serialize = false)
	private String getTotalOrderName(StringBuilder dishName) {
		
		// A line priced at exactly zero after privilege gets 送, with a comma in front when a tag
		// such as 叫起 is already there. compareTo ignores scale, so 0.00 also matches.
		if (this.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			if (dishName.toString().trim().isEmpty()) {
				dishName.append("送");
			} else {
				dishName.append(",送");
			}
		}

		return getSplitOrderName(dishName);
	}
	
	
	/**
	 * 返回拆单名字
	 * @param dishName
	 * @return
	 */
	@JSONField(serialize = false)
	private String getSplitOrderName(StringBuilder dishName) {
		
		// Tags, if any, are wrapped in brackets, then the product name goes in front. Example:
		// name 鱼 and tags 叫起,送 with methodText 清蒸 and an empty propertyText give 鱼[叫起,送](清蒸).
		if (!dishName.toString().trim().isEmpty()) {
			dishName.insert(0, "[").append("]");
		}
		
		// Uses the stored methodText and propertyText, not texts rebuilt from the lists, so the
		// printed choices follow whatever those fields hold.
		String methodAndPropertyText = getMethodAndPropertyText(this.methodText, this.propertyText);
		
		if (methodAndPropertyText.isEmpty()) {
			return dishName.insert(0, this.productName).toString().trim();
		} else {
			return dishName.insert(0, this.productName).append("(").append(methodAndPropertyText).append(")").toString().trim();
		}
	}
		
	/**
	 * 属性列表的数据转换为String
	 */
	@JSONField(serialize = false)
	public String createPropertyText(){
		
		StringBuilder propertyText = new StringBuilder();
		
		// Entries with an empty chooseName are left out. For choices 微辣, an empty one and 加蛋 the
		// result is 微辣,加蛋.
		for (OrderDetailPropertyData propertyData : propertyDataList) {
			if (!propertyData.getChooseName().isEmpty()) {
				propertyText.append(propertyData.getChooseName()).append(",");
			}
		}
		
		// Removes the comma the loop leaves after the last name. The length check keeps
		// deleteCharAt from being called with -1 on an empty builder.
		if (propertyText.length() > 0) {
			propertyText.deleteCharAt(propertyText.length() - 1);
		}
		
		propertyText.trimToSize();
		
		return propertyText.toString();
	}
	
	/**
	 * 做法列表的数据转换为String
	 * @return
	 */
	@JSONField(serialize = false)
	public String createMethodText(){
		
		StringBuilder methodText = new StringBuilder();
		
		// Same joining rule as createPropertyText, applied to the method selections, with an empty
		// list giving an empty string.
		for (OrderDetailMethodData methodData : methodDataList) {
			if (!methodData.getChooseName().isEmpty()) {
				methodText.append(methodData.getChooseName()).append(",");
			}
		}
		
		if (methodText.length() > 0) {
			methodText.deleteCharAt(methodText.length() - 1);
		}
		
		methodText.trimToSize();
		
		return methodText.toString();
	}
	
	/**
	 * 通过做法和属性组装的菜品名字
	 * @return 
	 */
	@JSONField(serialize = false)
	public String getPropertyMethodName() {

		String finalName = productName;
		StringBuilder allName = new StringBuilder();
		
		// Builds the choice text from the lists rather than the stored fields. The newline puts
		// the choices on a second printed line.
		if (propertyDataList.size() > 0 || methodDataList.size() > 0) {
			finalName = String.format("%s\n(%s)", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}
		
		allName.append(finalName);

		// Tags follow in a fixed order: 送, 叫, 免做, 套, time price, approximate weight, remark.
		if (this.getCouponType() == 2) {
			allName.append(" 【送】");
		}
		if (this.getStatus() == 3) {
			allName.append(" 【叫】");
		}
		if (!isPrintSplitOrder()) {
			allName.append(" 【免做】");
		}
		// A package is recognised by comparing isPackage with ProductData.TRUE. Its children are
		// not listed here, unlike in getAllName.
		if (this.getIsPackage() == ProductData.TRUE) {
			allName.append(" 【套】");
		}
		// compareTo returning 1 means timePrice is strictly above zero.
		if (getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			allName.append(String.format("【%s元/%s】【共%s%s】",BrilezoUtilsBigDecimal.bigDecimal2String_2(getTimePrice()),getWeightUnit(),BrilezoUtilsBigDecimal.bigDecimal2String_2(getWeight()),getWeightUnit()));
		}
		if (this.getIsPickProduct() == 1) {
			allName.append(String.format("【约%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}
		// A null or empty remark adds no tag.
		if (this.getRemark() != null && !this.getRemark().isEmpty()) {
			allName.append(String.format("【备注:%s】", this.getRemark()));
		}
		
		return allName.toString();
	}
	
	@JSONField(serialize = false)
	public String getNamePropertyMethod() {
		
		String finalName = productName;
		
		// Same condition as getPropertyMethodName, but on one line with a colon and no tags, for
		// example 鱼:清蒸,微辣.
		if (propertyDataList.size() > 0 || methodDataList.size() > 0) {
			finalName = String.format("%s:%s", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}
		return finalName;
	}
	
	
	@JSONField(serialize = false)
	public String getPropertyMethodNameA() {
		return new StringBuilder(getPropertyMethodName()).append("song").toString();
	}
	
	@JSONField(serialize = false)
	public String getPackageName() {
		
		// For example, productName 米饭 with count 2 gives 米饭 x 2.
		return String.format("%s x %d", productName, count);
	}
	
	/**
	 * 获取实际的菜品
	 * @return
	 */
	@JSONField(serialize = false)
	public ProductData getProductData(){
		
		// Looks the product up in the shared manager by productId on each call; nothing is cached
		// on the line.
		return CateSerializableManager.getInstance().findProductData(productId);
	}
	
	/**
	 * 复制自身
	 */
	@Override
	@JSONField(serialize = false)
	public OrderDetailData clone() throws CloneNotSupportedException {
		// Casts whatever the base clone returns, so that object must be an OrderDetailData, or the
		// cast throws ClassCastException.
		return (OrderDetailData)super.clone();
	}

	/**
	 * 合并做法和属性文本
	 * @param methodText
	 * @param propertyText
	 */
	@JSONField(serialize = false)
	public static String getMethodAndPropertyText(String methodText, String propertyText) {
		
		// methodText must not be null. ("", "微辣") gives 微辣, ("清蒸", "") gives 清蒸, and ("清蒸", "微辣")
		// gives 清蒸,微辣.
		if (methodText.equals("")) {
			methodText = propertyText;
		} else {
			if (!propertyText.equals("")) {
				methodText = String.format("%s,%s", methodText, propertyText);
			}
		}

		return methodText;
	}
	
	@JSONField(serialize = false)
	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	@JSONField(serialize = false)
	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
	}
	
	public int getGiveCount() {
		return giveCount;
	}

	public void setGiveCount(int giveCount) {
		this.giveCount = giveCount;
	}
	
	public String getSplitOrderCallName() {
		
		StringBuilder dishName = new StringBuilder();
		// Always tagged 起菜, whatever the status, and then formatted by getSplitOrderName like a
		// split-order name.
		dishName.append("起菜");

		return getSplitOrderName(dishName);
	}

	/**
	 * 增加送出的数量
	 * @param addCount
	 */
	public void plusDeliverCount(int addCount) {
		
		// Status moves to 6 only on an exact match. With count 3, delivering 2 and then 1 reaches
		// 3 and sets 6, but delivering 2 and then 2 reaches 4 and leaves the status unchanged.
		deliverCount += addCount;
		
		if (deliverCount == count) {
			status = 6;
		}
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getProductTotalAmount() {

		return BrilezoUtilsBigDecimal.bigDecimal2String_2(this.totalAmount);
	}
	
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	/**
	 * 添加
	 * @param amount
	 */
	public void plusTotalAmount(BigDecimal amount) {
		this.totalAmount = this.totalAmount.add(amount);
	}
	

	/**
	 * 获取实际取消的数量
	 * @return
	 */
	@JSONField(serialize = false)
	public int getRealCancelCount() {
		// With orderMethod 5, count is added. Count 2 and cancelCount 1 give 3, while any other
		// orderMethod gives 1.
		if (this.orderMethod == 5) {
			return this.count + this.cancelCount;
		}
		
		return this.cancelCount;
	}
	
	@JSONField(serialize = false)
	public boolean isSelected() {
		return isSelected;
	}

	@JSONField(serialize = false)
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	@JSONField(serialize = false)
	public void setBaseDiscountTmp(BigDecimal baseDiscountTmp) {
		this.baseDiscountTmp = baseDiscountTmp;
	}
	
	@JSONField(serialize = false)
	public BigDecimal getBaseDiscountTmp() {
		return baseDiscountTmp;
	}
	
	@JSONField(serialize = false)
	public void setBaseCouponTmp(BigDecimal baseCouponTmp) {
		this.baseCouponTmp = baseCouponTmp;
	}
	
	@JSONField(serialize = false)
	public BigDecimal getBaseCouponTmp() {
		return baseCouponTmp;
	}
	
	
	@JSONField(serialize = false)
	public void setChooseId(long chooseId) {
		this.chooseId = chooseId;
	}
	
	@JSONField(serialize = false)
	public long getChooseId() {
		return this.chooseId;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}
	
	public int getPrintCount() {

		return this.printCount;
	}

	public int getIsPickProduct() {
		return isPickProduct;
	}

	public void setIsPickProduct(int isPickProduct) {
		this.isPickProduct = isPickProduct;
	}
	
	@JSONField(serialize = false)
	public String getAllName() {
		
		StringBuilder allName = new StringBuilder();
		String finalName = productName;
		
		// Works from the stored texts like getSplitOrderName. One trailing comma is stripped from
		// the joined text before it goes into parentheses.
		if (!getMethodText().toString().isEmpty() || !getPropertyText().toString().isEmpty()) {
			String methodAndPropertyText = getMethodAndPropertyText(getMethodText(), getPropertyText());
			if (methodAndPropertyText.endsWith(",")) {
				methodAndPropertyText = methodAndPropertyText.substring(0, methodAndPropertyText.length() - 1);
			}
			
			finalName = String.format("%s\n(%s)", productName, methodAndPropertyText);
		}

		allName.append(finalName);

		if (this.getCouponType() == 2) {
			allName.append(" 【送】");
		}
		if (this.getStatus() == 3) {
			allName.append(" 【叫】");
		}
		if (!isPrintSplitOrder()) {
			allName.append(" 【免做】");
		}
		// A package lists each non-null child as namexcount after the 【套】 tag, then drops the
		// final comma.
		if (this.getIsPackage() == ProductData.TRUE) {

			StringBuilder packageDetail = new StringBuilder();

			for (OrderDetailData packageOrderDetailData : this.getOrderDetailDatas()) {
				if (packageOrderDetailData != null) {
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),packageOrderDetailData.getCount()));
				}
			}

			if (packageDetail.toString().endsWith(",")) {
				packageDetail.deleteCharAt(packageDetail.length() - 1);
			}

			// A list longer than 20 characters gets one newline inserted after the 20th character.
			// A 25-character list prints as 20 characters, a line break, then 5.
			allName.append(String.format(" 【套】\n(%s)",packageDetail.length()>20?packageDetail.insert(20, "\n"):packageDetail));
		}
		
		// Unlike getPropertyMethodName, the weight here goes in through BigDecimal.toString, not
		// bigDecimal2String_2, and no remark tag follows.
		if (getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			allName.append(String.format("【%s元/%s】【共%s%s】",
					BrilezoUtilsBigDecimal.bigDecimal2String_2(getTimePrice()),getWeightUnit(),getWeight(),getWeightUnit()));
		}
		
		if (this.getIsPickProduct() == 1) {
			allName.append(String.format("【约%s%s】",getWeight(),getWeightUnit()));
		}
		
		return allName.toString();
	}

	@JSONField(serialize = false)
	public String getPackageDetailName() {
		StringBuilder packageDetail = new StringBuilder();
		// A line that is not a package, or whose children are all null or absent, returns only the
		// name with 【套】. Otherwise the children follow in parentheses as namexcount items.
		if (this.getIsPackage() == ProductData.TRUE) {

			StringBuilder packageDetail1 = new StringBuilder();

			for (OrderDetailData packageOrderDetailData : this.getOrderDetailDatas()) {
				if (packageOrderDetailData != null) {
					packageDetail1.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),packageOrderDetailData.getCount()));
				}
			}

			for (OrderDetailData packageOrderDetailData : this.getOrderDetailDatas()) {
				if (packageOrderDetailData != null) {
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),packageOrderDetailData.getCount()));
				}
			}

			if (packageDetail1.toString().endsWith(",")) {
				packageDetail1.deleteCharAt(packageDetail1.length() - 1);
			}

		}

		return packageDetail.toString().isEmpty() ? String.format(" %s【套】",this.getProductName())
				: String.format(" %s【套】\n(%s)", this.getProductName(),packageDetail);

	}
	
	public void minusApplyCancelCount() {
		this.applyCancelCount --;
	}
	
	public void plusApplyCancelCount() {
		this.applyCancelCount ++;
	}

	public boolean isPackageReSelect() {
		return packageReSelect;
	}

	public void setPackageReSelect(boolean packageReSelect) {
		this.packageReSelect = packageReSelect;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getPackageDetailCount() {
		return packageDetailCount;
	}

	public void setPackageDetailCount(int packageDetailCount) {
		this.packageDetailCount = packageDetailCount;
	}

	@JSONField(serialize = false)
	public ArrayList<OrderDetailData> getDetailDatas() {
		return detailDatas;
	}

	@JSONField(serialize = false)
	public void setDetailDatas(ArrayList<OrderDetailData> detailDatas) {
		this.detailDatas = detailDatas;
	}
	
	@Override
	public int compareTo(OrderDetailData another) {
		if(another == null){
			return 0;
		}else if(another == this){
			return 0;
		}else{
			// The ordering is by id, smaller ids first. Equal ids compare as equal. A null argument
			// compares as equal.
			long id = another.getId() - this.getId();

			if(id > 0){
				return -1;
			}else if(id < 0){
				return 1;
			}else{
				return 0;
			}
		}
	}

	/**
	 * 保存各种状态下的各种折扣
	 */
	public void saveDefaultPrice() {

		// Records the current coupon, discount and derived prices as JSON text in defaultPrice.
		// The prices are recomputed from the current fields and discount setting at call time, and
		// HashMap gives no fixed key order.
		String defaultPrice = this.getDefaultPrice();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("baseCoupon", BrilezoUtilsBigDecimal.bigDecimal2String_2(this.getBaseCoupon()));
		hashMap.put("baseDiscount", BrilezoUtilsBigDecimal.bigDecimal2String_2(this.getBaseDiscount()));
		hashMap.put("truePrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(this.getAmountWithPrivilege()));
		// Computed inline from getAmountWithPrivilege and count, not read from trueAmount. For
		// example, 19.8 × 3 gives 59.4 before formatting.
		hashMap.put("trueAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(this.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(this.getCount())))));
		defaultPrice = JSON.toJSONString(hashMap);


		this.setDefaultPrice(defaultPrice != null ? defaultPrice : "");
	}
	
}
