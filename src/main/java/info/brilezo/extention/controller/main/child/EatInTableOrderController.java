/*
 * Drives the eat-in table screen: floor toggle buttons built from the serialized floor map pick a
 * floor, and that floor's tables fill a flow pane; clicking a table loads its orders into the left
 * list, and selecting an order loads its sorted details and decides which action buttons fill the
 * two bottom rows. The current floor, table and order are kept in fields and matched again by id
 * or equals whenever the data is rebuilt, so a refresh keeps the user's place. Order actions
 * either switch the root pane or send JSON messages through the socket client "cate". Actions that
 * need a permission the staff account lacks open a verification dialog whose listener repeats the
 * check.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.ChooseTableController;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.flowcell.EatinTableCellController;
import info.brilezo.extention.controller.main.MainEatInController;
import info.brilezo.extention.controller.order.OrderPayEatController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionOrderChangeTable;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPrintOrder;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * 堂食点餐控制器
 * @see info.brilezo.javafx.core.BrilezoController
 */
public class EatInTableOrderController extends BrilezoController {

	/** 开台点单页面布局文件 */
	public static String PANE_NAME = "main/child/eat_in_table_order";

	/** 楼层左滑 */
	@FXML
	private Button buttonFloorLeft;

	/** 楼层右滑 */
	@FXML
	private Button buttonFloorRight;

	/** 楼层选择容器的父容器 */
	@FXML
	private ScrollPane scrollFloor;

	/** 存放楼层选择的容器 */
	@FXML
	private HBox hboxFloor;

	/** 存放楼层选择的组 */
	private ToggleGroup floorGroup;

	/** 桌号显示区 */
	@FXML
	private FlowPane flowContent;

	/** 桌号显示区域的流管理器 */
	private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;

	/** 左下方订单列表 */
	@FXML
	private ListView<OrderInfoData> listViewOrderInfo;

	/** 中间下方订单详情列表 */
	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;

	/** 序列化管理器 */
	private CateSerializableManager cateSM;

	/** 应用管理器 */
	private CateAppManager cateApp;

	/** 当前操作的楼层 */
	private SubbranchFloorData currFloorData;

	/** 当前选择的餐桌 */
	private SubbranchTableData currTableData;

	/** 当前选择的订单 */
	private OrderInfoData currOrderInfo;
	
	/**
	 * Trade record of the selected order, read from the manager's trade map by the order's trade
	 * id; null when the map has no entry, which the default branch of the button switch handles
	 * separately.
	 */
	private OrderTradeData selectedTradeData;

	/** 左下方订单列表的ObservableList */
	private ObservableList<OrderInfoData> orderObList;

	/** 中间下方订单详情列表的ObservableList */
	private ObservableList<OrderDetailData> orderDetailObList;

	/**
	 * Right-hand pane; the two bottom button rows are appended to its end or removed from it,
	 * depending on whether they hold any buttons.
	 */
	@FXML
	private VBox vboxRightPane;

	/**
	 * Floor toggle buttons in display order, rebuilt by initFloorData and searched to find the
	 * button bound to the current floor.
	 */
	private ArrayList<ToggleButton> floorTBlist;

	/** 楼层滚动框的宽度 */
	private double scrollWidth = 0;

	/** 楼层按钮容器的宽度 */
	private double hboxWidth = 0;

	/**
	 * First action row, filled only by changeButton.
	 */
	@FXML
	private HBox hboxRightBottom1;
	/**
	 * Second action row, filled only by changeButton1.
	 */
	@FXML
	private HBox hboxRightBottom2;
	/**
	 * These action buttons have no fixed place: the two row methods clear a row and add only the
	 * buttons passed in, so a button passed to neither row method is not shown.
	 */
	@FXML
	private Button btnCashier;
	@FXML
	private Button btnGoOnOrder;
	@FXML
	private Button btnRefuseOrder;
	@FXML
	private Button btnConfirmOrder;
	@FXML
	private Button btnCancelOrder;
	@FXML
	private Button btnUntiChecking;
	@FXML
	private Button btnChangeTable;
	@FXML
	private Button btnPrintOrder;
	@FXML
	private Button btnOrderInfo;
	@FXML
	private Button btnReturnFood;

	@Override
	protected void onCreate() {
		// The singletons are fetched first because initFloorData reads the floor map and the
		// re-checkout floor id from cateSM.
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();

		floorGroup = new ToggleGroup();
		floorTBlist = new ArrayList<ToggleButton>();

		initFloorData();
		
		// On creation no table is chosen, so the detail list is emptied if it exists and both
		// button rows are emptied and taken out of the right pane.
		if(currTableData == null) {
			initNoneOrderSelected();
		}
	}

	/**
	 * Registers listeners and cell factories; the table flow manager is created here, so anything
	 * that calls initCurrFloorData needs this method to have run.
	 */
	@Override
	protected void onControl() {
		/**
		 * 楼层选择
		 */
		floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Clicking the selected toggle of a ToggleGroup deselects it and yields null;
				// selecting oldValue again keeps one floor selected at all times.
				if (newValue != null) {
					currFloorData = (SubbranchFloorData) newValue.getUserData();
					initCurrFloorData();
				} else {
					oldValue.setSelected(true);
				}
			}
		});

		/**
		 * 选择台的管理器
		 */
		tableFlowManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/eatin_table_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Each table cell node carries its controller as user data. The old table
						// is unmarked before the new one is marked, and the floor is reloaded so
						// the cells redraw and, with a table now set, its orders load.
						EatinTableCellController controller = (EatinTableCellController) ((Node) event.getSource())
								.getUserData();
						if (currTableData != null) {
							currTableData.setSelected(false);
						}
						currTableData = controller.getItem();
						currTableData.setSelected(true);
						initCurrFloorData();
					}
				});

		/**
		 * 订单列表的管理器
		 */
		listViewOrderInfo.setCellFactory(
				BrilezoListCell.forListView(OrderInfoData.class, "listcell/eatin_table_order_info_list_cell"));

		/**
		 * 订单详情列表的管理器
		 */
		listViewOrderDetails.setCellFactory(
				BrilezoListCell.forListView(OrderDetailData.class, "listcell/eatin_table_order_details_list_cell"));

		/**
		 * 订单列表监听选择
		 */
		listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {

			@Override
			public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue,
					OrderInfoData newValue) {
				// Null comes when the list's items are replaced or the selection is cleared; it is
				// ignored so the current order stays as it was. The trade lookup must come before
				// initCurrOrderDetails, because the button switch reads selectedTradeData.
				if (newValue != null) {
					currOrderInfo = newValue;
					selectedTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(currOrderInfo.getTradeId());
					initCurrOrderDetails();
					BrilezoController.getController(MainEatInController.class)
							.setCurrOrderInfoData(newValue);

					// Replaces the order's own detail list with the sorted copy shown in the list,
					// then makes this order the only entry in the manager's current-order list.
					currOrderInfo.getOrderDetailDatas().clear();
					currOrderInfo.getOrderDetailDatas().addAll(orderDetailObList);

					cateSM.getCurOrderInfoDatas().clear();
					cateSM.getCurOrderInfoDatas().add(currOrderInfo);
				}
			}
		});

		/**
		 * 监听底部滚动条的宽度并赋值给scrollWidth
		 */
		scrollFloor.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Only stored here; the arrow check runs when the floor button row changes width.
				scrollWidth = newValue.doubleValue();
			}
		});

		/**
		 * 监听底部滚动区域的宽度并赋值给hboxWidth
		 */
		hboxFloor.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The row width changes whenever floor buttons are added or removed, so arrow
				// visibility is checked again after each rebuild.
				hboxWidth = newValue.doubleValue();
				setFloorButton();
			}
		});

	}

	/**
	 * 如果有楼层则选择第一个楼层
	 */
	protected void onStart() {
		// Selecting the first toggle fires the floor listener, which loads that floor's tables.
		if (!floorGroup.getToggles().isEmpty() && floorGroup.getToggles().get(0) != null) {
			floorGroup.getToggles().get(0).setSelected(true);
		}
	}

	/**
	 * 切换回本界面会被调用的方法 更新页面
	 * @see info.brilezo.javafx.core.BrilezoController#onStartRepeat()
	 */
	@Override
	protected void onStartRepeat() {
		// Rebuilding the floors selects the current floor again and reloads its tables and orders.
		// Pushing the current order to the main eat-in controller is deferred with runLater so it
		// runs after the work of the current event.
		initFloorData();
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				BrilezoController.getController(MainEatInController.class).setCurrOrderInfoData(currOrderInfo);
			}
		});
	}

	/**
	 * 初始化楼层信息 如果当前楼层仍存在则重新选中该楼层
	 */
	private void initFloorData() {
		// Both the list and the row are cleared before the rebuild, so repeated calls never
		// duplicate buttons in the row. Floors use their natural order, and the re-checkout floor
		// never gets a button.
		floorTBlist.clear();
		hboxFloor.getChildren().clear();
		ArrayList<SubbranchFloorData> datas = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
		Collections.sort(datas);
		for (SubbranchFloorData data : datas) {
			if (data.getId() != cateSM.getRecheckoutFloorId()) {
				ToggleButton tb = new ToggleButton();
				tb.setToggleGroup(floorGroup);
				// Names longer than nine characters are split after the ninth; a twelve-character
				// name shows as nine characters, a line break and three characters.
				if (data.getFloorName().length() > 9) {
					tb.setText(new StringBuffer(data.getFloorName()).insert(9, "\n").toString());
				} else {
					tb.setText(data.getFloorName());
				}
				tb.setUserData(data);
				tb.getStyleClass().add("toggle-button-floor");
				hboxFloor.getChildren().add(tb);
				tb.setWrapText(true);
				floorTBlist.add(tb);
			}
		}
		
		// Matching uses equals on the bound floor data. fire() selects the new, unselected button,
		// and that selection runs the floor listener.
		if(currFloorData != null) {
			// 楼层按钮不包含重新结账楼层，按按钮绑定的楼层查找
			for (ToggleButton tb : floorTBlist) {
				if (currFloorData.equals(tb.getUserData())) {
					tb.fire();
					break;
				}
			}
		}
	}
	

	/**
	 * 设置底部多余楼层选择的按钮是否显示
	 */
	private void setFloorButton() {
		// 如果子容器宽度不超过滚动框宽度则隐藏按钮
		if (hboxWidth > scrollWidth) {
			buttonFloorLeft.setManaged(true);
			buttonFloorLeft.setVisible(true);
			buttonFloorRight.setManaged(true);
			buttonFloorRight.setVisible(true);
		} else {
			buttonFloorLeft.setManaged(false);
			buttonFloorLeft.setVisible(false);
			buttonFloorRight.setManaged(false);
			buttonFloorRight.setVisible(false);
		}
		setScrollButton();
	}

	/**
	 * 如果没有订单选择则调用这个方法清空listViewOrderDetails
	 */
	private void initNoneOrderSelected() {
		// Null until an order has been selected, so on first use only the buttons are reset.
		if (orderDetailObList != null) {
			orderDetailObList.clear();
			listViewOrderDetails.setItems(orderDetailObList);
		}
		changeButton();
		changeButton1();
	}

	/**
	 * 初始化当前楼层选择的信息 如果当前没有选择的桌子，则不加载订单数据
	 */
	protected void initCurrFloorData() {
		// Sorting changes the floor's own table list. The current table is swapped for the object
		// with the same id in the fresh list, so its state follows reloaded data; if no id
		// matches, the old object is kept. Orders load only once a table is chosen.
		if (currFloorData != null) {
			ArrayList<SubbranchTableData> tableDataList = currFloorData.getTableDatas();
			if (tableDataList != null) {
				Collections.sort(tableDataList);
				tableFlowManager.setDatas(tableDataList);
				if (currTableData != null) {
					for (SubbranchTableData data : tableDataList) {
						if ((currTableData.getId() == data.getId())) {
							currTableData = data;
							break;
						}
					}
					initCurrTableOrderData();
				}
			} else {
				// A floor without a table list shows an empty flow pane.
				tableFlowManager.setDatas(null);
			}
		}
	}

	/**
	 * 初始化当前选择餐桌的订单数据
	 */
	protected void initCurrTableOrderData() {
		// The table's orders are copied into a new observable list before sorting, so the list
		// stored in the map keeps its order; a table with no entry shows an empty list.
		if (currTableData != null) {
			ArrayList<OrderInfoData> datas = cateSM.getOrderInfoDatasByTableId().get(currTableData.getId());
			if (datas != null) {
				orderObList = FXCollections.observableArrayList(cateSM.getOrderInfoDatasByTableId().get(currTableData.getId()));
			} else {
				orderObList = FXCollections.observableArrayList();
			}
			Collections.sort(orderObList);
			listViewOrderInfo.setItems(orderObList);
		} else {
			listViewOrderInfo.getItems().clear();
		}
		// The previous order is selected again by id in the new list; the selection listener then
		// reloads its details and buttons. If the order is no longer on this table, the details
		// and buttons are cleared.
		if(currOrderInfo != null) {
			boolean isNoOrderSelected = true;
			for(OrderInfoData order:orderObList) {
				if(currOrderInfo.getId() == order.getId()) {
					currOrderInfo = order;
					listViewOrderInfo.getSelectionModel().select(orderObList.indexOf(currOrderInfo));
					isNoOrderSelected = false;
					break;
				}
			}
			if(isNoOrderSelected) {
				initNoneOrderSelected();
			}
		}else {
			initNoneOrderSelected();
		}
	}

	/**
	 * Buttons follow the delivery status. Status 1 shows confirm and refuse; 3 or 5 shows only
	 * order info; 4 shows re-checkout and cancel plus print, change table and info. Any other
	 * status is decided by the trade data below.
	 */
	private void initCurrOrderDetails() {
		cateSM.getCurOrderInfoDatas().clear();
		cateSM.getCurOrderInfoDatas().add(currOrderInfo);
		if (currOrderInfo != null) {
			orderDetailObList = FXCollections.observableArrayList(currOrderInfo.getOrderDetailDatas());
			Collections.sort(orderDetailObList);
			listViewOrderDetails.setItems(orderDetailObList);

			// 按配送状态切换底部操作按钮
			switch (currOrderInfo.getDeliverStatus()) {
			case 1:
				changeButton(btnConfirmOrder, btnRefuseOrder);
				changeButton1();
				break;
			case 3:
			case 5:
				changeButton();
				changeButton1(btnOrderInfo);
				break;
			case 4:
				changeButton(btnUntiChecking, btnCancelOrder);
				changeButton1(btnPrintOrder, btnChangeTable, btnOrderInfo);
				break;
			default:
				// With no trade record, the cash-box setting hides every button. Otherwise the
				// extension-checkout flag picks cashier over return food as a first-row button
				// next to order again and cancel.
				if(selectedTradeData == null) {
					if(cateSM.getSubbranchSettingData().getIsCashboxes() == CateTableData.TRUE) {
						changeButton();
						changeButton1();
					} else if(cateSM.isExtentionCheckout()) {
						changeButton(btnCashier, btnGoOnOrder, btnCancelOrder);
						changeButton1(btnPrintOrder,btnChangeTable,btnOrderInfo);
					} else {
						changeButton(btnGoOnOrder, btnReturnFood, btnCancelOrder);
						changeButton1(btnPrintOrder,btnChangeTable,btnOrderInfo);
					}
					break;
				} else if (selectedTradeData.getTradeStatus() == 4) {
					if(cateSM.isExtentionCheckout()) {
						changeButton(btnCashier, btnGoOnOrder, btnCancelOrder);
						changeButton1(btnPrintOrder,btnChangeTable,btnOrderInfo);
					} else {
						changeButton(btnGoOnOrder, btnReturnFood, btnCancelOrder);
						changeButton1(btnPrintOrder,btnChangeTable,btnOrderInfo);
					}
					break;
				} else {
					changeButton(btnUntiChecking, btnCancelOrder);
					changeButton1(btnPrintOrder,btnChangeTable,btnOrderInfo);
					break;
				}
			}

		} else {
			// Without an order only the first row is emptied; the second row keeps its buttons.
			listViewOrderDetails.getItems().clear();
			changeButton();
		}
	}
	
	/**
	 * Adding a button here takes it out of any row it was in, because a JavaFX node has one
	 * parent. Hgrow ALWAYS lets the buttons share the row width. When the row is added back it
	 * goes to the end of the pane, so the vertical order of the two rows depends on which was
	 * added back last.
	 */
	private void changeButton(Button...buttons) {
		hboxRightBottom1.getChildren().clear();
		if (buttons != null && buttons.length != 0) {
			for(Button button : buttons) {
				hboxRightBottom1.getChildren().add(button);
				HBox.setHgrow(button, Priority.ALWAYS);
			}	
			if(!vboxRightPane.getChildren().contains(hboxRightBottom1)) {
				vboxRightPane.getChildren().add(vboxRightPane.getChildren().size(), hboxRightBottom1);
			}
		} else {
			if(vboxRightPane.getChildren().contains(hboxRightBottom1)) {
				vboxRightPane.getChildren().remove(hboxRightBottom1);
			}
		}
	}
	/**
	 * Same handling as changeButton, for the second row.
	 */
	private void changeButton1(Button...buttons) {
		hboxRightBottom2.getChildren().clear();
		if (buttons != null && buttons.length != 0) {
			for(Button button : buttons) {
				hboxRightBottom2.getChildren().add(button);
				HBox.setHgrow(button, Priority.ALWAYS);
			}	
			if(!vboxRightPane.getChildren().contains(hboxRightBottom2)) {
				vboxRightPane.getChildren().add(vboxRightPane.getChildren().size(), hboxRightBottom2);
			}
		} else {
			if(vboxRightPane.getChildren().contains(hboxRightBottom2)) {
				vboxRightPane.getChildren().remove(hboxRightBottom2);
			}
			if(vboxRightPane.getChildren().contains(hboxRightBottom2)) {
				vboxRightPane.getChildren().remove(hboxRightBottom2);
			}
		}
	}

	/**
	 * Checks for the eat_checkout entry in the staff account's permission list. Without it, a
	 * toast is shown and the verification dialog opens; the string passed to onConfirm is checked
	 * again. Both successful paths set the checkout refresh flag before switching to the checkout
	 * pane.
	 */
	@FXML
	public void goCheckout() {
		if(cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
			cateSM.setNeedRefreshCheckout(true);
			cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
		} else {
			CateDialogHelper.getInstance()
			.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
			CateDialogHelper.getInstance()
			.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
			.setConfirmListener(new PermissionVerificationController.PermissionListener() {
				
				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_checkout")) {
						cateSM.setNeedRefreshCheckout(true);
						cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					} else {
						CateDialogHelper.getInstance()
						.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
					}
				}
			});
		}
	}

	@FXML
	public void goOrderAgain() {
		// The current order is handed to the manager first; the user config switch_order_model
		// picks the large or the normal ordering pane. Null is passed as enter data, while onOrder
		// passes the table.
		cateSM.setCurrOrderInfoData(currOrderInfo);
		if(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)){
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
			BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
		}else{
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
			BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
		}
	}
	
	@FXML
	public void goRefuseOrder() {
		// An order with a nonzero trade id gets the tips_decline_order_wx text, any other the
		// tips_cancel_order text. On OK, operate code 2 and the order are sent under socket action
		// 2120.
		String message;
		if(currOrderInfo.getTradeId() != 0) {
			message = CateAppManager.getInstance().getResourceBundle().getString("tips_decline_order_wx");
		}else {
			message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order");
		}
		CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
			
			@Override
			public void accept(ButtonType t) {
				if(t == ButtonType.OK) {
					CateAppManager.getInstance().showMessageDialog("拒绝订单中...");
					ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
					actionOrderOperate.setActionCode(2).setOrderInfoData(currOrderInfo);
					BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
				}
			}
		});
	}
	
	@FXML
	public void goConfirmOrder() {
		// Sends operate code 1 with the logged-in username and the order under socket action 2120;
		// nothing is sent when no order is selected.
		if(currOrderInfo != null) {
			CateAppManager.getInstance().showMessageDialog("确认订单中...");
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setActionCode(1).setAccount(cateSM.getActionMessageLogin().getUsername()).setOrderInfoData(currOrderInfo);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
			.writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
		}
	}
	
	@FXML
	public void goOrderInfo() {
		// Switches the root pane to the order information screen.
		cateApp.initRootPaneByFxmlName(TableOrderInfomationController.PANE_NAME);
	}

	@FXML
	public void onFloorLeft() {
		// The step is one over the count of whole viewport widths in the row, plus one: a 1500 row
		// in a 600 viewport gives 2 + 1, a step of about 0.333.
		scrollFloor.setHvalue(scrollFloor.getHvalue() - 1.0 / ((int) (hboxWidth / scrollWidth) + 1));
		setScrollButton();
	}

	@FXML
	public void onFloorRight() {
		// Same step as onFloorLeft, toward the right end.
		scrollFloor.setHvalue(scrollFloor.getHvalue() + 1.0 / ((int) (hboxWidth / scrollWidth) + 1));
		setScrollButton();
	}

	/**
	 * Adds or removes the highlight class on each arrow. The checks compare exactly with 0 and 1,
	 * so an arrow stays highlighted until the scroll value reaches that end exactly.
	 */
	private void setScrollButton() {
		// 如果位移值不为0则说明前面还有可以显示的toggleButton
		if (scrollFloor.getHvalue() != 0) {
			buttonFloorLeft.getStyleClass().add("button-arrows-exceed");
		} else {
			buttonFloorLeft.getStyleClass().removeAll("button-arrows-exceed");
		}
		// 同上
		if (scrollFloor.getHvalue() != 1) {
			buttonFloorRight.getStyleClass().add("button-arrows-exceed");
		} else {
			buttonFloorRight.getStyleClass().removeAll("button-arrows-exceed");
		}
	}

	@FXML
	public void onOrder() {
		// Clears the manager's current order so the ordering pane starts a new order for the
		// selected table, using the same pane choice as goOrderAgain.
		cateSM.setCurrOrderInfoData(null);
		if(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)){
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
			BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(currTableData);
		}else{
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
			BrilezoController.getController(OrderPayEatController.class).setEnterData(currTableData);
		}
	}

	@FXML
	public void onCancelOrder() {
		//先判断是否有取消订单的权限
		if(cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
			cancelOrder();
		}else{
			CateDialogHelper.getInstance()
					.showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_order_cancel")) {
								cancelOrder();
							} else {
								CateDialogHelper.getInstance()
										.showToastDialog("您没有该权限。", 1);
							}
						}
					});
		}
	}

	/**
	 * Orders with delivery status 1, 3 or 5 cannot be cancelled and only get a toast. The operate
	 * object is created here and filled in the dialog callback, so the order sent is the one
	 * current when OK is pressed.
	 */
	private void cancelOrder() {
		if(currOrderInfo == null) {
			CateDialogHelper.getInstance()
			.showToastDialog("请选择一条订单", 1);
			return;
		}
		if(currOrderInfo != null) {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			if(currOrderInfo.getDeliverStatus() == 5||currOrderInfo.getDeliverStatus()==1||currOrderInfo.getDeliverStatus()==3){
				CateDialogHelper.getInstance()
				.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_can_not_cancel_order"), 1);
			}else{
				// A zero trade id gets a plain confirm text. Otherwise the text depends on order
				// source 1 or another source. Both paths send code 4 with the username under
				// action 2120.
				if(currOrderInfo.getTradeId() == 0){
					CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?", new Consumer<ButtonType>() {
						
						@Override
						public void accept(ButtonType t) {
							if(t == ButtonType.OK) {
								cateApp.showMessageDialog("取消订单中...");							
								actionOrderOperate.setActionCode(4).setAccount(cateSM.getActionMessageLogin().getUsername()).setOrderInfoData(currOrderInfo);
								BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
							}
						}
					});
				}else{
					String message;
					if(currOrderInfo.getOrderFrom()==1){
						message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
					}else{
						message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
					}
					CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
						
						@Override
						public void accept(ButtonType t) {
							if(t == ButtonType.OK) {
								cateApp.showMessageDialog("取消订单中...");							
								actionOrderOperate.setActionCode(4).setAccount(cateSM.getActionMessageLogin().getUsername()).setOrderInfoData(currOrderInfo);
								BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
							}
							ButtonType type = ButtonType.CANCEL;
						}
					});
				}
			}
		}
	}

	@FXML
	public void untiChecking() {
		// An order whose pay type list is "free" gets a confirm text saying it will return to the
		// unpaid state and its trade records will be cleared. Either way, OK leads to the
		// permission check in checkoutAgain.
		if(selectedTradeData!= null && selectedTradeData.getPayTypeList().equals("free")) {
			CateDialogHelper.getInstance().showConfirmDialog("该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？", new Consumer<ButtonType>() {
				
				@Override
				public void accept(ButtonType t) {
					if(t == ButtonType.OK) {
						checkoutAgain();
					}	
				}
			});
		}else {
			CateDialogHelper.getInstance()
			.showConfirmDialog("是否进行重新结账？", new Consumer<ButtonType>() {
				@Override
				public void accept(ButtonType t) {
					if (t == ButtonType.OK) {
						checkoutAgain();
					}
				}
			});
		}
	}
	
	private void checkoutAgain() {
		// Needs eat_anti_checkout, either on the staff account or in the string returned by the
		// verification dialog.
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_anti_checkout")) {
			untiCheckout();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_anti_checkout")) {
						untiCheckout();
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
					}
				}
			});
		}
	}
	
	private void untiCheckout() {
		// Builds a re-check request for the current order's id and sends it with writeJsonDataSafe
		// under action 2154; this needs a selected order.
		ActionReCheck actionReCheck = new ActionReCheck();
		actionReCheck.setReCheck(true);
		actionReCheck.setOrderId(currOrderInfo.getId());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
		.writeJsonDataSafe(new BrilezoSocketData().setAction(2154).setData(actionReCheck));
	}

	@FXML
	public void onChangeTable() {
		// Opens the table chooser with its bottom button turned off. The chosen table's id, the
		// order id and the main IP from the config are sent under action 24013; choosing no table
		// sends nothing.
		if(currOrderInfo != null) {
			CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
			BrilezoController.getController(ChooseTableController.class).setBottomButton(false);
			BrilezoController.getController(ChooseTableController.class)
			.setTableChooseListener(new ChooseTableController.TableSelectListener() {
				
				@Override
				public void onListening(SubbranchTableData tableData) {
					if(tableData != null) {
						 ActionOrderChangeTable actionReCheck = new ActionOrderChangeTable();
						 actionReCheck.setIp(CateXmlConfig.getMainIpExceptLocalPrinter());
						 actionReCheck.setOrderId(currOrderInfo.getId());
						 actionReCheck.setTableId(tableData.getId());
						 BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						 .writeJsonData(new BrilezoSocketData().setAction(24013).setData(actionReCheck));
					}
				}
			});
		}else {
			CateDialogHelper.getInstance()
			.showToastDialog("请选择要转台的订单", 1);
		}
	}

	@FXML
	public void onPrintOrder() {
		// Reprinting is only for orders with a nonzero trade id. The printer IP comes from the
		// user config key main_printer_device_ip, and the order is sent under action 2121.
		if(currOrderInfo != null) {
			if(currOrderInfo.getTradeId() != 0) {
				ActionPrintOrder actionPrintOrder = new ActionPrintOrder();
				actionPrintOrder.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
				actionPrintOrder.getOrderInfoDataList().add(currOrderInfo);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(2121).setData(actionPrintOrder));
			}else {
				CateDialogHelper.getInstance()
				.showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_order_not_check_out"), 1);
			}
		}else {
			CateDialogHelper.getInstance()
			.showToastDialog("请选择要重打的订单", 1);
		}
	}
	
	@FXML
	public void buttonReturnFood() {
		// Checks run in order: an order must be selected, it must not be flagged as re-checkout,
		// and its trade id must be zero. The permission checked is eat_order_cancel, the same one
		// used for cancelling.
		if(currOrderInfo == null) {
			CateDialogHelper.getInstance()
			.showToastDialog("请选择一条订单", 1);
			return;
		}
		if (currOrderInfo.getIsReCheckout() == CateTableData.TRUE) {
			cateApp.showToastDialogInRunnable("重新结账的订单不能进行退菜操作.", 1);
			return;
		}
		if(currOrderInfo.getTradeId() != 0) {
			cateApp.showToastDialogInRunnable("已经结账的订单不能进行退菜操作.", 1);
			return;
		}
		if(cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
			CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
		}else {
			CateDialogHelper.getInstance()
			.showToastDialog("您没有该权限", 1);
			CateDialogHelper.getInstance()
			.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
			.setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if (permissionList.contains("eat_order_cancel")) {
						CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
					} else {
						CateDialogHelper.getInstance()
						.showToastDialog("您没有该权限", 1);
					}
				}
			});
		}
	}
}
