package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 订单实体
 */
public class OrderTradeData extends CateTableData implements Comparable<OrderTradeData> {
	/**
	 * Built once per class and handed to the CateTableData constructor; fields marked
	 * BrilezoNotReflection are left out of it, so printed and both child lists are never part of the
	 * reflected row.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderTradeData.class);

	// 会员ID
	private long memberId;
	// 用户ID
	private long userId;
	// 原因ID
	private long reasonId;
	// 旧的交易ID
	private long oldTradeId;
	// 员工记录ID
	private long workRecordId;
	// 是否预定 1：非预定 2：预定
	private int isBooking;
	// 人数
	private int peopleCount;
	// 菜品数量 本次
	private int productCount;
	// 售后状态 -100: 订单取消 -41: 退款拒绝 -31: 异常拒绝 -21: 催促拒绝 -1: 拒绝退款 21: 催单 31: 有异常 41: 有退款 100: 正常
	private int afterSaleStatus;
	// 折扣类型 1：比例 2：固定金额
	private int orderDiscountType = 1;
	// 优惠类型 1：比例 2:固定金额
	private int orderCouponType = 1;
	// 交易状态 1：待支付 2：交易关闭 3：交易完成 4：部分支付
	private int tradeStatus = 1;
	// 支付状态 1：待支付 2：部分支付 3：已支付
	private int payStatus = 1;
	// 会员姓名
	private String userName = "";
	// 模块Key
	private String moduleKey = "";
	// 台桌名
	private String tableName = "";
	// 订单取消或退菜原因
	private String reason = "";
	// 整单备注
	private String remark = "";
	// 支付方式列表
	private String payTypeList = "";
	// 菜品实际金额
	private BigDecimal productRealAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 最低差价
	private BigDecimal lowestDifference = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 整单优惠金额
	private BigDecimal orderDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 优惠金额
	private BigDecimal orderCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 服务费
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 运费
	private BigDecimal freight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 小费
	private BigDecimal tips = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 预定金额
	private BigDecimal bookingAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 套餐金额
	private BigDecimal packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 抹零金额
	private BigDecimal orderZeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 应付金额（元）
	private BigDecimal payableAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 实付金额（元）
	private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 收银
	private BigDecimal receiveAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 找零
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 已支付金额
	private BigDecimal paidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 购买时折扣
	private BigDecimal orderDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

	// 是否已打印（点单）
	@BrilezoNotReflection
	private boolean printed = false;
	// 订单详情列表
	@BrilezoNotReflection
	private ArrayList<OrderInfoData> orderInfoDataArrayList;
	// 操作明细列表
	@BrilezoNotReflection
	private ArrayList<OrderTradeDetailData> tradeDetailList;

	/**
	 * 构造函数
	 */
	public OrderTradeData() {
		// Every instance shares the static reflection, so it has to be initialised before any
		// constructor runs, which static field order guarantees.
		super(reflection);
	}

	/**
	 * 获取会员ID
	 * 
	 * @return 会员ID 公开
	 */
	public long getMemberId() {
		return memberId;
	}

	/**
	 * 设置会员ID
	 * 
	 * @param memberId
	 *            会员ID 公开
	 */
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return 用户ID 公开
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 *            用户ID 公开
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * 获取原因ID
	 * 
	 * @return 原因ID 公开
	 */
	public long getReasonId() {
		return reasonId;
	}

	/**
	 * 设置原因ID
	 * 
	 * @param reasonId
	 *            原因ID 公开
	 */
	public void setReasonId(long reasonId) {
		this.reasonId = reasonId;
	}

	/**
	 * 获取旧交易ID
	 * 
	 * @return 旧交易ID 公开
	 */
	public long getOldTradeId() {
		return oldTradeId;
	}

	/**
	 * 设置旧交易ID
	 * 
	 * @param oldTradeId
	 *            旧交易ID 公开
	 */
	public void setOldTradeId(long oldTradeId) {
		this.oldTradeId = oldTradeId;
	}

	/**
	 * 获取员工记录ID
	 * 
	 * @return 员工记录ID 公开
	 */
	public long getWorkRecordId() {
		return workRecordId;
	}

	/**
	 * 设置员工记录ID
	 * 
	 * @param workRecordId
	 *            员工记录ID 公开
	 */
	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

	/**
	 * 获取预定
	 * 
	 * @return 预定 公开
	 */
	public int getIsBooking() {
		return isBooking;
	}

	/**
	 * 设置是否预定
	 * 
	 * @param isBooking
	 *            是否预定 公开
	 */
	public void setIsBooking(int isBooking) {
		this.isBooking = isBooking;
	}

	/**
	 * 获取就餐人数
	 * 
	 * @return 就餐人数 公开
	 */
	public int getPeopleCount() {
		return peopleCount;
	}

	/**
	 * 设置就餐人数
	 * 
	 * @param peopleCount
	 *            就餐人数 公开
	 */
	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	/**
	 * 添加就餐人数
	 * 
	 * @param peopleCount
	 *            添加的就餐人数 公开
	 */
	public void plusPeopleCount(int peopleCount) {
		// Adds to the current count rather than replacing it; a negative argument lowers it, and
		// nothing stops the result going below zero.
		this.peopleCount += peopleCount;
	}

	/**
	 * 获取下单产品数
	 * 
	 * @return 下单产品数 公开
	 */
	public int getProductCount() {
		return productCount;
	}

	/**
	 * 设置下单产品数
	 * 
	 * @param productCount
	 *            下单产品数 公开
	 */
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	/**
	 * 添加下单产品数
	 * 
	 * @param productCount
	 *            添加下单产品数 公开
	 */
	public void plusProductCount(int productCount) {
		// Accumulates like plusPeopleCount; setProductCount is the way to reset the total.
		this.productCount += productCount;
	}

	/**
	 * 获取售后状态
	 * 
	 * @return 售后状态 公开
	 */
	public int getAfterSaleStatus() {
		return afterSaleStatus;
	}

	/**
	 * 设置售后状态
	 * 
	 * @param afterSaleStatus
	 *            售后状态 公开
	 */
	public void setAfterSaleStatus(int afterSaleStatus) {
		this.afterSaleStatus = afterSaleStatus;
	}

	/**
	 * 获取整单优惠类型
	 * 
	 * @return 整单优惠类型 公开
	 */
	public int getOrderDiscountType() {
		return orderDiscountType;
	}

	/**
	 * 设置整单优惠类型
	 * 
	 * @param orderDiscountType
	 *            整单优惠类型 公开
	 */
	public void setOrderDiscountType(int orderDiscountType) {
		this.orderDiscountType = orderDiscountType;
	}

	/**
	 * 获取优惠类型
	 * 
	 * @return 优惠类型 公开
	 */
	public int getOrderCouponType() {
		return orderCouponType;
	}

	/**
	 * 设置优惠类型
	 * 
	 * @param orderCouponType
	 *            优惠类型 公开
	 */
	public void setOrderCouponType(int orderCouponType) {
		this.orderCouponType = orderCouponType;
	}

	/**
	 * 获取交易状态
	 * 
	 * @return 交易状态 公开
	 */
	public int getTradeStatus() {
		return tradeStatus;
	}

	/**
	 * 设置交易状态
	 * 
	 * @param tradeStatus
	 *            交易状态 公开
	 */
	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	/**
	 * 获取支付状态
	 * 
	 * @return 支付状态 公开
	 */
	public int getPayStatus() {
		return payStatus;
	}

	/**
	 * 设置支付状态
	 * 
	 * @param payStatus
	 *            支付状态 公开
	 */
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * 获取用户名
	 * 
	 * @return 用户名 公开
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 设置用户名
	 * 
	 * @param userName
	 *            用户名 公开
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 获取业务Key
	 * 
	 * @return 业务Key 公开
	 */
	public String getModuleKey() {
		return moduleKey;
	}

	/**
	 * 设置业务Key
	 * 
	 * @param moduleKey
	 *            业务Key 公开
	 */
	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	/**
	 * 获取台桌名
	 * 
	 * @return 台桌名 公开
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 设置台桌名
	 * 
	 * @param tableName
	 *            台桌名 公开
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 获取原因
	 * 
	 * @return 原因 公开
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * 设置原因
	 * 
	 * @param reason
	 *            原因 公开
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * 获取备注
	 * 
	 * @return 备注 公开
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * 设置备注
	 * 
	 * @param remark
	 *            备注 公开
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 获取支付方式列表
	 * 
	 * @return 支付方式列表 公开
	 */
	public String getPayTypeList() {
		return payTypeList;
	}

	/**
	 * 设置支付方式列表
	 * 
	 * @param payTypeList
	 *            支付方式列表 公开
	 */
	public void setPayTypeList(String payTypeList) {
		this.payTypeList = payTypeList;
	}

	/**
	 * 获取菜品实际金额(元)
	 * 
	 * @return 菜品实际金额(元) 公开
	 */
	public BigDecimal getProductRealAmount() {
		return productRealAmount;
	}

	/**
	 * 设置菜品实际金额(元)
	 * 
	 * @param productRealAmount
	 *            菜品实际金额(元) 公开
	 */
	public void setProductRealAmount(BigDecimal productRealAmount) {
		this.productRealAmount = productRealAmount;
	}

	/**
	 * 最低差价(元)
	 * 
	 * @return 最低差价(元) 公开
	 */
	public BigDecimal getLowestDifference() {
		return lowestDifference;
	}

	/**
	 * 设置最低差价(元)
	 * 
	 * @param lowestDifference
	 *            最低差价(元) 公开
	 */
	public void setLowestDifference(BigDecimal lowestDifference) {
		this.lowestDifference = lowestDifference;
	}

	/**
	 * 获取整单优惠(元)
	 * 
	 * @return 整单优惠(元) 公开
	 */
	public BigDecimal getOrderDiscountAmount() {
		return orderDiscountAmount;
	}

	/**
	 * 设置整单优惠(元)
	 * 
	 * @param orderDiscountAmount
	 *            整单优惠(元) 公开
	 */
	public void setOrderDiscountAmount(BigDecimal orderDiscountAmount) {
		this.orderDiscountAmount = orderDiscountAmount;
	}

	/**
	 * 获取优惠(元)
	 * 
	 * @return 优惠(元) 公开
	 */
	public BigDecimal getOrderCouponAmount() {
		return orderCouponAmount;
	}

	/**
	 * 设置优惠(元)
	 * 
	 * @param orderCouponAmount
	 *            优惠(元) 公开
	 */
	public void setOrderCouponAmount(BigDecimal orderCouponAmount) {
		this.orderCouponAmount = orderCouponAmount;
	}

	/**
	 * 获取服务费(元)
	 * 
	 * @return 服务费(元) 公开
	 */
	public BigDecimal getServerAmount() {
		return serverAmount;
	}

	/**
	 * 设置服务费(元)
	 * 
	 * @param serverAmount
	 *            服务费(元) 公开
	 */
	public void setServerAmount(BigDecimal serverAmount) {
		this.serverAmount = serverAmount;
	}

	/**
	 * 获取运费(元)
	 * 
	 * @return 运费(元) 公开
	 */
	public BigDecimal getFreight() {
		return freight;
	}

	/**
	 * 设置运费(元)
	 * 
	 * @param freight
	 *            运费(元) 公开
	 */
	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	/**
	 * 获取小费(元)
	 * 
	 * @return 小费(元) 公开
	 */
	public BigDecimal getTips() {
		return tips;
	}

	/**
	 * 设置小费(元)
	 * 
	 * @param tips
	 *            小费(元) 公开
	 */
	public void setTips(BigDecimal tips) {
		this.tips = tips;
	}

	/**
	 * 获取预订金额(元)
	 * 
	 * @return 预订金额(元) 公开
	 */
	public BigDecimal getBookingAmount() {
		return bookingAmount;
	}

	/**
	 * 设置预订金额(元)
	 * 
	 * @param bookingAmount
	 *            预订金额(元) 公开
	 */
	public void setBookingAmount(BigDecimal bookingAmount) {
		this.bookingAmount = bookingAmount;
	}

	/**
	 * 获取包装费(元)
	 * 
	 * @return 包装费(元) 公开
	 */
	public BigDecimal getPackageAmount() {
		return packageAmount;
	}

	/**
	 * 设置包装费(元)
	 * 
	 * @param packageAmount
	 *            包装费(元) 公开
	 */
	public void setPackageAmount(BigDecimal packageAmount) {
		this.packageAmount = packageAmount;
	}

	/**
	 * 获取抹零(元)
	 * 
	 * @return 抹零(元) 公开
	 */
	public BigDecimal getOrderZeroAmount() {
		return orderZeroAmount;
	}

	/**
	 * 设置抹零(元)
	 * 
	 * @param orderZeroAmount
	 *            抹零(元) 公开
	 */
	public void setOrderZeroAmount(BigDecimal orderZeroAmount) {
		this.orderZeroAmount = orderZeroAmount;
	}

	/**
	 * 获取支付金额(元)
	 * 
	 * @return 支付金额(元) 公开
	 */
	public BigDecimal getPayableAmount() {
		return payableAmount;
	}

	/**
	 * 设置支付金额(元)
	 * 
	 * @param payableAmount
	 *            支付金额(元) 公开
	 */
	public void setPayableAmount(BigDecimal payableAmount) {
		this.payableAmount = payableAmount;
	}

	/**
	 * 获取消费金额(元)
	 * 
	 * @return 消费金额(元) 公开
	 */
	public BigDecimal getIncomeAmount() {
		return incomeAmount;
	}

	/**
	 * 设置消费金额(元)
	 * 
	 * @param incomeAmount
	 *            消费金额(元) 公开
	 */
	public void setIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = incomeAmount;
	}

	/**
	 * 获取实收金额(元)
	 * 
	 * @return 实收金额(元) 公开
	 */
	public BigDecimal getReceiveAmount() {
		return receiveAmount;
	}

	/**
	 * 设置实收金额(元)
	 * 
	 * @param receiveAmount
	 *            实收金额(元) 公开
	 */
	public void setReceiveAmount(BigDecimal receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	/**
	 * 获取找零金额(元)
	 * 
	 * @return 找零金额(元) 公开
	 */
	public BigDecimal getChangeAmount() {
		return changeAmount;
	}

	/**
	 * 设置找零金额(元)
	 * 
	 * @param changeAmount
	 *            找零金额(元) 公开
	 */
	public void setChangeAmount(BigDecimal changeAmount) {
		this.changeAmount = changeAmount;
	}

	/**
	 * 获取已支付金额(元)
	 * 
	 * @return 已支付金额(元) 公开
	 */
	public BigDecimal getPaidAmount() {
		return paidAmount;
	}

	/**
	 * 设置已支付金额(元)
	 * 
	 * @param paidAmount
	 *            已支付金额(元) 公开
	 */
	public void setPaidAmount(BigDecimal paidAmount) {
		this.paidAmount = paidAmount;
	}

	/**
	 * 获取当时折扣
	 * 
	 * @return 当时折扣 公开
	 */
	public BigDecimal getOrderDiscount() {
		return orderDiscount;
	}

	/**
	 * 设置当时折扣
	 * 
	 * @param orderDiscount
	 *            当时折扣 公开
	 */
	public void setOrderDiscount(BigDecimal orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	/**
	 * 判断是否已点单
	 * 
	 * @return 是否已点单 公开
	 */
	@JSONField(serialize = false)
	public boolean isPrinted() {
		return printed;
	}

	/**
	 * 设置是否已点单
	 * 
	 * @param printed
	 *            是否已点单 公开
	 */
	@JSONField(serialize = false)
	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	/**
	 * 设置订单详情列表
	 * 
	 * @param orderInfoDataArrayList
	 *            订单详情列表 公开
	 */
	@JSONField(serialize = false)
	public void setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
		this.orderInfoDataArrayList = orderInfoDataArrayList;
	}

	/**
	 * 获取订单详情列表
	 * 
	 * @return 订单详情列表 公开
	 */
	@JSONField(serialize = false)
	public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
		return orderInfoDataArrayList;
	}

	/**
	 * 设置操作明细列表
	 * 
	 * @param tradeDetailList
	 *            操作明细列表 公开
	 */
	@JSONField(serialize = false)
	public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
		this.tradeDetailList = tradeDetailList;
	}

	/**
	 * 获取操作明细列表
	 * 
	 * @return 操作明细列表 公开
	 */
	@JSONField(serialize = false)
	public ArrayList<OrderTradeDetailData> getTradeDetailList() {
		return tradeDetailList;
	}


	/**
	 * 计算订单明细数量
	 * 
	 * @return 订单明细数量 公开
	 */
	public int calculateOrderDetailCount() {
		int orderDetailCount = 0;
		// Returns zero when the child list was never set, because the field starts as null and
		// nothing in this class fills it.
		if (getOrderInfoDataArrayList() == null) {
			return 0;
		}
		for (OrderInfoData infoData : getOrderInfoDataArrayList()) {
			// Counts detail rows, not quantities: an info entry with three detail rows adds 3
			// whatever their counts are. Each entry must return a non-null detail list.
			orderDetailCount += infoData.getOrderDetailDatas().size();
		}
		return orderDetailCount;
	}

	/**
	 * 获取优惠总额：优惠金额 + 整单优惠金额
	 */
	@JSONField(serialize = false)
	public BigDecimal getPrivilege() {
		// The coupon and whole-order discount amounts are summed as stored, so both should already
		// be in yuan; for example 5.00 + 12.50 gives 17.50. A null in either field throws.
		return orderCouponAmount.add(orderDiscountAmount);
	}

	/**
	 * 按创建时间倒序比较
	 */
	@Override
	public int compareTo(OrderTradeData another) {
		// The same instance compares equal, as do two different orders with identical creation
		// times.
		if (another == this) {
			return 0;
		}
		// The other order's time minus this one's gives newest-first order: when this order is
		// newer the difference is negative and it sorts ahead. Equal times return 0.
		long time = another.getCreateTime().getTime() - getCreateTime().getTime();
		if (time < 0) {
			return -1;
		}
		if (time > 0) {
			return 1;
		}
		return 0;
	}
 
 
	/**
	 * 计算交易创建时间与首个订单创建时间的间隔，格式为 时:分:秒
	 */
	public String calculateDurationTime(){
		// Like calculateOrderDetailCount, this treats a child list that was never set as empty.
		if(getOrderInfoDataArrayList() != null && getOrderInfoDataArrayList().size() > 0){
			OrderInfoData infoData = getOrderInfoDataArrayList().get(0); 
			// Measures the trade's creation time minus the first info entry's, so it is negative
			// if that entry was created after the trade.
			long longTime = getCreateTime().getTime() - infoData.getCreateTime().getTime();
			// Splits the milliseconds into whole hours, minutes and seconds. For 3,725,000 ms that
			// is 1 hour, 2 minutes and 5 seconds, giving "1:2:5".
			long hour = longTime/(60*60*1000);
			long min = ((longTime/(60*1000)) - hour*60);
			long s = (longTime/1000-hour*60*60-min*60);
			// The parts are not zero-padded and hours can go past 24; only the empty case returns
			// the padded "00:00:00".
			return String.format("%s:%s:%s", String.valueOf(hour),String.valueOf(min),String.valueOf(s));
		} else {
			return String.format("%s:%s:%s", "00","00","00");
		}
	}
}
