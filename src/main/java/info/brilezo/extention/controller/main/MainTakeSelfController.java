/*
 * Runs the self-pickup order screen: it fills an order list, shows the selected order's details
 * and actions, and sends order commands to the "cate" socket client. A toggle group picks the list
 * source (today, a picked date, undealt orders from the server, or self-help orders held locally),
 * and the status combo box filters whatever is in orderInfoDatas. Selecting a row stores it in
 * currOrderInfoData, and initCurrOrderDetail renders the right-hand panel from that field. The
 * action buttons read currOrderInfoData when clicked and send ActionOrderOperate requests, often
 * after a permission check or a confirm dialog. Trade records are cached in the shared
 * CateSerializableManager map so that details can show payment names and income.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.DateTimePickerController;
import info.brilezo.extention.controller.dialog.InputTakeselfInfoController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.TakeselfRefundMethodsController;
import info.brilezo.extention.controller.dialog.TakeselfScanFoundOrderController;
import info.brilezo.extention.controller.main.child.TakeselfFastFoundOrderController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetOrderCount;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Extends BrilezoController, which is built with PANE_NAME and calls the onCreate, onControl,
 * onStart and onStartRepeat hooks defined below.
 */
public class MainTakeSelfController extends BrilezoController {

	public static final String PANE_NAME = "main/main_take_self";

	@FXML
	private ListView<OrderInfoData> listViewTakeSelfOrder;
	/**
	 * Sorted and filtered copy of orderInfoDatas that backs the order list; initOrderList replaces
	 * it with a new list each time it runs.
	 */
	private ObservableList<OrderInfoData> obOrderInfo;
	/**
	 * The order shown in the detail panel and the one every action button works on; initOrderList
	 * keeps only its id to find the matching row after a reload.
	 */
	private OrderInfoData currOrderInfoData;

	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;
	/**
	 * Stays null until the first order is shown, which is why initNoneOrderSelected checks it
	 * before clearing.
	 */
	private ObservableList<OrderDetailData> obOrderDetail;

	@FXML
	private Label lbCustomerAndPhone;
	@FXML
	private Label lbRemark;
	@FXML
	private Label lbOrderNumber;
	@FXML
	private Label lbPackagePrice;
	@FXML
	private Label lbPayment;
	@FXML
	private Label lbOrderPrice;
	@FXML
	private Label lbTotalPrice;

	/**
	 * Label texts read from the FXML in onCreate and used afterwards as String.format templates,
	 * so a label's placeholders survive after its text has been replaced.
	 */
	private String lbRemarkText;
	private String lbOrderNumberText;
	private String lbPackagePriceText;
	private String lbPaymentText;
	private String lbOrderPriceText;
	private String lbTotalPriceText;

	@FXML
	private Button buttonTakeSelfLeft;
	@FXML
	private Button buttonTakeSelfCenter;
	@FXML
	private Button buttonTakeSelfRight;

	@FXML
	private VBox vboxRight;

	@FXML
	private VBox vboxInfo;

	private CateSerializableManager cateSM;

	@FXML
	HBox hboxRight;

	@FXML
	GridPane gridPaneRightTop;

	@FXML
	Button buttonCancel;

	@FXML
	HBox hboxRight1;
	@FXML
	Button buttonPrint;
	@FXML
	Button buttonExtension;

	@FXML
	private DatePicker datePickerOrder;

	@FXML
	private ComboBox<String> cbOrderStatus;

	@FXML
	private ToggleButton tbTodayOrder;
	@FXML
	private ToggleButton tbSelfHelpOrder;
	@FXML
	private ToggleButton tbUndealOrder;
	@FXML
	private ToggleButton tbDate;
	private ToggleGroup orderGroup;

	@FXML
	private Label lbTodayOrder;
	@FXML
	private Label lbSelfHelpOrder;
	@FXML
	private Label lbUndealOrder;

	/**
	 * Unfiltered orders for the current source, filled by showData or by the self-help toggle;
	 * initOrderList filters and sorts this list into obOrderInfo.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas;
	/**
	 * One-shot flag set from outside; onStartRepeat reads it to reload today's orders once and
	 * then clears it.
	 */
	private boolean isOnduty = false;

	public MainTakeSelfController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		orderInfoDatas = new ArrayList<>();
		// The filter passes the selected index, not the text, so these items must stay in this
		// order for the filter to mean the same thing.
		cbOrderStatus.getItems().add("全部状态");
		cbOrderStatus.getItems().add("到付");
		cbOrderStatus.getItems().add("已付");
		cbOrderStatus.getItems().add("已取消");
		cbOrderStatus.getItems().add("待接单");
		cbOrderStatus.getItems().add("待取餐");
		cbOrderStatus.getItems().add("已拒绝");
		cbOrderStatus.getSelectionModel().select(0);

		orderGroup = new ToggleGroup();
		tbTodayOrder.setToggleGroup(orderGroup);
		tbSelfHelpOrder.setToggleGroup(orderGroup);
		tbUndealOrder.setToggleGroup(orderGroup);
		tbDate.setToggleGroup(orderGroup);

		cateSM = CateSerializableManager.getInstance();
		obOrderInfo = FXCollections.observableArrayList();
		lbCustomerAndPhone.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("take_out_user_icon.png")));
		// Captures the templates before any setText call; capturing them after initCurrOrderDetail
		// had run would lose the placeholders.
		lbRemarkText = lbRemark.getText();
		lbOrderNumberText = lbOrderNumber.getText();
		lbPackagePriceText = lbPackagePrice.getText();
		lbPaymentText = lbPayment.getText();
		lbOrderPriceText = lbOrderPrice.getText();
		lbTotalPriceText = lbTotalPrice.getText();

		// currOrderInfoData is still null at this point, so this only strips the detail sections
		// from vboxRight.
		updateTakeselfInfoView();
		buttonTakeSelfRight.getStyleClass().add("button-right-printe");

		datePickerOrder.setValue(LocalDate.now());

		listViewTakeSelfOrder
				.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/takeself_orderinfo_list_cell"));

		listViewOrderDetails.setCellFactory(
				BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeself_order_detail_list_cell"));
	}

	@Override
	protected void onStartRepeat() {
		// Firing tbTodayOrder reloads today's orders whether or not it is already selected: an
		// unselected toggle becomes selected, and a selected one is deselected and then reselected
		// by the group listener.
		if (isOnduty) {
			tbTodayOrder.fire();
			isOnduty = false;
		}
	}

	/**
	 * Only stores the flag; the reload waits until the next onStartRepeat.
	 */
	public void setOnduty(boolean isOnduty) {
		this.isOnduty = isOnduty;
	}

	/**
	 * Asks the server for the orders of one date string (yyyy-MM-dd) under the selfTake module
	 * key. Blank or null input sends nothing. The detail panel is cleared first, so the previous
	 * order's details do not stay on screen while the new list loads.
	 */
	private void getOrder(String time) {
		if (time == null || time.trim().isEmpty()) {
			return;
		}
		initNoneOrderSelected();
		ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
		actionGetOrderInfo.setDate(time.trim());
	
		actionGetOrderInfo.setModuleKey("selfTake");
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
	}

	@Override
	protected void onControl() {

		// 开始选择日期
		datePickerOrder.showingProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Clearing the value when the popup opens makes any pick count as a change, even
				// the date already shown, so the action handler below runs again. The null this
				// causes is skipped by the handler's null check.
				if (newValue) {
					datePickerOrder.setValue(null);
				}
			}
		});
		// 选择日期
		datePickerOrder.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Only valid yyyy-MM-dd values are sent. Selecting tbDate moves the toggle group
				// to the date source, and the group listener has no branch for tbDate, so getOrder
				// here is the only request.
				if (datePickerOrder.getValue() != null && isValidDate(datePickerOrder.getValue().toString().trim())) {
					tbDate.setSelected(true);
					getOrder(datePickerOrder.getValue().toString());
				}
			}
		});

		listViewTakeSelfOrder.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderInfoData>() {

					@Override
					public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue,
										OrderInfoData newValue) {
						// A null selection, as happens when the list is cleared, leaves
						// currOrderInfoData and the detail panel as they are.
						if (newValue != null) {
							currOrderInfoData = newValue;
							initCurrOrderDetail();
						}
					}
				});

		cbOrderStatus.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// A status change only re-filters orderInfoDatas locally and sends no list
				// request.
				if (newValue != null) {
					initOrderList();
				}
			}
		});

		orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Each branch clears the list before loading. Today and undealt send a 3016
				// request to the server, self-help reads the restaurant worker's local orders, and
				// tbDate does nothing here.
				if (newValue != null) {
					if (newValue == tbTodayOrder) {
						listViewTakeSelfOrder.getItems().clear();
						getOrder(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
					} else if (newValue == tbSelfHelpOrder) {
						listViewTakeSelfOrder.getItems().clear();
						// Replaces the source list in place because initOrderList and showData
						// read this same field.
						orderInfoDatas.clear();
						orderInfoDatas.addAll(
								CateAppManager.getInstance().getRestaurantWorker().findOrderBySelfHelp("selfTake"));
						initOrderList();
					} else if (newValue == tbUndealOrder) {
						listViewTakeSelfOrder.getItems().clear();
					
						ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
						// Same 3016 action as getOrder, but with the undealt flag set in place of
						// a date.
						actionGetOrderInfo.setTakeSelfUndeal(true);
						actionGetOrderInfo.setModuleKey("selfTake");
						BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
								.setAction(3016).setData(actionGetOrderInfo));
					}
				} else {
					// Clicking the selected toggle in a ToggleGroup deselects it. Reselecting the
					// old toggle keeps one source always selected, and the reselection fires this
					// listener again with a non-null value, which reloads that source. refresh and
					// onStartRepeat depend on this.
					oldValue.setSelected(true);
				}

			}
		});
	}

	/**
	 * Takes the orders and trades for one source. The source list is fully replaced, while trades
	 * are merged by id into the shared map that initCurrOrderDetail reads. The map's iteration
	 * order does not matter because initOrderList sorts.
	 */
	public void showData(ArrayList<OrderTradeData> orderTradeDatas,
						 ConcurrentHashMap<Long, OrderInfoData> orderInfoDatas) {
		this.orderInfoDatas.clear();
		this.orderInfoDatas.addAll(orderInfoDatas.values());

		for (OrderTradeData orderTradeData : orderTradeDatas) {
			cateSM.getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
		}
		initOrderList();
	}

	/**
	 * Strict yyyy-MM-dd check. With leniency off, an out-of-range value such as month 13 raises
	 * ParseException and returns false, where a lenient parser would roll it into the next year.
	 */
	public static boolean isValidDate(String testDate) {
		boolean convertSuccess = true;
		// 指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 设置lenient为false，严格校验日期；

			format.setLenient(false);
			format.parse(testDate);
		} catch (ParseException e) {
			// 如果throw java.text.ParseException，就说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	protected void onStart() {
		// If tbTodayOrder is already selected, the selection does not change and no reload
		// happens; onStartRepeat's fire is what forces one.
		tbTodayOrder.setSelected(true);
	}

	/**
	 * 当父页面传过来预约时间的数据
	 */
	public void bookingTimeSelected(String data) {
		// Cleared first so that the same date also fires the picker's action handler, which
		// selects tbDate and requests that day's orders.
		datePickerOrder.setValue(null);
		datePickerOrder.setValue(LocalDate.parse(data));
	}

	/**
	 * Rebuilds the visible list from orderInfoDatas using the combo box's selected index as the
	 * filter, sorts it with OrderInfoData's natural order, and then restores the selection. The
	 * restore matches by id because the rows are new objects. If currOrderInfoData had id 42 and
	 * id 42 is still present after filtering, that row is selected; otherwise the first row is. An
	 * empty result hides the detail sections, and the badge counts are refreshed in every case.
	 */
	protected void initOrderList() {
		listViewTakeSelfOrder.getItems().clear();
		obOrderInfo = FXCollections
				.observableArrayList(CateAppManager.getInstance().getRestaurantWorker().findTakeselfDataByCondition(
						cbOrderStatus.getSelectionModel().getSelectedIndex(), orderInfoDatas));

		if (obOrderInfo.size() > 0) {
			Collections.sort(obOrderInfo);
			listViewTakeSelfOrder.setItems(obOrderInfo);

			// Set to null before the search, so an order that was filtered out is not kept as
			// current.
			if (currOrderInfoData != null) {
				long currId = currOrderInfoData.getId();
				currOrderInfoData = null;
				for (OrderInfoData orderInfoData : obOrderInfo) {
					if (orderInfoData.getId() == currId) {
						currOrderInfoData = orderInfoData;
						break;
					}
				}
			}

			if (currOrderInfoData != null) {
				listViewTakeSelfOrder.getSelectionModel().select(currOrderInfoData);
			} else {
				listViewTakeSelfOrder.getSelectionModel().select(0);
			}
		} else {
			// Leaves currOrderInfoData unchanged, so a later reload that contains the same id can
			// reselect it.
			initNoneOrderSelected();
		}

		initOrderCount();
	}

	/**
	 * The self-help badge is counted from local data right away. The today and undealt counts are
	 * requested from the server with action 3017, and their values are applied through
	 * showOrderCount.
	 */
	public void initOrderCount() {
		int selfHelpCount = CateAppManager.getInstance().getRestaurantWorker().findOrderBySelfHelp("selfTake").size();
		if (selfHelpCount > 0) {
			lbSelfHelpOrder.setManaged(true);
			lbSelfHelpOrder.setVisible(true);
			lbSelfHelpOrder.setText(String.valueOf(selfHelpCount));
		} else {
			// Making the label unmanaged as well as invisible means the hidden badge takes no
			// layout space.
			lbSelfHelpOrder.setManaged(false);
			lbSelfHelpOrder.setVisible(false);
		}

		ActionGetOrderCount actionGetOrderCount = new ActionGetOrderCount();

		actionGetOrderCount.setModuleKey("selfTake");
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3017).setData(actionGetOrderCount));
	}

	/**
	 * Each badge appears with its number only when the count is above zero; zero or a negative
	 * count hides it and removes its layout space.
	 */
	public void showOrderCount(int todyOrderCount, int undealOrderCount) {
		if (todyOrderCount > 0) {
			lbTodayOrder.setManaged(true);
			lbTodayOrder.setVisible(true);
			lbTodayOrder.setText(String.valueOf(todyOrderCount));
		} else {
			lbTodayOrder.setManaged(false);
			lbTodayOrder.setVisible(false);
		}

		if (undealOrderCount > 0) {
			lbUndealOrder.setManaged(true);
			lbUndealOrder.setVisible(true);
			lbUndealOrder.setText(String.valueOf(undealOrderCount));
		} else {
			lbUndealOrder.setManaged(false);
			lbUndealOrder.setVisible(false);
		}
	}

	/**
	 * Empties the detail list and removes the three detail sections from vboxRight. Unlike
	 * updateTakeselfInfoView, this does not depend on currOrderInfoData being null.
	 */
	private void initNoneOrderSelected() {
		if (obOrderDetail != null) {
			obOrderDetail.clear();
			listViewOrderDetails.setItems(obOrderDetail);
		}

		if (vboxRight.getChildren().contains(gridPaneRightTop)) {
			vboxRight.getChildren().remove(gridPaneRightTop);
		}
		if (vboxRight.getChildren().contains(vboxInfo)) {
			vboxRight.getChildren().remove(vboxInfo);
		}
		if (vboxRight.getChildren().contains(hboxRight1)) {
			vboxRight.getChildren().remove(hboxRight1);
		}
	}

	/**
	 * Fills every detail label from currOrderInfoData and the cached trade, then puts the detail
	 * sections back through updateTakeselfInfoView. The action rows are hidden when the order
	 * status or the deliver status is 3.
	 */
	private void initCurrOrderDetail() {
		if (currOrderInfoData == null) {
			return;
		}

		if (currOrderInfoData.getOrderStatus() != 3
				&& currOrderInfoData.getDeliverStatus() != 3) {
			hboxRight.setVisible(true);
			hboxRight.setManaged(true);
			hboxRight1.setVisible(true);
			hboxRight1.setManaged(true);
		} else {
			hboxRight.setManaged(false);
			hboxRight.setVisible(false);

			hboxRight1.setManaged(false);
			hboxRight1.setVisible(false);
		}

		// A new list on each call, so the detail view never shares a list with the order object.
		obOrderDetail = FXCollections.observableArrayList(currOrderInfoData.getOrderDetailDatas());
		listViewOrderDetails.setItems(obOrderDetail);
		lbCustomerAndPhone
				.setText(String.format("%s:%s", currOrderInfoData.getNickname(), currOrderInfoData.getTelephone()));
		// The literal text "null" stored as a remark is shown as an empty remark.
		lbRemark.setText(
				String.format(lbRemarkText, currOrderInfoData.getRemark().equals("null") ? "" : currOrderInfoData.getRemark()));
		// Shows only the last seven digits of the id. For example, id 9876543210 is shown as
		// 6543210.
		lbOrderNumber.setText(String.format(lbOrderNumberText,
				String.valueOf(currOrderInfoData.getId())
						.substring(String.valueOf(currOrderInfoData.getId()).length() - 7,
								String.valueOf(currOrderInfoData.getId()).length())));
		lbPackagePrice.setText(String.format(lbPackagePriceText, currOrderInfoData.getPackageAmount()));

		// The trade is looked up by the order's tradeId in the map that showData fills; an order
		// without a cached trade shows a dash for payment.
		OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
		if (orderTradeData != null) {
			String payTypeList = null;

			// When the order status is 3 and the trade has an oldTradeId, the payment types come
			// from the original trade that the manager resolves, not from this trade.
			if (currOrderInfoData.getOrderStatus() == 3) {
				if (orderTradeData.getOldTradeId() != 0) {
					// 有原交易时取原交易的支付方式
					payTypeList = cateSM.getOriginalTradeData(orderTradeData).getPayTypeList();
				} else {
					payTypeList = orderTradeData.getPayTypeList();
				}
			} else {
				payTypeList = orderTradeData.getPayTypeList();
			}
			// Indexes the pay models by pay-type code so that each code in the comma list can be
			// turned into a display name.
			HashMap<String, PayModelData> payTypeHashMap = new HashMap<String, PayModelData>();

			for (PayModelData model : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
				payTypeHashMap.put(model.getPayType(), model);
			}

			StringBuilder sb = new StringBuilder();

			// Codes with no matching pay model are skipped. For the list "1,9" where only code 1
			// has a model named X, the builder holds "X," and the trailing comma is then removed
			// to give "X".
			for (String payType : payTypeList.split(",")) {
				if (payTypeHashMap.get(payType) != null) {
					sb.append(payTypeHashMap.get(payType).getPayName()).append(",");
				}
			}
			sb.trimToSize();
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			lbPayment.setText(String.format(lbPaymentText, sb.toString()));
		} else {
			lbPayment.setText(String.format(lbPaymentText, "——"));
		}

		// Order price is the detail amounts after privilege, plus the package amount, plus the
		// freight, formatted to two decimals.
		lbOrderPrice.setText(String.format(lbOrderPriceText,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(
						OrderInfoData.getAllAmountWithPrivilege(currOrderInfoData.getOrderDetailDatas())
								.add(currOrderInfoData.getPackageAmount().add(currOrderInfoData.getFreight())))));

		// The total is the trade's income amount, or zero when no trade is cached. The label also
		// gets the number of detail lines.
		OrderTradeData tradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
		BigDecimal totalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		if (tradeData != null) {
			totalPrice = tradeData.getIncomeAmount();
		}
		lbTotalPrice.setText(String.format(lbTotalPriceText, obOrderDetail.size(),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(totalPrice)));

		updateTakeselfInfoView();
	}

	/**
	 * With an order selected, gridPaneRightTop is put back at index 0 and vboxInfo and hboxRight1
	 * are appended at the end, which keeps that order inside vboxRight. The contains checks stop a
	 * node from being added twice, which JavaFX would reject.
	 */
	private void updateTakeselfInfoView() {
		if (currOrderInfoData == null) {
			if (vboxRight.getChildren().contains(gridPaneRightTop)) {
				vboxRight.getChildren().remove(gridPaneRightTop);
			}
			if (vboxRight.getChildren().contains(vboxInfo)) {
				vboxRight.getChildren().remove(vboxInfo);
			}
			if (vboxRight.getChildren().contains(hboxRight1)) {
				vboxRight.getChildren().remove(hboxRight1);
			}
		} else {
			updateInfoButton();
			if (!vboxRight.getChildren().contains(gridPaneRightTop)) {
				vboxRight.getChildren().add(0, gridPaneRightTop);
			}
			if (!vboxRight.getChildren().contains(vboxInfo)) {
				vboxRight.getChildren().add(vboxRight.getChildren().size(), vboxInfo);
			}
			if (!vboxRight.getChildren().contains(hboxRight1)) {
				vboxRight.getChildren().add(vboxRight.getChildren().size(), hboxRight1);
			}
		}
	}

	/**
	 * Precondition: currOrderInfoData is not null, because only updateTakeselfInfoView calls this,
	 * and only in that branch.
	 */
	private void updateInfoButton() {
		// Deliver status 1 hides the center button and gives the left and right buttons the accept
		// and reject labels. Any other status shows the pickup, print-count and checkout labels.
		if (currOrderInfoData.getDeliverStatus() == 1) {
			buttonTakeSelfCenter.setManaged(false);
			buttonTakeSelfCenter.setVisible(false);

			buttonTakeSelfLeft.setText("确认接单");
			buttonTakeSelfRight.setText("拒绝接单");
			// Each state removes the other state's style class before adding its own, so the two
			// classes are never applied at the same time.
			buttonTakeSelfRight.getStyleClass().removeAll("button-right-printe");
			buttonTakeSelfRight.getStyleClass().add("button-right-reject");
		} else {
			buttonTakeSelfCenter.setManaged(true);
			buttonTakeSelfCenter.setVisible(true);

			buttonTakeSelfLeft.setText("确认取餐");
			buttonTakeSelfRight.setText(String.format("打印拆单(%d次)", currOrderInfoData.getPrintCount()));
			buttonTakeSelfRight.getStyleClass().removeAll("button-right-reject");
			buttonTakeSelfRight.getStyleClass().add("button-right-printe");

			// Pay status 3 gives the center button the re-checkout label and style; any other pay
			// status gives the checkout label and style.
			if (currOrderInfoData.getPayStatus() == 3) {
				buttonTakeSelfCenter.setText("重新结账");
				buttonTakeSelfCenter.getStyleClass().removeAll("button-center-pay");
				buttonTakeSelfCenter.getStyleClass().add("button-center-unpay");
			} else {
				buttonTakeSelfCenter.setText("收银");
				buttonTakeSelfCenter.getStyleClass().removeAll("button-center-unpay");
				buttonTakeSelfCenter.getStyleClass().add("button-center-pay");
			}
		}
	}

	/**
	 * Sends action 24024 with code 6 for deliver status 1. Otherwise code 7 is sent, but only when
	 * pay status is 3 and deliver status is not 5; each refusal shows a toast instead. This reads
	 * currOrderInfoData without a null check.
	 */
	@FXML
	public void onButtonLeft() {
		if (currOrderInfoData.getDeliverStatus() == 1) {
			// 确认接单
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(currOrderInfoData);
			actionOrderOperate.setActionCode(6);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
					.setAction(24024).setData(actionOrderOperate));
		} else {
			if (currOrderInfoData.getPayStatus() != 3) {
				CateDialogHelper.getInstance().showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
				return;
			}

			if (currOrderInfoData.getDeliverStatus() == 5) {
				CateDialogHelper.getInstance().showToastDialog("已取消的订单不能进行取餐操作", 1);
				return;
			}

			// 确认取餐
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(currOrderInfoData);
			actionOrderOperate.setActionCode(7);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
					.setAction(24024).setData(actionOrderOperate));
		}
	}

	/**
	 * Pay status 3 leads to re-checkout, which also requires the order's work record id to appear
	 * in the current work record ids. Any other pay status leads to goCheckout. Both need the
	 * eat_checkout permission, either from the staff account or from a verification dialog whose
	 * listener receives a permission string.
	 */
	@FXML
	public void onButtonCenter() {
		if (currOrderInfoData.getPayStatus() == 3) {
			// 重新结账
			if (cateSM.getCurWorkRecordId().contains(String.valueOf(currOrderInfoData.getWorkRecordId()))) {
				// Without the permission, the verification dialog is shown and the listener gets
				// its permission string; only a string containing eat_checkout continues.
				if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
					antiCheckout();
				} else {
					CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
							.show();
					BrilezoController.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permission) {
									if (permission.contains("eat_checkout")) {
										antiCheckout();
									} else {
										CateDialogHelper.getInstance().showToastDialog("您没有该权限",
												1);
									}
								}
							});
				}
			} else {
				CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
			}
		} else {
			// 收银
			if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
				// This path uses the resource bundle message for the refusal toast, while the
				// re-checkout path uses a fixed string.
				goCheckout();
			} else {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
						.getString("dialog_not_check_out_permission"), 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(String permission) {
								if (permission.contains("eat_checkout")) {
									goCheckout();
								} else {
									CateDialogHelper.getInstance()
											.showToastDialog(
													CateAppManager.getInstance().getResourceBundle()
															.getString("dialog_not_check_out_permission"),
													1);
								}

							}
						});
			}
		}
	}

	/**
	 * 重新结账
	 */
	private void antiCheckout() {
		// Refuses orders with order status 3 or deliver status 1, even after the permission check
		// has passed.
		if (currOrderInfoData.getOrderStatus() == 3
				|| currOrderInfoData.getDeliverStatus() == 1) {
			CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);
			return;
		}

		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		if (currOrderInfoDataList != null) {
			currOrderInfoDataList.clear();
			cateSM.getCurOrderInfoDatas().clear();
		}

		// Replaces the shared current-order list with this single order and flags the checkout
		// pane to refresh, so the checkout screen opens on this order alone.
		currOrderInfoDataList.add(currOrderInfoData);
		cateSM.getCurOrderInfoDatas().addAll(currOrderInfoDataList);
		cateSM.setNeedRefreshCheckout(true);
		// Switches the root pane, which leaves this screen.
		CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
	}

	/**
	 * Sends action 24024 with code 1 and the current work record id. cateSM must already hold a
	 * current work record.
	 */
	private void goCheckout() {
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		actionOrderOperate.setOrderInfoData(currOrderInfoData);
		actionOrderOperate.setActionCode(1);
		actionOrderOperate.setWorkRecordId(cateSM.getCurWorkRecordData().getId());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
				.setAction(24024).setData(actionOrderOperate));
	}

	/**
	 * Deliver status 1 asks for confirmation with a message chosen by whether tradeId is nonzero;
	 * OK sends code 2 under action 2115. Any other status sends code 4 under action 24024. Codes
	 * are reused under different actions, so a code only has meaning together with its action
	 * number.
	 */
	@FXML
	public void onButtonRight() {
		if (currOrderInfoData.getDeliverStatus() == 1) {
			// 拒绝接单
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(currOrderInfoData);

			String message = null;
			if (currOrderInfoData.getTradeId() != 0) {
				message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
			} else {
				message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
			}

			CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					// The action object is built when the button is clicked, so OK sends the order
					// that was current at that moment.
					if (t == ButtonType.OK) {
						actionOrderOperate.setActionCode(2);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2115).setData(actionOrderOperate));
					}
				}
			});

		} else {
			// 打印
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(currOrderInfoData);
			actionOrderOperate.setActionCode(4);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
					.setAction(24024).setData(actionOrderOperate));
		}
		// Re-renders the detail panel from the local order object after the request is sent or the
		// dialog is shown.
		initCurrOrderDetail();
	}

	/**
	 * Needs the eat_order_cancel permission, either from the staff account or from the
	 * verification dialog's permission string.
	 */
	@FXML
	public void onCancelOrder() {
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
			cancelOrder();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permission) {
							if (permission.contains("eat_order_cancel")) {
								cancelOrder();
							} else {
								CateDialogHelper.getInstance().showToastDialog("您没有该权限。",
										1);
							}

						}
					});
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		if (currOrderInfoData != null) {
			// Orders with deliver status 5, 1 or 3 cannot be cancelled and get the resource bundle
			// message.
			if (currOrderInfoData.getDeliverStatus() == 5
					|| currOrderInfoData.getDeliverStatus() == 1
					|| currOrderInfoData.getDeliverStatus() == 3) {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
						.getString("tips_can_not_cancel_order"), 1);
				return;
			}

			// A nonzero tradeId opens the refund dialog, and its confirm sends code 2 under action
			// 24024 with the refund type and amount. An order without a trade only asks for
			// confirmation and sends code 4 under action 2115.
			if (currOrderInfoData.getTradeId() != 0) {
				CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfRefundMethodsController.PANE_NAME).show();
				BrilezoController
						.getController(TakeselfRefundMethodsController.class).setRefundAmount(currOrderInfoData);
				BrilezoController
						.getController(TakeselfRefundMethodsController.class)
						.setConfirmListener(new TakeselfRefundMethodsController.TakeSelfRefundConfirmListener() {
							@Override
							public void onConfirm(int refuondType, String amount) {
								// currOrderInfoData is read when the refund is confirmed, so a
								// selection change while the dialog is open changes which order is
								// sent.
								ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
								actionOrderOperate.setOrderInfoData(currOrderInfoData);
								actionOrderOperate.setRefuondType(refuondType);
								actionOrderOperate.setAmount(amount);
								actionOrderOperate.setActionCode(2);
								BrilezoSocketMain.getInstance().getClient("cate").getWorker()
										.writeJsonData(new BrilezoSocketData()
												.setAction(24024).setData(actionOrderOperate));
							}
						});
			} else {
				CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?", new Consumer<ButtonType>() {
					@Override
					public void accept(ButtonType t) {
						// Like the refund path, this reads currOrderInfoData when OK is pressed.
						if (t == ButtonType.OK) {
							ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
							actionOrderOperate.setOrderInfoData(currOrderInfoData);
							actionOrderOperate.setActionCode(4);
							BrilezoSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new BrilezoSocketData().setAction(2115)
											.setData(actionOrderOperate));
						}
					}
				});
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog("请选择要取消的订单", 1);
		}
	}

	/**
	 * Opens the scan dialog and nothing else.
	 */
	@FXML
	public void scanFound() {
		CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfScanFoundOrderController.PANE_NAME).show();
	}

	/**
	 * 打印结账后订单
	 */
	@FXML
	public void printerChectOutOrder() {
		// The checks run in order and stop at the first failure: no selection, deliver status 1,
		// and then no trade (tradeId 0). Only an order that passes all three sends code 5 under
		// action 24024.
		if (currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单!", 1);
		} else if (currOrderInfoData.getDeliverStatus() == 1) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单!", 1);
		} else if (currOrderInfoData.getTradeId() == 0) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没结账，请先结账!", 1);
		} else {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(currOrderInfoData);
			actionOrderOperate.setActionCode(5);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData()
					.setAction(24024).setData(actionOrderOperate));
		}

	}

	@FXML
	public void onExtension() {
		// Extension is refused for no selection, order status 3, and deliver status 1 or 3;
		// otherwise a date-time picker opens.
		if (currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
		} else if (currOrderInfoData.getOrderStatus() == 3
				|| currOrderInfoData.getDeliverStatus() == 1
				|| currOrderInfoData.getDeliverStatus() == 3) {
			CateDialogHelper.getInstance().showToastDialog("该订单不能进行延期操作", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(DateTimePickerController.PANE_NAME).show();
			BrilezoController.getController(DateTimePickerController.class)
					.setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
						@Override
						public void onGetTime(Calendar calendar) {
							// The picked time is formatted to yyyy-MM-dd HH:mm:ss and parsed back,
							// so the booking time keeps no milliseconds. The local order is
							// changed before code 3 is sent, so the new time shows locally even if
							// the request fails.
							currOrderInfoData.setBookingTime(BrilezoUtilsDateTime.string2TimeStamp(BrilezoUtilsDateTime
									.date2String(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
							ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
							actionOrderOperate.setOrderInfoData(currOrderInfoData);
							actionOrderOperate.setActionCode(3);
							BrilezoSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new BrilezoSocketData().setAction(24024)
											.setData(actionOrderOperate));
						}
					});
		}
	}

	/**
	 * Only sets the field and does not redraw anything; the next initOrderList uses this order's
	 * id to choose which row to select.
	 */
	public void setCurrentOrder(OrderInfoData orderInfoData) {
		this.currOrderInfoData = orderInfoData;

	}

	/**
	 * Opens the order-entry dialog and sets its refresh flag to true.
	 */
	@FXML
	public void onOrder() {
		CateDialogHelper.getInstance().loadDialogDataUrl(InputTakeselfInfoController.PANE_NAME).show();
		BrilezoController.getController(InputTakeselfInfoController.class)
				.setIsRefresh(true);
	}

	/**
	 * Replaces the root pane with the fast-find screen.
	 */
	@FXML
	public void onFound() {
		CateAppManager.getInstance().initRootPaneByFxmlName(TakeselfFastFoundOrderController.PANE_NAME);
	}

	/**
	 * Reloads the current source. A selected date toggle with a value re-requests that date. Any
	 * other toggle is fired, which through the group listener's reselect branch reloads that
	 * source again. With no toggle selected, the cast gives null and the fire call throws.
	 */
	public void refresh() {
		ToggleButton tb = (ToggleButton) orderGroup.getSelectedToggle();
		if (tb == tbDate && datePickerOrder.getValue() != null) {
			getOrder(datePickerOrder.getValue().toString());
		} else {
			((ToggleButton) orderGroup.getSelectedToggle()).fire();
		}
	}
}
