/*
 * Drives the queue management screen: a left list of queue table types and a list of today's
 * orders for the selected type, with two labels for the current called number and a waiting count.
 * onCreate takes the serialized data manager and runs initDate before initQueueTable, because
 * initDate creates the lists and the map the table build fills. Selecting a type stores its code
 * prefix in `selected`, reloads the order list through updateLineupData and passes the index to
 * LineupArtificialTakeNoController when one exists. hashMapTakeNos keeps, per prefix, the last
 * number called through setOperation; refresh rebuilds the type rows from it and reselects a
 * prefix. queryData swaps the order list for search results.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.lineup.LineupArtificialTakeNoController;
import info.brilezo.extention.controller.lineup.LineupQueryNumController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.LineupTableType;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

/**
 * 主页面，排队管理菜单项
 */
public class MainLineupManagementController extends BrilezoController{
	/**
	 * Pane name handed to the base controller by the constructor.
	 */
	public static String PANE_NAME = "main/main_lineup_manage";

	@FXML
	private ListView<LineupTableType> listviewTableType;

	/**
	 * Backing list of the type list view; cleared and refilled in place by initQueueTable and
	 * refresh.
	 */
	private ObservableList<LineupTableType> tableTypeObList;

	/**
	 * Queue table configurations converted from the serialized map; replaced by a fresh list on
	 * each rebuild.
	 */
	private ArrayList<QueueTableData> queueTableDatas;

	@FXML
	private ListView<QueueOrderData> listviewQueueTakeNo;

	/**
	 * Replaced by a new list in updateLineupData and queryData, so any reference taken earlier
	 * stops matching what the view shows.
	 */
	private ObservableList<QueueOrderData> tableOrderObList;

	/**
	 * Code prefix of the selected type; null until the first selection, which is what lets
	 * initQueueTable's deferred default selection apply.
	 */
	private String selected;

	@FXML
	private Label labelQueueCenterCurrentTakeNo;
	@FXML
	private Label labelQueueCenterHavedTakeNo;

	/**
	 * Original label texts kept as format templates, since the labels' own text loses its
	 * placeholders after the first format.
	 */
	private String labelQueueCenterCurrentTakeNoText;
	private String labelQueueCenterHavedTakeNoText;

	/**
	 * Code prefix to last called number, such as "A12"; an empty string means nothing has been
	 * called yet for that type.
	 */
	private HashMap<String, String> hashMapTakeNos;
	/**
	 * Last number called on any type; updateLineupData shows it whatever type is selected.
	 */
	private String currentNo = "";

	@FXML
	private BorderPane lineupMainRoot;
	private ResourceBundle resourceBundle;
	private CateSerializableManager cateSer;

	/**
	 * 构造函数
	 */
	public MainLineupManagementController() {
		super(PANE_NAME);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.core.BrilezoController#onCreate()
	 */
	@Override
	protected void onCreate() {
		// Must be set before initQueueTable, which reads the queue table map from it.
		cateSer = CateSerializableManager.getInstance();
		initDate();
		initQueueTable();
	}

	private void initQueueTable() {
		tableTypeObList.clear();
		if (tableOrderObList != null) {
			tableOrderObList.clear();
		}
		// Turns the serialized map into the list the rows are built from, in the order the worker
		// returns.
		queueTableDatas = CateAppManager.getInstance().getRestaurantWorker()
				.changeHashMaP2ArrayList(cateSer.getQueueTableDataHashMap());

		for (QueueTableData queueTableData : queueTableDatas) {
			if (hashMapTakeNos.get(queueTableData.getCodePrefix()) == null) {
			} else if (hashMapTakeNos.get(queueTableData.getCodePrefix()).isEmpty()) {
			}
			// Gives every prefix an entry, so a type never called shows an empty string rather
			// than null in its row.
			if (hashMapTakeNos.get(queueTableData.getCodePrefix()) == null) {
				hashMapTakeNos.put(queueTableData.getCodePrefix(), "");
			} else if (hashMapTakeNos.get(queueTableData.getCodePrefix()).isEmpty()) {
				hashMapTakeNos.put(queueTableData.getCodePrefix(), "");
			}

			// Row for one type: prefix, type name, count of today's orders found with flag 1, and
			// last called number; the date is today as "yyyy-MM-dd".
			tableTypeObList
					.add(new LineupTableType(queueTableData.getCodePrefix(), queueTableData.getTableType(),
							QueueOrderData
									.findQueueOrderDataByDay(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
											queueTableData.getCodePrefix(), 1)
									.size(),
							hashMapTakeNos.get(queueTableData.getCodePrefix())));
		}
		listviewTableType.setItems(tableTypeObList);
		// Deferred to a later FX pulse; picks the first row only when no type has been chosen yet,
		// otherwise refresh restores the earlier choice.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (selected == null) {
					listviewTableType.getSelectionModel().select(0);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.core.BrilezoController#onControl()
	 */
	@Override
	protected void onControl() {
		// 餐桌类型
		listviewTableType.setCellFactory(
				BrilezoListCell.<LineupTableType>forListView(LineupTableType.class, "listcell/lineup_table_type_list_cell"));
		listviewTableType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<LineupTableType>() {
			@Override
			public void changed(ObservableValue<? extends LineupTableType> observable, LineupTableType oldValue,
					LineupTableType newValue) {
				// Clearing the items drops the selection and fires this with null; skipping it
				// keeps `selected` so refresh can reselect that prefix.
				if (newValue != null) {
					selected = newValue.getCodePrefix();
					updateLineupData();
					// Keeps the artificial take-number pane on the same type, but only once that
					// controller exists.
					if (BrilezoController.getController(LineupArtificialTakeNoController.class) != null) {
						BrilezoController
								.getController(LineupArtificialTakeNoController.class)
										.selectTableType(listviewTableType.getSelectionModel().getSelectedIndex());
					}
				}
			}
		});

		// 排位列表
		listviewQueueTakeNo.setCellFactory(
				BrilezoListCell.<QueueOrderData>forListView(QueueOrderData.class, "listcell/lineup_take_no_list_cell"));
	}

	protected void onStart() {
		listviewTableType.getSelectionModel().select(0);
		// Fewer than one configured queue table means the list is empty, so a toast tells the user
		// to add queue table types in the back office.
		if (cateSer.getQueueTableDataHashMap().size() < 1) {
			CateDialogHelper.getInstance().showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 3);
		}
	}

	@Override
	protected void onStartRepeat() {
		// Loads the query and take-number pane into the right side and sets that controller to
		// mode 0.
		CateAppManager.getInstance().changePane("lineup/lineup_query_and_take_no", node -> lineupMainRoot.setRight(node));
		BrilezoController.getController(LineupQueryNumController.class)
				.setMainOrStatistaical(0);
		// Rebuilds the rows, then refresh rebuilds them again and reselects `selected`; on a first
		// visit `selected` is null, so no row matches and the deferred default selection applies.
		initQueueTable();
		refresh(selected);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		tableTypeObList = FXCollections.observableArrayList();

		labelQueueCenterCurrentTakeNoText = labelQueueCenterCurrentTakeNo.getText();
		labelQueueCenterHavedTakeNoText = labelQueueCenterHavedTakeNo.getText();
		labelQueueCenterCurrentTakeNo.setGraphic(
				new ImageView(BrilezoResourcesManager.getInstance().getDataImage("yuyin_tip_icon.png")));

		hashMapTakeNos = new HashMap<String, String>();
		tableOrderObList = FXCollections.observableArrayList();

		// Bundle for the empty-result toast in queryData.
		resourceBundle = ResourceBundle.getBundle("application", Locale.getDefault());

		// Placeholders until a type is selected: "--" for the current number and 0 waiting.
		labelQueueCenterCurrentTakeNo.setText(String.format(labelQueueCenterCurrentTakeNoText, "--"));
		labelQueueCenterHavedTakeNo.setText(String.format(labelQueueCenterHavedTakeNoText, 0));
	}

	/**
	 * 刷新数据
	 */
	private void updateLineupData() {
		tableOrderObList.clear();
		// Today's orders with flag 1 for the selected prefix become the visible list.
		tableOrderObList = FXCollections.observableArrayList(QueueOrderData.findQueueOrderDataByDay(
				BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), selected, 1));
		listviewQueueTakeNo.setItems(tableOrderObList);

		labelQueueCenterCurrentTakeNo
				.setText(String.format(labelQueueCenterCurrentTakeNoText, currentNo.isEmpty() ? "--" : currentNo));

		// Waiting count is the number of today's orders found with flag 0 for the selected prefix.
		labelQueueCenterHavedTakeNo.setText(String.format(labelQueueCenterHavedTakeNoText,
				QueueOrderData.findQueueOrderDataByDay(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), selected,
						0).size()));
	}

	/**
	 * 刷新界面数据
	 * 
	 * @param codePrefix
	 */
	private void refresh(String codePrefix) {
		queueTableDatas.clear();
		queueTableDatas = CateAppManager.getInstance().getRestaurantWorker()
				.changeHashMaP2ArrayList(cateSer.getQueueTableDataHashMap());
		tableTypeObList.clear();
		// Clearing fires the selection listener with null, which it ignores.
		listviewTableType.getItems().clear();
		for (QueueTableData queueTableData : queueTableDatas) {
			tableTypeObList.add(new LineupTableType(queueTableData.getCodePrefix(), queueTableData.getTableType(),
					QueueOrderData.findQueueOrderDataByDay(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
							queueTableData.getCodePrefix(), 1).size(),
					hashMapTakeNos.get(queueTableData.getCodePrefix())));
		}
		listviewTableType.setItems(tableTypeObList);
		listviewTableType.setCellFactory(
				BrilezoListCell.<LineupTableType>forListView(LineupTableType.class, "listcell/lineup_table_type_list_cell"));
		// Runs with `selected` still holding the old prefix, before the reselect below.
		updateLineupData();

		// Matching by prefix restores the selection; selecting fires the listener, which reloads
		// orders again. A null or vanished prefix leaves nothing selected.
		for (LineupTableType lineupTableType : tableTypeObList) {
			if (lineupTableType.getCodePrefix().equals(codePrefix)) {
				listviewTableType.getSelectionModel().select(lineupTableType);
			}
		}

	}

	/**
	 * 叫号
	 * 
	 * @param item
	 * @param code
	 */
	public void setOperation(QueueOrderData item, int code) {
		// Code 1 records a call: prefix "A" and code 12 give "A12", stored under the selected type
		// and shown as the current number.
		if (code == 1) {
			hashMapTakeNos.put(selected, String.format("%s%s", item.getCodePrefix(), item.getCode()));
			currentNo = hashMapTakeNos.get(selected);
		}
		// Codes 2 and 4 are written to the item's status; any other code only refreshes the view.
		if (code == 2 || code == 4) {
			item.setStatus(code);
		}
		refresh(item.getCodePrefix());
	}

	/**
	 * 查询排队订单
	 * 
	 * @param flag
	 * @param code
	 * @param phone
	 */
	public void queryData(int flag, long code, String phone) {
		// 全部
		if (flag == 0) {
			// Flag 0 shows every order with no day or type filter; flags 1 and 2 search by code or
			// phone, and an empty result leaves the list as it was and shows a toast. Other flags
			// do nothing.
			tableOrderObList.clear();
			tableOrderObList = FXCollections.observableArrayList(QueueOrderData.findQueueOrderDataAll());
			listviewQueueTakeNo.setItems(tableOrderObList);
		}
		// 取号订单
		if (flag == 1) {
			if (QueueOrderData.findQueueOrderDataByCode(code, 1).size() > 0) {
				tableOrderObList = FXCollections
						.observableArrayList(QueueOrderData.findQueueOrderDataByCode(code, 1));
				listviewQueueTakeNo.setItems(tableOrderObList);
			} else {
				CateDialogHelper.getInstance().showToastDialog(resourceBundle.getString("dialog_select_null"),
						1);
			}
		}
		// 电话
		if (flag == 2) {
			if (QueueOrderData.findQueueOrderDataByPhone(phone, 1).size() > 0) {
				tableOrderObList = FXCollections
						.observableArrayList(QueueOrderData.findQueueOrderDataByPhone(phone, 1));
				listviewQueueTakeNo.setItems(tableOrderObList);
			} else {
				CateDialogHelper.getInstance().showToastDialog(resourceBundle.getString("dialog_select_null"),
						1);
			}
		}
	}

	/**
	 * @param index 排队类型索引
	 */
	public void selectTable(int index) {
		// Selecting fires the type listener, so orders reload for that index.
		listviewTableType.getSelectionModel().select(index);
	}

	/**
	 * @return 当前排队类型索引
	 */
	public int getSelectTable() {
		// Returns -1 when nothing is selected.
		return listviewTableType.getSelectionModel().getSelectedIndex();
	}

	/**
	 * 今日总汇
	 */
	@FXML
	public void buttonTodayCollect() {
		CateAppManager.getInstance().initRootPaneByFxmlName("lineup/lineup_summary");
	}

	/**
	 * 排队统计
	 */
	@FXML
	public void buttonStatistical() {
		CateAppManager.getInstance().initRootPaneByFxmlName("lineup/lineup_statistical");
	}

	/**
	 * 按首条数据的排队类型刷新
	 * 
	 * @param datas
	 */
	public void refresh(ArrayList<QueueOrderData> datas) {
		initQueueTable();
		// Reselects the type of the first order; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		refresh(datas.get(0).getCodePrefix());
	}
}
