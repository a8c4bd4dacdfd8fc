/*
 * Lets the user pick a group of orders for one day, grouped either by staff member or by table.
 * onStartRepeat resets the date to today, hides the pager and sends a request for that day over
 * the "cate" socket client, and picking another date sends it again. showData takes trades and
 * orders, builds one MoreOrderData per staff id and per table name, shows every staff group in one
 * flow pane and pages table groups into another. Clicking any cell hands its group and the date to
 * the registered listener and closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.flowcell.ConditionOrderCellController;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class ConditionSearchOrderController extends BrilezoDialogController {
	/**
	 * Called once per selection, just before the dialog closes.
	 */
	public interface ConditionSearchOrderListener {
		void onChoose(MoreOrderData ordersData, String date);
	}

	public static String PANE_NAME = "dialog/condition_search_order";

	/**
	 * Stays null until setBrilezoDialog is called; while it is null, cell clicks and cancel do
	 * nothing.
	 */
	private BrilezoDialog dialog = null;

	@FXML
	private HBox hboxPages;

	@FXML
	private FlowPane flowpaneOpreator;

	@FXML
	private FlowPane flowpaneTable;

	/**
	 * Each staff group built by showData is added here as a cell, with no paging.
	 */
	private BrilezoFlowCellManager<MoreOrderData> opreatorManager;

	/**
	 * Holds only the current page of tabelOrders; its data is replaced on every showTableDatas
	 * call.
	 */
	private BrilezoFlowCellManager<MoreOrderData> tableManager;

	@FXML
	private DatePicker dateSelect;

	@FXML
	private Label lbPage;

	private ConditionSearchOrderListener listener;

	/**
	 * All table groups from the latest showData call, in HashMap iteration order, so in no defined
	 * order; showTableDatas slices pages from it.
	 */
	private ArrayList<MoreOrderData> tabelOrders;

	private PageBean tablePageBean;

	/**
	 * One-based page number; onStartRepeat does not reset it, so it can still point at a page from
	 * an earlier, larger result.
	 */
	private int curTablePageBean = 1;

	@FXML
	private Button btnPageUp;

	@FXML
	private Button btnPageDown;

	/**
	 * Page size for table groups and also the threshold: the pager row shows only when there are
	 * more table groups than this.
	 */
	private static final int MAX_SHOW_TABLE_COUNT = 18;

	/**
	 * Empty by default, which makes showData link orders to trades by trade id; any other value
	 * groups orders by their own user id and table name. It is also sent with each request, so set
	 * it before the dialog starts.
	 */
	private String moduleKey = "";

	@Override
	protected void onCreate() {
		tabelOrders = new ArrayList<>();

		// Both managers use the same cell layout and the same click handling: the clicked node's
		// user data is its ConditionOrderCellController, whose item is the clicked group.
		opreatorManager = new BrilezoFlowCellManager<>(flowpaneOpreator,
				"flowcell/condition_order_flow_cell", new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						ConditionOrderCellController conditionOrderCellController = (ConditionOrderCellController) ((Node) event
								.getSource()).getUserData();
						MoreOrderData moreOrderData = conditionOrderCellController.getItem();
						onChoose(moreOrderData);
					}
				});
		
		tableManager = new BrilezoFlowCellManager<>(flowpaneTable,
				"flowcell/condition_order_flow_cell", new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						ConditionOrderCellController conditionOrderCellController = (ConditionOrderCellController) ((Node) event
								.getSource()).getUserData();
						MoreOrderData moreOrderData = conditionOrderCellController.getItem();
						onChoose(moreOrderData);
					}
				});
	}

	@Override
	protected void onStartRepeat() {
		// The pager stays hidden until showTableDatas knows how many table groups there are.
		hboxPages.setManaged(false);
		hboxPages.setVisible(false);
		dateSelect.setValue(LocalDate.now());
		getOrder();
	}

	@Override
	protected void onControl() {
		// Choosing a new date requests that day's orders again; a cleared picker sends nothing.
		dateSelect.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (dateSelect.getValue() != null) {
					getOrder();
				}
			}
		});
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	/**
	 * Only writes the request (action 3016 with the date as yyyy-MM-dd text and the module key);
	 * nothing on screen changes here, the cells are filled when showData is called.
	 */
	private void getOrder() {
		if (dateSelect.getValue() == null || dateSelect.getValue().toString().trim().isEmpty()) {
			return;
		}
		ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
		actionGetOrderInfo.setDate(dateSelect.getValue().toString().trim());
		actionGetOrderInfo.setModuleKey(moduleKey);
		
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3016)
						.setData(actionGetOrderInfo));
	}

	/**
	 * Rebuilds both panes from one day's data. Every non-null trade is also stored in the shared
	 * trade map by id, replacing any entry with the same id.
	 */
	public void showData(ArrayList<OrderTradeData> tradeDatas,
			ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {

		flowpaneOpreator.getChildren().clear();

		tabelOrders.clear();

		// Maps staff account id to real name for labelling staff groups; a user id with no account
		// gives its group a null name.
		HashMap<Long, String> staffName = new HashMap<>();
		for (StaffAccountData data : CateSerializableManager.getInstance()
				.getAllStaffAccountHashMap().values()) {
			if (data != null)
				staffName.put(data.getId(), data.getRealName());
		}

		HashMap<Long, ArrayList<OrderInfoData>> staffOrderHash = new HashMap<>();
		HashMap<Long, ArrayList<OrderTradeData>> staffTradeHash = new HashMap<>();
		HashMap<String, ArrayList<OrderInfoData>> tableOrderHash = new HashMap<>();
		HashMap<String, ArrayList<OrderTradeData>> tableTradeHash = new HashMap<>();

		// With no module key, each order joins the trade whose id equals its trade id and is
		// grouped under that trade's user and table; every order is checked against every trade,
		// so work grows with trades times orders.
		if (moduleKey.isEmpty()) {
			for (OrderTradeData data : tradeDatas) {
				if (data != null) {
					CateSerializableManager.getInstance().getOrderTradeDataHashMap()
							.put(data.getId(), data);
				}
				// Trades are grouped by user id and table name without filtering, so user id 0 and
				// null or empty table names get lists too; a list is only used when an order group
				// with the same key exists.
				if (staffTradeHash.get(data.getUserId()) == null) {
					ArrayList<OrderTradeData> datas = new ArrayList<>();
					datas.add(data);
					staffTradeHash.put(data.getUserId(), datas);
				} else {
					staffTradeHash.get(data.getUserId()).add(data);
				}

				if (tableTradeHash.get(data.getTableName()) == null) {
					ArrayList<OrderTradeData> datas = new ArrayList<>();
					datas.add(data);
					tableTradeHash.put(data.getTableName(), datas);
				} else {
					tableTradeHash.get(data.getTableName()).add(data);
				}

				for (OrderInfoData orderInfo : orderHashMap.values()) {

					// A trade with user id 0 adds nothing to the staff groups.
					if (data.getUserId() != 0) {
						if (orderInfo.getTradeId() == data.getId()) {
							if (staffOrderHash.get(data.getUserId()) == null) {
								ArrayList<OrderInfoData> arrayList = new ArrayList<>();
								arrayList.add(orderInfo);
								staffOrderHash.put(data.getUserId(), arrayList);
							} else {
								staffOrderHash.get(data.getUserId()).add(orderInfo);
							}
						}
					}

					if (orderInfo.getTradeId() == data.getId()) {
						if (data.getTableName() != null && !data.getTableName().isEmpty()) {
							if (tableOrderHash.get(data.getTableName()) == null) {
								ArrayList<OrderInfoData> arrayList = new ArrayList<>();
								arrayList.add(orderInfo);
								tableOrderHash.put(data.getTableName(), arrayList);
							} else {
								tableOrderHash.get(data.getTableName()).add(orderInfo);
							}
						}
					}
				}
			}
		} else {
			// With a module key, trades are only stored and grouped; the orders below are grouped
			// by their own user id and table name, independent of any trade.
			for (OrderTradeData data : tradeDatas) {
				if (data != null) {
					CateSerializableManager.getInstance().getOrderTradeDataHashMap()
							.put(data.getId(), data);
				}
				if (staffTradeHash.get(data.getUserId()) == null) {
					ArrayList<OrderTradeData> datas = new ArrayList<>();
					datas.add(data);
					staffTradeHash.put(data.getUserId(), datas);
				} else {
					staffTradeHash.get(data.getUserId()).add(data);
				}

				if (tableTradeHash.get(data.getTableName()) == null) {
					ArrayList<OrderTradeData> datas = new ArrayList<>();
					datas.add(data);
					tableTradeHash.put(data.getTableName(), datas);
				} else {
					tableTradeHash.get(data.getTableName()).add(data);
				}
			}

			for (OrderInfoData orderInfo : orderHashMap.values()) {

				// Orders with user id 0, or with a null or empty table name, are left out of that
				// kind of group.
				if (orderInfo.getUserId() != 0) {
					if (staffOrderHash.get(orderInfo.getUserId()) == null) {
						ArrayList<OrderInfoData> arrayList = new ArrayList<>();
						arrayList.add(orderInfo);
						staffOrderHash.put(orderInfo.getUserId(), arrayList);
					} else {
						staffOrderHash.get(orderInfo.getUserId()).add(orderInfo);
					}
				}

				if (orderInfo.getTableName() != null && !orderInfo.getTableName().isEmpty()) {
					if (tableOrderHash.get(orderInfo.getTableName()) == null) {
						ArrayList<OrderInfoData> arrayList = new ArrayList<>();
						arrayList.add(orderInfo);
						tableOrderHash.put(orderInfo.getTableName(), arrayList);
					} else {
						tableOrderHash.get(orderInfo.getTableName()).add(orderInfo);
					}
				}
			}
		}

		// A staff group's count is its number of orders, e.g. three orders for user 7 give count
		// 3; the attached trades are every trade of that user, whether or not an order matched it.
		for (Map.Entry<Long, ArrayList<OrderInfoData>> data : staffOrderHash.entrySet()) {
			MoreOrderData moreOrderData = new MoreOrderData();
			moreOrderData.setName(staffName.get(data.getKey()));
			moreOrderData.setCount(data.getValue().size());
			moreOrderData.setOrderInfoDatas(data.getValue());
			if (staffTradeHash.get(data.getKey()) != null)
				moreOrderData.setTradeDatas(staffTradeHash.get(data.getKey()));
			opreatorManager.addData(moreOrderData);
		}

		// Table groups are only collected here; showTableDatas chooses which page of them to show.
		for (Map.Entry<String, ArrayList<OrderInfoData>> data : tableOrderHash.entrySet()) {
			MoreOrderData moreOrderData = new MoreOrderData();
			moreOrderData.setName(data.getKey());
			moreOrderData.setCount(data.getValue().size());
			moreOrderData.setOrderInfoDatas(data.getValue());
			if (tableTradeHash.get(data.getKey()) != null) {
				moreOrderData.setTradeDatas(tableTradeHash.get(data.getKey()));
			}

			tabelOrders.add(moreOrderData);
		}

		showTableDatas();
	}

	private void showTableDatas() {
		// Worked case, assuming a page size of 18: 40 groups on page 3 give firstIndex 36 and
		// toIndex 54, clamped to 40, so four cells show.
		tablePageBean = new PageBean(tabelOrders.size(), MAX_SHOW_TABLE_COUNT);

		tablePageBean.setCurPage(curTablePageBean);
		int pagesSize = tablePageBean.getPageSize();
		int firstIndex = (curTablePageBean - 1) * pagesSize;
		int toIndex = curTablePageBean * pagesSize;

		if (toIndex > tabelOrders.size()) {
			toIndex = tabelOrders.size();
		}

		// When a page left over from an earlier, larger result now starts past the end, fall back
		// to the first page, so the slice, label and buttons below all use page 1.
		if (firstIndex > toIndex) {
			curTablePageBean = 1;
			firstIndex = 0;
			toIndex = Math.min(pagesSize, tabelOrders.size());
			tablePageBean.setCurPage(1);
		}
		// The subList view is copied, so clearing tabelOrders in a later showData call does not
		// touch the list the manager holds.
		List<MoreOrderData> tableDatas = tabelOrders.subList(firstIndex, toIndex);
		tableManager.setDatas(new ArrayList<>(tableDatas));

		if (curTablePageBean == 1) {
			// add can put the style class on more than once across calls, so removeAll clears
			// every copy.
			btnPageUp.getStyleClass().removeAll("button-exceed");
		} else {
			btnPageUp.getStyleClass().add("button-exceed");
		}

		// Page-down is highlighted only while a later page exists; a page count of 0, with no
		// table groups, counts as no later page.
		if (curTablePageBean != tablePageBean.getPageCount() && tablePageBean.getPageCount() != 0) {
			btnPageDown.getStyleClass().add("button-exceed");
		} else {
			btnPageDown.getStyleClass().removeAll("button-exceed");
		}

		hboxPages.setManaged(tabelOrders.size() > MAX_SHOW_TABLE_COUNT);
		hboxPages.setVisible(tabelOrders.size() > MAX_SHOW_TABLE_COUNT);

		// Disabled states follow the same first-page and last-page rules as the style classes
		// above.
		btnPageUp.setDisable(curTablePageBean == 1);
		btnPageDown.setDisable(curTablePageBean == tablePageBean.getPageCount()
				|| tablePageBean.getPageCount() == 0);

		lbPage.setText(String.valueOf(curTablePageBean));
	}

	/**
	 * Selecting a cell does nothing unless a dialog has been attached with setBrilezoDialog. The
	 * listener gets the picked group and the currently selected date as text, empty when the
	 * picker has been cleared.
	 */
	private void onChoose(MoreOrderData moreOrderData) {
		if (dialog != null) {
			if (listener != null) {
				listener.onChoose(moreOrderData, dateSelect.getValue() == null ? "" : dateSelect.getValue().toString().trim());
			}
			// The dialog closes even when no listener is registered.
			dialog.close();
		}
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onPageUp() {
		// No request is sent; paging only re-slices the groups already loaded.
		if (curTablePageBean > 1) {
			curTablePageBean--;

			showTableDatas();
		}
	}

	@FXML
	public void onPageDown() {
		// tablePageBean is null until the first showData call, so paging down before any data
		// arrives does nothing.
		if (tablePageBean != null) {
			if (curTablePageBean < tablePageBean.getPageCount()) {
				curTablePageBean++;
				showTableDatas();
			}
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setConditionSearchOrderListener(ConditionSearchOrderListener listener) {
		this.listener = listener;
	}

}
