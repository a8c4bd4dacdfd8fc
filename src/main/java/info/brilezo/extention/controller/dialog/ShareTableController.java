/*
 * Lets staff pick a party size from 1 to 20 and share the current table with that many guests.
 * Each dialog start rebuilds the count buttons in one toggle group and reads the current table
 * from the serializable manager. A listener added once in onControl copies the chosen button's
 * count into selectCount. onConfirm passes that count with the table to the restaurant worker.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class ShareTableController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/share_table";
	@FXML
	private Label mainTable;
	@FXML
	private FlowPane flowpaneCount;
	@FXML
	private BrilezoLabelFieldInteger lfiEatCount;// 就餐人数
	private BrilezoDialog brilezoDialog = null;
	private final ToggleGroup countGroup = new ToggleGroup();
	private SubbranchTableData curTabelData;
	/**
	 * Guest count from the selected button; 0 means none has been chosen since the dialog last
	 * started, and onConfirm treats it as no selection.
	 */
	private int selectCount;
	@FXML
	VBox vboxRoot;

	@Override
	protected void onCreate() {
		// Rounded, half-transparent dark background; JavaFX treats the null insets argument as
		// empty insets.
		vboxRoot.setBackground(new Background(new BackgroundFill(Color.gray(0.1, 0.5), new CornerRadii(10), null)));
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Reset so a count picked in an earlier showing cannot be confirmed again.
		selectCount = 0;
		flowpaneCount.getChildren().clear();
		// Counts run 1 through 20, since the loop stops before 21; each count is boxed into the
		// button's user data for the listener to read back.
		for (int count = 1; count < 21; count++) {
			ToggleButton tgb = new ToggleButton();
			tgb.setText(String.format("%s 人", count));
			tgb.setToggleGroup(countGroup);
			tgb.setUserData(count);
			flowpaneCount.getChildren().add(tgb);
		}
		curTabelData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
		mainTable.setText(curTabelData.getTableName());
	}

	@Override
	protected void onControl() {
		countGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// A null new value, as when the selected button is clicked again, keeps the
					// last count.
					selectCount = (int) newValue.getUserData();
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
	 * 拼台
	 */
	@FXML
	public void onConfirm() {
		// The dialog stays open when no count has been picked.
		if (brilezoDialog != null && selectCount > 0) {
			CateAppManager.getInstance().getRestaurantWorker().shareTable(curTabelData, selectCount);
			brilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			brilezoDialog.close();
		}
	}

}
