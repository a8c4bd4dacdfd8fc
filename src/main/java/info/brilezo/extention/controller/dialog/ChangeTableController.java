/*
 * Lets the user pick a target table. The floors from CateSerializableManager, except the one whose
 * id equals getRecheckoutFloorId, fill a sorted list. Choosing a floor fills a pane with toggle
 * buttons for its tables of status 1. Each button carries its SubbranchTableData as user data,
 * which the toggle-group listener copies into selectedTableData. onConfirm passes that table to
 * the listener set through setTableChooseListener and closes the dialog. With no table selected,
 * onConfirm does nothing. onStartRepeat shows the current table's name, reloads the floors and
 * selects the first one.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class ChangeTableController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/change_table";
    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private ListView<SubbranchFloorData> listviewFloor;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Label mainTable;
    private BrilezoDialog BrilezoDialog = null;
    /**
     * One group for every table button, so at most one table is selected at a time.
     */
    private final ToggleGroup tableGroup = new ToggleGroup();
    private ObservableList<SubbranchFloorData> floorObList;
    /**
     * Tables of the current floor with status 1, rebuilt on each floor change.
     */
    private ArrayList<SubbranchTableData> currTableDataList;
    private SubbranchFloorData currFloorData;
    /**
     * Set only by the toggle-group listener and cleared on a floor change.
     */
    private SubbranchTableData selectedTableData;
    private TableSelectListener tableChooseListener;
    private ArrayList<SubbranchFloorData> floorDatas;


    @Override
    protected void onCreate() {
        currTableDataList = new ArrayList<>();
        floorDatas = new ArrayList<>();
        // Each floor row is drawn with the choose_table_list_cell layout.
        listviewFloor.setCellFactory(BrilezoListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));
    }

    private void initData() {
        floorDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            // Leaves out the floor whose id equals getRecheckoutFloorId.
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                floorDatas.add(subbranchFloorData);
            }
        }
        // A new observable list is built on every call and sorted with Collections.sort, which
        // uses SubbranchFloorData's natural ordering.
        floorObList = FXCollections.observableArrayList(floorDatas);
        Collections.sort(floorObList);
        listviewFloor.setItems(floorObList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        mainTable.setText(CateSerializableManager.getInstance().getCurrSubbranchTableData().getTableName());
        initData();
        // Selecting the first floor lets the selection listener build that floor's table buttons.
        // An empty floor list leaves the pane untouched.
        if (listviewFloor.getItems().size() > 0) {
            listviewFloor.getSelectionModel().clearAndSelect(0);
        }
    }

    @Override
    protected void onControl() {
        listviewFloor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SubbranchFloorData>() {
            @Override
            public void changed(ObservableValue<? extends SubbranchFloorData> observable, SubbranchFloorData oldValue, SubbranchFloorData newValue) {
                if (newValue != null) {
                    currFloorData = newValue;
                    // Drops any earlier table choice when the floor changes.
                    selectedTableData = null;
                    flowpaneTable.getChildren().clear();
                    currTableDataList.clear();
                    // A floor with null table data ends up with an empty pane.
                    if (currFloorData.getTableDatas() != null) {
                        for (SubbranchTableData data : currFloorData.getTableDatas()) {
                            // Only tables with status 1 are listed.
                            if (data.getStatus() == 1) {
                                currTableDataList.add(data);
                            }
                        }
                    }
                    for (SubbranchTableData table : currTableDataList) {
                        // A table is shown only if its floorId matches the floor's id. For
                        // example, a table with floorId 3 found under floor 5 gets no button.
                        if (table.getFloorId() == currFloorData.getId()) {
                            ToggleButton tgb = new ToggleButton();
                            tgb.setText(table.getTableName());
                            tgb.setToggleGroup(tableGroup);
                            tgb.setUserData(table);
                            flowpaneTable.getChildren().add(tgb);
                        }
                    }
                }
            }
        });

        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // The user data is the SubbranchTableData attached when the button was
                    // created.
                    selectedTableData = (SubbranchTableData) newValue.getUserData();
                } else {
                    // Deselecting the button clears the choice, so confirm then does nothing.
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

    public void setTableChooseListener(TableSelectListener tableSelectListener) {
        this.tableChooseListener = tableSelectListener;
    }

    @FXML
    public void onConfirm() {
        // Both values are required. tableChooseListener must also be set, because it is called
        // without a null check.
        if (BrilezoDialog != null && selectedTableData != null) {
            tableChooseListener.onListening(selectedTableData);
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            // Closes without calling the listener.
            BrilezoDialog.close();
        }
    }

    public interface TableSelectListener {
        /**
         * Receives the table chosen in the dialog.
         */
        void onListening(SubbranchTableData table);
    }

}
