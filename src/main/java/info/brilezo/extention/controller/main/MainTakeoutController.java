/*
 * Drives the takeout order screen: a group of toggles picks a source set of orders, two combo
 * boxes filter it, and the chosen order fills a detail pane and a bar of action buttons. The
 * in-transit and self-help sets come straight from RestaurantWorker, while the today and by-date
 * sets are requested over the "cate" socket client. Search results arrive through showData, and
 * the today count arrives through showOrderCount. orderInfoDatas is the shared source,
 * initOrderList rebuilds the visible list from it, and the list's selection listener keeps
 * currOrderInfoData and the detail view in step. The buttons send ActionOrderOperate messages,
 * most behind confirmation or permission dialogs.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.TakeoutOrderFoodBackController;
import info.brilezo.extention.controller.order.TakeoutOrderController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.RestaurantWorker;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.data.ActionGetOrderCount;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MainTakeoutController extends BrilezoController{
	
	/**
	 * Pane resource name passed to the base controller in the constructor and used to load this
	 * screen's layout.
	 */
	public static String PANE_NAME = "main/main_take_out";
	
	@FXML
	private Label lbCurrOrderCount, lbOrderStatusCount, lbOrderAfterStatusCount, 
	labelEatInTime, labelEatInAllOrder,
	lbCustomerAndPhone, lbCustomerAddress, lbRemark, lbOrderNumber, lbDeliveryPrice, lbPackagePrice, lbTotalPrice;
	/**
	 * Layout text of the two price labels, kept as format strings with one %s each, because the
	 * labels' own text is overwritten for every selected order.
	 */
	private String lbDeliveryPriceText, lbPackagePriceText;
	@FXML
	private ListView<OrderInfoData> lvTakoutOrder;
	@FXML
	private ListView<OrderDetailData> lvTakeoutDetail;
	@FXML
	private ImageView imgCustomer, imgCustomerAddress;
	@FXML
	private HBox hbTakeoutAction;
	@FXML
	private VBox vbCenter, vbTakeoutInfo;
	@FXML
	private Button btnTakeoutLeft, btnTakeoutCenter, btnTakeoutStartDelivery, btnTakeoutRight;
	/**
	 * Filtered and sorted view of orderInfoDatas that the list shows and the top counters are
	 * computed from; it is rebuilt on each initOrderList.
	 */
	private ObservableList<OrderInfoData> orderObList;
	private ObservableList<OrderDetailData> orderDetailDataList;
	/**
	 * Order chosen in the list, or null when nothing is chosen; it is set by the selection
	 * listener, and every action handler checks it first.
	 */
	private OrderInfoData currOrderInfoData;
	/**
	 * Format strings taken from the counter labels: the first takes one count, the status one
	 * takes five, and the after-sale one takes two.
	 */
	private String fmtOrderCount, fmtOrderStatusCount, fmtAfterOrderCount;
	@FXML
	private ComboBox<String> comboBoxOrderStatus;
	@FXML
	private GridPane gridPaneTop;
	@FXML
	private Button buttonCancel;
	@FXML
	private Button buttonReturn;
	@FXML
	private ToggleButton tbOnduty;//在途
	@FXML
	private ToggleButton tbTodayOrder;//当天全部
	@FXML
	private ToggleButton tbSelfHelpOrder;//自助处理
	@FXML
	private ToggleButton tbSearch;//条件查询
	@FXML
	private ToggleButton tbDate;//按日期
	/**
	 * Holds the five source toggles so only one is active; its listener reselects the previous
	 * toggle when the user clicks the active one off.
	 */
	private ToggleGroup orderGroup;
	@FXML
	private Label lbOnduty;
	@FXML
	private Label lbTodayOrder;
	@FXML
	private Label lbSelfHelpOrder;
	@FXML
	private DatePicker pkTime;
	@FXML
	private ComboBox<String> cbSendStatus;
	private CateSerializableManager cateSM;
	private RestaurantWorker restaurantWorker;
	/**
	 * Source set chosen by the active toggle; it is cleared and refilled in place, and
	 * initOrderList filters it without fetching anything itself.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas;

	/**
	 * One-shot request set through setOnduty; the next onStartRepeat fires the in-transit toggle
	 * and then clears the flag.
	 */
	private boolean isOnduty = false;
	
	public MainTakeoutController() {
		super(PANE_NAME);
	}
	@Override
	protected void onCreate() {
		orderInfoDatas = new ArrayList<OrderInfoData>();
		orderObList = FXCollections.observableArrayList();
		cateSM = CateSerializableManager.getInstance();
		restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
		
		// The selected index of these entries, not their text, is passed to
		// findTakeoutDataByCondition, so adding or reordering entries changes which filter
		// applies.
		cbSendStatus.getItems().add("全部状态");
		cbSendStatus.getItems().add("待接单");
		cbSendStatus.getItems().add("已确认");
		cbSendStatus.getItems().add("已拒绝");
		cbSendStatus.getItems().add("完成交易");
		cbSendStatus.getItems().add("已取消");
		cbSendStatus.getItems().add("配送中");
		cbSendStatus.getSelectionModel().select(0);
		orderGroup = new ToggleGroup();
		tbOnduty.setToggleGroup(orderGroup);
		tbTodayOrder.setToggleGroup(orderGroup);
		tbSelfHelpOrder.setToggleGroup(orderGroup);
		tbSearch.setToggleGroup(orderGroup);
		tbDate.setToggleGroup(orderGroup);
		// Label texts must be captured before initOrderList runs, because initTopData overwrites
		// the labels with formatted counts.
		fmtOrderCount = lbCurrOrderCount.getText();
		fmtOrderStatusCount = lbOrderStatusCount.getText();
		fmtAfterOrderCount = lbOrderAfterStatusCount.getText();
		lbDeliveryPriceText = lbDeliveryPrice.getText();
		lbPackagePriceText = lbPackagePrice.getText();
		lvTakoutOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/takeout_order_list_cell"));
		lvTakeoutDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_new_list_cell"));
		imgCustomer.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("take_out_user_icon.png")));
		imgCustomerAddress.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("location_icon.png")));
		fmtOrderCount = lbCurrOrderCount.getText();
		fmtOrderStatusCount = lbOrderStatusCount.getText();
		fmtAfterOrderCount = lbOrderAfterStatusCount.getText();
		// Its selected index is passed as the second filter argument of
		// findTakeoutDataByCondition.
		comboBoxOrderStatus.setItems(FXCollections.observableArrayList(ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS));
		comboBoxOrderStatus.getSelectionModel().select(0);
		// Runs before any toggle is selected, while orderInfoDatas is still empty.
		initOrderList();
		updateTakeoutInfoView();
		updateBottomView();
	}
	/**
	 * Firing an already selected toggle turns it off, the group listener then turns it back on,
	 * and so in either case the in-transit list reloads.
	 */
	@Override
	protected void onStartRepeat() {
		if(isOnduty){
			tbOnduty.fire();
			isOnduty = false;
		}
	}
	/**
	 * Takes effect only at the next onStartRepeat, not immediately.
	 */
	public void setOnduty(boolean isOnduty) {
		this.isOnduty = isOnduty;
	}
	/**
	 * Filters the source set by both combo indexes, sorts the result, and refills the list and all
	 * counters. Selecting an item here triggers the list listener, which then fills the detail
	 * pane.
	 */
	private void initOrderList() {
		lvTakoutOrder.getItems().clear();
		orderObList = FXCollections.observableArrayList(CateAppManager.getInstance().getRestaurantWorker()
				.findTakeoutDataByCondition(
						cbSendStatus.getSelectionModel().getSelectedIndex(),
						comboBoxOrderStatus.getSelectionModel().getSelectedIndex(),
						orderInfoDatas));
		// Sorts by OrderInfoData's natural ordering before the items are added, so the list shows
		// them in that order.
		Collections.sort(orderObList);
		lvTakoutOrder.getItems().addAll(orderObList);
		// Counters reflect the filtered set, not the whole source.
		initTopData();
		initOrderCount();
		// Reselects the previously chosen order by id, because after a reload the list holds new
		// objects and the old reference would not match. The lookup runs over the filtered list,
		// so a match that the filter removed falls back to the first visible order.
		if(orderObList.size() > 0){
			if(currOrderInfoData != null){
				long id = currOrderInfoData.getId();
				currOrderInfoData = null;
				for (OrderInfoData orderInfoData : orderObList) {
					if (orderInfoData.getId() == id) {
						currOrderInfoData = orderInfoData;
						break;
					}
				}
			}
			// Selecting fires the list listener, which calls initCurrOrderDetail for this order.
			if(currOrderInfoData != null)
				lvTakoutOrder.getSelectionModel().select(currOrderInfoData);
			else 
				lvTakoutOrder.getSelectionModel().select(0);
		}else{
			// With no orders, the detail list is cleared, and with currOrderInfoData null the info
			// panes and the button bar are removed.
			currOrderInfoData = null;
			lvTakeoutDetail.getItems().clear();
			updateTakeoutInfoView();
			updateBottomView();
		}
	}
	/**
	 * Sets the in-transit and self-help badges from local lookups and hides each one when its
	 * count is zero. The today badge is not set here; this method only sends request 3017 for that
	 * count.
	 */
	public void initOrderCount(){
		int ondutyCount = CateAppManager.getInstance().getRestaurantWorker().findOrderInfoDataByOnduty("takeOut").size();
		if(ondutyCount > 0){
			// Managed together with visible, so a hidden badge also gives up its layout space
			// instead of leaving a gap.
			lbOnduty.setManaged(true);
			lbOnduty.setVisible(true);
			lbOnduty.setText(String.valueOf(ondutyCount));
		}else{
			lbOnduty.setManaged(false);
			lbOnduty.setVisible(false);
		}
		int selfHelpCount = CateAppManager.getInstance().getRestaurantWorker().findOrderBySelfHelp("takeOut").size();
		if(selfHelpCount >0){
			lbSelfHelpOrder.setManaged(true);
			lbSelfHelpOrder.setVisible(true);
			lbSelfHelpOrder.setText(String.valueOf(selfHelpCount));
		}else{
			lbSelfHelpOrder.setManaged(false);
			lbSelfHelpOrder.setVisible(false);
		}
		//显示总订单
		ActionGetOrderCount actionGetOrderCount = new ActionGetOrderCount();
		actionGetOrderCount.setModuleKey("takeOut");
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
			.writeJsonData(new BrilezoSocketData()
				.setAction(3017)
				.setData(actionGetOrderCount));
	}
	/**
	 * A count of zero or below hides the badge and removes it from layout.
	 */
	public void showOrderCount(int todayCount){
		if(todayCount > 0){
			lbTodayOrder.setManaged(true);
			lbTodayOrder.setVisible(true);
			lbTodayOrder.setText(String.valueOf(todayCount));
		}else{
			lbTodayOrder.setManaged(false);
			lbTodayOrder.setVisible(false);
		}
	}
	/**
	 * Tallies deliver statuses 1 to 5 only, so orders in status 6 or 7 count toward the total but
	 * toward none of the five buckets. For example, statuses 1, 1 and 6 give a total of 3, a
	 * waiting count of 2 and zero for the rest. After-sale status 1 goes to the first after-sale
	 * count, and any other nonzero status goes to the second.
	 */
	private void initTopData() {
		int waitCount = 0, confirmCount = 0,RefuseCount = 0, completeCount = 0,cancelCount = 0,afterSaleCount = 0 ,afterSaleCount_ = 0 ;
		for (OrderInfoData data : orderObList) {
			//接单状态
			if (data.getDeliverStatus() == 1) {
				waitCount++;
			} else if (data.getDeliverStatus() == 2) {
				confirmCount++;
			} else if (data.getDeliverStatus() == 3) {
				RefuseCount++;
			} else if (data.getDeliverStatus() == 4) {
				completeCount++;
			} else if (data.getDeliverStatus() == 5) {
				cancelCount++;
			}
			//售后状态
			if (data.getTradeId() != 0){
				// Only trades already in the shared map are counted; orders whose trade is not
				// loaded add nothing to the after-sale counts.
				OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(
						data.getTradeId());
				if (tradeData != null && tradeData.getAfterSaleStatus() != 0) {
					if (tradeData.getAfterSaleStatus() == 1) {
						afterSaleCount++;
					} else {
						afterSaleCount_++;
					}
				}
			}
		}
		
		// Placeholder counts in the layout texts must match these argument lists, or String.format
		// leaves values unused or throws.
		lbCurrOrderCount.setText(String.format(fmtOrderCount, orderObList.size()));
		lbOrderStatusCount.setText(String.format(fmtOrderStatusCount, waitCount, confirmCount, RefuseCount, completeCount, cancelCount));
		lbOrderAfterStatusCount.setText(String.format(fmtAfterOrderCount, afterSaleCount, afterSaleCount_));
	}

	/**
	 * Selecting the toggle runs the group listener, which loads the in-transit orders.
	 */
	protected void onStart() {
		tbOnduty.setSelected(true);
	}
	
	@Override
	protected void onControl(){
		comboBoxOrderStatus.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Object>(){
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldV, Object newV) {
				initOrderList();
			}
		});
		cbSendStatus.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				initOrderList();
			}
		});
		// 外卖订单item事件
		lvTakoutOrder.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {
			@Override
			public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldV, OrderInfoData newV) {
				// A null selection, as when the list is cleared, only clears currOrderInfoData and
				// leaves the detail pane as it was.
				if(newV != null){
					currOrderInfoData = newV;
					initCurrOrderDetail(newV);
				}else{
					currOrderInfoData = null;
				}
			}
		});
		// onduty todayorder selforder search date
		orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// In-transit and self-help refill orderInfoDatas synchronously, today sends a date
				// request, and search opens a dialog whose choice goes to showData. tbDate has no
				// branch here, because the date picker's handler does the loading. A null newValue
				// means the active toggle was clicked off, and the old one is reselected so that
				// one toggle always stays on.
				if(newValue != null){
					if(newValue == tbOnduty){
						orderInfoDatas.clear();
						orderInfoDatas.addAll(restaurantWorker.findOrderInfoDataByOnduty("takeOut"));
						initOrderList();
					}else if(newValue == tbTodayOrder){
						getOrder(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
					}else if(newValue == tbSelfHelpOrder){
						orderInfoDatas.clear();
						orderInfoDatas.addAll(restaurantWorker.findOrderBySelfHelp("takeOut"));
						initOrderList();
					}else if(newValue == tbSearch){
						// The dialog is shown before its module key and listener are set on the
						// controller that getController returns.
						CateDialogHelper.getInstance().loadDialogDataUrl(ConditionSearchOrderByIdController.PANE_NAME).show();
						ConditionSearchOrderByIdController.getController(ConditionSearchOrderByIdController.class)
						.setModuleKey("takeOut");
						ConditionSearchOrderByIdController.getController(ConditionSearchOrderByIdController.class)
						.setConditionSearchOrderByIdListener(new ConditionSearchOrderByIdController.ConditionSearchOrderByIdListener() {
							@Override
							public void onChoose(String id, ArrayList<OrderTradeData> tradeDatas, ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
								showData(tradeDatas, orderHashMap);
							}
						});
					}
				}else{
					// Reselecting fires this listener again with the old toggle, which reruns its
					// loading branch.
					oldValue.setSelected(true);
				}
			}
		});
		//选择时间
		pkTime.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// LocalDate.toString gives the ISO year-month-day form, which matches the pattern
				// that isValidDate checks. Selecting tbDate triggers no branch in the group
				// listener, so getOrder here does the only loading.
				if(pkTime.getValue() != null && MainTakeoutController.isValidDate(pkTime.getValue().toString().trim())){
					tbDate.setSelected(true);
					getOrder(pkTime.getValue().toString());
				}
			}
		});
	}
	/**
	 * A non-lenient parse rejects out-of-range fields such as month 13. parse(String) stops at the
	 * end of the pattern, so text trailing after a valid date still passes.
	 */
	private static boolean isValidDate(String str) {
		boolean convertSuccess = true;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			format.setLenient(false);
			format.parse(str);
		} catch (ParseException e) {
			convertSuccess = false;
		}
		return convertSuccess;
	}
	/**
	 * A null or blank date is ignored. Otherwise the list is emptied at once and request 3016 is
	 * sent with the trimmed date; no reply is read in this method.
	 */
	private void getOrder(String date){
		if(date == null || date.trim().isEmpty()) return;
		lvTakoutOrder.getItems().clear();
		ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
		actionGetOrderInfo.setDate(date.trim());
		actionGetOrderInfo.setModuleKey("takeOut");
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
			.writeJsonData(new BrilezoSocketData()
				.setAction(3016)
				.setData(actionGetOrderInfo));
	}
	/**
	 * Replaces the source set with the map's values, whose order does not matter because
	 * initOrderList sorts them. The trades are stored first, keyed by id, so that the counters and
	 * detail view that read the shared map during the reload find them.
	 */
	public void showData(ArrayList<OrderTradeData> tradeDatas, ConcurrentHashMap<Long, OrderInfoData> orderHashMap){
		orderInfoDatas.clear();
		orderInfoDatas.addAll(orderHashMap.values());
		for (OrderTradeData data : tradeDatas) 
			cateSM.getOrderTradeDataHashMap().put(data.getId(), data);
		initOrderList();
	}
	/**
	 * 显示当前订单信息
	 * */
	protected void initCurrOrderDetail(OrderInfoData newValue) {
		orderDetailDataList = FXCollections.observableArrayList(newValue.getOrderDetailDatas());
		lvTakeoutDetail.setItems(orderDetailDataList);
		lbCustomerAndPhone.setText(String.format("%s:%s", newValue.getNickname(), newValue.getTelephone()));
		lbCustomerAddress.setText(newValue.getAddress());
		lbRemark.setText(newValue.getRemark());
		// Shows the last seven digits of the id; for example, id 123456789012 becomes
		// "NO.6789012".
		lbOrderNumber.setText(String.format("NO.%s", String.valueOf(newValue.getId()).substring(String.valueOf(newValue.getId()).length()-7, String.valueOf(newValue.getId()).length())));
		lbDeliveryPrice.setText(String.format(lbDeliveryPriceText, newValue.getFreight().toString()));
		lbPackagePrice.setText(String.format(lbPackagePriceText, newValue.getPackageAmount().toString()));
		// Line items with privilege plus package plus freight; for example, 30.00 + 2.00 + 5.00
		// gives 37.00, formatted by bigDecimal2String_2.
		lbTotalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(
				OrderInfoData.getAllAmountWithPrivilege(orderDetailDataList)
				.add(newValue.getPackageAmount().add(newValue.getFreight()))));
		if(newValue.getTradeId() == 0){
			lbTotalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(
					OrderInfoData.getAllAmountWithPrivilege(orderDetailDataList)
					.add(newValue.getPackageAmount().add(newValue.getFreight()))));
		}else{
			// When the trade is loaded, its income amount replaces the computed total.
			if(CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(newValue.getTradeId()) != null){
				lbTotalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(
						cateSM.getOrderTradeDataHashMap().get(newValue.getTradeId()).getIncomeAmount()
				));
			}
		}
		// Runs after the listener has set currOrderInfoData, so the info panes are shown.
		updateTakeoutInfoView();
		
		// Hidden by default; only deliver statuses 2, 4 and 6 turn them back on below.
		buttonCancel.setVisible(false);
		buttonReturn.setVisible(false);
		//按售后状态和接单状态显示操作按钮
		if (newValue.getTradeId() != 0) {
			// If the trade is not in the shared map, the method returns before the button bar is
			// rebuilt.
			OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(newValue.getTradeId());
			if(orderTradeData == null)
				return;
			switch (orderTradeData.getAfterSaleStatus()) {
			case 1:
				// Only the labels change here; the click handlers decide what to send from the
				// order's statuses, not from the button text.
				updateBottomView(btnTakeoutLeft, btnTakeoutRight);
				btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("comfirm_refund"));
				btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("cancel_refund"));
				break;
			case 2:
				updateBottomView();
				break;
			case 3:
				updateBottomView();
				break;

			default:
				// deliverStatus 1=等待商家接单 2=商家已接单(已确认）， 3=拒绝接单（已拒绝），4=订单已完成（完成交易），5=订单已取消（已取消），6=达达接单（配送中），7=妥投（完成交易）
				switch (newValue.getDeliverStatus()) {
				case 1:
					updateBottomView(btnTakeoutLeft, btnTakeoutRight);
					btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("comfirm_order_receiving"));
					btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("decline_order_receiving"));
					break;
				case 2:
					updateBottomView(btnTakeoutLeft, btnTakeoutCenter);
					// This must come after updateBottomView, which hides these two buttons every
					// time it runs.
					buttonCancel.setVisible(true);
					buttonReturn.setVisible(true);
					btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_print_order"));
					btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_cancel_order"));
					btnTakeoutCenter.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_close_the_deal"));
					break;
				case 4:
					updateBottomView(btnTakeoutLeft);
					buttonCancel.setVisible(true);
					buttonReturn.setVisible(true);
					btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_print_order"));
					btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_cancel_order"));
					break;
				case 6:
					updateBottomView(btnTakeoutLeft, btnTakeoutCenter);
					buttonCancel.setVisible(true);
					buttonReturn.setVisible(true);
					btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_print_order"));
					btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_cancel_order"));
					btnTakeoutCenter.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_close_the_deal"));
					break;
				case 7:
					updateBottomView();
					break;
					
				default:
					updateBottomView();
					break;
				}
				break;
			}
		}

	}
	// 新订单
	@FXML
	private void buttonStartOrder(){
		// Clearing the manager's current takeout order makes the new-order flow start blank. The
		// confirm listener is attached after the dialog is shown, and on confirm it switches the
		// root pane to the order screen and calls setEnterData.
		CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null);
		CateDialogHelper.getInstance().loadDialogDataUrl(InputTakeoutInfoDialog.PANE_NAME).show();
		InputTakeoutInfoDialog.getController(InputTakeoutInfoDialog.class).setOnConfirmListener(new InputTakeoutInfoDialog.TakeoutInfoConfirmListener() {
			@Override
			public void onConfirmListener() {
				CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutOrderController.PANE_NAME);
				TakeoutOrderController.getController(TakeoutOrderController.class).setEnterData();
			}
		});
	}

	// 左按钮
	@FXML
	private void takeoutLeftAction(){
		if(currOrderInfoData == null){
			CateDialogHelper.getInstance().showToastDialog("请选中一条订单", 1);
			return;
		}
		// The work record id is sent only in multi-shift mode. Deliver status 1 sends 2115 with
		// code 1, statuses 2 and 4 send 2125 without a code, and any other status sends nothing.
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		if(cateSM.isMultiShif())
			actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
		actionOrderOperate.setIp(CateXmlConfig.getMainIpExceptLocalPrinter());
		actionOrderOperate.setOrderInfoData(currOrderInfoData);
		// deliverStatus 1=等待商家接单 2=商家已接单(已确认）， 3=拒绝接单（已拒绝），4=订单已完成（完成交易），5=订单已取消（已取消），6=达达接单（配送中），7=妥投（完成交易）
		if (currOrderInfoData.getDeliverStatus() == 1) {// 1=等待商家接单--接单
			actionOrderOperate.setActionCode(1);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData()
					.setAction(2115)
					.setData(actionOrderOperate));
		} else if (currOrderInfoData.getDeliverStatus() == 2 || currOrderInfoData.getDeliverStatus() == 4 ){// 2=商家已接单——打印，4=订单完成
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData()
					.setAction(2125)
					.setData(actionOrderOperate));
		}
		// Runs after every branch, including the case where nothing was sent.
		CateAppManager.getInstance().syncCurrentControl();
	}
	
	//中间按钮
	@FXML
	private void takeoutCenterAction() {
		if(currOrderInfoData == null){
			CateDialogHelper.getInstance().showToastDialog("请选中一条订单", 1);
			return;
		}
		// Unlike the left handler, this always sets the work record id and sets no IP.
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
		actionOrderOperate.setOrderInfoData(currOrderInfoData);
		actionOrderOperate.setActionCode(5);// 5--完成交易
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
			.writeJsonData(new BrilezoSocketData()
				.setAction(2115)
				.setData(actionOrderOperate));
	}

	// 开始配送按钮
	@FXML
	private void takeoutStartDeliveryAction() {
	}

	// 右按钮
	@FXML
	private void takeoutRightAction(){
		if(currOrderInfoData == null){
			CateDialogHelper.getInstance().showToastDialog("请选中一条订单", 1);
			return;
		}
		// Only orders with a nonzero trade reach the switch. After-sale status 1 sends nothing,
		// deliver status 1 cancels with code 2, and statuses 2 and 4 go through cancelOrder behind
		// a permission check.
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		actionOrderOperate.setOrderInfoData(currOrderInfoData);
		if (currOrderInfoData.getTradeId() != 0) {
			OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
			if (orderTradeData == null)
				return;
			switch (orderTradeData.getAfterSaleStatus()) {
			case 1://申请退货
				break;

			default:
				// deliverStatus 1=等待商家接单 2=商家已接单(已确认）， 3=拒绝接单（已拒绝），4=订单已完成（完成交易），5=订单已取消（已取消），6=达达接单（配送中），7=妥投（完成交易）
				switch (currOrderInfoData.getDeliverStatus()) {
				case 1://1=等待商家接单-已取消
					OrderTradeData tradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
					// When the trade's pay types include the one checked here, the cancel is sent
					// without a confirmation dialog.
					if(tradeData != null && tradeData.getPayTypeList().contains("elemepay")){
						//如果是饿了么订单，那么按饿了么的取消方式去进行订单取消
						actionOrderOperate.setActionCode(2);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
							.writeJsonData(new BrilezoSocketData()
								.setAction(2115)
								.setData(actionOrderOperate));
					}else{
						String message;
						if(currOrderInfoData.getTradeId() != 0){
							message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
						}else{
							message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
						}
						// Sending waits for the user; any result other than OK sends nothing.
						CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								if (t == ButtonType.OK) {
									// 执行取消订单
									actionOrderOperate.setActionCode(2);
									BrilezoSocketMain.getInstance().getClient("cate").getWorker()
										.writeJsonData(new BrilezoSocketData()
											.setAction(2115)
											.setData(actionOrderOperate));
								}
							}
						});
					}
					break;
				case 2:// 2=商家已接单(已确认）--取消
				case 4:// 4=订单已完成（完成交易--取消
					// This path checks the "eat_open_cash_box" permission; onCancelOrder checks a
					// different one. The verification dialog returns permissions as a string, so
					// contains is a substring test.
					if(CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_open_cash_box")){
						cancelOrder(actionOrderOperate);
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
						PermissionVerificationController.getController(PermissionVerificationController.class)
								.setConfirmListener(new PermissionVerificationController.PermissionListener() {
									@Override
									public void onConfirm(String permissionList) {
										if(permissionList.contains("eat_open_cash_box")){
											cancelOrder(actionOrderOperate);
										}else{
											CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
										}
									}
								});
					}
					break;
					
				default:
					break;
				}
				break;
			}
		}
	}
	
	/** 执行取消订单*/
	private void cancelOrder(ActionOrderOperate actionOrderOperate) {
		// Sends 2115 with code 4. Orders without a trade, and trades with the checked pay type,
		// are sent at once; all others need a confirmation whose tip depends on orderFrom. It
		// reads currOrderInfoData again, so it must run while the same order is still selected.
		if (currOrderInfoData.getTradeId() != 0) {
			OrderTradeData tradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
			if(tradeData != null && tradeData.getPayTypeList().contains("elemepay")){
				//如果是饿了么订单，那么按饿了么的取消方式去进行订单取消
				actionOrderOperate.setActionCode(4);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData()
						.setAction(2115)
						.setData(actionOrderOperate));
			}else{
				String message;
				if(currOrderInfoData.getOrderFrom() == 1){
					message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
				}else{
					message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
				}
				CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
					@Override
					public void accept(ButtonType t) {
						if (t == ButtonType.OK) {
							actionOrderOperate.setActionCode(4);
							BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData()
									.setAction(2115)
									.setData(actionOrderOperate));
						}
					}
				});
			}
		}else{
			actionOrderOperate.setActionCode(4);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData()
					.setAction(2115)
					.setData(actionOrderOperate));
		}
	}

	// 更新底部按钮
	private void updateBottomView(Button... buttons) {
		// Rebuilds the bar from scratch: with no buttons the bar is removed from vbCenter,
		// otherwise the given buttons share its width and the bar is placed last.
		hbTakeoutAction.getChildren().clear();
		buttonCancel.setVisible(false);
		buttonReturn.setVisible(false);
		if (buttons == null || buttons.length == 0) {
			if (vbCenter.getChildren().contains(hbTakeoutAction)) {
				vbCenter.getChildren().remove(hbTakeoutAction);
			}
		} else {
			for (Button button : buttons) {
				hbTakeoutAction.getChildren().add(button);
				HBox.setHgrow(button, Priority.ALWAYS);
			}
			if (!vbCenter.getChildren().contains(hbTakeoutAction)) {
				// Appending keeps the bar as the last child, which updateTakeoutInfoView relies on
				// when it inserts the info pane.
				vbCenter.getChildren().add(vbCenter.getChildren().size(), hbTakeoutAction);
			}
		}

	}

	// 隐藏或显示外卖订单信息
	private void updateTakeoutInfoView() {
		// Keeps gridPaneTop first and vbTakeoutInfo just before the button bar. For example,
		// children [gridPaneTop, hbTakeoutAction] give an insert at index 1, which yields
		// [gridPaneTop, vbTakeoutInfo, hbTakeoutAction].
		if (currOrderInfoData == null) {
			if (vbCenter.getChildren().contains(gridPaneTop)) {
				vbCenter.getChildren().remove(gridPaneTop);
			}
			if (vbCenter.getChildren().contains(vbTakeoutInfo)) {
				vbCenter.getChildren().remove(vbTakeoutInfo);
			}
		} else {
			if (!vbCenter.getChildren().contains(gridPaneTop)) {
				vbCenter.getChildren().add(0, gridPaneTop);
			}
			if (!vbCenter.getChildren().contains(vbTakeoutInfo)) {
				if (vbCenter.getChildren().contains(hbTakeoutAction)) {
					vbCenter.getChildren().add(vbCenter.getChildren().size() - 1, vbTakeoutInfo);
				} else {
					vbCenter.getChildren().add(vbCenter.getChildren().size(), vbTakeoutInfo);
				}
			}
		}
	}
	
	/**下单*/
	@FXML
	public void onOrder() {
		// Same as the new-order flow but without the info dialog: the current order is cleared and
		// the order screen opens directly.
		CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null);
		CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutOrderController.PANE_NAME);
		TakeoutOrderController.getController(TakeoutOrderController.class).setEnterData();
	}

	@FXML
	public void onCancelOrder(){
		// Works for any status and for orders without a trade, behind the "eat_order_cancel"
		// permission or a verification dialog.
		if (currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选中一条订单", 1);
			return;
		}
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		actionOrderOperate.setOrderInfoData(currOrderInfoData);
		if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
			cancelOrder(actionOrderOperate);
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			PermissionVerificationController
					.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permissionList) {
									if (permissionList.contains("eat_order_cancel")) {
										cancelOrder(actionOrderOperate);
									} else {
										CateDialogHelper.getInstance().showToastDialog("您没有该权限",
												1);
									}
								}
							});
		}
	}

	/** 退菜 */
	@FXML
	public void onReturn() {
		if (currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择要退菜的外卖订单", 1);
			return;
		}
		// An order without a trade looks up key 0, so unless a trade is stored under 0 the
		// pay-type check is skipped.
		OrderTradeData tradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
		if (tradeData != null && tradeData.getPayTypeList().contains("elemepay")) {
			CateDialogHelper.getInstance().showToastDialog("饿了么订单不能进行退菜操作", 2);
			return;
		}
		// The verification dialog here returns a staff account, and that account's permissions are
		// checked, not the logged-in one.
		if (cateSM.getStaffAccount().getPermissionList().contains("takeout_product_cancel")) {
			goReturn();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有外卖退菜权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
			PermissionVerificationByCheckoutController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
				@Override
				public void onConfirm(StaffAccountData staffAccountData) {
					if (staffAccountData.getPermissionList().contains("takeout_product_cancel")) {
						goReturn();
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有外卖退菜权限！", 1);
					}
				}
			});
		}
	}
	private void goReturn(){
		// Leaves the selected order as the only entry of the shared list before the dialog opens;
		// the cancel listener does nothing, so the list here is not reloaded.
		cateSM.getCurOrderInfoDatas().clear();
		cateSM.getCurOrderInfoDatas().add(currOrderInfoData);
		CateDialogHelper.getInstance().loadDialogDataUrl(TakeoutOrderFoodBackController.PANE_NAME).show();
		TakeoutOrderFoodBackController
				.getController(TakeoutOrderFoodBackController.class).setFoodBackCancelListenner(new TakeoutOrderFoodBackController.FoodBackCancelListenner() {
					@Override
					public void onCancel() {
					}
				});
	}
	public void refresh(){
		// In date mode the date is requested again. Otherwise firing the active toggle switches it
		// off, and the group listener switches it back on and reruns its branch; for tbDate with
		// no picker value, that branch does nothing.
		ToggleButton tb = (ToggleButton) orderGroup.getSelectedToggle();
		if(tb == tbDate && pkTime.getValue()!=null){
			getOrder(pkTime.getValue().toString());
		}else{
			((ToggleButton) orderGroup.getSelectedToggle()).fire();
		}
	}

}
