/*
 * Keeps the point-of-sale client's working data in memory behind one shared instance: store and
 * settings, login and staff, floors and tables, products and categories, orders and trades,
 * members, credit users, marketing activities and printers. Most setters swap in the caller's
 * whole map by reference, while a few methods derive secondary views from those maps: product
 * lists by category, flattened method choices, top-level categories with child links, reasons
 * grouped by type, and share or combine links between tables. Each derived view must be rebuilt
 * after its source map is replaced. The constructor creates only some collections, so the rest
 * stay null until their setters run. Only the two order maps are concurrent; everything else is
 * plain unsynchronized state.
 */
package info.brilezo.extention.core.manager;

import com.alibaba.fastjson.JSONArray;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.extention.model.table.BuyerAccountData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MarketLuckyDrawActivityData;
import info.brilezo.extention.model.table.MarketLuckyDrawProductData;
import info.brilezo.extention.model.table.MarketLuckyDrawRecordData;
import info.brilezo.extention.model.table.MarketSecondKillActivityData;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.extention.model.table.MarketSecondKillRecordData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.MemberWalletRecordData;
import info.brilezo.extention.model.table.NotifyData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.PrinterTemplateData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMakeData;
import info.brilezo.extention.model.table.ProductMethodChooseData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPriceData;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchSettingData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.model.table.WorkRecordData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class CateSerializableManager implements Serializable {

	private final static long serialVersionUID = 1L;

	/**
	 * Created eagerly when the class loads and returned by getInstance. The constructor is still
	 * public, so other instances can exist, but getCurrOrderInfoData always reads the shared
	 * instance's order map.
	 */
	private static CateSerializableManager instance = new CateSerializableManager();
	private SubbranchData curSubbranchData;
	private SubbranchSettingData subbranchSettingData;
	private ActionMessageLogin actionMessageLogin;
	private StaffAccountData staffAccount;
	private OrderTradeData orderTradeData;
	private OrderInfoData curTakeoutOrderData;
	/**
	 * Zero means no table is selected; getCurrSubbranchTableData then returns null unless the
	 * table map happens to hold an entry keyed 0.
	 */
	private long curSubbranchTableId = 0;
	/**
	 * Only an id is stored, not the order itself, so the current order is looked up fresh in
	 * orderInfoDataHashMap on every read and reflects whatever object that map holds at the time.
	 * setCurrOrderInfoData stores 0 for a null order.
	 */
	private long curOrderInfoId = 0;
	private WorkRecordData curWorkRecordData;
	private ArrayList<SubbranchFloorData> floorDataArrayList;
	private ArrayList<DictReasonData> dictReasonDatas;
	private ArrayList<ProductCategoryData> categoryDataArrayList;
	private ArrayList<ProductMakeData> productMakeDataList;
	private ArrayList<OrderInfoData> curOrderInfoDatas;
	private ArrayList<OrderDetailData> curTakeoutOrderDetailDataList;
	private HashMap<Long, SubbranchFloorData> subbranchFloorDataMap;
	private HashMap<String, StaffAccountData> allStaffAccountHashMap;
	/**
	 * Derived index from reason type to the reasons of that type. setDictReasonDataHashList
	 * rebuilds it in place from the same input that fills dictReasonDatas.
	 */
	private HashMap<Integer, ArrayList<DictReasonData>> dictReasonDataHashListHashMap;
	private HashMap<Long, SubbranchTableData> subbranchTableMap;
	private HashMap<Long, ProductCategoryData> categoryDataMap;
	private HashMap<Long, BuyerAccountData> buyerAccountDataHashMap;
	private HashMap<Long, ProductMethodData> productMethodDataMap;
	private HashMap<Long, ProductData> productDataHashMap;
	private HashMap<Long, PayModelData> payModelDataHashMap;
	private HashMap<Long, NotifyData> notifyDataHashMap;
	private HashMap<Long, AppNoticeData> noticeDataHashMap;
	private HashMap<Long, QueueTableData> queueTableDataHashMap;
	private HashMap<Long, QueueOrderData> queueOrderDataHashMap;
	private HashMap<Long, QueueOrderData> queueOrderDataAllHashMap;
	/**
	 * One of only two concurrent maps in this class. Lookups by current order id, and the grouping
	 * by table or trade, iterate it while other code may be writing it.
	 */
	private ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap;
	private HashMap<Long, OrderDetailData> orderDetailDataHashMap;
	private HashMap<Long, OrderTradeData> orderTradeDataHashMap;
	private HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap;
	private HashMap<Long, OrderDetailMethodData> orderDetailMethodDataMap;
	private HashMap<Long, MemberLevelData> memberLevelDataHashMap;
	private HashMap<Long, MemberWalletRecordData> memberWalletRecordDataHashMap;
	private HashMap<Long, MemberRechargeSettingData> memberRechargeSettingDataHashMap;
	private HashMap<Long, MarketSecondKillActivityData> marketSecondKillActivityDataHashMap;
	private HashMap<Long, MarketSecondKillProductData> marketSecondKillProductDataHashMap;
	private HashMap<Long, MarketSecondKillRecordData> marketSecondKillRecordDataHashMap;
	private HashMap<Long, MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap;
	private HashMap<Long, MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap;
	private HashMap<Long, MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap;
	private HashMap<String, PrinterTemplateData> printerTemplateDataHsahMap;
	private HashMap<Long, ProductPriceData> productPriceHashMap;
	private HashMap<Long, MarketDiscountData> marketDiscountHashMap;
	private HashMap<Long, EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHashMap;
	private HashMap<Long, CreditUserData> creditUserDataHashMap;
	private HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap;
	private HashMap<Long, OrderInfoData> takeSelfOndutyOrderinfoHashMap;
	private HashMap<Long, OrderInfoData> takeSelfBookingTimeOrderinfoHashMap;
	private HashMap<Long, OrderInfoData> takeSelfCreateTimeOrderinfoHashMap;
	private HashMap<Long, OrderTradeData> takeSelfOrderTradeDataHashMap;
	/**
	 * Derived by createProductMap from productDataHashMap; it is stale after the product map is
	 * replaced until createProductMap runs again.
	 */
	private HashMap<Long, ArrayList<ProductData>> productListMap;
	private HashMap<Long, MemberInfoData> curMemberMap;
	private ArrayList<MemberWalletRecordData> memberConsumeList;
	private ArrayList<MemberWalletRecordData> memberRechargeList;
	private ArrayList<String> combineIndexList;
	private HashMap<String, SubbranchTableData> mainCombineTableMap;
	private MemberInfoData curMemberInfoData;
	private int actionCode = 0;
	private boolean needRefreshAdvance = false;
	private boolean needRefreshCheckout = false;
	private HashMap<Long, PrinterDeviceData> printerDeviceMap;
	private HashMap<Long, CouponData> couponDataMap;
	private int curMemberPageMax;
	private int tryCount = 0;
	private long startTime = 0;
	private boolean isReconnect = false;
	private int orderType = 1;
	private boolean needRefreshMember = false;
	private boolean needRefreshMemberLevel = false;
	private OrderInfoData memberOrder;
	private OrderTradeData memberTrade;
	private ArrayList<OrderDetailData> memberOrderDeitalList;
	private boolean needRefresh = false;
	/**
	 * Empty means not built yet. getIdHead fills it once from curSubbranchData, and changing the
	 * store afterwards does not reset it.
	 */
	private String idHead = "";
	private boolean isExtentionCheckout;
	private boolean isOpenUnionPay;
	private boolean onlyLogin = false;
	private boolean isHoliday = false;

	private HashMap<Long, ArrayList<OrderDetailData>> orderDetailDataHsahMap;

	private OrderInfoData currTakeselfOrderInfoData;

	private String curWorkRecordId = "";

	private ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();

	private ConcurrentHashMap<Long, OrderInfoData> orderHashMap = new ConcurrentHashMap<>();

	public HashMap<Long, SubbranchFloorData> getSubbranchFloorDataMap() {
		return subbranchFloorDataMap;
	}

	public HashMap<Long, MemberInfoData> getCurMemberMap() {
		return curMemberMap;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public SubbranchData getCurSubbranchData() {
		return curSubbranchData;
	}

	public static CateSerializableManager getInstance() {
		return instance;
	}

	public HashMap<Long, ProductMethodData> getProductMethodDataMap() {
		return productMethodDataMap;
	}

	public void setProductMethodDataMap(HashMap<Long, ProductMethodData> productMethodDataMap) {
		this.productMethodDataMap = productMethodDataMap;
	}

	public ArrayList<String> getCombineIndexList() {
		return combineIndexList;
	}

	public HashMap<String, SubbranchTableData> getMainCombineTableMap() {
		return mainCombineTableMap;
	}

	public void setTryCount(int tryCount) {
		this.tryCount = tryCount;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void plusTryCount() {
		++tryCount;
	}

	public int getTryCount() {
		return tryCount;
	}

	public long getStartTime() {
		return startTime;
	}

	public HashMap<Long, ArrayList<ProductData>> getProductListMap() {
		return productListMap;
	}

	public void setSubbranchData(SubbranchData data) {
		curSubbranchData = data;
	}

	public void setSubbranchSettingData(SubbranchSettingData data) {
		subbranchSettingData = data;
	}

	public SubbranchSettingData getSubbranchSettingData() {
		return subbranchSettingData;
	}

	public void setAllStaffAccountHashMap(HashMap<String, StaffAccountData> map) {
		allStaffAccountHashMap = map;
	}

	public HashMap<String, StaffAccountData> getAllStaffAccountHashMap() {
		return allStaffAccountHashMap;
	}

	public boolean isReconnect() {
		return isReconnect;
	}

	public void setReconnect(boolean b) {
		isReconnect = b;
	}

	public ActionMessageLogin getActionMessageLogin() {
		return actionMessageLogin;
	}

	public void setActionMessageLogin(ActionMessageLogin actionMessageLogin) {
		this.actionMessageLogin = actionMessageLogin;
	}

	public void setSubbranchFloorDataMap(HashMap<Long, SubbranchFloorData> subbranchFloorDataMap) {
		this.subbranchFloorDataMap = subbranchFloorDataMap;
	}

	public ArrayList<SubbranchFloorData> getFloorDataArrayList() {
		return floorDataArrayList;
	}

	public void setDictReasonDataHashList(HashMap<Long, DictReasonData> longDictReasonDataHashMap) {
		// Copies the map values into a fresh list, so later changes to the caller's map do not
		// alter dictReasonDatas. A null argument throws here before any state changes.
		dictReasonDatas = new ArrayList<>(longDictReasonDataHashMap.values());
		// The grouping map is cleared and reused rather than replaced, so it never keeps reasons
		// from an earlier call.
		if (dictReasonDataHashListHashMap == null)
			dictReasonDataHashListHashMap = new HashMap<>();
		else
			dictReasonDataHashListHashMap.clear();
		// Groups by reason type in the order the input map yields its values. For example, A and C
		// with type 1 and B with type 2 give {1: [A, C], 2: [B]}, or [C, A] if the map yields C
		// first.
		for (DictReasonData dictReasonData : dictReasonDatas) {
			if (dictReasonDataHashListHashMap.containsKey(dictReasonData.getReasonType()))
				dictReasonDataHashListHashMap.get(dictReasonData.getReasonType()).add(dictReasonData);
			else {
				ArrayList<DictReasonData> dictReasonDataTmp = new ArrayList<>();
				dictReasonDataTmp.add(dictReasonData);
				dictReasonDataHashListHashMap.put(dictReasonData.getReasonType(), dictReasonDataTmp);
			}
		}
	}

	public ArrayList<DictReasonData> getDictReasonDatas() {
		return dictReasonDatas;
	}

	public HashMap<Long, SubbranchTableData> getSubbranchTableMap() {
		return subbranchTableMap;
	}

	public void setSubbranchTableMap(HashMap<Long, SubbranchTableData> subbranchTableMap) {
		this.subbranchTableMap = subbranchTableMap;
	}

	public void setCategoryDataMap(HashMap<Long, ProductCategoryData> categoryDataMap) {
		this.categoryDataMap = categoryDataMap;
	}

	public HashMap<Long, ProductCategoryData> getCategoryDataMap() {
		return categoryDataMap;
	}

	/**
	 * Returns null in three cases: the id is absent, the category has no module list, or its
	 * module list lacks moduleKey. The category must both exist and be enabled for the module.
	 */
	public ProductCategoryData getCategoryData(long id, String moduleKey) {
		if (categoryDataMap.get(id) != null && categoryDataMap.get(id).getModuleList() != null
				&& categoryDataMap.get(id).getModuleList().contains(moduleKey)) {
			return categoryDataMap.get(id);
		} else
			return null;
	}

	/**
	 * Rebuilds the top-level category list and links each child to its parent. The list is cleared
	 * first, even when values is null, so a null argument leaves it empty.
	 */
	public void setCategoryDataArrayList(HashMap<Long, ProductCategoryData> values) {
		categoryDataArrayList.clear();
		if (values != null) {
			values.forEach(new BiConsumer<Long, ProductCategoryData>() {
				@Override
				public void accept(Long t, ProductCategoryData u) {
					// A parent id of 0 marks a root. Any other category is attached by its own key
					// to its parent's children only when the parent is in the same map. For {1:
					// parent 0, 2: parent 1, 3: parent 9}, the list becomes [1], category 1 gains
					// child 2, and category 3 is neither listed nor linked.
					if (u.getParentId() == 0) {
						categoryDataArrayList.add(u);
					} else {
						if (values.containsKey(u.getParentId())) {
							values.get(u.getParentId()).addChildren(t);
						}
					}
				}
			});
			// Sorting relies on ProductCategoryData's natural ordering, so only roots are ordered;
			// children stay in the order addChildren received them.
			Collections.sort(categoryDataArrayList);
		}
	}

	public ArrayList<ProductCategoryData> getCategoryDataArrayList() {
		return categoryDataArrayList;
	}

	/**
	 * Returns a new list each call, keeping only roots whose module list contains moduleKey. Roots
	 * with a null module list are always left out.
	 */
	public ArrayList<ProductCategoryData> getCategoryDataArrayList(String moduleKey) {
		ArrayList<ProductCategoryData> categoryDatas = new ArrayList<>();
		for (ProductCategoryData data : categoryDataArrayList) {
			if (data.getModuleList() != null && data.getModuleList().contains(moduleKey))
				categoryDatas.add(data);
		}
		return categoryDatas;
	}

	public void setProductDataHashMap(HashMap<Long, ProductData> productDataHashMap) {
		this.productDataHashMap = productDataHashMap;
	}

	public HashMap<Long, ProductData> getProductDataHashMap() {
		return productDataHashMap;
	}

	public ArrayList<ProductMethodData> getProductMethodDataList() {
		// Returns a snapshot, so adding to or removing from the result does not touch the map.
		return new ArrayList<>(productMethodDataMap.values());
	}

	/**
	 * Refills the existing list instead of replacing it, so anyone already holding the list from
	 * getProductMakeDataList sees the new contents. A null collection throws after the list has
	 * already been cleared.
	 */
	public void setProductMakeDataList(Collection<ProductMakeData> productMakeDatas) {
		productMakeDataList.clear();
		productMakeDataList.addAll(productMakeDatas);
	}

	public ArrayList<ProductMakeData> getProductMakeDataList() {
		return productMakeDataList;
	}

	public void setBuyerAccountDataHashMap(HashMap<Long, BuyerAccountData> buyerAccountDataHashMap) {
		this.buyerAccountDataHashMap = buyerAccountDataHashMap;
	}

	public HashMap<Long, BuyerAccountData> getBuyerAccountDataHashMap() {
		return buyerAccountDataHashMap;
	}

	public HashMap<Long, PayModelData> getPayModelDataHashMap() {
		return payModelDataHashMap;
	}

	public void setPayModelDataHashMap(HashMap<Long, PayModelData> payModelDataHashMap) {
		this.payModelDataHashMap = payModelDataHashMap;
	}

	public void setNotifyDataHashMap(HashMap<Long, NotifyData> notifyDataHashMap) {
		this.notifyDataHashMap = notifyDataHashMap;
	}

	public ArrayList<NotifyData> getAllNotifyDataList() {
		return new ArrayList<>(notifyDataHashMap.values());
	}

	public void setStaffAccount(StaffAccountData data) {
		staffAccount = data;
	}

	public StaffAccountData getStaffAccount() {
		return staffAccount;
	}

	public void setNoticeDataHashMap(HashMap<Long, AppNoticeData> noticeDataHashMap) {
		this.noticeDataHashMap = noticeDataHashMap;
	}

	public HashMap<Long, AppNoticeData> getNoticeDataHashMap() {
		return noticeDataHashMap;
	}

	public void setQueueTableDataHashMap(HashMap<Long, QueueTableData> queueTableDataHashMap) {
		this.queueTableDataHashMap = queueTableDataHashMap;
	}

	public HashMap<Long, QueueTableData> getQueueTableDataHashMap() {
		return queueTableDataHashMap;
	}

	public HashMap<Long, MemberLevelData> getMemberLevelDataHashMap() {
		return memberLevelDataHashMap;
	}

	public void setMemberLevelDataHashMap(HashMap<Long, MemberLevelData> memberLevelDataHashMap) {
		this.memberLevelDataHashMap = memberLevelDataHashMap;
	}

	public HashMap<Long, MemberWalletRecordData> getMemberWalletRecordDataHashMap() {
		return memberWalletRecordDataHashMap;
	}

	public void setMemberWalletRecordDataHashMap(HashMap<Long, MemberWalletRecordData> memberWalletRecordDataHashMap) {
		this.memberWalletRecordDataHashMap = memberWalletRecordDataHashMap;
	}

	public HashMap<Long, MemberRechargeSettingData> getMemberRechargeSettingDataHashMap() {
		return memberRechargeSettingDataHashMap;
	}

	public void setMemberRechargeSettingDataHashMap(
			HashMap<Long, MemberRechargeSettingData> memberRechargeSettingDataHashMap) {
		this.memberRechargeSettingDataHashMap = memberRechargeSettingDataHashMap;
	}

	public ProductData findProductData(long productId) {
		return productDataHashMap.get(productId);
	}

	/**
	 * Returns the live list held in productListMap, not a copy, or null when createProductMap put
	 * no product under that category.
	 */
	public ArrayList<ProductData> findProductList(long categoryId) {
		if (productListMap.containsKey(categoryId)) {
			return productListMap.get(categoryId);
		} else
			return null;
	}

	/**
	 * Returns null when the category is unknown or maps to null. Otherwise it returns a new list,
	 * possibly empty, of products whose module list contains moduleKey.
	 */
	public ArrayList<ProductData> findProductList(long categoryId, String moduleKey) {
		if (productListMap.containsKey(categoryId) && productListMap.get(categoryId) != null) {
			ArrayList<ProductData> productDatas = new ArrayList<>();
			for (ProductData data : productListMap.get(categoryId)) {
				if (data.getModuleList() != null && data.getModuleList().contains(moduleKey))
					productDatas.add(data);
			}
			return productDatas;
		} else
			return null;
	}

	public ConcurrentHashMap<Long, OrderInfoData> getOrderInfoDataHashMap() {
		return orderInfoDataHashMap;
	}

	public void setOrderInfoDataHashMap(ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap) {
		this.orderInfoDataHashMap = orderInfoDataHashMap;
	}

	public HashMap<Long, OrderDetailData> getOrderDetailDataHashMap() {
		return orderDetailDataHashMap;
	}

	public void setOrderDetailDataHashMap(HashMap<Long, OrderDetailData> orderDetailDataHashMap) {
		this.orderDetailDataHashMap = orderDetailDataHashMap;
	}

	public HashMap<Long, OrderTradeData> getOrderTradeDataHashMap() {
		return orderTradeDataHashMap;
	}

	public void setOrderTradeDataHashMap(HashMap<Long, OrderTradeData> orderTradeDataHashMap) {
		this.orderTradeDataHashMap = orderTradeDataHashMap;
	}

	public HashMap<Long, OrderTradeDetailData> getOrderTradeDetailDataHashMap() {
		return orderTradeDetailDataHashMap;
	}

	public void setOrderTradeDetailDataHashMap(HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap) {
		this.orderTradeDetailDataHashMap = orderTradeDetailDataHashMap;
	}

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public OrderInfoData getCurrOrderInfoData() {
		// Reads through getInstance rather than this, so the lookup always uses the shared
		// instance's map. It yields null when the id is 0 or the order has left the map.
		return getInstance().getOrderInfoDataHashMap().get(curOrderInfoId);
	}

	public void setCurOrderInfoId(long curOrderInfoId) {
		this.curOrderInfoId = curOrderInfoId;
	}

	public ArrayList<OrderInfoData> getCurOrderInfoDatas() {
		return curOrderInfoDatas;
	}

	public void setCurOrderInfoDatas(ArrayList<OrderInfoData> curOrderInfoDatas) {
		this.curOrderInfoDatas = curOrderInfoDatas;
	}

	public HashMap<Long, OrderDetailMethodData> getOrderDetailMethodDataMap() {
		return orderDetailMethodDataMap;
	}

	public OrderDetailMethodData findOrderDetailMethodData(long id) {
		return orderDetailMethodDataMap.get(id);
	}

	public HashMap<Long, MarketSecondKillActivityData> getMarketSecondKillActivityDataHashMap() {
		return marketSecondKillActivityDataHashMap;
	}

	public void setMarketSecondKillActivityDataHashMap(
			HashMap<Long, MarketSecondKillActivityData> marketSecondKillActivityDataHashMap) {
		this.marketSecondKillActivityDataHashMap = marketSecondKillActivityDataHashMap;
	}

	public HashMap<Long, MarketSecondKillProductData> getMarketSecondKillProductDataHashMap() {
		return marketSecondKillProductDataHashMap;
	}

	public void setMarketSecondKillProductDataHashMap(
			HashMap<Long, MarketSecondKillProductData> marketSecondKillProductDataHashMap) {
		this.marketSecondKillProductDataHashMap = marketSecondKillProductDataHashMap;
	}

	public HashMap<Long, MarketSecondKillRecordData> getMarketSecondKillRecordDataHashMap() {
		return marketSecondKillRecordDataHashMap;
	}

	public void setMarketSecondKillRecordDataHashMap(
			HashMap<Long, MarketSecondKillRecordData> marketSecondKillRecordDataHashMap) {
		this.marketSecondKillRecordDataHashMap = marketSecondKillRecordDataHashMap;
	}

	public HashMap<Long, MarketLuckyDrawActivityData> getMarketLuckyDrawActivityDataHashMap() {
		return marketLuckyDrawActivityDataHashMap;
	}

	public void setMarketLuckyDrawActivityDataHashMap(
			HashMap<Long, MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap) {
		this.marketLuckyDrawActivityDataHashMap = marketLuckyDrawActivityDataHashMap;
	}

	public HashMap<Long, MarketLuckyDrawProductData> getMarketLuckyDrawProductDataHashMap() {
		return marketLuckyDrawProductDataHashMap;
	}

	public void setMarketLuckyDrawProductDataHashMap(
			HashMap<Long, MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap) {
		this.marketLuckyDrawProductDataHashMap = marketLuckyDrawProductDataHashMap;
	}

	public HashMap<Long, MarketLuckyDrawRecordData> getMarketLuckyDrawRecordDataHashMap() {
		return marketLuckyDrawRecordDataHashMap;
	}

	public void setMarketLuckyDrawRecordDataHashMap(
			HashMap<Long, MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap) {
		this.marketLuckyDrawRecordDataHashMap = marketLuckyDrawRecordDataHashMap;
	}

	public void setPrinterTemplateDataHsahMap(HashMap<String, PrinterTemplateData> printerTemplateDataHsahMap) {
		this.printerTemplateDataHsahMap = printerTemplateDataHsahMap;
	}

	public HashMap<String, PrinterTemplateData> getPrinterTemplateDataHsahMap() {
		return printerTemplateDataHsahMap;
	}

	public HashMap<Long, ProductPriceData> getProductPriceHashMap() {
		return productPriceHashMap;
	}

	public void setProductPriceHashMap(HashMap<Long, ProductPriceData> productPriceHashMap) {
		this.productPriceHashMap = productPriceHashMap;
	}

	public HashMap<Long, MarketDiscountData> getMarketDiscountHashMap() {
		return marketDiscountHashMap;
	}

	public void setMarketDiscountHashMap(HashMap<Long, MarketDiscountData> marketDiscountHashMap) {
		this.marketDiscountHashMap = marketDiscountHashMap;
	}

	public HashMap<Long, EatSubbranchCashRegisterSettingData> getEatSubbranchCashRegisterSettingHashMap() {
		return eatSubbranchCashRegisterSettingHashMap;
	}

	public void setEatSubbranchCashRegisterSettingHashMap(
			HashMap<Long, EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHashMap) {
		this.eatSubbranchCashRegisterSettingHashMap = eatSubbranchCashRegisterSettingHashMap;
	}

	public HashMap<Long, CreditUserData> getCreditUserDataHashMap() {
		return creditUserDataHashMap;
	}

	public void setCreditUserDataHashMap(HashMap<Long, CreditUserData> creditUserDataHashMap) {
		this.creditUserDataHashMap = creditUserDataHashMap;
	}

	public HashMap<Long, ArrayList<CreditRecordData>> getCreditRecordDataHashMap() {
		return creditRecordDataHashMap;
	}

	public void setCreditRecordDataHashMap(HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap) {
		this.creditRecordDataHashMap = creditRecordDataHashMap;
	}

	public HashMap<Long, OrderTradeData> getTakeSelfOrderTradeDataHashMap() {
		return takeSelfOrderTradeDataHashMap;
	}

	public void setTakeSelfOrderTradeDataHashMap(HashMap<Long, OrderTradeData> takeSelfOrderTradeDataHashMap) {
		this.takeSelfOrderTradeDataHashMap = takeSelfOrderTradeDataHashMap;
	}

	public HashMap<Long, OrderInfoData> getTakeSelfOndutyOrderinfoHashMap() {
		return takeSelfOndutyOrderinfoHashMap;
	}

	public void setTakeSelfOndutyOrderinfoHashMap(HashMap<Long, OrderInfoData> takeSelfOndutyOrderinfoHashMap) {
		this.takeSelfOndutyOrderinfoHashMap = takeSelfOndutyOrderinfoHashMap;
	}

	public HashMap<Long, OrderInfoData> getTakeSelfBookingTimeOrderinfoHashMap() {
		return takeSelfBookingTimeOrderinfoHashMap;
	}

	public void setTakeSelfBookingTimeOrderinfoHashMap(
			HashMap<Long, OrderInfoData> takeSelfBookingTimeOrderinfoHashMap) {
		this.takeSelfBookingTimeOrderinfoHashMap = takeSelfBookingTimeOrderinfoHashMap;
	}

	public HashMap<Long, OrderInfoData> getTaKeSelfCreateTimeOrderinfoHashMap() {
		return takeSelfCreateTimeOrderinfoHashMap;
	}

	public void setTaKeSelfCreateTimeOrderinfoHashMap(
			HashMap<Long, OrderInfoData> taleSelfCreateTimeOrderinfoHashMap) {
		this.takeSelfCreateTimeOrderinfoHashMap = taleSelfCreateTimeOrderinfoHashMap;
	}

	/**
	 * Scans every second-kill product each call; the product map must have been set first because
	 * the constructor leaves it null.
	 */
	public ArrayList<MarketSecondKillProductData> getMarketSecondKillProductDataByActivityID(long activityId) {
		ArrayList<MarketSecondKillProductData> arrayList = new ArrayList<>();
		for (MarketSecondKillProductData data : marketSecondKillProductDataHashMap.values()) {
			if (data.getActivityId() == activityId)
				arrayList.add(data);
		}
		return arrayList;
	}

	/**
	 * Rebuilds orderDetailMethodDataMap from productMethodDataMap. It is cleared first so removed
	 * methods disappear. Methods with a null choose list add nothing.
	 */
	public void createProductMethodDatas() {
		orderDetailMethodDataMap.clear();
		productMethodDataMap.values().forEach(new Consumer<ProductMethodData>() {
			@Override
			public void accept(ProductMethodData methodData) {
				if (methodData.getChooseList() != null) {
					methodData.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
						@Override
						public void accept(ProductMethodChooseData chooseData) {
							// Only choices whose delete flag equals CateTableData.FALSE get an
							// entry. Entries are keyed by choice id, so two choices sharing an id
							// keep only the one visited last.
							if (chooseData.getIsDelete() == CateTableData.FALSE) {
								orderDetailMethodDataMap.put(chooseData.getId(),
										OrderDetailMethodData.createNewInstance(methodData, chooseData));
							}

						}
					});
				}
			}
		});
	}

	/**
	 * Lists the tables on one floor. The floor whose id equals getRecheckoutFloorId gets a
	 * narrower rule: its tables are kept only when their status is 3.
	 */
	public ArrayList<SubbranchTableData> findSubbranchTableDataByFloorId(long floorId) {
		ArrayList<SubbranchTableData> datas = new ArrayList<>();
		for (SubbranchTableData data : subbranchTableMap.values()) {
			// The recheckout id is computed only after the floor ids match, because of
			// short-circuit evaluation. curSubbranchData is therefore needed only when some table
			// is on the requested floor, and the id is rebuilt for each such table.
			if (data.getFloorId() == floorId && floorId == getRecheckoutFloorId()) {
				if (data.getStatus() == 3)
					datas.add(data);
			} else {
				if (data.getFloorId() == floorId)
					datas.add(data);
			}

		}
		return datas;
	}

	/**
	 * Builds the id as text, then parses it: "10", the store number in its string form, then
	 * "9999". For store number 5 this gives "1059999", which becomes 1059999.
	 */
	public long getRecheckoutFloorId() {

		String id = String.format("%s%s%s", "10", curSubbranchData.getNum(), "9999");

		// Long.valueOf throws NumberFormatException if the store number's text is not all digits,
		// or if the result exceeds the long range.
		return Long.valueOf(id);
	}

	public void setCurSubbranchData(SubbranchData curSubbranchData) {
		this.curSubbranchData = curSubbranchData;
	}

	public long getCurSubbranchTableId() {
		return curSubbranchTableId;
	}

	public void setCurSubbranchTableId(long curSubbranchTableId) {
		this.curSubbranchTableId = curSubbranchTableId;
	}

	/**
	 * Returns null when no table is selected or the selected id is no longer in the table map.
	 */
	public SubbranchTableData getCurrSubbranchTableData() {
		if (subbranchTableMap.containsKey(curSubbranchTableId)) {
			return subbranchTableMap.get(curSubbranchTableId);
		} else
			return null;

	}

	public HashMap<Long, QueueOrderData> getQueueOrderDataHashMap() {
		return queueOrderDataHashMap;
	}

	public void setQueueOrderDataHashMap(HashMap<Long, QueueOrderData> queueOrderDataHashMap) {
		this.queueOrderDataHashMap = queueOrderDataHashMap;
	}

	public HashMap<Long, QueueOrderData> getQueueOrderDataAllHashMap() {
		return queueOrderDataAllHashMap;
	}

	public void setQueueOrderDataAllHashMap(HashMap<Long, QueueOrderData> queueOrderDataAllHashMap) {
		this.queueOrderDataAllHashMap = queueOrderDataAllHashMap;
	}

	/**
	 * Rebuilds productListMap from productDataHashMap in two full passes. The list map is cleared
	 * first so products in a replaced product map leave no trace.
	 */
	public void createProductMap() {
		productListMap.clear();
		productDataHashMap.forEach(new BiConsumer<Long, ProductData>() {
			@Override
			public void accept(Long t, ProductData u) {
				// Each product builds its own property data and is appended to its category's
				// list. The first product of a category creates that list. For example, products 7
				// and 8 in category 3 give {3: [7, 8]}, in map iteration order.
				u.createOrderDetailPropertyData();
				if (productListMap.containsKey(u.getCategoryId())) {
					productListMap.get(u.getCategoryId()).add(u);
				} else {
					ArrayList<ProductData> productDatas = new ArrayList<>();
					productDatas.add(u);
					productListMap.put(u.getCategoryId(), productDatas);
				}
			}
		});

		// Package creation runs in a second loop, so it starts only after every product has
		// finished the first pass.
		productDataHashMap.forEach(new BiConsumer<Long, ProductData>() {
			@Override
			public void accept(Long t, ProductData u) {
				u.createOrderDetailPackage();
			}
		});
	}

	public int getCurOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	/**
	 * A null order stores 0, so getCurrOrderInfoData then finds nothing unless an order keyed 0
	 * exists.
	 */
	public void setCurrOrderInfoData(OrderInfoData orderInfoData) {
		if (orderInfoData == null) {
			curOrderInfoId = 0;
		} else {
			curOrderInfoId = orderInfoData.getId();
		}
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * Returns a new list of all tables, so callers can sort or filter it without changing the
	 * table map.
	 */
	public ArrayList<SubbranchTableData> getTableDatas() {
		ArrayList<SubbranchTableData> daArrayList = new ArrayList<>();
		for (SubbranchTableData tableData : subbranchTableMap.values()) {
			daArrayList.add(tableData);
		}
		return daArrayList;
	}

	public void setCurrTakeoutOrderInfoData(OrderInfoData orderInfoData) {
		curTakeoutOrderData = orderInfoData;
	}

	public OrderInfoData getCurTakeoutOrderData() {
		return curTakeoutOrderData;
	}

	public void setCurTakeoutOrderDetailList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
		curTakeoutOrderDetailDataList = orderDetailDataArrayList;
	}

	public ArrayList<OrderDetailData> getCurTakeoutOrderDetailList() {
		return curTakeoutOrderDetailDataList;
	}

	/**
	 * Groups orders by table id in a new map, leaving out any order whose module key is "kill". A
	 * table whose only orders are "kill" ones gets no key at all. The module key must be non-null,
	 * because equals is called on it.
	 */
	public HashMap<Long, ArrayList<OrderInfoData>> getOrderInfoDatasByTableId() {
		HashMap<Long, ArrayList<OrderInfoData>> datas = new HashMap<>();
		for (OrderInfoData data : orderInfoDataHashMap.values()) {
			if (datas.containsKey(data.getTableId())) {
				if (!data.getModuleKey().equals("kill"))
					datas.get(data.getTableId()).add(data);
			} else {
				if (!data.getModuleKey().equals("kill")) {
					ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
					orderInfoDatas.add(data);
					datas.put(data.getTableId(), orderInfoDatas);
				}
			}
		}
		return datas;
	}

	/**
	 * Linear scan over the live order map. Returns an empty list when no order carries tradeId.
	 */
	public ArrayList<OrderInfoData> getOrderInfoDatasByTradeId(long tradeId) {
		ArrayList<OrderInfoData> datas = new ArrayList<>();
		for (OrderInfoData data : orderInfoDataHashMap.values()) {
			if (data.getTradeId() == tradeId)
				datas.add(data);
		}
		return datas;
	}

	/**
	 * Built on first use as "10" followed by the store number. Store number 12 gives "1012". It is
	 * cached from then on, so curSubbranchData must be set before the first call.
	 */
	public String getIdHead() {
		if (idHead.isEmpty()) {
			idHead = new StringBuilder("10").append(curSubbranchData.getNum()).toString();
		}
		return idHead;
	}

	public boolean isExtentionCheckout() {
		return isExtentionCheckout;
	}

	public void setExtentionCheckout(boolean isExtentionCheckout) {
		this.isExtentionCheckout = isExtentionCheckout;
	}

	public boolean isOpenUnionPay() {
		return isOpenUnionPay;
	}

	public void setOpenUnionPay(boolean isOpenUnionPay) {
		this.isOpenUnionPay = isOpenUnionPay;
	}

	public boolean isNeedRefreshMember() {
		return needRefreshMember;
	}

	public void setNeedRefreshMember(boolean needRefreshMember) {
		this.needRefreshMember = needRefreshMember;
	}

	public boolean isNeedRefreshMemberLevel() {
		return needRefreshMemberLevel;
	}

	public void setNeedRefreshMemberLevel(boolean needRefreshMemberLevel) {
		this.needRefreshMemberLevel = needRefreshMemberLevel;
	}

	public void setCurMemberPageMax(int curMemberPageMax) {
		this.curMemberPageMax = curMemberPageMax;
	}

	/**
	 * Returns the first product whose bar code equals the argument, in map iteration order. equals
	 * is called on each product's bar code, so every product scanned must have one. Returns null
	 * when none matches.
	 */
	public ProductData findProductDataByBarCode(String barCode) {
		for (ProductData data : productDataHashMap.values()) {
			if (data.getBarCode().equals(barCode))
				return data;
		}
		return null;
	}

	public int getCurMemberPageMax() {
		return curMemberPageMax;
	}

	public void setNeedRefreshAdvance(boolean needRefreshAdvance) {
		this.needRefreshAdvance = needRefreshAdvance;
	}

	public boolean isNeedRefreshAdvance() {
		return needRefreshAdvance;
	}

	public boolean isNeedRefreshCheckout() {
		return needRefreshCheckout;
	}

	public void setNeedRefreshCheckout(boolean needRefreshCheckout) {
		this.needRefreshCheckout = needRefreshCheckout;
	}

	public void setCurMemberInfoData(MemberInfoData curMemberInfoData) {
		this.curMemberInfoData = curMemberInfoData;
	}

	public MemberInfoData getCurMemberInfoData() {
		return curMemberInfoData;
	}

	public ArrayList<MemberWalletRecordData> getMemberConsumeList() {
		return memberConsumeList;
	}

	public ArrayList<MemberWalletRecordData> getMemberRechargeList() {
		return memberRechargeList;
	}

	public void setMemberOrder(OrderInfoData orderData) {
		memberOrder = orderData;
	}

	public OrderInfoData getMemberOrder() {
		return memberOrder;
	}

	public void setMemberTrade(OrderTradeData tradeData) {
		memberTrade = tradeData;
	}

	public OrderTradeData getMemberTrade() {
		return memberTrade;
	}

	public void setMemberOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
		memberOrderDeitalList.clear();
		memberOrderDeitalList.addAll(orderDetailList);
	}

	public ArrayList<OrderDetailData> getMemberOrderDeitalList() {
		return memberOrderDeitalList;
	}

	public boolean isHoliday() {
		return isHoliday;
	}

	public void setHoliday(boolean isHoliday) {
		this.isHoliday = isHoliday;
	}

	/**
	 * Reads only the first setting in the list. It gathers its logo, when that is non-blank, plus
	 * the background image URLs parsed from a JSON string array. Each URL is sent to the
	 * restaurant worker to download.
	 */
	public CountDownLatch createEatSubbranchCashRegisterSettingData(
			ArrayList<EatSubbranchCashRegisterSettingData> settingDatas) {
		CountDownLatch countDown = null;
		if (settingDatas.size() > 0) {
			ArrayList<String> urls = new ArrayList<>();
			if (settingDatas.get(0).getViceScreenLogo() != null
					&& !settingDatas.get(0).getViceScreenLogo().trim().isEmpty())
				urls.add(settingDatas.get(0).getViceScreenLogo());
			List<String> images = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(), String.class);
			if (images != null && images.size() > 0)
				urls.addAll(images);
			if (urls.size() > 0) {
				// The latch is sized to the number of URLs and the same latch goes to every
				// download call, so a caller can wait on it for all of them. For example, a logo
				// plus two backgrounds gives a count of 3.
				countDown = new CountDownLatch(urls.size());
				// Each file is named after the text following the last slash of its URL. For
				// "a/b/logo.png" the name is "logo.png"; a URL with no slash uses the whole
				// string.
				for (String string : urls)
					CateAppManager.getInstance().getRestaurantWorker().downLoadDualPanePhoto(string,
							string.substring(string.lastIndexOf("/") + 1), countDown);
				return countDown;
			}
		}

		// Null is returned when the list is empty or no URL was found, so callers must check
		// before awaiting.
		return countDown;
	}

	public HashMap<Long, PrinterDeviceData> getPrinterDeviceMap() {
		return printerDeviceMap;
	}

	public void setPrinterDeviceMap(HashMap<Long, PrinterDeviceData> printerDeviceMap) {
		this.printerDeviceMap = printerDeviceMap;
	}

	/**
	 * Entries whose value is null are skipped. Returns a new list that may be empty.
	 */
	public ArrayList<ProductMethodData> getProductMethodDatasByType(int type) {
		ArrayList<ProductMethodData> methodDatas = new ArrayList<>();
		for (ProductMethodData data : productMethodDataMap.values()) {
			if (data != null && data.getType() == type)
				methodDatas.add(data);
		}
		return methodDatas;
	}

	public HashMap<Long, ArrayList<OrderDetailData>> getOrderDetailDataHsahMap() {
		return orderDetailDataHsahMap;
	}

	/**
	 * marketDiscountHashMap has no default, so its setter must run before this method. Null
	 * entries are skipped.
	 */
	public ArrayList<MarketDiscountData> getMarketDiscountDataByLevelId(long levelId) {
		ArrayList<MarketDiscountData> marketDiscountDatas = new ArrayList<>();
		for (MarketDiscountData marketDiscountData : marketDiscountHashMap.values()) {
			if (marketDiscountData != null && marketDiscountData.getMemberLevelId() == levelId)
				marketDiscountDatas.add(marketDiscountData);
		}

		return marketDiscountDatas;
	}

	/**
	 * Collects details from the lists embedded in each cached trade, not from the flat detail map
	 * that getRealTradeDetailDataByTradeId reads. The two can differ when those collections are
	 * filled separately.
	 */
	public ArrayList<OrderTradeDetailData> getTradeDetailDataByTradeId(long tradeId) {
		ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
		for (OrderTradeData orderTradeData : orderTradeDataHashMap.values()) {
			if (orderTradeData != null && orderTradeData.getTradeDetailList() != null) {
				for (OrderTradeDetailData orderTradeDetailData : orderTradeData.getTradeDetailList()) {
					if (orderTradeDetailData != null && orderTradeDetailData.getTradeId() == tradeId)
						tradeDetailDatas.add(orderTradeDetailData);
				}
			}
		}

		return tradeDetailDatas;
	}

	/**
	 * Reads the flat trade-detail map. Returns an empty list when that map was set to null.
	 */
	public ArrayList<OrderTradeDetailData> getRealTradeDetailDataByTradeId(long tradeId) {
		ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
		if (orderTradeDetailDataHashMap != null) {
			for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDataHashMap.values()) {
				if (orderTradeDetailData != null && orderTradeDetailData.getTradeId() == tradeId)
					tradeDetailDatas.add(orderTradeDetailData);
			}
		}
		return tradeDetailDatas;
	}

	/**
	 * Plain floor filter without the recheckout status rule that findSubbranchTableDataByFloorId
	 * applies.
	 */
	public ArrayList<SubbranchTableData> getTableDatas(long id) {
		ArrayList<SubbranchTableData> daArrayList = new ArrayList<>();
		for (SubbranchTableData tableData : subbranchTableMap.values()) {
			if (tableData.getFloorId() == id) {
				daArrayList.add(tableData);
			}

		}
		return daArrayList;
	}

	/**
	 * Links tables to their share main table, but only when the store's online method is 1.
	 * subbranchSettingData must already be set, or this throws.
	 */
	public void createSubbranchTableShareDatas() {
		if (subbranchSettingData.getOnlineMethod() != 1)
			return;
		for (SubbranchTableData tableData : subbranchTableMap.values()) {
			// A share id of 0 means no main table. Main tables missing from the map are ignored.
			// Share lists are appended to, never cleared here, so a second call on the same table
			// objects adds each table again.
			if (tableData.getShareId() != 0) {
				SubbranchTableData mainTable = subbranchTableMap.get(tableData.getShareId());
				if (mainTable != null)
					mainTable.getShareTableDataList().add(tableData);
			}
		}
	}

	/**
	 * Same gating as the share links. Combined tables are appended to the main table's combine
	 * list and also get a back-link to it through setParentData, so navigation works in both
	 * directions.
	 */
	public void createSubbranchTableCombineDatas() {
		if (subbranchSettingData.getOnlineMethod() != 1)
			return;
		for (SubbranchTableData tableData : subbranchTableMap.values()) {
			if (tableData.getCombineId() != 0) {
				SubbranchTableData mainTable = subbranchTableMap.get(tableData.getCombineId());
				if (mainTable != null) {
					mainTable.getCombineTableDataList().add(tableData);
					tableData.setParentData(mainTable);
				}
			}
		}
	}

	/**
	 * Applies the share-link rule only to the given tables. Their main tables are still looked up
	 * in the current table map, so that map must already hold them.
	 */
	public void syncSunnranchTableShareDatas(ArrayList<SubbranchTableData> syncSubbranchTables) {
		if (subbranchSettingData.getOnlineMethod() != 1)
			return;
		for (SubbranchTableData tableData : syncSubbranchTables) {
			if (tableData.getShareId() != 0) {
				SubbranchTableData mainTable = subbranchTableMap.get(tableData.getShareId());
				if (mainTable != null)
					mainTable.getShareTableDataList().add(tableData);
			}
		}
	}

	/**
	 * Incremental form of createSubbranchTableCombineDatas, for the given tables only. It sets the
	 * same two-way links.
	 */
	public void syncSunnranchTableCombineDatas(ArrayList<SubbranchTableData> syncSubbranchTables) {
		if (subbranchSettingData.getOnlineMethod() != 1)
			return;
		for (SubbranchTableData tableData : syncSubbranchTables) {
			if (tableData.getCombineId() != 0) {
				SubbranchTableData mainTable = subbranchTableMap.get(tableData.getCombineId());
				if (mainTable != null) {
					mainTable.getCombineTableDataList().add(tableData);
					tableData.setParentData(mainTable);
				}
			}
		}
	}

	/**
	 * Substring match on each user's phone, so a partial number returns every user containing it.
	 * An empty string matches every user. A null user map gives an empty list.
	 */
	public ArrayList<CreditUserData> findCreditUserDataByPhone(String phone) {
		ArrayList<CreditUserData> creditUserDatas = new ArrayList<>();
		if (creditUserDataHashMap != null) {
			for (CreditUserData creditUserData : creditUserDataHashMap.values()) {
				if (creditUserData != null && creditUserData.getCellphone().contains(phone)) {
					creditUserDatas.add(creditUserData);
				}
			}
		}
		return creditUserDatas;
	}

	/**
	 * Exact, case-sensitive name match that stops at the first hit. Returns false when the credit
	 * user map is null.
	 */
	public boolean existCreditUserByName(String name) {
		boolean isExist = false;
		if (creditUserDataHashMap != null) {
			for (CreditUserData creditUserData : creditUserDataHashMap.values()) {
				if (creditUserData.getUsername().equals(name)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * Returns the first product with exactly this name. Because HashMap order is unspecified, any
	 * one of several same-named products may be returned. Returns null when none matches.
	 */
	public ProductData findDataByProductName(String name) {
		ProductData product = null;
		for (ProductData data : productDataHashMap.values()) {
			if (data.getName().equals(name)) {
				product = data;
				break;
			}
		}
		return product;
	}

	/**
	 * noticeDataHashMap has no default, so its setter must have run before this is called.
	 */
	public ArrayList<AppNoticeData> getAppNoticeDataByReadStatus(int isRead) {
		ArrayList<AppNoticeData> appNoticeDatas = new ArrayList<>();
		for (AppNoticeData data : noticeDataHashMap.values()) {
			if (data.getIsRead() == isRead)
				appNoticeDatas.add(data);
		}
		return appNoticeDatas;
	}

	/**
	 * Null-safe; only the exact value 1 counts as multi-shift.
	 */
	public boolean isMultiShif() {
		if (subbranchSettingData == null)
			return false;
		if (subbranchSettingData.getIsMultiShift() == 1)
			return true;
		return false;
	}

	public WorkRecordData getCurWorkRecordData() {
		return curWorkRecordData;
	}

	public void setCurWorkRecordData(WorkRecordData curWorkRecordData) {
		this.curWorkRecordData = curWorkRecordData;
	}

	/**
	 * Returns 0 when no work record is set.
	 */
	public long getWorkRecordDataId() {
		if (curWorkRecordData == null)
			return 0;
		return curWorkRecordData.getId();
	}

	/**
	 * Creates only some collections. Tables, notices, notifications, discounts, marketing maps,
	 * printers and several others stay null until their setters run, and methods that iterate them
	 * throw before that.
	 */
	public CateSerializableManager() {
		orderTradeDataHashMap = new HashMap<>();
		orderDetailDataHsahMap = new HashMap<>();
		floorDataArrayList = new ArrayList<>();
		categoryDataArrayList = new ArrayList<>();
		productMakeDataList = new ArrayList<>();
		productDataHashMap = new HashMap<>();
		curOrderInfoDatas = new ArrayList<>();
		orderDetailMethodDataMap = new HashMap<>();
		productListMap = new HashMap<>();
		productMethodDataMap = new HashMap<>();
		orderInfoDataHashMap = new ConcurrentHashMap<>();
		takeSelfOrderTradeDataHashMap = new HashMap<>();
		combineIndexList = new ArrayList<>();
		mainCombineTableMap = new HashMap<>();
		curMemberMap = new HashMap<>();
		takeSelfOndutyOrderinfoHashMap = new HashMap<>();
		takeSelfBookingTimeOrderinfoHashMap = new HashMap<>();
		takeSelfCreateTimeOrderinfoHashMap = new HashMap<>();
		memberConsumeList = new ArrayList<>();
		memberRechargeList = new ArrayList<>();
		memberOrderDeitalList = new ArrayList<>();
		eatSubbranchCashRegisterSettingHashMap = new HashMap<>();
		creditUserDataHashMap = new HashMap<>();
		creditRecordDataHashMap = new HashMap<>();
		orderTradeDetailDataHashMap = new HashMap<>();
		couponDataMap = new HashMap<>();

	}

	public OrderInfoData getCurrTakeselfOrderInfoData() {
		return currTakeselfOrderInfoData;
	}

	public void setCurrTakeselfOrderInfoData(OrderInfoData currTakeselfOrderInfoData) {
		this.currTakeselfOrderInfoData = currTakeselfOrderInfoData;
	}

	// Follows the oldTradeId chain back to the first trade
	public OrderTradeData getOriginalTradeData(OrderTradeData orderTradeData) {
		// The walk ends when oldTradeId is 0 or the earlier trade is not cached; it then returns
		// the last trade found. If C points to B and B to A with an old id of 0, the result is A.
		// If B is missing, the result is C.
		if (orderTradeData.getOldTradeId() == 0)
			return orderTradeData;
		else {
			if (orderTradeDataHashMap.get(orderTradeData.getOldTradeId()) != null)
				return getOriginalTradeData(orderTradeDataHashMap.get(orderTradeData.getOldTradeId()));
		}
		return orderTradeData;
	}

	public String getCurWorkRecordId() {
		return curWorkRecordId;
	}

	public void setCurWorkRecordId(String curWorkRecordId) {
		this.curWorkRecordId = curWorkRecordId;
	}

	public ArrayList<OrderTradeData> getTradeDatas() {
		return tradeDatas;
	}

	public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
		this.tradeDatas = tradeDatas;
	}

	public ConcurrentHashMap<Long, OrderInfoData> getOrderHashMap() {
		return orderHashMap;
	}

	public void setOrderHashMap(ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
		this.orderHashMap = orderHashMap;
	}

	/**
	 * Returns 0 when no staff member is logged in.
	 */
	public long getUserId() {
		return staffAccount == null ? 0 : staffAccount.getId();
	}

	/**
	 * Returns 0 when no work record is set.
	 */
	public long getWorkDutyTimeId() {
		return curWorkRecordData == null ? 0 : curWorkRecordData.getWorkDutyTimeId();
	}

	public void setOnlyLogin(boolean onlyLogin) {
		this.onlyLogin = onlyLogin;
	}

	public boolean isOnlyLogin() {
		return onlyLogin;
	}

	public HashMap<Long, CouponData> getCouponDataMap() {
		return couponDataMap;
	}

	public void setCouponDataMap(HashMap<Long, CouponData> couponDataMap) {
		this.couponDataMap = couponDataMap;
	}
}
