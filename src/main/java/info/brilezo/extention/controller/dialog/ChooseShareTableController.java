/*
 * Lets the user pick one of the tables sharing the current table. On every onStartRepeat it reads
 * the current table from CateSerializableManager and rebuilds a toggle button for each entry in
 * that table's share-table list. The toggle listener tracks which table is selected. onConfirm
 * passes that table to the ChooseShareTableListner and closes the dialog, but only when both a
 * dialog and a selection exist.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class ChooseShareTableController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/choose_share_table";
	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private Button buttonConfirm;
	private BrilezoDialog BrilezoDialog = null;
	/**
	 * A single group is reused across rebuilds, so at most one table button can be on at a time.
	 */
	private final ToggleGroup tableGroup = new ToggleGroup();
	private ArrayList<SubbranchTableData> currTableDataList;
	private SubbranchTableData selectedTableData;
	private SubbranchTableData currTableData;
	private ChooseShareTableListner chooseShareTableListner;

	@Override
	protected void onCreate() {
		currTableDataList = new ArrayList<SubbranchTableData>();
	}

	/**
	 * Resets the selection and rebuilds the buttons. Each button carries its SubbranchTableData as
	 * user data, which the toggle listener reads back. currTableData must already be set, as
	 * onStartRepeat does.
	 */
	private void initData() {
		selectedTableData = null;
		flowpaneTable.getChildren().clear();
		currTableDataList.clear();
		currTableDataList.addAll(currTableData.getShareTableDataList());
		ToggleButton tgb;
		for (SubbranchTableData table : currTableDataList) {
			tgb = new ToggleButton();
			tgb.setText(table.getTableName());
			tgb.setToggleGroup(tableGroup);
			tgb.setUserData(table);
			flowpaneTable.getChildren().add(tgb);
		}
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Read on every opening, so the buttons follow whichever table is current at that moment.
		currTableData = CateSerializableManager.getInstance()
				.getCurrSubbranchTableData();
		initData();
	}

	@Override
	protected void onControl() {
		tableGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {
					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						// A cleared toggle clears selectedTableData, so confirm sends nothing.
						if (newValue != null) {
							selectedTableData = (SubbranchTableData) newValue
									.getUserData();
						} else {
							selectedTableData = null;
						}
					}
				});
	}

	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	public void setChooseShareTableListner(
			ChooseShareTableListner chooseShareTableListner) {
		this.chooseShareTableListner = chooseShareTableListner;
	}

	@FXML
	public void onConfirm() {
		if (BrilezoDialog != null && selectedTableData != null) {
			// chooseShareTableListner must have been set beforehand.
			chooseShareTableListner.onChooseListener(selectedTableData);
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public interface ChooseShareTableListner {
		void onChooseListener(SubbranchTableData table);
	}

	public interface TableSelectListener {
		void onListening(SubbranchTableData table);
	}

}
