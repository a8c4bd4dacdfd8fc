package info.brilezo.extention.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.extention.controller.main.MainEatInFirstNewController;
import info.brilezo.extention.controller.order.OrderEatFirstController;
import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionManageProduct;
import info.brilezo.extention.model.data.ActionOpenTable;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.data.ActionRemind;
import info.brilezo.extention.model.data.ActionShiftProduct;
import info.brilezo.extention.model.data.ActionTableOperation;
import info.brilezo.extention.model.data.ActionTakeoutOrderDish;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;

/**
 * Socket message handlers that update table, order, checkout and printing state on the client.
 */
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {

	private CateAppManager cApp;
	private CateSerializableManager cateSerializableManager;
	private ResourceBundle rb;

	/**
	 * 餐吧总单打印
	 *
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2108)
	public void eatPrintTotalOrder(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOperateOrder actionOperatePrint = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		// Printing runs only when the order list is present, at least one added detail exists, and
		// the target ip is empty or "local_printer"; any other ip means a different client prints.
		// The added-detail list is read without a null check, so a payload without it throws here.
		if (actionOperatePrint.getOrderInfoDataList() != null&&actionOperatePrint.getAddOrderDetailDataList().size()>0&&(actionOperatePrint.getIp().isEmpty()||actionOperatePrint.getIp().equals("local_printer"))) {
			// Only the first order receives the added details, so the total slip shows just the
			// newly added items, not the whole order, even when several orders are listed.
			actionOperatePrint.getOrderInfoDataList().get(0).setOrderDetailDatas(actionOperatePrint.getAddOrderDetailDataList());
			cApp.getCatePrinterManager().printTotalOrderWithoutCache(actionOperatePrint.getOrderInfoDataList());
		}
	}

	/**
	 * 同步折扣数据
	 * */
	@BrilezoReadLogic(2114)
	public void syncManageDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		ActionManageProduct actionManageDiscount = JSONObject.parseObject(data.getData(),ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageDiscount.getMessage(), 1);
	}

	/**
	 * SOCKET 同步抵用券状态
	 */
	@BrilezoReadLogic(2113)
	public void syncManageCoupon(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		ActionManageProduct actionManageCoupon = JSONObject.parseObject(data.getData(),ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageCoupon.getMessage(), 1);
	}

	/**
	 * SOCKET 同步产品状态
	 */
	@BrilezoReadLogic(2112)
	public void syncManageStatus(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		ActionManageProduct actionManageStatus = JSONObject.parseObject(data.getData(),
				ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageStatus.getMessage(), 1);
	}
	
	/**
	 * 重置产品
	 */
	@BrilezoReadLogic(2133)
	public void syncManageResetProduct(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		ActionManageProduct actionManageStatus = JSONObject.parseObject(data.getData(),
				ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageStatus.getMessage(), 1);
	}

	/**
	 * SOCKET 同步快餐订单状态
	 */
	@BrilezoReadLogic(2120)
	public void updataFastOrderStatus(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(),
				ActionOrderOperate.class);
		// The message dialog is closed before the toast so both are not left open.
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(actionOrderOperate.getMessage(), 1);
	}      

	/**
	 * 餐吧催单
	 */
	@BrilezoReadLogic(2109)
	public void opeRemind(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionRemind actionRemind = JSON.parseObject(socketData.getData(), ActionRemind.class);
		cApp.showToastDialogInRunnable(actionRemind.getMessage(), 1);
	}

	/**
	 * 桌台操作通用接口
	 */
	@BrilezoReadLogic(2134)
	public void tableOperate(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionTableOperation actionTableOperation = JSONObject.parseObject(socketData.getData(),
				ActionTableOperation.class);
		cApp.showToastDialogInRunnable(actionTableOperation.getMessage(), 1);
	}

	/**
	 * SOCKET 开台
	 */
	@BrilezoReadLogic(2101)
	public void openTable(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOpenTable actionOpenTable = JSON.parseObject(socketData.getData(), ActionOpenTable.class);
		if(actionOpenTable.isOpened()){
			//弹框提示开台成功
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					
					// The dialog is loaded and shown first; its controller is looked up afterwards
					// to fill in the message, active code and button labels.
					CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
					((ShowAndConfirmInfoController) BrilezoController.getController(ShowAndConfirmInfoController.class)).showInfo(
							actionOpenTable.getMessage(), 
							rb.getString("label_open_code_"), 
							actionOpenTable.getTableData().getActiveCode(),
							rb.getString("label_go_order"),
							rb.getString("label_ok"));
					
					//缓存该订单
					cateSerializableManager.getOrderInfoDataHashMap().put(actionOpenTable.getTableData().getOrderInfoData().getId(),actionOpenTable.getTableData().getOrderInfoData());
					
					//设置逻辑
					((ShowAndConfirmInfoController) BrilezoController.getController(ShowAndConfirmInfoController.class)).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
						@Override
						public void onConfirm() {
							//跳转到点菜页
							((MainEatInFirstNewController)BrilezoController.getController(MainEatInFirstNewController.class)).onOrder();
						}
						
						@Override
						public void onCancel() {
						}
					});
				}
			});
		}
	}

	/**
	 * SOCKET 点菜
	 */
	@BrilezoReadLogic(2102)
	public void orderDish(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Any open message dialog is closed before the reply is parsed, so it closes even when the
		// order failed.
		cApp.closeMessageDialog();
		final ActionOrderDish actionOrderDish = JSON.parseObject(socketData.getData(),
				ActionOrderDish.class);
		if (actionOrderDish.isOrdered()) {
			// UI work is queued to the JavaFX thread, while printing below runs on the socket
			// thread, so a slip can print before the page refreshes.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					// A card-verification reply only refreshes the checkout page, and only from
					// the first new detail, when checkout is the root controller; no order cache
					// is updated in that case.
					if(actionOrderDish.isVerifyCard()){
						if (BrilezoController.getController(CheckoutController.class) != null
								&& cApp.getRootController() instanceof CheckoutController) {
							if(actionOrderDish.getNewOrderDetailDataList() != null && actionOrderDish.getNewOrderDetailDataList().size() > 0){
								((CheckoutController) BrilezoController.getController(CheckoutController.class)).verifyCardReresh(actionOrderDish.getNewOrderDetailDataList().get(0));
							}
						}
					}else{
						if(actionOrderDish.isCombineTableOrder()) {
							if(cateSerializableManager.getCurOrderInfoDatas() != null){
								for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
									for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
										if(subbranchTableData != null){
											// Matches a cached current order with the order held
											// in the table map by id, then copies that table's
											// details over, so the open order page sees the new
											// dishes. A table id missing from the map throws here.
											if(data.getId()==cateSerializableManager.getSubbranchTableMap().get(subbranchTableData.getId()).getOrderInfoData().getId()){
												data.setOrderDetailDatas(cateSerializableManager.getSubbranchTableMap().get(subbranchTableData.getId()).getOrderInfoData().getOrderDetailDatas());
											}
										}
									}
								}
							}
							
							// With "switch_submit_back" on, the client returns to the main pane
							// instead of refreshing the ordering page; the default is false.
							if(CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)){
								cApp.go2MainPane();
							}else{
								// The loop count equals the number of combined tables, so
								// submitSucceed is called once per table with the same detail
								// list. Only this branch checks the table list for null.
								if(cApp.getRootController() instanceof OrderEatFirstController && actionOrderDish.getTableDatas() != null){
									for (int i = 0; i < actionOrderDish.getTableDatas().size(); i++) {
										((OrderEatFirstController) BrilezoController.getController(OrderEatFirstController.class)).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
									}
								}else if(cApp.getRootController() instanceof OrderEatFirstLargePaneController){
									for (int i = 0; i < actionOrderDish.getTableDatas().size(); i++) {
										((OrderEatFirstLargePaneController) BrilezoController.getController(OrderEatFirstLargePaneController.class)).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
									}
								}
							}
						}else{
							if(cateSerializableManager.getCurOrderInfoDatas() != null){
								for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
									if(data.getId()==cateSerializableManager.getSubbranchTableMap().get(actionOrderDish.getTableData().getId()).getOrderInfoData().getId()){
										data.setOrderDetailDatas(cateSerializableManager.getSubbranchTableMap().get(actionOrderDish.getTableData().getId()).getOrderInfoData().getOrderDetailDatas());
									}
								}
							}
							
							if(CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)){
								cApp.go2MainPane();
							}else{
								if(cApp.getRootController() instanceof OrderEatFirstController){
									((OrderEatFirstController) BrilezoController.getController(OrderEatFirstController.class)).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
								}else if(cApp.getRootController() instanceof OrderEatFirstLargePaneController){
									((OrderEatFirstLargePaneController) BrilezoController.getController(OrderEatFirstLargePaneController.class)).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
								}
							}
						}
					}
				}
			});
			
			//是否打开打印
			if(actionOrderDish.getIp().isEmpty()||actionOrderDish.getIp().equals("local_printer")){
				if (actionOrderDish.isCombineTableOrder()) {
					// Each combined table gets its own slip. The shared new-detail list replaces
					// that table's order details before printing, so every slip lists the same new
					// dishes.
					for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
						ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
						if(subbranchTableData != null && subbranchTableData.getOrderInfoData() != null){
							OrderInfoData orderInfoData = subbranchTableData.getOrderInfoData();
							orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());
							orderInfoDatas.add(orderInfoData);
							cApp.getRestaurantWorker().printTotalOrder(orderInfoDatas, "");
						}
					}
				} else {
					ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
					if(actionOrderDish.getTableData().getOrderInfoData() != null){
						OrderInfoData orderInfoData = actionOrderDish.getTableData().getOrderInfoData();
						orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());
						orderInfoDatas.add(orderInfoData);
						cApp.getRestaurantWorker().printTotalOrder(orderInfoDatas, "");
						
					}
				}
			}
		}
		// The toast is shown whether or not the order succeeded.
		cApp.showToastDialogInRunnable(actionOrderDish.getMessage(), 1);
	}

	/**
	 * SOCKET 订单赠送
	 */
	@BrilezoReadLogic(2105)
	public void opeGive(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOperateOrder actionOperateGive = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateGive.getMessage(), 1);
	}

	/**
	 * SOCKET 订单折扣
	 */
	@BrilezoReadLogic(2104)
	public void opeDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOperateOrder actionOperateDiscount = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateDiscount.getMessage(), 1);
	}

	/**
	 * SOCKET 订单退菜
	 */
	@BrilezoReadLogic(2132)
	public void fastOpeReturn(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionFastOperateOrder fastOperateOrder = JSON.parseObject(socketData.getData(),
				ActionFastOperateOrder.class);
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(fastOperateOrder.getMessage(), 1);
		// The flag marks the checkout for refresh when OrderCheckoutNewController is root; that
		// page is not refreshed directly here.
		if (cApp.getRootController() instanceof OrderCheckoutNewController) {
			cateSerializableManager.setNeedRefreshCheckout(true);
		}

		// When CheckoutController is root, the page is refreshed on the JavaFX thread and the
		// refresh flag is also set.
		if (BrilezoController.getController(CheckoutController.class) != null
				&& cApp.getRootController() instanceof CheckoutController) {
			// 刷新结账页面
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					((CheckoutController) BrilezoController.getController(CheckoutController.class)).refresh();
				}
			});

			cateSerializableManager.setNeedRefreshCheckout(true);
		}
		// Runs after the refresh steps, whichever page is showing.
		cApp.syncCurrentControl();
	}

	/**
	 * SOCKET 订单单品退菜
	 */
	@BrilezoReadLogic(2123)
	public void operateReturn(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOperateOrder fastOperateOrder = JSON.parseObject(socketData.getData(),
				ActionOperateOrder.class);

		// Before the UI updates, the cached current order is given the details held in the table
		// map for the returned table, so later pages see the removed dish. A table id missing from
		// the map throws here.
		if(cateSerializableManager.getCurOrderInfoDatas() != null){
			for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
				if(data.getId() == cateSerializableManager.getSubbranchTableMap().get(fastOperateOrder.getTableData().getId()).getOrderInfoData().getId()){
					data.setOrderDetailDatas(cateSerializableManager.getSubbranchTableMap().get(fastOperateOrder.getTableData().getId()).getOrderInfoData().getOrderDetailDatas());
				}
			}
		}
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(fastOperateOrder.getMessage(), 1);
		if (cApp.getRootController() instanceof OrderCheckoutNewController) {
			cateSerializableManager.setNeedRefreshCheckout(true);
		}

		if (BrilezoController.getController(CheckoutController.class) != null
				&& cApp.getRootController() instanceof CheckoutController) {
			// 刷新结账页面
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					((CheckoutController) BrilezoController.getController(CheckoutController.class)).refresh();
				}
			});

			cateSerializableManager.setNeedRefreshCheckout(true);
		}
		cApp.syncCurrentControl();
	}

	/**
	 * SOCKET 订单抵用券
	 */
	@BrilezoReadLogic(2103)
	public void operateCoupon(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOperateOrder actionOperateCoupon = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateCoupon.getMessage(), 1);
	}
	
	/**
	 * 餐单称重
	 */
	@BrilezoReadLogic(2161)
	public void operateWeight(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		ActionOperateOrder actionOperateCoupon = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateCoupon.getMessage(), 1);
	}
	
	/**
	 * 订单操作产品的价格
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2165)
	public void operateProductPrice(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		
	}
	
	/**
	 * 广播客户端支付接口
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2170)
	public void operateClientHybridpay(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		
		ActionWxPay actionWxPay = JSON.parseObject(socketData.getData(), ActionWxPay.class);
		
		if(actionWxPay != null){
			// The payment is applied only while checkout is showing and the first current order's
			// id matches the paid order's id. Results for other orders are dropped, and the
			// current order list is read without a null or empty check.
			if (BrilezoController.getController(CheckoutController.class) != null
					&& cApp.getRootController() instanceof CheckoutController && cateSerializableManager.getCurOrderInfoDatas().get(0).getId() == actionWxPay.getOrderInfoData().getId()) {
				
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						
						// 刷新 支付状态页面
						if (BrilezoController.getController(OnlinePayStatusController.class) != null
								&& ((OnlinePayStatusController) BrilezoController.getController(OnlinePayStatusController.class)).getBrilezoDialog().isShowing()) {

							((OnlinePayStatusController) BrilezoController.getController(OnlinePayStatusController.class)).hybirdPaySuccess();
						}
						
						((CheckoutController) BrilezoController.getController(CheckoutController.class)).addPayType(actionWxPay.getPayType(), BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()), actionWxPay.getMemberInfoData(), actionWxPay.getTradeId());
					}
				});
			}
		}
	}
	
	/**
	 * 打印产品标签
	 *
	 * @param worker
	 * @param socketData void
	 */
	@BrilezoReadLogic(2172)
	public void printProductLabel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		ActionManageProduct actionManageProduct = JSON.parseObject(socketData.getData(),ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageProduct.getMessage(), 1);
	}
	
	/**
	 * 转菜
	 */
	@BrilezoReadLogic(2141)
	public void shiftProduct(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		ActionShiftProduct actionShiftProduct = JSONObject.parseObject(socketData.getData(),ActionShiftProduct.class);
		cApp.closeMessageDialog();
		// The toast text comes from the success flag, not from a server message.
		cApp.showToastDialogInRunnable(actionShiftProduct.isSuccess() ? "转菜成功！" : "转菜失败！", 1);
	}

	/**
	 * SOCKET 预算
	 */
	@BrilezoReadLogic(2158)
	public void preCheckout(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionPreCheckout actionPreCheckout = JSON.parseObject(socketData.getData(),
				ActionPreCheckout.class);
		
		// The detail map is keyed by order id. Orders without an entry keep their own details, and
		// the cast assumes each value is an ArrayList.
		if(actionPreCheckout.getDetailListMap() != null){
			for(OrderInfoData order : actionPreCheckout.getOrderInfoDatas()){
				if(actionPreCheckout.getDetailListMap().containsKey(order.getId())){
					order.setOrderDetailDatas((ArrayList<OrderDetailData>) actionPreCheckout.getDetailListMap().get(order.getId()));
				}
			}
		}

		// Amounts are turned into BigDecimal before printing; discount and ip pass through
		// unchanged.
		if (actionPreCheckout.getIp().isEmpty() || actionPreCheckout.getIp().equals("local_printer")) {
			// 打印预算
			cApp.getCatePrinterManager().printPreCheckout(actionPreCheckout.getOrderInfoDatas()
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getAllAmount())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getCouponPrivilege())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getDiscountPrivilege())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getMaLingPrivilege())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getShouldAmount())
					, actionPreCheckout.getDiscount()
					, actionPreCheckout.getIp());
		}
	}
	
	/**
	 * 外卖下单 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2110)
	public void takeoutOrderDish(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(socketData.getData(), ActionTakeoutOrderDish.class);
		cApp.closeMessageDialog();
		
		// The takeout slip prints before the success check, so it prints even when the order
		// failed.
		if (actionTakeoutOrderDish.getIp().isEmpty() || actionTakeoutOrderDish.getIp().equals("local_printer")) {
			cApp.getCatePrinterManager().printTakeOutOrder(actionTakeoutOrderDish.getOrderInfoData(),actionTakeoutOrderDish.getOrderTrade());
		}
		
		// On success the client goes back to the main pane with no toast; only a failure shows the
		// message.
		if (actionTakeoutOrderDish.isOrdered()) {
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					
					//回到餐单主页
					cApp.go2MainPane();
				}
			});
		} else {
			cApp.showToastDialogInRunnable(actionTakeoutOrderDish.getMessage(), 1);
		}
	}
}
