/*
 * Runs the eat-in ordering screen for one table or for several combined tables. Two toggle tabs
 * switch the list view between rows already submitted to the server and a local cart of new rows.
 * Rows arrive from the dish pane, the temporary-product dialog and the scan dialogs, and are
 * edited in place: count, gift, discount, privilege, price, remark, property, method and set meal.
 * Every change to the list items runs setBottom, which recomputes the summary label, copies the
 * shown rows back into the cart while the new-rows tab is active, and pushes both lists to the
 * restaurant worker's dual panel. onSubmit sends the cart over the socket on a background thread,
 * and submitSucceed moves the confirmed rows into the submitted list. The root pane's center swaps
 * between the dish pane and one shared property/method/package pane.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.OrderDetailChooseController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.extention.controller.dialog.ProductCountDialogController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.dialog.ProductGiveDialogController;
import info.brilezo.extention.controller.dialog.ProductMoreMethodController;
import info.brilezo.extention.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.extention.controller.dialog.ScanCodeFindProductController;
import info.brilezo.extention.controller.dialog.TempProductController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class OrderEatFirstController extends BrilezoController {
	/**
	 * FXML pane name under which this screen is loaded.
	 */
	public static String PANE_NAME = "order/order_eat_first";
	/**
	 * Both panes are built once in onCreate and swapped into the root pane's center. Identity
	 * checks against propertyMethodPane tell which one is showing.
	 */
	private Parent orderDishPane;
	private Parent propertyMethodPane;
	private OrderDishNewController orderDishController;
	/**
	 * Kept in a field so onStartRepeat can give the same listener back to the dish controller each
	 * time this screen is shown again.
	 */
	private OrderDishNewController.ItemClickListener itemClickListener;
	private PropertyMethodNewController propertyMethodController;
	private CateSerializableManager cateSM;
	private CateAppManager cateAM;
	@FXML
	private BorderPane rootPane;
	@FXML
	private ListView<OrderDetailData> listViewOrderInfo;
	@FXML
	private Label labelOrderDetail;
	@FXML
	private Label tableName;
	@FXML
	private Label productName;
	@FXML
	private Label openCode;
	/**
	 * Row that the edit buttons act on. It is set only from a non-null selection, so it keeps its
	 * last value when the selection clears; setBottom resets it to null once the cart is empty.
	 */
	private OrderDetailData curOrderDetailData = null;
	/**
	 * Format string read from the label's initial text. It takes the top-level row count, the
	 * total privilege and the payable amount, in that order.
	 */
	private String orderBottomFormat;
	private SubbranchTableData curTableData;
	/**
	 * Orders of all tables in the current, possibly combined, order. The first entry is treated as
	 * the main order and supplies curTableData.
	 */
	private ArrayList<OrderInfoData> curOrderInfoDataList;
	private OrderInfoData curOrderInfoData;
	@FXML
	private Button buttonProperty, buttonMethod, buttonPackage, buttonCheckout;
	/**
	 * Sum of the people counts over all orders, recomputed by initTitle and sent with every dual
	 * panel update.
	 */
	private int peopleCount = 0;
	/**
	 * Set just before an automatic onProperty call so that a product without properties raises no
	 * toast; onProperty resets it after use.
	 */
	private boolean isAutoProperty = false;
	@FXML
	private ToggleButton tbOrderedProduct;
	@FXML
	private ToggleButton tbNewProduct;
	/**
	 * Groups the two tab buttons; its listener reloads the list whenever the selected tab changes.
	 */
	private ToggleGroup orderGroup;
	/**
	 * Rows already on the server (orderId != 0). Each set meal is followed by its children.
	 */
	private ArrayList<OrderDetailData> submintOrderDetails;
	/**
	 * The local cart of rows not yet submitted (orderId == 0). It mirrors the list while the
	 * new-rows tab is active, and it is what go2back saves and onSubmit sends.
	 */
	private ArrayList<OrderDetailData> unSubmitOrderDetails;
	/**
	 * While true, the next setBottom skips copying the list into the cart. setBottom then clears
	 * it, so the flag shields only the first list change after it is set.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate() {
		// Putting both tab buttons in one group makes them mutually exclusive, and lets the
		// selectedToggle listener in onControl react to a tab change.
		orderGroup = new ToggleGroup();
		tbOrderedProduct.setToggleGroup(orderGroup);
		tbNewProduct.setToggleGroup(orderGroup);
		submintOrderDetails = new ArrayList<>();
		unSubmitOrderDetails = new ArrayList<>();
		cateSM = CateSerializableManager.getInstance();
		// The casts rely on each of the two FXML panes carrying its controller as the pane's user
		// data.
		orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/order_dish_new_pane2");
		orderDishController = (OrderDishNewController) orderDishPane.getUserData();
		propertyMethodPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/property_method_new");
		propertyMethodController = (PropertyMethodNewController) propertyMethodPane.getUserData();
		// This must be read while the label still holds its FXML text, because onStart and
		// setBottom overwrite that text with formatted values.
		orderBottomFormat = labelOrderDetail.getText().trim();
		cateAM = CateAppManager.getInstance();
	}

	protected void onStart() {
		// Shows an empty summary: zero rows and zero amounts.
		labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
		// The screen opens on the submitted-rows tab.
		tbOrderedProduct.setSelected(true);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	protected void onControl() {
		listViewOrderInfo.setCellFactory(BrilezoListCell.<OrderDetailData> forListView(OrderDetailData.class,
				"listcell/order_info_list_cell"));
		// Tracks the selected row. It also keeps the side pane, the scroll position and the dual
		// panel selection in step with that row.
		listViewOrderInfo.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderDetailData>() {
					@Override
					public void changed(ObservableValue<? extends OrderDetailData> observable,
										OrderDetailData oldValue, OrderDetailData newValue) {
						// A null new value, for example while the list is being cleared, leaves
						// curOrderDetailData unchanged and only updates the name label.
						if(newValue != null) {
							curOrderDetailData = newValue;
							productName.setText(newValue.getProductName());
						} else if(oldValue != null){
							productName.setText(oldValue.getProductName());
						} else {
							productName.setText("");
						}
						// The property, method or package pane is reloaded for the new row only
						// while it is in the center. Each branch falls back to the dish pane with
						// no button highlighted when the row cannot use that pane.
						if(rootPane.getCenter() == propertyMethodPane){
							if (curOrderDetailData != null) {
								if (propertyMethodController.isPropertyPane()) {
									if (curOrderDetailData.getProductType() == 3) { // 临时菜
										buttonProperty.getStyleClass().removeAll("button-selected");
										buttonMethod.getStyleClass().removeAll("button-selected");
										buttonPackage.getStyleClass().removeAll("button-selected");
										cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
									} else if(curOrderDetailData.getProductData().getProperties() != null){
										propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
									} else{
										buttonProperty.getStyleClass().removeAll("button-selected");
										buttonMethod.getStyleClass().removeAll("button-selected");
										buttonPackage.getStyleClass().removeAll("button-selected");
										cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
									}
								} else if (propertyMethodController.isPackagePane()) {
									if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
										propertyMethodController.initDataPackage(cateSM.getProductDataHashMap()
												.get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
									} else{
										buttonProperty.getStyleClass().removeAll("button-selected");
										buttonMethod.getStyleClass().removeAll("button-selected");
										buttonPackage.getStyleClass().removeAll("button-selected");
										cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
									}
								} else {
									if (curOrderDetailData.getIsPackage() == 0) {
										propertyMethodController.initDataMethod(CateSerializableManager.getInstance()
												.getProductMethodDataList(), curOrderDetailData);
									}else{
										buttonProperty.getStyleClass().removeAll("button-selected");
										buttonMethod.getStyleClass().removeAll("button-selected");
										buttonPackage.getStyleClass().removeAll("button-selected");
										cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
									}
								}
							} else {
								buttonProperty.getStyleClass().removeAll("button-selected");
								buttonMethod.getStyleClass().removeAll("button-selected");
								buttonPackage.getStyleClass().removeAll("button-selected");
								cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
							}
							if(listViewOrderInfo.getItems().size() > 0) {
								int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
								// A selected index of -1 means nothing is selected, so there is
								// nothing to scroll to.
								if(index >= 0) {
									listViewOrderInfo.scrollTo(index);
								}
							}
							// The index comes from getTrueSelect over both the submitted and the
							// unsubmitted lists. Only a result other than -1 is forwarded to
							// dualPanelSelect.
							int index = cateAM.getRestaurantWorker().getTrueSelect(curOrderDetailData, submintOrderDetails, unSubmitOrderDetails);
							if(index != -1) {
								cateAM.getRestaurantWorker().dualPanelSelect(index);
							}
						}
					}
				});
		orderDishController.setOnItemClickListener(itemClickListener = new OrderDishNewController.ItemClickListener() {

			@Override
			public void onClick(OrderDetailData curOrderDetailData) {
				// Switching to the new-rows tab first makes the toggle listener load the cart into
				// the list, so the clicked row is appended to the cart and not to the submitted
				// rows.
				if(tbOrderedProduct.isSelected()) {
					tbNewProduct.setSelected(true);
				}
				listViewOrderInfo.getItems().add(curOrderDetailData);
				// Any rows from getDetailDatas follow the clicked row directly.
				if(curOrderDetailData.getDetailDatas() != null && curOrderDetailData.getDetailDatas().size() > 0) {
					listViewOrderInfo.getItems().addAll(curOrderDetailData.getDetailDatas());
				}
				if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
					// Set meal children come next. substring(0, 1) tags each child with the first
					// character of the set meal's name, so that name must not be empty.
					for (OrderDetailData detail : curOrderDetailData.getOrderDetailDatas()) {
						detail.setPackageFirstName(curOrderDetailData.getProductName().substring(0, 1));
						listViewOrderInfo.getItems().add(detail);
					}
				}
				// Scans from the end for the last top-level row. For the list [A, P, p1, p2], p2
				// and p1 have a packageId, so index 1 (P) is selected.
				for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
					if (listViewOrderInfo.getItems().get(i-1).getPackageId() == 0) {
						listViewOrderInfo.getSelectionModel().select(i-1);
						break;
					}
				}
				// The method-pane setting takes precedence over the property-pane setting. Both
				// are skipped for set meal products.
				if(CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
					if(curOrderDetailData.getProductData() == null || curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE) {
						onMethod();
					}
				} else if(CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
					if(curOrderDetailData.getProductData() == null || curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE) {
						isAutoProperty = true;
						onProperty();
					}
				}
			}
		});
		// Each change to the items (add, remove, clear or addAll) arrives as one notification and
		// recomputes the summary and the cart through setBottom.
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
			@Override
			public void onChanged(Change<? extends OrderDetailData> c) {
				setBottom();
			}
		});
		orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Trace for a switch to the new-rows tab: isChange is true, so clear() runs
				// setBottom without copying the empty list into the cart, and the flag is reset.
				// The loop then still sees the cart, and addAll copies the same filtered rows
				// back. Without the flag, clear() would empty the cart first and the loop would
				// find nothing.
				if(newValue != null) {
					isChange = true;
					ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<>();
					if(newValue == tbOrderedProduct) {
						listViewOrderInfo.getItems().clear();
						for(OrderDetailData data: submintOrderDetails) {
							// The submitted tab shows only rows that carry an order id.
							if(data.getOrderId() != 0) {
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					} else if(newValue == tbNewProduct) {
						listViewOrderInfo.getItems().clear();
						for(OrderDetailData data: unSubmitOrderDetails) {
							// The cart tab shows only rows that have no order id yet.
							if(data.getOrderId() == 0) {
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					}
					isChange = false;
				} else {
					// A null new value means the selected tab was deselected, for example by
					// clicking it again. Reselecting the old tab keeps exactly one tab selected.
					oldValue.setSelected(true);
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		CateSerializableManager.getInstance().setOrderType(1);
		// initCurrOrder must run before initTitle, which reads curOrderInfoDataList and
		// curTableData.
		initCurrOrder();
		initTitle();
		cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
		// The dish pane is shared by both eat-in order screens: its clicks come to this one while it shows.
		orderDishController.setOnItemClickListener(itemClickListener);
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		// Setting both managed and visible makes a hidden checkout button take no layout space.
		buttonCheckout.setManaged(cateSM.isExtentionCheckout());
		buttonCheckout.setVisible(cateSM.isExtentionCheckout());
		// The dual panel always receives the submitted rows followed by the cart.
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		cateAM.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), peopleCount, dualPaneOrderDetails);
		// If the more-methods dialog is still open, its method list is reloaded.
		if(BrilezoController.getController(ProductMoreMethodController.class) != null && getController(ProductMoreMethodController.class).getBrilezoDialog().isShowing()) {
			getController(ProductMoreMethodController.class).initMothed();
		}
	}

	/**
	 * Rebuilds both lists from the current orders and from any saved cart. It needs
	 * curOrderInfoDataList, which initCurrOrder sets.
	 */
	public void setEnterData() {
		curOrderDetailData = null;
		productName.setText("");
		// Shields the clear() below so that setBottom does not overwrite the cart with an empty
		// list.
		isChange = true;
		listViewOrderInfo.getItems().clear();
		submintOrderDetails.clear();
		// With the submitted tab selected, setBottom does not copy the rows added below into the
		// cart.
		tbOrderedProduct.setSelected(true);
		for(OrderInfoData orderInfoData: curOrderInfoDataList) {
			for(OrderDetailData data: orderInfoData.getOrderDetailDatas()) {
				data.getId();
				listViewOrderInfo.getItems().add(data);
				// Children are appended only for rows marked as packages that actually carry a
				// child list. They are tagged with the first character of the parent's name.
				if (data.getIsPackage() != 0 && data.getOrderDetailDatas() != null) {
					for (OrderDetailData oddPackage : data.getOrderDetailDatas()) {
						oddPackage.setPackageFirstName(data.getProductName().substring(0, 1));
						listViewOrderInfo.getItems().add(oddPackage);
					}
				}
			}
		}
		// Everything just listed, parents and children, becomes the submitted list.
		submintOrderDetails.addAll(listViewOrderInfo.getItems());
		unSubmitOrderDetails.clear();
		// A saved cart is restored only if every order has a non-empty saved list. go2back stores
		// the same copy under each order id, so reading the first order's copy is enough.
		boolean existProduct = true;
		for(OrderInfoData orderInfoData: curOrderInfoDataList) {
			if(cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) == null || cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).size() == 0) {
				existProduct = false;
				break;
			}
		}
		if(existProduct) {
			unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
			CateDialogHelper.getInstance().showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
			// Selecting the cart tab reloads the list with the restored rows.
			tbNewProduct.setSelected(true);
		} else if(submintOrderDetails.size() == 0) {
			unSubmitOrderDetails.clear();
			tbNewProduct.setSelected(true);
		}
		// Brings the summary and the dual panel in line with the final state of both lists.
		setBottom();
	}

	/**
	 * The shared order list must not be empty, or get(0) throws. curTableData becomes null when
	 * the main order's table is no longer in the table map.
	 */
	protected void initCurrOrder() {
		curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
		curOrderInfoData = curOrderInfoDataList.get(0);
		curTableData = cateSM.getSubbranchTableMap().get(curOrderInfoData.getTableId());
	}

	private void initTitle() {
		// Joins the table names with a leading separator and then drops the first character. For
		// tables A1 and A2, "_A1_A2" becomes "A1_A2".
		StringBuilder tableNameBuilder = new StringBuilder();
		peopleCount = 0;
		for(OrderInfoData orderInfoData: curOrderInfoDataList) {
			tableNameBuilder.append("_").append(orderInfoData.getTableName());
			peopleCount += orderInfoData.getPeopleCount();
		}
		tableNameBuilder.deleteCharAt(0);
		tableNameBuilder.trimToSize();
		tableName.setText(tableNameBuilder.toString());
		// If the table has been removed, the screen returns to the main pane with a toast and
		// leaves openCode unchanged.
		if(curTableData == null) {
			cateAM.go2MainPane();
			CateDialogHelper.getInstance().showToastDialog("你所选的餐台已经在后台被删除了，请检查后台数据!!!", 2);
			return ;
		}
		openCode.setText(curTableData.getActiveCode());
	}

	protected void onRepeat() {

	}

	/**
	 * Recomputes everything that depends on the list items. It runs on every item change and also
	 * directly after in-place edits.
	 */
	private void setBottom() {
		// Only top-level rows are counted; set meal children carry a nonzero packageId.
		int count = 0;
		for (OrderDetailData data : listViewOrderInfo.getItems()) {
			if (data.getPackageId() == 0) {
				count++;
			}
		}
		if (count == 0) {
			productName.setText("");
		}
		// Restores the selection after the list was rebuilt, but only if the row is still present.
		if(curOrderDetailData != null && listViewOrderInfo.getItems().contains(curOrderDetailData)) {
			listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
		}
		// A negative payable amount is shown as 0.00. The privilege total is shown as computed.
		BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems());
		labelOrderDetail.setText(String.format(orderBottomFormat, count,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
				amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
		// The cart follows the list only on the new-rows tab and only when isChange is not
		// shielding this call.
		if(tbNewProduct.isSelected() && !isChange) {
			unSubmitOrderDetails.clear();
			unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
		}
		isChange = false;
		// An empty cart drops the current row, so the edit buttons do nothing until a new row is
		// selected.
		if(unSubmitOrderDetails.size() == 0) {
			curOrderDetailData = null;
		}
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		cateAM.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), peopleCount, dualPaneOrderDetails);
	}

	/**
	 * Rebuilds the list from its top-level rows and re-appends each set meal's current children,
	 * so edits made on a parent also show in its child rows.
	 */
	public void refresh() {
		ArrayList<OrderDetailData> dataList = new ArrayList<>();
		for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
			if (orderDetailData.getPackageId() == 0) {
				dataList.add(orderDetailData);
			}
		}
		// Shields the clear() so the cart is not emptied. Each add() that follows copies the
		// growing list back into the cart.
		isChange = true;
		listViewOrderInfo.getItems().clear();
		for (OrderDetailData orderDetailData : dataList) {
			listViewOrderInfo.getItems().add(orderDetailData);
			if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
				for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
					detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
					listViewOrderInfo.getItems().add(detail);
				}
			}
		}
		setBottom();
	}
	
	@FXML
	public void go2back() {
		// A shallow copy of the cart is stored under every order id. Later clears of
		// unSubmitOrderDetails therefore do not empty the saved copy, and setEnterData can restore
		// it.
		for(OrderInfoData orderInfoData: curOrderInfoDataList) {
			cateSM.getOrderDetailDataHsahMap().put(orderInfoData.getId(), (ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
		}
		CateAppManager.getInstance().go2MainPane();
		// Stops the dish controller's timer when leaving, if that controller exists.
		if(BrilezoController.getController(OrderDishNewController.class) != null){
			BrilezoController.getController(OrderDishNewController.class).timerCancel();
		}
	}

	@FXML
	public void onAdd(ActionEvent event) {
		// Shared guard pattern: nothing happens without a selection, submitted rows are refused
		// with a toast, and set meal children are ignored.
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				return ;
			}
			// plusCount changes the row in place, which the item list does not report. The cells
			// are therefore redrawn, and setBottom is called directly.
			curOrderDetailData.plusCount();
			listViewOrderInfo.refresh();
			setBottom();
		}
	}

  /**
   * True for set meal children, whose packageId is nonzero; top-level rows have packageId 0.
   */
  public boolean isPackageDetial(OrderDetailData orderDetailData) {
	  if(orderDetailData.getPackageId() != 0){
	  	return true;
	  }
	  return false;
  }

	@FXML
	public void onMinus(ActionEvent event) {
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				return ;
			}
			// When the count reaches zero, for example going from 1 to 0, the row is removed, and
			// for a set meal its children are removed first.
			if(curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				if(curOrderDetailData.getCount() <= 0) {
					if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
						listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
					}
					listViewOrderInfo.getItems().remove(curOrderDetailData);
				}
				listViewOrderInfo.refresh();
				setBottom();
			}
		}
	}
	
	@FXML
	public void onChangeCount() {
		if(curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)) {
				return ;
			}
			// The dialog's listener sets the new count and then rebuilds the list through refresh,
			// so set meal children are re-appended under the changed parent.
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			getController(ProductCountDialogController.class)
					.setProductCountListener(new ProductCountDialogController.productCountListener() {
						@Override
						public void setProductCount(int count) {
							curOrderDetailData.setCount(count);
							refresh();
						}
					});
		}
	}

	@FXML
	public void onDelete(ActionEvent event) {
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				return ;
			}
			// Children are removed before the parent, and each removal triggers setBottom.
			if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
				listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}
			listViewOrderInfo.getItems().remove(curOrderDetailData);
			// Once the list is empty, the selection is dropped and the dish pane returns.
			if(listViewOrderInfo.getItems().size() == 0) {
				curOrderDetailData = null;
				goOnOrder();
			}
		}
	}
	
	@FXML
	public void onPackage() {
		// All three highlights are cleared first. Each branch below re-adds the highlight that
		// matches the pane left in the center.
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		if(curOrderDetailData != null) {
			// Submitted rows return here without a toast.
			if(curOrderDetailData.getOrderId() != 0) {
				return ;
			}
			// Pressing the button while the package pane already shows closes it again, back to
			// the dish pane.
			if(rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPackagePane()) {
				cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
				return ;
			} else if(curOrderDetailData.getIsPackage() == ProductData.TRUE){
				propertyMethodController.initDataPackage(cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
				// Type 3 puts the shared pane in package mode; onProperty uses 1 and onMethod uses
				// 2.
				propertyMethodController.setType(3);
				cateAM.changePane("order/property_method_new", (node) -> rootPane.setCenter(node));
				buttonPackage.getStyleClass().add("button-selected");
			} else {
				CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
				// For a non-package row the previous pane stays, so its highlight is restored.
				if(rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
					buttonMethod.getStyleClass().add("button-selected");
				} else if(rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
					buttonProperty.getStyleClass().add("button-selected");
				}
			}
		}
	}
	
	@FXML
	public void onProperty() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// A second press while the property pane shows closes it again.
			if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
				cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
				return;
			} else {
				// Rows of product type 3 or 7 are refused with a toast before any property lookup.
				if (curOrderDetailData.getProductType() == 3) {
					CateDialogHelper.getInstance().showToastDialog("临时菜不能设置属性", 1);
					return;
				}
				if (curOrderDetailData.getProductType() == 7) {
					CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
					return;
				}
				ProductData productData = curOrderDetailData.getProductData();
				// The property pane opens only when the product has at least one property.
				if (productData.getProperties() != null && productData.getProperties().size() > 0) {
					propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
					propertyMethodController.setType(1);
					cateAM.changePane("order/property_method_new", (node) -> rootPane.setCenter(node));
					buttonProperty.getStyleClass().add("button-selected");
				} else {
					// Automatic calls from item clicks and scans stay silent. isAutoProperty is
					// reset either way, so it affects just one call.
					if (!isAutoProperty) {
						CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
					}
					isAutoProperty = false;
					if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
						buttonMethod.getStyleClass().add("button-selected");
					}
				}
			}
		} else {
			// Without a current row, the dish pane is shown.
			cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
		}
	}

	@FXML
	public void onMethod() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			// A second press while the method pane shows closes it again.
			if(rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
				cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
				return ;
			} else if(curOrderDetailData.getIsPackage() == ProductData.TRUE){
				CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
			} else {
				// The method list is the shared one from the serializable manager; it is the same
				// for every product.
				ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
				buttonMethod.getStyleClass().add("button-selected");
				propertyMethodController.initDataMethod(methodDatas, curOrderDetailData);
				propertyMethodController.setType(2);
				cateAM.changePane("order/property_method_new", (node) -> rootPane.setCenter(node));
			}
		} else {
			cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
		}
	}
	
	@FXML
	public void onGive(ActionEvent event) {
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送", 1);
				return ;
			}
			// The current staff needs "eat_product_gift". Otherwise a verification dialog checks
			// the permission list it returns.
			if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_gift")) {
				give();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
					@Override
					public void onConfirm(String permissionList) {
						if (permissionList.contains("eat_product_gift")) {
							give();
						} else {
							CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
						}
					}
				});
			}
		}
	}

	private void give() {
		// Coupon type 2 marks a row that has already been given.
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
			getController(ProductGiveDialogController.class)
					.setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
						@Override
						public void setProductGive(int count) {
							// The count must lie between 1 and the row's current count.
							if (count <= 0 || count > curOrderDetailData.getCount()) {
								CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
							} else {
								try {
									OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
									// The gift is split off as a clone. For a row of count 3 with
									// 1 given, the original keeps 2 and the new row gets 1; giving
									// all 3 removes the original instead.
									if (curOrderDetailData.getCount() > count) {
										curOrderDetailData.minusCount(count);
										giveOrderDetailData.setCount(count);
									} else {
										giveOrderDetailData.setCount(curOrderDetailData.getCount());
										listViewOrderInfo.getItems().remove(curOrderDetailData);
									}
									// Discount 1 with a coupon equal to the undiscounted amount
									// turns the clone into a gifted row of type 2.
									giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
									giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
									giveOrderDetailData.setCouponType(2);
									listViewOrderInfo.getItems().add(giveOrderDetailData);
									if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
										for (OrderDetailData ode : giveOrderDetailData.getOrderDetailDatas()) {
											ode.setPackageFirstName(giveOrderDetailData.getProductName().substring(0, 1));
											listViewOrderInfo.getItems().add(ode);
										}
									}
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								// Selects the first row once the gift row has been added.
								listViewOrderInfo.getSelectionModel().select(0);
							}
						}
					});
		}
	}
	
	@FXML
	public void onDiscount(ActionEvent event) {
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣", 1);
				return ;
			}
			// The current staff needs "eat_product_discount". Otherwise another staff account
			// confirmed through the dialog is checked and passed on.
			if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
				discount(CateSerializableManager.getInstance().getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
							discount(staffAccountData);
						} else {
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
						}
					}
				});
			}
		}
	}

	private void discount(StaffAccountData staffAccountData) {
		// Gifted rows and rows of product type 2 cannot be discounted.
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
			return;
		}
		if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
		// The approving staff account is handed to the dialog before its listener is set.
		getController(ProductDiscountDialogController.class).getStaffAccount(staffAccountData);
		getController(ProductDiscountDialogController.class)
				.setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
					@Override
					public void setProductDiscount(String discountInput) {
						// The input is a whole percentage of at most 100. For example, "85"
						// becomes 85 / 100 at scale 2 with rounding mode 4 (half up), giving 0.85.
						if (!discountInput.isEmpty() && Integer.parseInt(discountInput) <= 100) {
							BigDecimal discount = curOrderDetailData.getBaseDiscount();
							BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(discountInput)
									.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2,4);
							curOrderDetailData.setBaseDiscount(discountTemp);
							// If the discounted amount would be negative, the previous discount is
							// put back and a toast asks for new input.
							if (curOrderDetailData.getAmountWithPrivilege()
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
								curOrderDetailData.setBaseDiscount(discount);
								CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！",
										1);
							} else {
								// 给当前菜品打折成功后将折扣进行存储
								curOrderDetailData.saveDefaultPrice();
								refresh();
							}
						} else {
							CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！",
									1);
						}
					}
				});
	}
	
	@FXML
	public void onPrivilege(ActionEvent event) {
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
				return ;
			}
			// Same permission check as onDiscount, using the same key.
			if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
				privilege(CateSerializableManager.getInstance().getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
							privilege(staffAccountData);
						} else {
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
						}
					}
				});
			}
		}
		
	} 

	private void privilege(StaffAccountData staffAccountData) {
		// Gifted rows and rows of product type 2 cannot take a privilege.
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
			return;
		}
		if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
		getController(ProductCouponDialogController.class).getStaffAccount(staffAccountData);
		getController(ProductCouponDialogController.class)
				.setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
					@Override
					public void setProductCoupon(String couponInput) {
						// The old coupon is kept so it can be restored when the new value would
						// make the row's amount negative.
						BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
						BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(couponInput);
						if (curOrderDetailData != null) {
							// For example, input "5" sets the row's base coupon to 5. The row
							// keeps it only if getAmountWithPrivilege stays at zero or above.
							curOrderDetailData.setBaseCoupon(baseCouponTemp);
							if (curOrderDetailData.getAmountWithPrivilege()
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
								curOrderDetailData.setBaseCoupon(baseCoupon);
								CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！",
										1);
							} else {
								// 给当前菜品优惠成功后将优惠进行存储
								curOrderDetailData.saveDefaultPrice();
								refresh();
							}
						} else {
							CateDialogHelper.getInstance().showToastDialog("菜品数据已经丢失，请重新操作！",
									1);
						}
					}
				});
	}
	
	@FXML
	public void onRemark(ActionEvent event) {
		if(curOrderDetailData == null) {
			return ;
		}
		if(curOrderDetailData.getOrderId() != 0){
			CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
			return ;
		}
		// Opens with an empty default text. The entered remark replaces the old one, and refresh
		// redraws the list.
		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>(){
			@Override
			public void accept(String t) {
				curOrderDetailData.setRemark(t);
				refresh();
			}
		});
	}
	
	/**
	 * Sets the remark on the current row without refreshing the list; a current row must exist.
	 */
	public void setRemark(String remark) {
		curOrderDetailData.setRemark(remark);
	}

	@FXML
	public void onSubmit(ActionEvent event) {
		// Only a non-empty cart is submitted.
		if(unSubmitOrderDetails.size() > 0) {
			if (cateAM.getRestaurantWorker()
					.isExistExceptionPackageDetailGroup(FXCollections.observableArrayList(unSubmitOrderDetails))) {
				return;
			}
			SubbranchTableData mainTable;
			// A table that is not combined (combineId 0 and at most one entry in its combine list)
			// is its own main table. Otherwise the parent is used when there is one.
			if(curTableData.getCombineId() == 0 && curTableData.getCombineTableDataList().size() <= 1) {
				mainTable = curTableData;
			} else {
				if(curTableData.getParentData() != null) {
					mainTable = curTableData.getParentData();
				} else {
					mainTable = curTableData;
				}
			}
			// If the main table's order is already checked out, the screen returns to the main
			// pane and nothing is sent.
			if (cateAM.getRestaurantWorker().isOrderHasCheckouted(mainTable.getOrderInfoData())) {
				cateAM.go2MainPane();
				CateDialogHelper.getInstance().showToastDialog("当前餐台已经结账了，不能提交！", 1);
				return;
			}
			ArrayList<OrderDetailData> submitOrderDetailDatas = new ArrayList<>();
			submitOrderDetailDatas.clear();
			// The cart is merged by combineOrderDetailList4Order on the calling thread, before the
			// background task starts.
			submitOrderDetailDatas
					.addAll(cateAM.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails));
			// The send runs on a cached worker thread and writes action 2102 through the "cate"
			// socket client. The printer address comes from user config.
			BrilezoThreadManager.getInstance().executeCached(new Runnable() {
				@Override
				public void run() {
					curOrderDetailData = null;
					cateAM.showMessageDialog("提交订单中...");
					ActionOrderDish actionOrderDish = new ActionOrderDish();
					// With a single order, the message is sent only while that order's table is
					// still in the table map.
					if (curOrderInfoDataList.size() == 1) {// 单桌提交
						SubbranchTableData tableData = cateSM.getSubbranchTableMap()
								.get(curOrderInfoDataList.get(0).getTableId());
						if (tableData != null) {
							actionOrderDish.setCombineTableOrder(false);
							actionOrderDish
									.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
							actionOrderDish.setTableData(curTableData).setOrderDetailDataList(submitOrderDetailDatas);
							BrilezoSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new BrilezoSocketData().setAction(2102).setData(actionOrderDish));
						}
					} else if (curOrderInfoDataList.size() > 1) {// 多桌合单提交
						// With combined orders, every table still found in the map is attached,
						// and the message is marked as a combined-table order.
						actionOrderDish.setCombineTableOrder(true);
						ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
						for (OrderInfoData data : curOrderInfoDataList) {
							SubbranchTableData tableData = cateSM.getSubbranchTableMap().get(data.getTableId());
							if (tableData != null) {
								tableDatas.add(tableData);
							}
						}
						actionOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
						actionOrderDish.setTableDatas(tableDatas);
						actionOrderDish.setOrderDetailDataList(submitOrderDetailDatas);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2102).setData(actionOrderDish));
					}
				}
			});
		} else {
			CateDialogHelper.getInstance().showToastDialog("您当前没有点任何菜品，不能提交！" , 1);
		}
	}

	/**
	 * Handles a confirmed submission: a null list is ignored; otherwise the cart turns into
	 * submitted rows.
	 */
	public void submitSucceed(ArrayList<OrderDetailData> submitOrderDetailDatas) {
		if(submitOrderDetailDatas == null) {
			return ;
		}
		// 未下单
		for(OrderInfoData orderInfoData: curOrderInfoDataList) {
			// Empties each order's saved cart so setEnterData does not restore rows that were
			// already sent.
			if(cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null){
				cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).clear();
			}
		}
		// Each confirmed row is appended with its children, and each child is tagged with the
		// first character of the parent's name.
		for(OrderDetailData orderDetailData: submitOrderDetailDatas) {
			submintOrderDetails.add(orderDetailData);
			if(orderDetailData.getOrderDetailDatas() != null) {
				for(OrderDetailData data: orderDetailData.getOrderDetailDatas()) {
					data.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
					submintOrderDetails.add(data);
				}
			}
		}
		listViewOrderInfo.getItems().clear();
		unSubmitOrderDetails.clear();
		// Depending on user config, the screen either leaves through go2back, which now saves an
		// empty cart, or fires the submitted tab, which reloads the list from submintOrderDetails.
		if(CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)) {
			go2back();
		} else {
			tbOrderedProduct.fire();
		}
	}

	@FXML
	public void onCallUp(ActionEvent event) {
		// Both actions work on the cart tab, so the tab is switched before the empty check.
		if(tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}
		if(listViewOrderInfo.getItems().size() <= 0) {
			CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!", 1);
			return ;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
		getController(OrderDetailChooseController.class).setDataList(new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()));
		getController(OrderDetailChooseController.class).setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
			@Override
			public void onChooseListenner(ArrayList<OrderDetailData> list) {
				// The worker receives a copy of the list and the chosen rows. The cells are then
				// redrawn, since the rows change in place.
				CateAppManager.getInstance().getRestaurantWorker().handUpDish(new ArrayList<>(listViewOrderInfo.getItems()), list);
				listViewOrderInfo.refresh();
			}
		});
	}

	@FXML
	public void onNotPrintDetail(ActionEvent event) {
		if(tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}
		if(listViewOrderInfo.getItems().size() <= 0) {
			CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!", 1);
			return ;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
		getController(OrderDetailChooseController.class).setDataList(new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()));
		getController(OrderDetailChooseController.class).setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
			@Override
			public void onChooseListenner(ArrayList<OrderDetailData> list) {
				// Marks each chosen row with setPrintSplitOrder(false), then redraws the cells.
				for(OrderDetailData orderDetailData: list) {
					orderDetailData.setPrintSplitOrder(false);
				}
				listViewOrderInfo.refresh();
			}
		});	
	}

	@FXML
	public void onSearch() {
		// tempProduct(false) runs first. search then receives the inverse of the dish controller's
		// isManaged() result.
		getController(OrderDishNewController.class).tempProduct(false);
		getController(OrderDishNewController.class)
				.search(!getController(OrderDishNewController.class).isManaged());
	}

	/**
	 * Clears all highlights and returns the dish pane to the center.
	 */
	public void goOnOrder() {
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		cateAM.changePane("order/order_dish_new_pane2", (node) -> rootPane.setCenter(node));
	}

	@FXML
	public void onTemp() {
		// Closes the dish search before the temporary-product dialog opens.
		getController(OrderDishNewController.class).search(false);

		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();

		getController(TempProductController.class).setTempProductConfirm(new TempProductController.TempProductListener(){
			@Override
			public void onConfirm(OrderDetailData curOrderDetailData) {
				// A confirmed temporary row goes into the cart tab and is selected as the last
				// item.
				if(tbOrderedProduct.isSelected()) {
					tbNewProduct.setSelected(true);
				}
				listViewOrderInfo.getItems().add(curOrderDetailData);
				listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);
			}
		});
	}

	@FXML
	public void onCheckout(ActionEvent event) {
		// Checkout needs "eat_checkout", either on the current staff or in the permission list
		// returned by the verification dialog.
		if(cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
			goCashier();
		} else {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if(permissionList.contains("eat_checkout")) {
						goCashier();
					} else {
						CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
					}
				}
			});
		}
	}

	protected void goCashier() {
		// 去结账
		if (unSubmitOrderDetails.size() > 0) {
			CateDialogHelper.getInstance().showToastDialog(cateAM.getResourceBundle().getString("tips_sumbit_order_detail_first"), 1);
		} else if (curOrderInfoData.getOrderDetailDatas().size() > 0) {
			// For combined tables, the shared current-order list is rebuilt from the main table's
			// combine list, so the checkout covers every table.
			if(curTableData.getCombineId() != 0 || curTableData.getCombineTableDataList().size() > 1) {
				cateSM.getCurOrderInfoDatas().clear();
				SubbranchTableData mainTable;
				if(curTableData.getParentData() != null) {
					mainTable = curTableData.getParentData();
				} else {
					mainTable = curTableData;
				}
				for(SubbranchTableData table: mainTable.getCombineTableDataList()) {
					cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
				}
				cateSM.setNeedRefreshCheckout(true);
				// Checkout opens only when existPickProduct reports nothing for these orders.
				// Leaving also stops the dish controller's timer.
				if (!cateAM.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
					cateAM.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					if(BrilezoController.getController(OrderDishNewController.class) != null){
						BrilezoController.getController(OrderDishNewController.class).timerCancel();
					}
				} else {
					CateDialogHelper.getInstance().showToastDialog(cateAM.getResourceBundle().getString("dialog_exist_pick_product"), 2);
				}
			} else {
				// A single table passes only its own order on to checkout.
				cateSM.getCurOrderInfoDatas().clear();
				cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
				cateSM.setNeedRefreshCheckout(true);
				if (!cateAM.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
					cateAM.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					if(BrilezoController.getController(OrderDishNewController.class) != null){
						BrilezoController.getController(OrderDishNewController.class).timerCancel();
					}
				} else {
					CateDialogHelper.getInstance().showToastDialog(cateAM.getResourceBundle().getString("dialog_exist_pick_product"), 2);
				}
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog(cateAM.getResourceBundle().getString("tips_empty_order_detail"), 1);
		}
	}

	@FXML
	public void onScanFind() {
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
		getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {

			@Override
			public void onScanSucceedListener(ProductData productData) {
				// The product type picks the dialog: type 2, type 4 and type 8 each open their own
				// input dialog, and any other type opens the found-product dialog. All of them
				// pass the created row to afterCreateOrderDetail.
				if (productData.getType() == 2) {
					CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
					getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
					getController(InputProductTimePriceController.class)
							.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
								@Override  
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData, productData);
								}
							});
				} else if (productData.getType() == 4) {
					CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
					getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
					getController(InputWeighInfoController.class)
							.setConfirmListener(new InputWeighInfoController.ConfirmListener() {
								@Override
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData, productData);
								}
							});
				} else if (productData.getType() == 8) {
					CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
					getController(InputWeighPreController.class).setProduct(productData, "eatIn");
					getController(InputWeighPreController.class)
							.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
								@Override
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData, productData);
								}
							});
				} else {
					CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME)
							.show();
					getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData,
							"eatIn");
					getController(ScanBarCodeFoundTheOrderController.class).setAddShoppingCartLintener(
							new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
								@Override
								public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData, productData);
								}
							});
				}
			}
		});
	}

	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
		// Switching to the cart tab first means the new row lands in the cart.
		if (tbOrderedProduct.isSelected()) {
			tbNewProduct.setSelected(true);
		}
		listViewOrderInfo.getItems().add(orderDetailData);
		if(orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
			listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
		}
		if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
			for (OrderDetailData otd : orderDetailData.getOrderDetailDatas()) {
				otd.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
				listViewOrderInfo.getItems().add(otd);
			}
		}
		// The line just added is selected, not the set meal children appended after it, so a set
		// meal then opens the package pane.
		listViewOrderInfo.getSelectionModel().select(orderDetailData);
		// A scanned set meal opens the package pane. Unlike a dish-pane click, it is not simply
		// skipped; other products follow the two auto-show settings.
		if (productData.getIsPackage() == ProductData.TRUE) {
			onPackage();
		} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
			onMethod();
		} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
			isAutoProperty = true;
			onProperty();
		}
	}
	
	@FXML
	public void onChangePrice() {
		if(curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return ;
			}
			if(isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价", 1);
				return ;
			}
			// Gifted rows cannot have their price changed. The same permission key as for
			// discounts applies.
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
				return;
			} else if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
				changePrice(CateSerializableManager.getInstance().getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
							changePrice(staffAccountData);
						} else {
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
						}
					}
				});
			}
		}
	}

	private void changePrice(StaffAccountData staffAccountData) {
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		// The dialog receives the approving staff account and the row's current base price.
		getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
		getController(ProductChangePriceDialogController.class)
				.setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
					@Override
					public void setProductNewPrice(String newPriceInput) {
						BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(newPriceInput);
						// Discount and coupon are reset to 1 and 0 before the new base price is
						// set, so earlier reductions do not apply on top of the new price.
						curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
						curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
						curOrderDetailData.setBasePrice(newBasePrice);
						refresh();
					}
				});
	}

}
