/*
 * Holds one coupon record with nearly the same fields as CardInfoData, but its five time values
 * are long numbers starting at 0 instead of formatted Timestamps. Its list fields are typed as
 * List rather than ArrayList. It adds couponType, the isThrow flag, and two fields marked
 * @BrilezoNotReflection, isSelected and useCount, alongside the static descriptor. The constructor
 * passes the class-wide descriptor to CateTableData, and every other method reads or writes a
 * single field.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.GiftProduct;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.math.BigDecimal;
import java.util.List;

public class CouponData extends CateTableData {

	/**
	 * The descriptor is created during class initialization and shared by all instances.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser
			.getClassReflection(CouponData.class);

	/**
	 * Hands that descriptor to CateTableData. Fields keep their declared defaults after the call,
	 * for example couponType 1, limitSuperposed 1 and isThrow 0.
	 */
	public CouponData() {
		super(reflection);
	}

	// 优惠券关系ID
	private long CouponRelationId;
	// 分店ID
	private long subbranchId;
	// 会员ID
	private long memberId;
	// 优惠券关系ID
	private long rCouponId;
	// 优惠券ID
	private long couponId;
	// 时候逾期
	private int couponStatus;
	// 优惠券叠加
	private int limitSuperposed = 1;
	// 指定时间使用方式
	private int limitUseDateType;
	// 卡券类型
	private int couponType = 1;
	// 是否赠送 1：是；0：不是
	private int isThrow = 0;
	// 名称
	private String title = "";
	// 模块key
	private String moduleKey = "";
	// 介绍
	private String introduce = "";
	// 模块名
	private String moduleKeyText = "";
	// 适用产品
	private String limitProduct = "";
	// 卡劵生效日期
	private String couponStartTime = "";
	// 卡劵失效日期
	private String couponExpireTime = "";
	// 固定时间类型
	private String limitUseTime = "";
	// 赠送产品
	private String giftProductList = "";
	// 卡券类型
	private String cardType = "";

	// 类型
	private String systemType = "";

	// 类型中文
	private String cardTypeText = "";

	// 微信卡券ID
	private String wxCardId = "";
	// 限制分店
	private String limitSubbranch = "";

	// 卡券领取时间
	private long getTime = 0;
	// 卡券生效日期
	private long startTime = 0;
	// 卡券失效日期
	private long expireTime = 0;
	// 开始时间
	private long limitUseDateStart = 0;
	// 结束时间
	private long limitUseDateEnd = 0;
	// 卡劵介绍
	private List<String> introduceText;
	// 限制使用时间
	private List<String> limitUseTimeText;
	// 最低消费金额
	private BigDecimal limitLeastCost;
	// 折扣券使用比例
	private BigDecimal discount;
	// 当面付现金券使用金额
	private BigDecimal cashAmount;
	// 周期使用天数
	private String limitUseDateCount = "";
	// 赠送产品列表
	private List<GiftProduct> giftList;

	// 是否选择
	@BrilezoNotReflection
	private boolean isSelected = false;
	// 可使用次数
	@BrilezoNotReflection
	private int useCount = 0;

	public long getCouponRelationId() {
		return CouponRelationId;
	}

	public void setCouponRelationId(long couponRelationId) {
		CouponRelationId = couponRelationId;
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

	/**
	 * This accessor and getrCouponId further down both read the same rCouponId field, so they
	 * always return the same value.
	 */
	public long getRCouponId() {
		return rCouponId;
	}

	public void setRCouponId(long rCouponId) {
		this.rCouponId = rCouponId;
	}

	public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	public void setWxCardId(String wxCardId) {
		this.wxCardId = wxCardId;
	}

	public String getWxCardId() {
		return wxCardId;
	}

	public int getCouponStatus() {
		return couponStatus;
	}

	public void setCouponStatus(int couponStatus) {
		this.couponStatus = couponStatus;
	}

	/**
	 * limitSuperposed starts at 1, as couponType does. The other int codes start at 0.
	 */
	public int getLimitSuperposed() {
		return limitSuperposed;
	}

	public void setLimitSuperposed(int limitSuperposed) {
		this.limitSuperposed = limitSuperposed;
	}

	public int getLimitUseDateType() {
		return limitUseDateType;
	}

	public void setLimitUseDateType(int limitUseDateType) {
		this.limitUseDateType = limitUseDateType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getLimitUseDateCount() {
		return limitUseDateCount;
	}

	public void setLimitUseDateCount(String limitUseDateCount) {
		this.limitUseDateCount = limitUseDateCount;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getCardTypeText() {
		return cardTypeText;
	}

	public void setCardTypeText(String cardTypeText) {
		this.cardTypeText = cardTypeText;
	}

	public String getModuleKeyText() {
		return moduleKeyText;
	}

	public void setModuleKeyText(String moduleKeyText) {
		this.moduleKeyText = moduleKeyText;
	}

	public String getLimitProduct() {
		return limitProduct;
	}

	public void setLimitProduct(String limitProduct) {
		this.limitProduct = limitProduct;
	}

	public void setCouponStartTime(String couponStartTime) {
		this.couponStartTime = couponStartTime;
	}

	public String getCouponStartTime() {
		return couponStartTime;
	}

	public void setCouponExpireTime(String couponExpireTime) {
		this.couponExpireTime = couponExpireTime;
	}

	public String getCouponExpireTime() {
		return couponExpireTime;
	}

	public void setLimitUseTime(String limitUseTime) {
		this.limitUseTime = limitUseTime;
	}

	public String getLimitUseTime() {
		return limitUseTime;
	}

	public String getGiftProductList() {
		return giftProductList;
	}

	public void setGiftProductList(String giftProductList) {
		this.giftProductList = giftProductList;
	}

	/**
	 * The BigDecimal amounts have no initializer and stay null until a setter fills them.
	 */
	public BigDecimal getLimitLeastCost() {
		return limitLeastCost;
	}

	public void setLimitLeastCost(BigDecimal limitLeastCost) {
		this.limitLeastCost = limitLeastCost;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	/**
	 * couponType starts at 1 when no setter has run. Its values come from the callers.
	 */
	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	/**
	 * This and the other four time fields are longs starting at 0, so an unset time reads as 0
	 * rather than null.
	 */
	public long getGetTime() {
		return getTime;
	}

	public void setGetTime(long getTime) {
		this.getTime = getTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getLimitUseDateStart() {
		return limitUseDateStart;
	}

	public void setLimitUseDateStart(long limitUseDateStart) {
		this.limitUseDateStart = limitUseDateStart;
	}

	public long getLimitUseDateEnd() {
		return limitUseDateEnd;
	}

	public void setLimitUseDateEnd(long limitUseDateEnd) {
		this.limitUseDateEnd = limitUseDateEnd;
	}

	/**
	 * This is a second accessor pair for rCouponId, spelled with a lowercase r after get and set.
	 * It shares its field with getRCouponId, so a value written through one is read back through
	 * the other.
	 */
	public long getrCouponId() {
		return rCouponId;
	}

	public void setrCouponId(long rCouponId) {
		this.rCouponId = rCouponId;
	}

	/**
	 * The list fields start as null. Each setter keeps the reference it is given, so later changes
	 * to that list show through the getter.
	 */
	public List<String> getIntroduceText() {
		return introduceText;
	}

	public void setIntroduceText(List<String> introduceText) {
		this.introduceText = introduceText;
	}

	public List<String> getLimitUseTimeText() {
		return limitUseTimeText;
	}

	public void setLimitUseTimeText(List<String> limitUseTimeText) {
		this.limitUseTimeText = limitUseTimeText;
	}

	public List<GiftProduct> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<GiftProduct> giftList) {
		this.giftList = giftList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * useCount starts at 0, and the setter stores any int without checking it.
	 */
	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public String getLimitSubbranch() {
		return limitSubbranch;
	}

	public void setLimitSubbranch(String limitSubbranch) {
		this.limitSubbranch = limitSubbranch;
	}

	/**
	 * Following the field note, 1 means given and 0 means not given. The default is 0, and the
	 * setter accepts any int without checking it.
	 */
	public int getIsThrow() {
		return isThrow;
	}

	public void setIsThrow(int isThrow) {
		this.isThrow = isThrow;
	}

}
