/*
 * Table-picking dialog. The left list shows every floor except the recheckout floor, in sorted
 * order. Choosing a floor rebuilds the right pane with that floor's tables as toggle buttons,
 * ordered by their sort value. The chosen table is found by position, through the button's index
 * in one list and the table at the same index in the other. When the user config
 * switch_need_input_count is on, the people-count row is shown, and confirm also needs a count of
 * at least 1, which is written onto the selected table before the listener is called.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class ChooseTableController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/choose_table";

	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private ListView<SubbranchFloorData> listviewFloor;
	@FXML
	private Button buttonConfirm;
	@FXML
	private HBox hbEatCount;
	@FXML
	private BrilezoLabelFieldInteger lfiEatCount;
	/**
	 * Null until setBrilezoDialog is called. The confirm and cancel handlers do nothing while it
	 * is null.
	 */
	private BrilezoDialog dialog = null;
	private final ToggleGroup tableGroup = new ToggleGroup();
	private ArrayList<SubbranchFloorData> floorDatas;
	private ObservableList<SubbranchFloorData> floorObList;
	/**
	 * Buttons for the current floor. The toggle listener maps a pressed button to its table
	 * through the button's index in this list.
	 */
	private ArrayList<ToggleButton> currTableTGBList;
	private ArrayList<SubbranchTableData> currTableDataList;
	private SubbranchFloorData currFloorData;
	private SubbranchTableData selectedTableData;
	private TableSelectListener tableChooseListener;
	private ResourceBundle rb;
	@FXML
	private Button buttonCancel;

	@Override
	protected void onCreate() {
		rb = CateAppManager.getInstance().getResourceBundle();
		floorDatas = new ArrayList<SubbranchFloorData>();
		currTableDataList = new ArrayList<SubbranchTableData>();
		currTableTGBList = new ArrayList<ToggleButton>();
		listviewFloor
				.setCellFactory(BrilezoListCell.forListView(
						SubbranchFloorData.class,
						"listcell/choose_table_list_cell"));
		// Floors are loaded only here, once, at creation.
		initData();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		floorDatas.clear();
		for (SubbranchFloorData subbranchFloorData : CateSerializableManager
				.getInstance().getSubbranchFloorDataMap().values()) {
			// Floor ids are compared with != here, and the recheckout floor is left out.
			if (subbranchFloorData.getId() != CateSerializableManager
					.getInstance().getRecheckoutFloorId()) {
				floorDatas.add(subbranchFloorData);
			}
		}

		floorObList = FXCollections.observableArrayList(floorDatas);
		// Sorted by the natural order of SubbranchFloorData, which Collections.sort requires it to
		// provide.
		Collections.sort(floorObList);
		listviewFloor.setItems(floorObList);
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Each opening resets the people count to 1 and reads the switch again, so a config change
		// takes effect on the next opening.
		lfiEatCount.getTextField().setText("1");
		hbEatCount
				.setVisible(CateXmlConfig.getUserConfig().getBoolean(
						"switch_need_input_count", false));
	}

	/**
	 * Cancel is hidden and unmanaged only when isHide is true and mode_table_order is on. Any
	 * other combination shows it again.
	 */
	public void setBottomButton(boolean isHide) {
		if (isHide
				&& CateXmlConfig.getUserConfig().getBoolean("mode_table_order",
						false)) {
			buttonCancel.setManaged(false);
			buttonCancel.setVisible(false);
		} else {
			buttonCancel.setManaged(true);
			buttonCancel.setVisible(true);
		}
	}

	@Override
	protected void onControl() {
		buttonConfirm.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (dialog != null) {
					if (CateXmlConfig.getUserConfig().getBoolean(
							"switch_need_input_count", false)) {
						int count = 0;
						// An empty field shows the people-count toast and the dialog stays open.
						if (!lfiEatCount.getTextField().getText().isEmpty()) {
							count = Integer
									.valueOf(lfiEatCount.getTextField()
											.getText());
							if (selectedTableData != null) {
								// The count is set on the table before the check below, so a
								// rejected count such as 0 is still stored on it.
								selectedTableData.setPeopleCount(count);
							}
							// For example, text "4" with a table selected stores 4 people, calls
							// the listener and closes. Text "0" shows the people-count toast and
							// leaves the dialog open.
							if (count >= 1) {
								if (selectedTableData != null) {
									tableChooseListener
											.onListening(selectedTableData);
									dialog.close();
								} else {
									CateDialogHelper
											.getInstance()
											.showToastDialog(
													rb.getString("tips_choose_a_table_please"),
													1);
								}
							} else {
								CateDialogHelper
										.getInstance()
										.showToastDialog(
												CateAppManager
														.getInstance()
														.getResourceBundle()
														.getString(
																"dialog_input_people_count"),
												1);
							}
						} else {
							CateDialogHelper.getInstance().showToastDialog(
									CateAppManager.getInstance()
											.getResourceBundle()
											.getString("dialog_input_people_count"),
									1);
						}
					} else {
						// With the count switch off, confirm needs only a selected table.
						if (selectedTableData != null) {
							tableChooseListener.onListening(selectedTableData);
							dialog.close();
						} else {
							CateDialogHelper.getInstance().showToastDialog(
									rb.getString("tips_choose_a_table_please"),
									1);
						}
					}

				}
			}
		});

		Comparator<SubbranchTableData> comparator = new Comparator<SubbranchTableData>() {
			@Override
			public int compare(SubbranchTableData o1, SubbranchTableData o2) {
				// Ascending by sort value, so a table with sort 2 comes before one with sort 5.
				return o1.getSort() - o2.getSort();
			}
		};
		listviewFloor.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<SubbranchFloorData>() {
					@Override
					public void changed(
							ObservableValue<? extends SubbranchFloorData> observable,
							SubbranchFloorData oldValue,
							SubbranchFloorData newValue) {
						if (newValue != null) {
							currFloorData = newValue;
							// Switching floors drops the old selection and its buttons. The new
							// table list comes from the manager, looked up by floor id.
							selectedTableData = null;
							currTableTGBList.clear();
							flowpaneTable.getChildren().clear();
							currTableDataList = CateSerializableManager
									.getInstance()
									.findSubbranchTableDataByFloorId(
											currFloorData.getId());
							Collections.sort(currTableDataList, comparator);
							ToggleButton tgb;
							for (SubbranchTableData table : currTableDataList) {
								// Only tables whose floor id matches the chosen floor get a
								// button.
								if (table.getFloorId() == currFloorData.getId()) {
									tgb = new ToggleButton();
									tgb.setText(table.getTableName());
									tgb.setToggleGroup(tableGroup);
									currTableTGBList.add(tgb);
									flowpaneTable.getChildren().add(tgb);
								}
							}

						}
					}
				});
		tableGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {
					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						if (newValue != null) {
							for (ToggleButton tgb : currTableTGBList) {
								// The pressed button's index in currTableTGBList selects the table
								// at the same index in currTableDataList.
								if (newValue == tgb) {
									selectedTableData = currTableDataList
											.get(currTableTGBList.indexOf(tgb));
								}
							}
						} else {
							// Clicking the selected button again would leave nothing selected.
							// Re-selecting oldValue keeps one table on.
							oldValue.setSelected(true);
						}
					}
				});
	}

	protected void onStart() {
		// Selecting index 0 fires the floor listener, so the first floor's tables are built when
		// the dialog starts.
		listviewFloor.getSelectionModel().select(0);
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	public void setTableChooseListener(TableSelectListener tableChooseListener) {
		this.tableChooseListener = tableChooseListener;
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public boolean isShowing() {
		// setBrilezoDialog must be called first, or this throws.
		return dialog.isShowing();
	}

	public interface TableSelectListener {
		void onListening(SubbranchTableData table);
	}
}
