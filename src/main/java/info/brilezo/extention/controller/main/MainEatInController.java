/*
 * Drives the eat-in main screen, where two radio buttons in one toggle group pick whether the
 * process-order or the table-order child pane fills the centre of rootPane, and that choice is
 * saved to the user config. The order the action buttons work on is held in currOrderInfoData,
 * which is set through setCurrOrderInfoData and cleared on every mode switch. Return food,
 * pre-checkout, cancel and reprint check that order's trade id and flags, then send requests over
 * the "cate" socket client. Actions gated by a permission fall back to a verification dialog whose
 * listener rechecks the permission list it returns. onControl and onStart rely on the group and
 * managers that onCreate sets up.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.dialog.EatinOrderFilterController;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.controller.main.child.EatInTableOrderController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.data.ActionPrintOrder;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class MainEatInController extends BrilezoController
{
	/**
	 * Pane name handed to the BrilezoController constructor, in the same way the child
	 * controllers' PANE_NAME constants are passed to changePane.
	 */
	public static String PANE_NAME = "main/main_eat_in";

	@FXML
	private Label labelDate;
	@FXML
	private Label labelTakeFood;
	@FXML
	private Label labelCheckout;
	@FXML
	private BorderPane rootPane;

	@FXML
	private RadioButton rbProcessOrder;
	@FXML
	private RadioButton rbTableOrder;
	/**
	 * Built in onCreate rather than in FXML, so the two radio buttons exclude each other only
	 * after onCreate has run; its selected toggle drives pane switching in onControl.
	 */
	private ToggleGroup group;

	private CateAppManager cateApp;
	private CateSerializableManager cateSM;

	/**
	 * Null means no order is selected, and each action that needs an order then shows a toast and
	 * stops; a mode switch resets it to null.
	 */
	private OrderInfoData currOrderInfoData;
	@FXML
	private HBox hboxProcessOrder;
	@FXML
	private HBox hboxTableOrder;
	@FXML
	private ImageView imageViewProcess;
	@FXML
	private ImageView imageViewTable;
	@FXML
	private Button btnFilter;

	/**
	 * Stays null until the filter dialog's listener in onFilter confirms a staff member; the
	 * getter exposes it to other code.
	 */
	private StaffAccountData curStaffAccountData = null;

	public MainEatInController()
	{
		super(PANE_NAME);
	}

	@Override
	protected void onCreate()
	{
		cateApp = CateAppManager.getInstance();
		cateSM = CateSerializableManager.getInstance();

		group = new ToggleGroup();
		rbProcessOrder.setToggleGroup(group);
		rbTableOrder.setToggleGroup(group);
	}

	@Override
	protected void onStartRepeat()
	{
		// Refreshed on every repeat start, so the date label is current each time the screen is
		// shown again.
		labelDate.setText(BrilezoUtilsDateTime.getCurrentDate());

		// Reloads the child pane for whichever button is selected, because the toggle listener
		// fires only on a change and would not reload the pane when the screen returns. The filter
		// button is visible only in process-order mode, matching the listener.
		if(rbTableOrder.isSelected())
		{
			btnFilter.setVisible(false);
			cateApp.changePane(EatInTableOrderController.PANE_NAME, node -> {
				rootPane.setCenter(node);
			});
		}
		else
		{
			btnFilter.setVisible(true);
			cateApp.changePane(EatInProcessOrderController.PANE_NAME, node -> {
				rootPane.setCenter(node);
			});
		}
	}

	@Override
	protected void onControl()
	{
		// Sole place where a mode change takes effect: it swaps the centre pane, the filter
		// button's visibility and both icons, then saves the mode. Any newValue other than
		// rbProcessOrder, null included, takes the table-order branch.
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue,
					Toggle newValue)
			{
				if(newValue==rbProcessOrder)
				{
					btnFilter.setVisible(true);
					cateApp.changePane(EatInProcessOrderController.PANE_NAME, node -> {
						rootPane.setCenter(node);
					});
					imageViewProcess.setImage(BrilezoResourcesManager.getInstance()
							.getDataImage("choose_click_icon.png"));
					imageViewTable.setImage(BrilezoResourcesManager.getInstance()
							.getDataImage("choose_default_icon.png"));
				}
				else
				{
					btnFilter.setVisible(false);
					cateApp.changePane(EatInTableOrderController.PANE_NAME, node -> {
						rootPane.setCenter(node);
					});
					imageViewProcess.setImage(BrilezoResourcesManager.getInstance()
							.getDataImage("choose_default_icon.png"));
					imageViewTable.setImage(BrilezoResourcesManager.getInstance()
							.getDataImage("choose_click_icon.png"));
				}

				// rbTableOrder is read after the selection has already changed, so the saved
				// boolean matches newValue; the config file is written on every switch.
				CateXmlConfig.getUserConfig().setValue("mode_table_order",
						rbTableOrder.isSelected());
				CateXmlConfig.getUserConfig().saveConfig();
				// Stops the action buttons from acting on an order chosen in the pane that was
				// just replaced; a new one must come through setCurrOrderInfoData.
				currOrderInfoData = null;
			}
		});

		hboxProcessOrder.setOnMouseClicked(new EventHandler<Event>()
		{
			@Override
			public void handle(Event event)
			{
				// Clicking the row selects its radio button. Because both buttons share one
				// ToggleGroup, selecting one clears the other, and the listener above then swaps
				// the pane.
				rbProcessOrder.setSelected(true);
			}
		});

		// Same as the process row: selecting the table button lets the toggle listener switch
		// panes.
		hboxTableOrder.setOnMouseClicked(new EventHandler<Event>()
		{
			@Override
			public void handle(Event event)
			{
				rbTableOrder.setSelected(true);
			}
		});
	}

	protected void onStart()
	{
		// Makes process-order mode the start state; the listener runs only if this changes the
		// selected toggle, for example from none to rbProcessOrder.
		rbProcessOrder.setSelected(true);
	}

	public void setCurrOrderInfoData(OrderInfoData currOrderInfoData)
	{
		this.currOrderInfoData = currOrderInfoData;
	}

	@FXML
	private void buttonReturnFood()
	{
		// Checks run in this order: no selection, then the re-checkout flag, then trade id. Only
		// an order with trade id 0 and no re-checkout flag reaches the return dialog.
		if (currOrderInfoData == null)
		{
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
			return;
		}

		if (currOrderInfoData.getIsReCheckout() == CateTableData.TRUE)
		{
			cateApp.showToastDialogInRunnable("重新结账的订单不能进行退菜操作.", 1);
			return;
		}

		if (currOrderInfoData.getTradeId() != 0)
		{
			cateApp.showToastDialogInRunnable("已经结账的订单不能进行退菜操作.", 1);
			return;
		}

		// Permission is a string-membership test on the logged-in staff's list. Without it, a
		// verification dialog opens and its listener, attached after show(), repeats the same test
		// on the permission list that dialog passes back.
		if (cateSM.getStaffAccount().getPermissionList()
				.contains("eat_order_cancel"))
		{
			CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME)
					.show();
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController
					.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener()
							{
								@Override
								public void onConfirm(String permissionList)
								{
									if (permissionList.contains("eat_order_cancel"))
									{
										CateDialogHelper.getInstance()
												.loadDialogDataUrl(FastFoodBackController.PANE_NAME)
												.show();
									}
									else
									{
										CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
									}
								}
							});
		}
	}

	@FXML
	private void buttonPreCheckout()
	{
		if (currOrderInfoData == null)
		{
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
			return;
		}
		// Only orders with trade id 0 are sent. The single order is wrapped in an
		// ActionPreCheckout addressed to the configured main printer IP, which defaults to an
		// empty string, and sent as action 2158; nothing here handles a reply.
		if (currOrderInfoData.getTradeId() == 0)
		{
			ActionPreCheckout preCheckout = new ActionPreCheckout();
			preCheckout.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
			preCheckout.getOrderInfoDatas().add(currOrderInfoData);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(2158)
							.setData(preCheckout));
		}
		else
		{
			cateApp.showToastDialogInRunnable("已经结账的订单不能进行预结账操作.", 1);
		}
	}

	@FXML
	private void buttonCancelOrder()
	{
		// Unlike return food, the selection is not checked before the permission step; cancelOrder
		// checks it, so a missing order is reported only after permission passes.
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel"))
		{
			cancelOrder();
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController
					.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener()
							{
								@Override
								public void onConfirm(String permissionList)
								{
									if (permissionList.contains("eat_order_cancel"))
									{
										cancelOrder();
									}
									else
									{
										CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
									}
								}
							});
		}
	}

	/**
	 * Both confirm branches build the same request, action code 4 with the login username and the
	 * current order, sent as action 2120 after a progress message. They differ only in the prompt
	 * text, which is fixed when trade id is 0 and otherwise taken from the resource bundle.
	 */
	private void cancelOrder()
	{
		if (currOrderInfoData == null)
		{
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
			return;
		}
		if (currOrderInfoData != null)
		{
			// Filled only when the user answers OK; any other button leaves it unsent.
			final ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			// orders in delivery status 5, 1 or 3 cannot be cancelled
			if (currOrderInfoData.getDeliverStatus() == 5
					|| currOrderInfoData
							.getDeliverStatus() == 1
					|| currOrderInfoData
							.getDeliverStatus() == 3)
			{
				CateDialogHelper.getInstance()
						.showToastDialog(CateAppManager.getInstance().getResourceBundle()
								.getString("tips_can_not_cancel_order"), 1);
			}
			else
			{
				if (currOrderInfoData.getTradeId() == 0)
				{
					CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?",
							new Consumer<ButtonType>()
							{
								@Override
								public void accept(ButtonType t)
								{
									if (t == ButtonType.OK)
									{
										cateApp.showMessageDialog("取消订单中...");
										// currOrderInfoData is read when the user confirms, not
										// when the dialog opened, so if the selection changes
										// meanwhile the newer order is sent.
										actionOrderOperate
												.setActionCode(4)
												.setAccount(cateSM.getActionMessageLogin()
														.getUsername())
												.setOrderInfoData(currOrderInfoData);
										BrilezoSocketMain.getInstance().getClient("cate").getWorker()
												.writeJsonData(new BrilezoSocketData()
														.setAction(2120)
														.setData(actionOrderOperate));
									}
								}
							});
				}
				else
				{
					String message;

					// orderFrom 1 selects the tips_cancel_order_wx text; every other value uses
					// tips_cancel_order_normal.
					if (currOrderInfoData.getOrderFrom() == 1)
					{
						message = CateAppManager.getInstance().getResourceBundle()
								.getString("tips_cancel_order_wx");
					}
					else
					{
						message = CateAppManager.getInstance().getResourceBundle()
								.getString("tips_cancel_order_normal");
					}

					CateDialogHelper.getInstance().showConfirmDialog(message,
							new Consumer<ButtonType>()
							{
								@Override
								public void accept(ButtonType t)
								{
									if (t == ButtonType.OK)
									{
										cateApp.showMessageDialog("取消订单中...");
										actionOrderOperate
												.setActionCode(4)
												.setAccount(cateSM.getActionMessageLogin()
														.getUsername())
												.setOrderInfoData(currOrderInfoData);
										BrilezoSocketMain.getInstance().getClient("cate").getWorker()
												.writeJsonData(new BrilezoSocketData()
														.setAction(2120)
														.setData(actionOrderOperate));
									}
								}
							});
				}

			}
		}
	}

	@FXML
	private void buttonChangeTable()
	{

	}

	@FXML
	private void buttonPrintOrder()
	{
		// Reprint needs a selected order with a nonzero trade id. Trade id 0 shows the
		// dialog_order_not_check_out text, and no selection shows a plain toast. On success the
		// order goes to the configured printer IP as action 2121.
		if (currOrderInfoData != null)
		{
			if (currOrderInfoData.getTradeId() != 0)
			{
				ActionPrintOrder actionPrintOrder = new ActionPrintOrder();
				actionPrintOrder
						.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
				actionPrintOrder.getOrderInfoDataList().add(currOrderInfoData);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(2121)
								.setData(actionPrintOrder));
			}
			else
			{
				CateDialogHelper.getInstance()
						.showToastDialog(CateAppManager.getInstance().getResourceBundle()
								.getString("dialog_order_not_check_out"), 1);
			}
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog("请选择要重打的订单", 1);
		}
	}

	@FXML
	private void buttonOpenCashBox()
	{
	}

	@FXML
	private void buttonOrder()
	{
		// Clears the order stored in CateSerializableManager; this controller's own
		// currOrderInfoData is not touched.
		cateSM.setCurrOrderInfoData(null);
		CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false);
	}

	@FXML
	public void onFilter()
	{
		// Opens the filter dialog and then attaches its listener. On confirm, the button text
		// becomes the chosen staff member's real name, the choice is stored, and the process-order
		// controller is refreshed only if getController returns one.
		CateDialogHelper.getInstance().loadDialogDataUrl(EatinOrderFilterController.PANE_NAME).show();
		BrilezoController
				.getController(EatinOrderFilterController.class)
						.setEatinOrderFilterConfirm(new EatinOrderFilterController.EatinOrderFilterConfirmListener()
						{
							@Override
							public void onConfirm(StaffAccountData staffAccountData)
							{
								btnFilter.setText(staffAccountData.getRealName());
								curStaffAccountData = staffAccountData;
								if (BrilezoController.getController(EatInProcessOrderController.class) != null)
								{
									BrilezoController
											.getController(EatInProcessOrderController.class)
													.refresh();
								}
							}
						});
	}

	public StaffAccountData getCurStaffAccountData()
	{
		return curStaffAccountData;
	}

	public void setCurStaffAccountData(StaffAccountData curStaffAccountData)
	{
		this.curStaffAccountData = curStaffAccountData;
	}

	@FXML
	public void onOpenCashBox()
	{
		// Same permission pattern as cancelling, keyed on eat_open_cash_box; success opens the
		// cash box through the printer manager and needs no selected order.
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box"))
		{
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController
					.getController(PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener()
							{
								@Override
								public void onConfirm(String permissionList)
								{
									if (permissionList.contains("eat_open_cash_box"))
									{
										CateAppManager.getInstance().getCatePrinterManager().openCashBox();
									}
									else
									{
										CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
									}
								}
							});
		}
	}
}
