/*
 * Draws one order detail row with a selection toggle. The selected set is the list held by
 * TableOrderInfomationController; a click on the row or the button flips the checkbox, adds or
 * removes the row's item in that list, and asks the controller to update its all-select state. A
 * listener on the checkbox swaps the button's radio image to match.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.main.child.TableOrderInfomationController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class TableOrderInfomationCellController implements BrilezoListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/table_order_infomation_list_cell";
	@FXML
	private CheckBox checkBoxIsSelected;
	@FXML
	private Label lbEatODIndex;
	@FXML
	private Label lbEatODProductName;
	@FXML
	private Label lbEatODQuit;
	@FXML
	private Label lbEatODCount;
	@FXML
	private Label lbEatODPrice;
	@FXML
	private GridPane rootPane;
	@FXML
	private Button buttonIsselected;

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {

		// Fetched once per initView and captured by the handlers below, so later clicks change the
		// controller's own list.
		ArrayList<OrderDetailData> selectedDatas = BrilezoController.getController(TableOrderInfomationController.class).getSelectedDatas();
		// Clears any image left from the previous item before one is chosen from the selected
		// list.
		buttonIsselected.setStyle("-fx-background-image: null");
		if (selectedDatas.contains(data)) {
			checkBoxIsSelected.setSelected(true);
			buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
		} else {
			checkBoxIsSelected.setSelected(false);
			buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
		}

		lbEatODIndex.setText(String.valueOf(index + 1));
		lbEatODProductName.setText(data.getAllName());
		lbEatODCount.setText(String.valueOf(data.getCount()));
		// The quit column shows cancelled plus cancel-requested counts, for example 1 + 2 = 3, and
		// "--" when both are 0.
		if (data.getCancelCount() + data.getApplyCancelCount() == 0) {
			lbEatODQuit.setText("--");
		} else {
			lbEatODQuit.setText(String.valueOf(data.getCancelCount() + data.getApplyCancelCount()));
		}

		lbEatODPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
		// setOnMouseClicked replaces any earlier handler, so a reused cell always acts on the item
		// it currently shows.
		rootPane.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				// Flipping the checkbox fires the listener below, which swaps the image; list
				// membership is then toggled by its own contains check, not from the checkbox
				// state.
				checkBoxIsSelected.setSelected(!checkBoxIsSelected.isSelected());

				if (selectedDatas.contains(data)) {
					selectedDatas.remove(data);
				} else {
					selectedDatas.add(data);
				}
				BrilezoController.getController(TableOrderInfomationController.class).setIsAllSelect(selectedDatas);

			}
		});

		buttonIsselected.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				checkBoxIsSelected.setSelected(!checkBoxIsSelected.isSelected());

				if (selectedDatas.contains(data)) {
					selectedDatas.remove(data);
				} else {
					selectedDatas.add(data);
				}
				BrilezoController.getController(TableOrderInfomationController.class).setIsAllSelect(selectedDatas);

			}
		});

		checkBoxIsSelected.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)",
							BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
				} else {
					buttonIsselected.setStyle(String.format("-fx-background-image: url(%s)",
							BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
				}

			}
		});

		// Called after every render, so the controller's all-select state reflects the current
		// selected list even when nothing was clicked.
		BrilezoController.getController(TableOrderInfomationController.class).setIsAllSelect(selectedDatas);

	}

}
