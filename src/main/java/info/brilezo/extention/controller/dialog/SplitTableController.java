/*
 * Lets staff pick one table out of a combined group and split it off. Each start reads the current
 * table, shows its name and calls initData. initData builds one toggle button per table in the
 * group, with the table object as user data. A listener added once in onControl tracks the chosen
 * table, and onConfirm sends it as a one-element list to the restaurant worker's splitTable.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class SplitTableController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/split_table";
	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private Button buttonConfirm;
	@FXML
	private Label mainTable;

	private BrilezoDialog brilezoDialog = null;
	private final ToggleGroup tableGroup = new ToggleGroup();
	/**
	 * Tables offered for splitting, rebuilt by initData on each start; the list object is created
	 * once in onCreate and cleared rather than replaced.
	 */
	private ArrayList<SubbranchTableData> currTableDataList;
	private SubbranchTableData selectedTableData;// 当前选中的分台
	private SubbranchTableData currTableData;// 当前对应的桌台

	@Override
	protected void onCreate() {
		currTableDataList = new ArrayList<>();
	}

	private void initData() {
		// Cleared first so a table picked in an earlier showing cannot be split by confirming
		// straight away.
		selectedTableData = null;
		flowpaneTable.getChildren().clear();
		currTableDataList.clear();
		// A table whose own combine list holds more than one entry supplies that list. Otherwise a
		// table with a non-zero combineId supplies its parent's list. A table with neither leaves
		// the list empty, so no buttons appear and onConfirm does nothing.
		if (currTableData.getCombineTableDataList().size() > 1) {// 主台,可拆台
			currTableDataList.addAll(currTableData.getCombineTableDataList());
		} else if (currTableData.getCombineId() != 0) {// 拼台
			currTableDataList.addAll(currTableData.getParentData().getCombineTableDataList());
		}
		for (SubbranchTableData table : currTableDataList) {
			ToggleButton tgb = new ToggleButton();
			tgb.setText(table.getTableName());
			tgb.setToggleGroup(tableGroup);
			tgb.setUserData(table);
			flowpaneTable.getChildren().add(tgb);
		}
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		currTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
		mainTable.setText(currTableData.getTableName());
		// Runs after currTableData is set, since initData reads it.
		initData();
	}

	@Override
	protected void onControl() {
		tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// The user data is the SubbranchTableData put there by initData; a null new
					// value keeps the previous selection.
					selectedTableData = (SubbranchTableData) newValue.getUserData();
				}
			}
		});
	}

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.brilezoDialog = dialog;
	}

	/**
	 * 拆台
	 */
	@FXML
	public void onConfirm() {
		if (brilezoDialog != null && selectedTableData != null) {
			// splitTable takes a list, so the single selection is wrapped in one.
			ArrayList<SubbranchTableData> selectedDataList = new ArrayList<>();
			selectedDataList.add(selectedTableData);
			CateAppManager.getInstance().getRestaurantWorker().splitTable(selectedDataList);
			brilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			brilezoDialog.close();
		}
	}

	public interface TableSelectListener {
		public void onListening(SubbranchTableData table);
	}

}
