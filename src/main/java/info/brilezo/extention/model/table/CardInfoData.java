/*
 * Holds one member's card or coupon record as a plain bean with ids, status and limit codes,
 * display strings, amounts and timestamps. Apart from the constructor, every method reads or
 * writes exactly one field and holds no logic. The constructor hands the static reflection
 * descriptor to CateTableData, so all instances share one descriptor that is built when the class
 * loads. Five Timestamp fields carry fastjson format annotations, so JSON output writes them as
 * date-time text rather than raw values.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.GiftProduct;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CardInfoData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser
			.getClassReflection(CardInfoData.class);

	/**
	 * Passes the class-wide descriptor from the static field to CateTableData. The no-argument
	 * form lets callers create an empty record and then fill it through the setters.
	 */
	public CardInfoData() {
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
	// 卡劵介绍
	private ArrayList<String> introduceText;
	// 限制使用时间
	private ArrayList<String> limitUseTimeText;
	// 最低消费金额
	private BigDecimal limitLeastCost;
	// 折扣券使用比例
	private BigDecimal discount;
	// 当面付现金券使用金额
	private BigDecimal cashAmount;
	// 周期使用天数
	private String limitUseDateCount = "";
	// 领取时间
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp getTime;
	/**
	 * Like getTime above, fastjson writes this Timestamp as text in the annotated pattern, with
	 * the date first and a 24-hour time after it.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp expireTime;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp limitUseDateStart;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp limitUseDateEnd;
	// 赠送产品列表
	@BrilezoNotReflection
	private ArrayList<GiftProduct> giftList;

	/**
	 * Reads the field whose name begins with an uppercase C. The accessor pair still uses the
	 * usual couponRelationId property name.
	 */
	public long getCouponRelationId() {
		return CouponRelationId;
	}

	/**
	 * The assignment needs no this. prefix because the field's uppercase first letter keeps it
	 * distinct from the lowercase parameter.
	 */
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
	 * The accessor is spelled getRCouponId for the field rCouponId. CouponData also offers a
	 * getrCouponId form, but this class has only this one.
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
	 * Returns 1 until a setter changes it, because this int field starts at 1 while the other int
	 * codes start at 0.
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

	/**
	 * The String fields start as empty strings, so these getters return non-null values until a
	 * setter is given null.
	 */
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

	/**
	 * The day count is kept as a String, not a number, so any parsing of it happens outside this
	 * class.
	 */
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

	/**
	 * The property is itself named getTime, which is why its accessors read setGetTime and
	 * getGetTime.
	 */
	public void setGetTime(Timestamp getTime) {
		this.getTime = getTime;
	}

	public Timestamp getGetTime() {
		return getTime;
	}

	/**
	 * introduceText and limitUseTimeText have no initializer, so they return null until set. The
	 * setter stores the given list reference as is.
	 */
	public ArrayList<String> getIntroduceText() {
		return introduceText;
	}

	public void setIntroduceText(ArrayList<String> introduceText) {
		this.introduceText = introduceText;
	}

	public ArrayList<String> getLimitUseTimeText() {
		return limitUseTimeText;
	}

	public void setLimitUseTimeText(ArrayList<String> limitUseTimeText) {
		this.limitUseTimeText = limitUseTimeText;
	}

	public String getGiftProductList() {
		return giftProductList;
	}

	public void setGiftProductList(String giftProductList) {
		this.giftProductList = giftProductList;
	}

	/**
	 * The three BigDecimal amounts start as null, unlike the String fields, so callers must check
	 * them before doing arithmetic.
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

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Timestamp expireTime) {
		this.expireTime = expireTime;
	}

	public Timestamp getLimitUseDateStart() {
		return limitUseDateStart;
	}

	public void setLimitUseDateStart(Timestamp limitUseDateStart) {
		this.limitUseDateStart = limitUseDateStart;
	}

	public Timestamp getLimitUseDateEnd() {
		return limitUseDateEnd;
	}

	public void setLimitUseDateEnd(Timestamp limitUseDateEnd) {
		this.limitUseDateEnd = limitUseDateEnd;
	}

	/**
	 * giftList holds typed GiftProduct entries next to the String giftProductList. The setters
	 * change each field on its own, and nothing here keeps the two in step.
	 */
	public ArrayList<GiftProduct> getGiftList() {
		return giftList;
	}

	public void setGiftList(ArrayList<GiftProduct> giftList) {
		this.giftList = giftList;
	}

	/**
	 * limitSubbranch is a String like limitProduct and defaults to an empty string.
	 */
	public String getLimitSubbranch() {
		return limitSubbranch;
	}

	public void setLimitSubbranch(String limitSubbranch) {
		this.limitSubbranch = limitSubbranch;
	}

}
