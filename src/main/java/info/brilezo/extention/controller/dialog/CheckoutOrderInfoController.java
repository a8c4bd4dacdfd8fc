/*
 * Lets the user change an open order's people count and move it to another table. The floor list
 * is filled from cached floor data minus the recheckout floor. Choosing a floor rebuilds one
 * toggle button per table, and choosing a button records the matching table. On confirm, the count
 * and table are written into the order given to setOrderInfo, and that order is sent to the server
 * before the dialog closes. The table buttons and currTableDataList are kept in step by index, so
 * the toggle listener can map a button back to its table.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CheckoutOrderInfoController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/checkout_order_info";

	private BrilezoDialog dialog;

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	// :::::: C O N S T R U C T O R S ::::::
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/** Constructor */
	public CheckoutOrderInfoController() {

	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	// :::::: C O N T R O L :::::::::::
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/** 人数LabelField **/
	@FXML
	private BrilezoLabelFieldInteger lfPeopleCount;

	@FXML
	private ListView<SubbranchFloorData> listViewFloor;

	///桌子列表
	@FXML
	private FlowPane flowContent;

	@FXML
	private BrilezoLabelField lfRemark;

	// 楼层数据列表
	private HashMap<Long, SubbranchFloorData> floorDataMap;

	/**
	 * Sorted list of the values in floorDataMap, used as the items of listViewFloor.
	 */
	private ObservableList<SubbranchFloorData> floorObList;

	// 桌子界面组件列表
	private ArrayList<ToggleButton> currTableTGBList;

	// 桌子数据列表
	private ArrayList<SubbranchTableData> currTableDataList;

	// 当前楼层数据
	private SubbranchFloorData currFloorData;

	/**
	 * Table picked on the current floor. It is reset to null whenever the tables are rebuilt, so a
	 * confirm with no pick leaves the order's table fields as they were.
	 */
	private SubbranchTableData selectedTableData;

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	// :::::: M e t h o d s :::::::::::
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/** 界面单选按钮组 */
	private final ToggleGroup tableGroup = new ToggleGroup();

	/**
	 * The lists and the map must exist before initData fills floorDataMap. The cell factory draws
	 * each floor with the choose_table_list_cell template.
	 */
	@Override
	protected void onCreate() {

		currTableDataList = new ArrayList<>();
		currTableTGBList = new ArrayList<>();
		floorDataMap = new HashMap<>();
		listViewFloor.setCellFactory(BrilezoListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));
		initData(); // 加载楼层列表
	}

	public void initData() {
		// 加载楼层数据（排除反结账楼层）
		for (SubbranchFloorData floorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
			if (floorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
				// Keyed by id, so running initData again (as onStartRepeat does) replaces entries
				// instead of duplicating them.
				floorDataMap.put(floorData.getId(), floorData);
			}
		}

		floorObList = FXCollections.observableArrayList(floorDataMap.values());
		// Uses the natural ordering of SubbranchFloorData, which must therefore be Comparable.
		Collections.sort(floorObList);
		listViewFloor.setItems(floorObList);

	}

	/**
	 * Rebuilds the table buttons for currFloorData, so currFloorData must be set first. The old
	 * buttons and any earlier table choice are dropped.
	 */
	private void initTalbeData() {
		
		selectedTableData = null ;
		currTableTGBList.clear();
		flowContent.getChildren().clear();

		// 加载桌子数据
		currTableDataList = CateSerializableManager.getInstance().findSubbranchTableDataByFloorId(currFloorData.getId());
		// Sorting before the loop fixes the order in which buttons are added. The toggle listener
		// relies on that order when it looks up a table by button index.
		Collections.sort(currTableDataList);

		for (SubbranchTableData table : currTableDataList) {
			if (table.getFloorId() == currFloorData.getId()) {
				ToggleButton tgb = new ToggleButton();

				// A name longer than 5 characters is split in half over two lines. For example,
				// "ABCDEFG" has length 7, and 7 / 2 = 3 gives "ABC", a newline, then "DEFG". Names
				// of 5 or fewer characters stay on one line.
				if (table.getTableName().length() > 5) {
					tgb.setText(new StringBuffer(table.getTableName()).insert(table.getTableName().length() / 2, "\n").toString());
				} else {
					tgb.setText(table.getTableName());
				}
				// The shared group allows at most one table to be selected at a time.
				tgb.setToggleGroup(tableGroup); // 设置单选按钮组~
				currTableTGBList.add(tgb);
				flowContent.getChildren().add(tgb);
			}
		}

	}

	/**
	 * Runs on each reopening. The count is reset to 1 with the caret at the end, and the first
	 * floor is selected; a changed selection reaches the floor listener, which rebuilds the
	 * tables.
	 */
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();

		// 重置人数并选中第一个楼层
		lfPeopleCount.getTextField().setText("1");
		lfPeopleCount.getTextField().selectEnd();
		listViewFloor.getSelectionModel().select(0);
		initData();

	}

	/**
	 * A null argument is ignored and keeps the previous order. A non-null order must be supplied
	 * before confirm, because onConfirm writes into orderInfoData without a null check.
	 */
	public void setOrderInfo(OrderInfoData infoData) {
		if (infoData != null) {
			lfPeopleCount.getTextField().setText(String.valueOf(infoData.getPeopleCount()));
			orderInfoData = infoData;
		}
	}

	private OrderInfoData orderInfoData;

	@Override
	protected void onControl() {
		listViewFloor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SubbranchFloorData>() {

			@Override
			public void changed(ObservableValue<? extends SubbranchFloorData> observable, 
								SubbranchFloorData oldValue, 
								SubbranchFloorData newValue) {
				// The value is null when the selection is cleared; that case is ignored, so the
				// shown tables stay.
				if (newValue != null) {
					currFloorData = newValue;
					initTalbeData();
				}
			}
		});
		
		tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newToggle) {
				if (newToggle != null) {
					for (ToggleButton tgb : currTableTGBList) {
						if (newToggle == tgb) {
							// The button's position in currTableTGBList picks the table at the
							// same position. For example, the third button has index 2 and gives
							// the third table.
							selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
						}
					}
				}
			}
		});
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	// :::::: E V E N T :::::::::::
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	@FXML
	public void onConfirm() {

		if (dialog != null) {
			// 是否需要人数判断
			if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {

				// Entered when the user config key switch_need_input_count is true; it defaults to
				// false.
				int count = 0;
				if (!lfPeopleCount.getTextField().getText().isEmpty()) {
					count = Integer.valueOf(lfPeopleCount.getTextField().getText());
					//这个判断是个逻辑需要整理一下，只要选择的餐位不为空，修改餐位总人数季不判断了
					if(selectedTableData!=null){
						selectedTableData.setPeopleCount(count);
					}
					if (count > 0) {
						orderInfoData.setPeopleCount(Integer.valueOf(lfPeopleCount.getTextField().getText()));
						if (selectedTableData != null) {
							orderInfoData.setSubbranchFloorId(selectedTableData.getFloorId());
							orderInfoData.setTableId(selectedTableData.getId());
							orderInfoData.setTableName(selectedTableData.getTableName());
							
						}
						editInfo(); 
					} else {
						CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
					}
				} else {
					CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
				}
			} else {
				// The count is not required here, so an empty field keeps the order's count.
				if (!lfPeopleCount.getTextField().getText().isEmpty()) {
					orderInfoData.setPeopleCount(Integer.valueOf(lfPeopleCount.getTextField().getText()));
				}
				if (selectedTableData != null) {
					orderInfoData.setSubbranchFloorId(selectedTableData.getFloorId());
					orderInfoData.setTableId(selectedTableData.getId());
					orderInfoData.setTableName(selectedTableData.getTableName());
					
				}
				editInfo();
			}
		}
	}

	// 编辑信息
	private void editInfo() {
		// Wraps the order in an ActionOrderOperate and writes it as JSON with action 24009 through
		// the socket client named "cate". It then shows a waiting message and closes the dialog
		// without waiting for a reply.
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		actionOrderOperate.setOrderInfoData(orderInfoData);
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24009).setData(actionOrderOperate));
		CateAppManager.getInstance().showMessageDialog("修改信息中...");
		dialog.close();
	}

	/**
	 * Closes without changing the order.
	 */
	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

}
