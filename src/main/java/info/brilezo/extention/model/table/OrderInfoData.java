/*
 * Holds one order: its ids, status codes, money amounts and times, plus in-memory lists of detail
 * lines and used coupon ids. Static helpers total quantities or amounts over a list of
 * OrderDetailData, each line's per-unit value times its count. The instance methods combine the
 * stored amount fields into order totals. Query helpers scan the order maps held by the
 * CateSerializableManager singleton and filter self-pickup orders by module key, booking or
 * creation time, delivery status and pay status. Other checks look up the order's trade in the
 * manager's trade map and compare work record ids against the current one.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Orders compare newest first by creation time. The shared reflection descriptor goes to the
 * CateTableData constructor, and fields marked BrilezoNotReflection are left out of that mapping.
 */
public class OrderInfoData extends CateTableData implements Comparable<OrderInfoData> {
	
	/**
	 * Built once for the class and handed to every instance through the constructor. The mark
	 * keeps the descriptor itself out of the mapped fields.
	 */
	@BrilezoNotReflection
	public final static BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderInfoData.class);

	private long userId;
	private long memberLevelId;
	private long memberId;
	private long subbranchFloorId;
	private long bookingId;
	private long tradeId;
	private long reasonId;
	private long tableId;
	private long workRecordId;
	private long oldTableId;
	
	private int isBooking;
	
	private int peopleCount;
	private int holdCount;
	private int productCount;
	/**
	 * These codes start at 1, so a new order begins in the first value of each. The query helpers
	 * in this class read deliverStatus 4 as finished and skip it in pickup lists. When no trade
	 * exists, they treat 3 and 5 as closed.
	 */
	private int orderDiscountType = 1;
	private int orderCouponType = 1;
	private int eatType = 1;
	private int orderFrom = 1;
	private int orderStatus = 1;
	/** 付款状态 1-未付款 2-部分付款 3-全部付款 */
	private int payStatus = 1;
	/**
	 * Compared against 1, 2, 3, 4 and 5 by the pickup queries, getOndutyByTableIdAndWait,
	 * isNotCheckout and untreatedOrder, so a new code here changes how those methods classify
	 * orders.
	 */
	private int deliverStatus = 1;
	private int deviceType = 1;
	private int isReCheckout = 0;
	private int printCount = 0;
	private int orderCount = 0;
	private int recheckoutCount = 0;
	/**
	 * moduleKey has no default and stays null until set. The pickup queries call equals on it, so
	 * every order in the manager's pickup maps must have it set.
	 */
	private String moduleKey;
	/**
	 * These strings default to empty rather than null, so calls such as
	 * getTelephone().contains(...) in getTakeSelfOrderByFast work on orders that never had them
	 * set.
	 */
	private String dailySerialNumber = "";
	private String takeNumber;
	private String tableName = "" ;
	private String username;
	private String nickname = "";
	private String telephone = "";
	private String address = "";
	private String remark = "";
	private String extras = "";

	private String reason = "";
	/**
	 * Each position that holds '1' adds one amount in getOrderDiscountBaseAmount: 0 the
	 * discountable item total, 1 freight, 2 packageAmount, 3 serverAmount. Positions 4 and later
	 * are not read there. The default therefore includes items, freight and package but not the
	 * server amount. productDiscountBase is stored and exposed but not read in this class.
	 */
	private String orderDiscountBase = "1110000000";
	private String productDiscountBase = "1000000000";
	private String paidInfo = "";
	private String couponCardInfo = "";
	//折扣
	private BigDecimal orderDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal productAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal productCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal productDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 低消抹零*/
	private BigDecimal lowestDifference= BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 服务商费*/
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 配送费*/
	private BigDecimal freight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** tips*/
	private BigDecimal tips = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 订金*/
	private BigDecimal bookingAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 打包费*/
	private BigDecimal packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**抹零金额*/
	private BigDecimal orderZeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 应付金额,结账时候使用*/
	private BigDecimal payableAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 已入金额*/
	private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 实收金额*/
	private BigDecimal receiveAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 找零额*/
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 已付金额*/
	private BigDecimal paidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/** 第一次结账前 原订单的收款总额*/
	private BigDecimal beforeFirstRecheckoutAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	
	/**
	 * fastjson writes and parses these timestamps with this pattern. Both start at
	 * CateTableData.DEFAULT_TIME instead of null, so the time comparisons in the pickup queries
	 * get a value even on unset orders.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp bookingTime = CateTableData.DEFAULT_TIME;
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Timestamp endTime = CateTableData.DEFAULT_TIME;

	/**
	 * Fields marked BrilezoNotReflection are skipped by the reflection mapping and only live in
	 * memory.
	 */
	@BrilezoNotReflection
	private BigDecimal realGet = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * The constructor always creates this list empty, but setOrderDetailDatas can replace it with
	 * null. getOrderDiscountBaseAmount then fails once the item flag is on.
	 */
	@BrilezoNotReflection
	private ArrayList<OrderDetailData> orderDetailDatas;
	
	/**
	 * Cursor used only by getDetailIndex, which moves it through 1..productCount.
	 */
	@BrilezoNotReflection
	private int detailIndex = 0;
	
	@BrilezoNotReflection
	private String checkoutDiscount = "";
	@BrilezoNotReflection
	private String checkoutCoupon = "";
	@BrilezoNotReflection
	private String checkoutZeroAmount = "";
	/**
	 * Unlike its neighbours this field carries no BrilezoNotReflection mark, so the reflection
	 * mapping includes it.
	 */
	private CouponsData couponsData;
	
	/**
	 * May hold the same coupon id more than once. getUsedCouponCountById counts the repeats.
	 */
	@BrilezoNotReflection
	private ArrayList<Long> usedCouponIdList = new ArrayList<>();
	
	/**
	 * Null until setCouponOrderDetailDatas is called; the constructor does not create it.
	 */
	@BrilezoNotReflection
	private CopyOnWriteArrayList<OrderDetailData> couponOrderDetailDatas;
	
	/**
	 * Runs the superclass constructor with the shared reflection descriptor first, then makes sure
	 * the detail list exists before any totals are taken.
	 */
	public OrderInfoData() {
		super(reflection);
		orderDetailDatas = new ArrayList<>();
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setExtras(String extras) {
		this.extras = extras;
	}
	
	public String getExtras() {
		return extras;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public long getMemberLevelId(){
		return memberLevelId;
	}
	
	public void setMemberLevelId(long memberLevelId){
		this.memberLevelId = memberLevelId;
	}
	
	public long getMemberId(){
		return memberId;
	}
	
	public void setMemberId(long memberId){
		this.memberId = memberId;
	}
	
	public long getSubbranchFloorId() {
		return subbranchFloorId;
	}

	public void setSubbranchFloorId(long subbranchFloorId) {
		this.subbranchFloorId = subbranchFloorId;
	}

	public long getBookingId(){
		return bookingId;
	}
	
	public void setBookingId(long bookingId){
		this.bookingId = bookingId;
	}
	
	public long getTradeId(){
		return tradeId;
	}
	
	public void setTradeId(long tradeId){
		this.tradeId = tradeId;
	}
	
	public long getReasonId(){
		return reasonId;
	}
	
	public void setReasonId(long reasonId){
		this.reasonId = reasonId;
	}
	
	public long getTableId(){
		return tableId;
	}
	
	public void setTableId(long tableId){
		this.tableId = tableId;
	}
	
	public long getWorkRecordId(){
		return workRecordId;
	}
	
	public void setWorkRecordId(long workRecordId){
		this.workRecordId = workRecordId;
	}
	
	public void setDetailIndex(int detailIndex) {
		this.detailIndex = detailIndex;
	}
	
	public int getIsBooking(){
		return isBooking;
	}

	public void setIsBooking(int isBooking){
		this.isBooking = isBooking;
	}

	public int getPeopleCount(){
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount){
		this.peopleCount = peopleCount;
	}
	
	public int getHoldCount() {
		return holdCount;
	}
	
	public void setHoldCount(int holdCount) {
		this.holdCount = holdCount;
	}
	
	public String getCheckoutDiscount() {
		return checkoutDiscount;
	}
	
	public void setCheckoutDiscount(String checkoutDiscount) {
		this.checkoutDiscount = checkoutDiscount;
	}
	
	public String getCheckoutCoupon() {
		return checkoutCoupon;
	}

	public void setCheckoutCoupon(String checkoutCoupon) {
		this.checkoutCoupon = checkoutCoupon;
	}

	public String getCheckoutZeroAmount() {
		return checkoutZeroAmount;
	}

	public void setCheckoutZeroAmount(String checkoutZeroAmount) {
		this.checkoutZeroAmount = checkoutZeroAmount;
	}

	public int getProductCount(){
		return productCount;
	}

	public void setProductCount(int productCount){
		this.productCount = productCount;
	}
	
	public int getOrderDiscountType(){
		return orderDiscountType;
	}

	public void setOrderDiscountType(int orderDiscountType){
		this.orderDiscountType = orderDiscountType;
	}

	public int getOrderCouponType(){
		return orderCouponType;
	}

	public void setOrderCouponType(int orderCouponType){
		this.orderCouponType = orderCouponType;
	}

	public int getEatType(){
		return eatType;
	}

	public void setEatType(int eatType){
		this.eatType = eatType;
	}

	public int getOrderFrom(){
		return orderFrom;
	}

	public void setOrderFrom(int orderFrom){
		this.orderFrom = orderFrom;
	}

	public int getOrderStatus(){
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus){
		this.orderStatus = orderStatus;
	}

	public int getPayStatus(){
		return payStatus;
	}

	public void setPayStatus(int payStatus){
		this.payStatus = payStatus;
	}

	public int getDeliverStatus(){
		return deliverStatus;
	}

	public void setDeliverStatus(int deliverStatus){
		this.deliverStatus = deliverStatus;
	}

	public int getDeviceType(){
		return deviceType;
	}

	public void setDeviceType(int deviceType){
		this.deviceType = deviceType;
	}

	public String getModuleKey(){
		return moduleKey;
	}

	public void setModuleKey(String moduleKey){
		this.moduleKey = moduleKey;
	}

	public String getDailySerialNumber(){
		return dailySerialNumber;
	}

	public void setDailySerialNumber(String dailySerialNumber){
		this.dailySerialNumber = dailySerialNumber;
	}

	public String getTakeNumber(){
		return takeNumber;
	}

	public void setTakeNumber(String takeNumber){
		this.takeNumber = takeNumber;
	}

	public String getTableName(){
		return tableName;
	}

	public void setTableName(String tableName){
		this.tableName = tableName;
	}

	public String getNickname(){
		return nickname;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername(){
		return username;
	}

	public String getTelephone(){
		return telephone;
	}

	public void setTelephone(String telephone){
		this.telephone = telephone;
	}

	public String getAddress(){
		return address;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getRemark(){
		return remark;
	}

	public void setRemark(String remark){
		this.remark = remark;
	}

	public String getReason(){
		return reason;
	}

	public void setReason(String reason){
		this.reason = reason;
	}

	public BigDecimal getOrderDiscount(){
		return orderDiscount;
	}

	public void setOrderDiscount(BigDecimal orderDiscount){
		this.orderDiscount = orderDiscount;
	}

	public BigDecimal getProductAmount(){
		return productAmount;
	}

	public void setProductAmount(BigDecimal productAmount){	

		this.productAmount = productAmount;
	}

	public BigDecimal getProductCouponAmount(){
		return productCouponAmount;
	}

	public void setProductCouponAmount(BigDecimal productCouponAmount){
		this.productCouponAmount = productCouponAmount;
	}

	public BigDecimal getProductDiscountAmount(){
		return productDiscountAmount;
	}

	public void setProductDiscountAmount(BigDecimal productDiscountAmount){
		this.productDiscountAmount = productDiscountAmount;
	}
	
	public BigDecimal getLowestDifference() {
		return lowestDifference;
	}
	
	public void setLowestDifference(BigDecimal lowestDifference) {
		this.lowestDifference = lowestDifference;
	}

	public BigDecimal getServerAmount(){
		return serverAmount;
	}

	public void setServerAmount(BigDecimal serverAmount){
		this.serverAmount = serverAmount;
	}

	public BigDecimal getFreight(){
		return freight;
	}

	/**
	 * A null freight is stored as zero, so the add and subtract chains in getAllTruePrice and
	 * getOrderDiscountBaseAmount never receive null through this setter. setTips and most other
	 * amount setters store null as given.
	 */
	public void setFreight(BigDecimal freight){
		if(freight == null) {
			this.freight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		} else {
			this.freight = freight;
		}
	}
	
	public BigDecimal getTips() {
		return tips;
	}

	public void setTips(BigDecimal tips) {
		this.tips = tips;
	}

	public BigDecimal getBookingAmount(){
		return bookingAmount;
	}

	public void setBookingAmount(BigDecimal bookingAmount){
		this.bookingAmount = bookingAmount;
	}
	
	public BigDecimal getPackageAmount() {
		return packageAmount;
	}

	/**
	 * Same null-to-zero rule as setFreight, for the package amount.
	 */
	public void setPackageAmount(BigDecimal packageAmount) {
		if(packageAmount == null) {
			this.packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		} else {
			this.packageAmount = packageAmount;
		}
	}
	
	/**
	 * An empty string becomes zero; any other text is parsed by
	 * BrilezoUtilsBigDecimal.getBigDecimal. isEmpty is called before anything else, so a null
	 * argument raises NullPointerException.
	 */
	public void setPackageAmount(String packageAmount) {
		if(packageAmount.isEmpty()) {
			this.packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			return ;
		}
		this.packageAmount = BrilezoUtilsBigDecimal.getBigDecimal(packageAmount);
	}

	public BigDecimal getOrderZeroAmount() {
		return orderZeroAmount;
	}

	public void setOrderZeroAmount(BigDecimal orderZeroAmount) {
		this.orderZeroAmount = orderZeroAmount;
	}

	public BigDecimal getPayableAmount(){
		return payableAmount;
	}

	public void setPayableAmount(BigDecimal payableAmount){
		this.payableAmount = payableAmount;
	}

	public BigDecimal getIncomeAmount(){
		return incomeAmount;
	}

	public void setIncomeAmount(BigDecimal incomeAmount){
		this.incomeAmount = incomeAmount;
	}

	public BigDecimal getReceiveAmount(){
		return receiveAmount;
	}

	public void setReceiveAmount(BigDecimal receiveAmount){
		this.receiveAmount = receiveAmount;
	}

	public BigDecimal getChangeAmount(){
		return changeAmount;
	}

	public void setChangeAmount(BigDecimal changeAmount){
		this.changeAmount = changeAmount;
	}

	public BigDecimal getPaidAmount(){
		return paidAmount;
	}

	public void setPaidAmount(BigDecimal paidAmount){
		this.paidAmount = paidAmount;
	}

	public String getOrderDiscountBase(){
		return orderDiscountBase;
	}

	public void setOrderDiscountBase(String orderDiscountBase){
		this.orderDiscountBase = orderDiscountBase;
	}

	public String getProductDiscountBase(){
		return productDiscountBase;
	}

	public void setProductDiscountBase(String productDiscountBase){
		this.productDiscountBase = productDiscountBase;
	}
	
	public void setPaidInfo(String paidInfo) {
		this.paidInfo = paidInfo;
	}
	
	public String getPaidInfo() {
		return paidInfo;
	}

	public Timestamp getBookingTime(){
		return bookingTime;
	}

	public void setBookingTime(Timestamp bookingTime){
		this.bookingTime = bookingTime;
	}
	
	/**
	 * serialize=false keeps the detail list out of fastjson output. The mark on the following
	 * setter applies to the same property.
	 */
	@JSONField(serialize=false)
	public ArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}
	
	@JSONField(serialize=false)
	public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	/**
	 * The plus methods grow running totals as lines are added, and the minus methods below undo
	 * them. Each pair must receive the same values or productCount and the amounts drift apart.
	 */
	@JSONField(serialize=false)
	public void plusProductCount(int count) {
		productCount += count;
	}
	
	@JSONField(serialize=false)
	public void plusProductAmount(BigDecimal amount) {
		productAmount = productAmount.add(amount);
	}
	
	@JSONField(serialize=false)
	public void plusProductCouponAmount(BigDecimal amount) {
		productCouponAmount = productCouponAmount.add(amount);
	}
	
	@JSONField(serialize=false)
	public void plusProductDiscountAmount(BigDecimal amount) {
		productDiscountAmount = productDiscountAmount.add(amount);
	}
	
	/**
	 * A line whose isPackage equals FALSE adds its own count. A package line adds nothing for
	 * itself; it adds its count times each child's count. For example, a package ordered twice
	 * with children of counts 1 and 3 gives 2×1 + 2×3 = 8, and a plain line of count 4 adds 4 more
	 * for 12.
	 */
	@JSONField(serialize=false)
	public static int getAllCount(List<OrderDetailData> orderDetailDatas) {
		int count = 0;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			//如果不是套餐
			if(orderDetailData.getIsPackage() == FALSE) {
				count += orderDetailData.getCount();
				continue ;
			}
			
			for(OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
				count += orderDetailData.getCount() * data.getCount();
			}
		}
		
		return count;
	}
	
	/**获取包括属性价格在内的总价，不包括任何优惠*/
	@JSONField(serialize=false)
	public static BigDecimal getAllAmountWithoutPrivilege(List<OrderDetailData> orderDetailDatas) {
		BigDecimal allTruePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			allTruePrice = allTruePrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
		}
		
		return allTruePrice;
	}
	
	/**
	 * Walks the orderDiscountBase flags and adds the matching amounts. With the default
	 * "1110000000", an item total of 100, freight 5, package 2 and server amount 10 gives 100 + 5
	 * + 2 = 107, and the 10 is left out. The local variable named productDiscountBase holds
	 * orderDiscountBase. The item part uses this order's own detail list.
	 */
	@JSONField(serialize=false)
	public BigDecimal getOrderDiscountBaseAmount() {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		String productDiscountBase = getOrderDiscountBase();
		char[] discountBase = productDiscountBase.toCharArray();
		for (int i = 0; i < discountBase.length; i++) {
			if (discountBase[i] == '1') {
				switch (i) {
				case 0:
					amount = amount.add(getAllCanDiscountAmountWithPrivilege(orderDetailDatas));
					break;
				case 1:
					amount = amount.add(freight);
					break;

				case 2:
					amount = amount.add(packageAmount);
					break;

				case 3:
					amount = amount.add(serverAmount);
					break;
				}

			}
		}
		return amount;
	}
	
	
	/**
	 * Holding the list's monitor while copying it keeps out only other code that locks the same
	 * list. The loop then walks the copy. Null lines, lines with a non-zero packageId, couponType
	 * 2 and count at or below zero are skipped. For example, 20×2 plus a skipped couponType 2 line
	 * gives 40.
	 */
	@JSONField(serialize=false)
	public static BigDecimal getAllAmountWithPrivilege(List<OrderDetailData> orderDetailDatas) {
		BigDecimal allTruePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		synchronized (orderDetailDatas) {
			ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
			detailDatas.addAll(orderDetailDatas);
			for(OrderDetailData orderDetailData : detailDatas) {
				if(orderDetailData == null || orderDetailData.getPackageId() != 0 || orderDetailData.getCouponType() == 2 || orderDetailData.getCount() <= 0) {
					continue ;
				}
				
				allTruePrice = allTruePrice.add(orderDetailData.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
			}
			
		}
		
		return allTruePrice;
	}
	
	/**
	 * Adds couponPrivilege times count for every line, with no lines skipped.
	 */
	@JSONField(serialize=false)
	public static BigDecimal getAllCouponAmount(List<OrderDetailData> orderDetailDatas) {
		BigDecimal allCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			allCoupon = allCoupon.add(orderDetailData.getCouponPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
		}
		
		return allCoupon;
	}
	
	/**
	 * Sums discountPrivilege times count for the lines that remain.
	 */
	@JSONField(serialize=false)
	public static BigDecimal getAllDiscountAmount(List<OrderDetailData> orderDetailDatas) {
		BigDecimal allTruePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			//如果该属性是赠送则，不需要算上折扣
			if(orderDetailData.getCouponType() == 2) {
				continue ;
			}
			
			allTruePrice = allTruePrice.add(orderDetailData.getDiscountPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
		}
		
		return allTruePrice;
	}
	
	/**
	 * Only lines with packageId 0 count, which excludes lines that belong to a package. Each adds
	 * privilege times count.
	 */
	@JSONField(serialize=false)
	public static BigDecimal getAllPrivilege(List<OrderDetailData> orderDetailDatas) {
		BigDecimal allTruePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			if(orderDetailData.getPackageId() == 0) {
				allTruePrice = allTruePrice.add(orderDetailData.getPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));	
			}
			
		}
		
		return allTruePrice;
	}

	/**
	 * Pre-increments and wraps to 0 only when the cursor exactly equals productCount, so with
	 * productCount 3 successive calls return 1, 2, 3, 1. With productCount 0, or once productCount
	 * falls below the cursor, the equality never holds again and the returned value keeps rising.
	 */
	@JSONField(serialize=false)
	public int getDetailIndex() {
		if (detailIndex == productCount) {
			detailIndex = 0;
		}
		return ++detailIndex;
	}
	
	/**
	 * A line counts only if it is not couponType 2 and its isOrderDiscount is TRUE. It must also
	 * allow superposed discounts or carry a zero discountPrivilege, so a line that already has an
	 * item discount and does not allow stacking is left out. Its amountWithPrivilege times count
	 * is added.
	 */
	public static BigDecimal getAllCanDiscountAmountWithPrivilege(ArrayList<OrderDetailData> orderDetailDatas) {
		BigDecimal allTruePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			if(orderDetailData.getCouponType() == 2 || orderDetailData.getIsOrderDiscount() != TRUE) {
				continue ;
			}
			
			if(orderDetailData.getIsSuperposedDiscount() == TRUE || orderDetailData.getDiscountPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
				allTruePrice = allTruePrice.add(orderDetailData.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
			}
		}
		
		return allTruePrice;
	}
	
	/**
	 * Sums amountWithPrivilege times count over lines whose productType is 6, with no other
	 * filter.
	 */
	@JSONField(serialize=false)
	public static BigDecimal getTeaSeatAmount(ArrayList<OrderDetailData> orderDetailDatas) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			if(orderDetailData.getProductType() == 6) {
				amount = amount.add(orderDetailData.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
			}
		}
		
		return amount;
	}
	
	/**
	 * Rate and mode come from the manager's subbranch settings. Modes 2 to 5 pick the base: 2 is
	 * the order minus teaSeat, 3 the whole order, 4 the order minus teaSeat and privilege, 5 the
	 * order minus privilege. Any other mode leaves the base at zero, so the result is zero. Mode 6
	 * returns the floored rate itself as a fixed amount. For example, mode 4 with 200, 20 and 30
	 * and rate 10 gives (200 − 20 − 30) × 10 / 100 = 15.
	 */
	@JSONField(serialize=false)
	public static BigDecimal getRealServerAmount(BigDecimal orderAmount, BigDecimal teaSeatAmount, BigDecimal privilege) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal rate = CateSerializableManager.getInstance().getSubbranchSettingData().getServiceChargeRate();
		switch (CateSerializableManager.getInstance().getSubbranchSettingData().getServiceChargeSetting()) {
		case 2:
			amount = orderAmount.subtract(teaSeatAmount);
			break;
		case 3:
			amount = orderAmount;
			break;
		case 4:
			amount = orderAmount.subtract(teaSeatAmount).subtract(privilege);
			break;
		case 5:
			amount = orderAmount.subtract(privilege);
			break;
		case 6:
			return BrilezoUtilsBigDecimal.bigDecimalFloor_2(rate);
		default:
			//则没有服务费或者服务费已经改变
			break;
		}
		
		// Dividing by 100 always ends in a finite decimal, so BigDecimal.divide without a scale
		// does not throw here. bigDecimalFloor_2 gets the exact quotient.
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(amount.multiply(rate).divide(BrilezoUtilsBigDecimal.getBigDecimal("100")));
	}
	
	/**
	 * Adds the counts of couponType 2 lines only. getAllDiscountAmount and
	 * getAllAmountWithPrivilege leave out these same lines.
	 */
	@JSONField(serialize=false)
	public static int getAllGiveCount(ArrayList<OrderDetailData> orderDetailDatas) {
		int count = 0;
		for(OrderDetailData orderDetailData : orderDetailDatas) {
			if(orderDetailData.getCouponType() == 2) {
				count += orderDetailData.getCount();
			}
		}
		
		return count;
	}
	
	/**
	 * Uses the stored running totals, not the detail list. For example, products 100 + package 2 +
	 * freight 5 − discount 10 − coupon 3 = 94. Without serialize=false, fastjson also writes this
	 * value out as a getter property.
	 */
	public BigDecimal getAllTruePrice() {
		return productAmount
				.add(packageAmount)
				.add(freight)
				.subtract(productDiscountAmount)
				.subtract(productCouponAmount);
	}
	
	/**
	 * The same sum as getAllTruePrice, then multiplied by orderDiscount, whose default of 1 leaves
	 * it unchanged. For example, 94 × 0.9 = 84.6. serverAmount, tips and lowestDifference are not
	 * part of either total.
	 */
	@JSONField(serialize=false)
	public BigDecimal getTakeoutAllTruePrice() {
		return productAmount
				.add(packageAmount)
				.add(freight)
				.subtract(productDiscountAmount)
				.subtract(productCouponAmount)
				.multiply(orderDiscount);
	}

	/**
	 * Reverses plusProductCount. Nothing stops the count from going below zero, and getDetailIndex
	 * wraps on this value.
	 */
	public void minusProductCount(int allCount) {
			productCount -= allCount;
	}

	public void minusProductAmount(BigDecimal amount) {
			productAmount = productAmount.subtract(amount);
	}

	public void minusProductCouponAmount(BigDecimal amount) {

		productCouponAmount = productCouponAmount.subtract(amount);
	}
	
	public void minusProductDiscountAmount(BigDecimal amount) {
		productDiscountAmount = productDiscountAmount.subtract(amount);
	}
	
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Stamps the end time with the current time from BrilezoUtilsDateTime, as opposed to the
	 * overload above that takes an explicit value.
	 */
	public void setEndTime() {
		this.endTime = BrilezoUtilsDateTime.getCurrentTimestamp();
	}
	
	public Timestamp getEndTime() {
		return endTime;
	}
	
	public void setRealGet(BigDecimal realGet) {
		this.realGet = realGet;
	}
	
	public BigDecimal getRealGet() {
		return realGet;
	}

	public int getIsReCheckout() {
		return isReCheckout;
	}

	public void setIsReCheckout(int isReCheckout) {
		this.isReCheckout = isReCheckout;
	}
	
	@JSONField(serialize=false)
	public int getPrintCount() {
		return printCount;
	}
	
	@JSONField(serialize=false)
	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}
	
	/**
	 * Subtracts this order's creation millis from the other's. If this order is newer the
	 * difference is negative and it sorts first. For example, this at 2000 and another at 1000
	 * gives −1000, so −1 is returned. Both orders need a non-null creation time.
	 */
	@Override
	public int compareTo(OrderInfoData another) {
		if(another == this) {
			return 0;
		}
		
		long time = another.getCreateTime().getTime() - this.getCreateTime().getTime();
		
		//从大到小排
		if(time < 0) {
			return -1;
		}
		
		return time == 0 ? 0 : 1;
	}

	/**
	 * Sums getCancelCount over every line, with no filter.
	 */
	@JSONField(serialize=false)
	public static int getAllCancelCount(ArrayList<OrderDetailData> orderDetailDataArrayList) {
		int count = 0;
		for(OrderDetailData orderDetailData : orderDetailDataArrayList) {
			count += orderDetailData.getCancelCount();
		}
		
		return count;
	}
	
	/*****************************自取-未处理订单********************************/
	//自取-未处理订单
	public static ArrayList<OrderInfoData> takeSelfDataByUnDeal() {
		// Builds a list of pickup orders booked before the start of today. The cut-off is today's
		// date joined with "00:00:00" and parsed with the pattern yyyy-MM-dd HH:mm:ss, so the
		// current-date string must use that date form.
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		
		for(OrderInfoData data : CateSerializableManager.getInstance().getTakeSelfBookingTimeOrderinfoHashMap().values()) {
			// Skips anything that is not a "selfTake" order, is booked at or after midnight today,
			// or already has deliverStatus 4.
			if(!data.getModuleKey().equals("selfTake") 
					|| data.getBookingTime().getTime() >= BrilezoUtilsDateTime.string2LongDate(String.format("%s %s", BrilezoUtilsDateTime.getCurrentDate(), "00:00:00"), "yyyy-MM-dd HH:mm:ss")
						|| data.getDeliverStatus() == 4) {
				continue;
			}
			
			//自取到店
			switch (data.getOrderFrom()) {
			// orderFrom 1 keeps deliverStatus 1 or 2, orderFrom 2 keeps only 2, and every other
			// source is dropped.
			case 1:
				if (data.getDeliverStatus() != 1
						&& data.getDeliverStatus() != 2) {
					continue;
				}
				break;
			case 2:
				if (data.getDeliverStatus() != 2) {
					continue;
				}
				break;
			default:
				continue;
			}
			
			
			datas.add(data);
		}
		
		return datas;
	}
	
	//自取-未处理订单
	public static ArrayList<OrderInfoData> takeSelfDataByUnDeal(ArrayList<OrderInfoData> unDealDatas ,String deliveryStatus, String payStatus) {
		// "%" in either argument means any value. Otherwise the string is parsed with
		// Integer.valueOf for each order and compared to the status. For example, ("2", "%") keeps
		// deliverStatus 2 at any pay status. A non-numeric value that is not "%" raises
		// NumberFormatException once the list has an entry.
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		
		for(OrderInfoData data : unDealDatas) {
			if (!deliveryStatus.equals("%")) {
				if (!payStatus.equals("%")) {
					if(data.getDeliverStatus() == Integer.valueOf(deliveryStatus) 
							&& data.getPayStatus() == Integer.valueOf(payStatus)) {
						datas.add(data);
					}
				} else {
					if(data.getDeliverStatus() == Integer.valueOf(deliveryStatus)) {
						datas.add(data);
					}
				}
			} else {
				if (!payStatus.equals("%")) {
					if(data.getPayStatus() == Integer.valueOf(payStatus)) {
						datas.add(data);
					}
				} else {
					datas.add(data);
				}
			}
			
			
			
		}
		
		return datas;
	}

	/*****************************自取-按日期********************************/
	//自取-按日期
	public static ArrayList<OrderInfoData> takeSelfDataByDate(String bookingTime ,String deliveryStatus, String payStatus) {
		// Matches by substring of Timestamp.toString(), which has the form yyyy-mm-dd
		// hh:mm:ss.fffffffff, so passing a day in that form selects that day's bookings. The
		// status filters follow the same "%" rules as takeSelfDataByUnDeal.
		ArrayList<OrderInfoData> datas = new ArrayList<>();

		for(OrderInfoData data : CateSerializableManager.getInstance().getTakeSelfBookingTimeOrderinfoHashMap().values()) {
					
			if(!data.getModuleKey().equals("selfTake") 
					|| !data.getBookingTime().toString().contains(bookingTime)
					|| data.getDeliverStatus() == 4) {
				continue;
			}
	
			if (!deliveryStatus.equals("%")) {
				if (!payStatus.equals("%")) {
					if(data.getDeliverStatus() == Integer.valueOf(deliveryStatus) 
							&& data.getPayStatus() == Integer.valueOf(payStatus)) {
						datas.add(data);
					}
				} else {
					if(data.getDeliverStatus() == Integer.valueOf(deliveryStatus)) {
						datas.add(data);
					}
				}
			} else {
				if (!payStatus.equals("%")) {
					if(data.getPayStatus() == Integer.valueOf(payStatus)) {
						datas.add(data);
					}
				} else {
					datas.add(data);
				}
			}
		}
		
		return datas;
	}
	
	/*****************************自取-按订单创建时间********************************/
	//自取-按订单创建时间
	public static ArrayList<OrderInfoData> takeSelfDataByCreateTime(String bookingTime,String deliveryStatus, String payStatus) {
		// Same filtering as takeSelfDataByDate, but reads the creation-time map and matches the
		// text against each order's creation time.
		ArrayList<OrderInfoData> datas = new ArrayList<>();

		for(OrderInfoData data : CateSerializableManager.getInstance().getTaKeSelfCreateTimeOrderinfoHashMap().values()) {
			
			if(!data.getModuleKey().equals("selfTake") 
					|| !data.getCreateTime().toString().contains(bookingTime)
					|| data.getDeliverStatus() == 4) {
				continue;
			}
	
			if (!deliveryStatus.equals("%")) {
				if (!payStatus.equals("%")) {
					if(data.getDeliverStatus() == Integer.valueOf(deliveryStatus) 
							&& data.getPayStatus() == Integer.valueOf(payStatus)) {
						datas.add(data);
					}
				} else {
					if(data.getDeliverStatus() == Integer.valueOf(deliveryStatus)) {
						datas.add(data);
					}
				}
			} else {
				if (!payStatus.equals("%")) {
					if(data.getPayStatus() == Integer.valueOf(payStatus)) {
						datas.add(data);
					}
				} else {
					datas.add(data);
				}
			}
		}
	
		return datas;
	}
	
	/*************************************自取-查看更多按时间查询*******************************************/
	//自取-	按时间段查询
	public static ArrayList<OrderInfoData> getTakeSelfMoreByOnduty(String startTime ,String endTime ) {
		// With an empty startTime every finished order is returned: deliverStatus 4, or
		// deliverStatus 2 with payStatus 3 (fully paid). Otherwise the creation time must also
		// fall strictly between startTime and endTime on the order's own day. For example,
		// "08:00:00" to "14:00:00" keeps an order created at 10:30 on any date.
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		
		if (startTime.isEmpty()) {
			for(OrderInfoData data : CateSerializableManager.getInstance().getTakeSelfOndutyOrderinfoHashMap().values()) {
				 //已完成，或已到店且已付款
				 if(data.getDeliverStatus() == 4
							||(data.getDeliverStatus() == 2 
							&& data.getPayStatus() == 3)) {
					 datas.add(data);
				}
			}
			return datas;
		}

		for(OrderInfoData data : CateSerializableManager.getInstance().getTakeSelfOndutyOrderinfoHashMap().values()) {
			if (data.getCreateTime().getTime() > getTimeLong(data.getCreateTime().getTime(), startTime)
						&& data.getCreateTime().getTime() < getTimeLong(data.getCreateTime().getTime(), endTime)
						&&(data.getDeliverStatus() == 4
						|| (data.getDeliverStatus() == 2
						&& data.getPayStatus() == 3))) {
				datas.add(data);
			}
		}
		return datas;
	}
	
	/**
	 * Joins the given time-of-day text to the calendar day of timeMillis and parses the result.
	 * The time window therefore moves with each order's own date rather than a fixed day.
	 */
	private static long getTimeLong(long timeMillis, String time) {
		String date = BrilezoUtilsDateTime.date2String(timeMillis, "yyyy-MM-dd");
		
		return BrilezoUtilsDateTime.string2TimeStamp(String.format("%s %s", date, time)).getTime();
	}
	
	//自取-	按订单创建时间查询
	public static ArrayList<OrderInfoData> getTakeSelfMoreByCreateTime(String createTime ,String startTime ,String endTime ) {
		// Same rules as getTakeSelfMoreByOnduty, applied to the creation-time map instead of the
		// on-duty map.
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		
		if (startTime.isEmpty()) {
			for(OrderInfoData data : CateSerializableManager.getInstance().getTaKeSelfCreateTimeOrderinfoHashMap().values()) {
				 if(data.getDeliverStatus() == 4
							||(data.getDeliverStatus() == 2 
							&& data.getPayStatus() == 3)) {
					 datas.add(data);
				}
			}
			return datas;
		}

		for(OrderInfoData data : CateSerializableManager.getInstance().getTaKeSelfCreateTimeOrderinfoHashMap().values()) {
			
			if (data.getCreateTime().getTime() > getTimeLong(data.getCreateTime().getTime(), startTime)
						&& data.getCreateTime().getTime() < getTimeLong(data.getCreateTime().getTime(), endTime)
						&&(data.getDeliverStatus() == 4
						|| (data.getDeliverStatus() == 2
						&& data.getPayStatus() == 3))) {
				datas.add(data);
			}
		}
		return datas;
	}
	
	
	/*******************************************连锁版快速查询*************************************************/
	public static ArrayList<OrderInfoData> getTakeSelfOrderByFast(String userId, String orderNo ,String createTime ,String phone ,String bookingTime, String startTime ,String endTime) {
		// userId "%" matches any user; otherwise the order's userId must equal it as text. orderNo
		// and phone are substring matches against the id and telephone. The booking time must fall
		// strictly inside the startTime to endTime window on its own day.
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		
		for(OrderInfoData data : CateSerializableManager.getInstance().getTaKeSelfCreateTimeOrderinfoHashMap().values()) {
				 if (userId.equals("%") ) {
					 if(String.valueOf(data.getId()).contains(orderNo)
								&&data.getTelephone().contains(phone)
								&&data.getBookingTime().getTime() > getTimeLong(data.getBookingTime().getTime(), startTime)
								&&data.getBookingTime().getTime() < getTimeLong(data.getBookingTime().getTime(), endTime)) {
							datas.add(data);
					 }
				}else {
						if(String.valueOf(data.getUserId()).equals(userId)
						&&String.valueOf(data.getId()).contains(orderNo)
							&&data.getTelephone().contains(phone)
							&&data.getBookingTime().getTime() > getTimeLong(data.getBookingTime().getTime(), startTime)
							&&data.getBookingTime().getTime() < getTimeLong(data.getBookingTime().getTime(), endTime)) {
						datas.add(data);
					}
				}
		}
		return datas;
	}
	
	/**
	 * Counts orders still waiting. deliverStatus 1 always counts, and 3 or 5 never count. Any
	 * other status counts when the order's trade is missing from the manager's trade map, or when
	 * that trade's status is 4.
	 */
	@JSONField(serialize=false)
	public static int getOndutyByTableIdAndWait(ArrayList<OrderInfoData>  orderInfoDatas) {
		int count = 0;
		for(OrderInfoData orderInfoData: orderInfoDatas) {
			switch (orderInfoData.getDeliverStatus()) {
			case 1:
				count++;
				break;
			case 3:
			case 5:	
				
				break;

			default:
				OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInfoData.getTradeId());
				if (tradeData != null) {
					if (tradeData.getTradeStatus() == 4) {
						count++;
					}
				} else {
						count++;
				}
				break;
			}
		}
		return count;
     }

	
	
	public void setCouponCardInfo(String couponCardInfo) {
		this.couponCardInfo = couponCardInfo;
	}
	
	public String getCouponCardInfo() {
		return couponCardInfo;
	}

	public int getRecheckoutCount() {
		return recheckoutCount;
	}

	public void setRecheckoutCount(int recheckoutCount) {
		this.recheckoutCount = recheckoutCount;
	}

	public BigDecimal getBeforeFirstRecheckoutAmount() {
		return beforeFirstRecheckoutAmount;
	}

	public void setBeforeFirstRecheckoutAmount(BigDecimal beforeFirstRecheckoutAmount) {
		this.beforeFirstRecheckoutAmount = beforeFirstRecheckoutAmount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	
	public int getOrderCount() {
		return orderCount;
	}

	public long getOldTableId() {
		return oldTableId;
	}

	public void setOldTableId(long oldTableId) {
		this.oldTableId = oldTableId;
	}

	/**
	 * With no trade found, the order counts as not checked out unless deliverStatus is 3 or 5.
	 * With a trade, it counts when the trade's status is 4 or the trade belongs to the current
	 * work record. In that branch getCurWorkRecordData must not be null.
	 */
	@JSONField(serialize=false)
	public boolean isNotCheckout() {
		//找出订单对应的收款单
		OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(getTradeId());
		if (tradeData == null) {
			if(getDeliverStatus() == 3
					|| getDeliverStatus() == 5) {
				return false;
			}
			return true;
		} else {
			if (tradeData.getTradeStatus() == 4
					|| tradeData.getWorkRecordId() == CateSerializableManager.getInstance().getCurWorkRecordData().getId()) { 
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Unlike isNotCheckout, the order itself must belong to the current work record, and that is
	 * checked before any trade lookup. After that, a missing trade gives true unless deliverStatus
	 * is 3 or 5, and a found trade gives true only at status 4.
	 */
	public boolean untreatedOrder() {
		
		if (getWorkRecordId() != CateSerializableManager.getInstance().getCurWorkRecordData().getId()) {
			return false;
		}
		
		//找出订单对应的收款单
		OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(getTradeId());
		if (tradeData == null) {
			if(getDeliverStatus() == 3
					|| getDeliverStatus() == 5) {
				return false;
			}
			return true;
		} else {
			if (tradeData.getTradeStatus() == 4) { 
				return true;
			}
		}
			
		return false;
	}
	
	public void setCouponsData(CouponsData couponsData) {
		this.couponsData = couponsData;
	}
	
	public CouponsData getCouponsData() {
		return couponsData;
	}

	public ArrayList<Long> getUsedCouponIdList() {
		return usedCouponIdList;
	}

	public void setUsedCouponIdList(ArrayList<Long> usedCouponIdList) {
		this.usedCouponIdList = usedCouponIdList;
	}
	
	public void setCouponOrderDetailDatas(CopyOnWriteArrayList<OrderDetailData> couponOrderDetailDatas) {
		this.couponOrderDetailDatas = couponOrderDetailDatas;
	}
	
	public CopyOnWriteArrayList<OrderDetailData> getCouponOrderDetailDatas() {
		return couponOrderDetailDatas;
	}
	
	/**
	 * Counts how often myId appears in usedCouponIdList. For example, [5, 7, 5] with 5 gives 2.
	 * Each Long is unboxed for the comparison, so a null entry would raise NullPointerException.
	 */
	@JSONField(serialize=false)
	public int getUsedCouponCountById(long myId) {
		int count = 0;
		for(Long id : usedCouponIdList) {
			if(myId == id) {
				++count;
			}
		}
		
		return count;
	}

}
