/*
 * Summary page for queue orders. Two combo boxes choose a queue table type and a status, and
 * initData lists the matching orders. Each start refills the table types and embeds the
 * query-and-take-number pane on the right. It sets the query controller's flag to 1, so searches
 * made there come back to queryData here. queryData replaces the list with all orders, orders
 * matching a number, or orders matching a phone.
 */
package info.brilezo.extention.controller.lineup;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

public class LineupSummaryController extends BrilezoController{
	public static final String PANE_NAME="lineup/lineup_summary";
	@FXML private BorderPane lineupSummartRoot;
	@FXML private ComboBox<QueueTableData> comBoBoxLineupSummary;
	@FXML private ListView<QueueOrderData> listViewLineupSummary;
	private ObservableList<QueueOrderData> lineupTakeNoObLists;
	@FXML private ComboBox<String> comBoBoxStatus;
	private CateSerializableManager cateSer;
	
	@Override
	protected void onCreate() {
		cateSer=CateSerializableManager.getInstance();
		lineupTakeNoObLists=FXCollections.observableArrayList();
		// Statuses are added in array order, because initData turns the selected index into the
		// status value.
		for(int i=0;i<ApplicationConfig.QUEUE_STATUS.length;i++){
			comBoBoxStatus.getItems().add(ApplicationConfig.QUEUE_STATUS[i]);
		}
	}
	
	@Override
	protected void onControl() {
		listViewLineupSummary.setCellFactory(BrilezoListCell.forListView(QueueOrderData.class, "listcell/lineup_summary_list_cell"));
		comBoBoxLineupSummary.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<QueueTableData>() {

			@Override
			public void changed(ObservableValue<? extends QueueTableData> observable, QueueTableData oldValue,
					QueueTableData newValue) {
				// Clearing the items in onStartRepeat resets the selection to null, and this check
				// keeps that from reaching initData.
				if(newValue!=null){
					initData();
				}
			}
		});
		comBoBoxStatus.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(newValue!=null){
					initData();
				}
				
			}
		});
	}
	
	@Override
	protected void onStartRepeat() {
		comBoBoxLineupSummary.getItems().clear();
			for(QueueTableData queueTableData:cateSer.getQueueTableDataHashMap().values()){
				comBoBoxLineupSummary.getItems().add(queueTableData);
			}
		// The pane is loaded into the right side of this root, so its query form and take-number
		// form sit beside the list.
		CateAppManager.getInstance().changePane(LineupQueryAndTakeNoController.PANE_NAME, node->lineupSummartRoot.setRight(node));
        
		// Points the query form's results at this controller instead of the main panel.
		getController(LineupQueryNumController.class).setMainOrStatistaical(1);
		// These selections fire the listeners when they change the selection. The explicit
		// initData after them still loads the list when the selection stays the same.
		comBoBoxLineupSummary.getSelectionModel().select(0);
		comBoBoxStatus.getSelectionModel().select(0);
		initData();
	}
	
	/**初始化数据*/
	private void initData() {
		lineupTakeNoObLists.clear();
		// With no table types there is no selected item, so the list is left empty instead of
		// reading a prefix from null.
		if(cateSer.getQueueTableDataHashMap().size()>0){
		// The status is the selected index plus one. For example, the first status in QUEUE_STATUS
		// queries status 1 for the chosen type's code prefix.
		lineupTakeNoObLists=FXCollections.observableArrayList(QueueOrderData.getQueueOrderDatas(comBoBoxLineupSummary.getSelectionModel().getSelectedItem().getCodePrefix(), (comBoBoxStatus.getSelectionModel().getSelectedIndex())+1));
		listViewLineupSummary.setItems(lineupTakeNoObLists);
		}
	}

	/**
	 * 排号查询
	 *   0 查询全部
	 *   1 排号查询 
	 *   2 手机号查询
	 * flag 
	 */
	public void queryData(int flag,long code, String phone) {
		// 查询全部
		if (flag == 0) {
			lineupTakeNoObLists.clear();
			lineupTakeNoObLists = FXCollections.observableArrayList(QueueOrderData.findQueueOrderDataAll());
			listViewLineupSummary.setItems(lineupTakeNoObLists);
		}
		
		// 排号查询
		if (flag == 1) {
			// Queries once to test for results and again to build the list. When nothing matches,
			// a toast is shown and the current list stays as it was.
			if ( QueueOrderData.findQueueOrderDataByCode(code, 1).size() > 0) {
				lineupTakeNoObLists = FXCollections.observableArrayList(QueueOrderData.findQueueOrderDataByCode(code, 1));
				listViewLineupSummary.setItems(lineupTakeNoObLists);
			} else {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_null"), 1);
			}
		}
		
		// 手机查询
		if (flag == 2) {
			// Same pattern as the number search: an empty result leaves the list unchanged and
			// only shows the toast.
			if (QueueOrderData.findQueueOrderDataByPhone(phone, 1).size() > 0) {
				lineupTakeNoObLists = FXCollections.observableArrayList(QueueOrderData.findQueueOrderDataByPhone(phone, 1));
				listViewLineupSummary.setItems(lineupTakeNoObLists);
			} else {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_select_null"), 1);
			}
		}
	}
	
	@FXML
	public void buttonBack(){
		 CateAppManager.getInstance().go2MainPane();
	}
}
