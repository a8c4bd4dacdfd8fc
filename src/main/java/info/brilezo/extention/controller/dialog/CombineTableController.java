/*
 * Lets the user pick a single table to combine with the current main table, using a list of floors
 * and, for the selected floor, a flow of mutually exclusive table toggles. onStartRepeat resolves
 * the main table to the parent when the current table is a child, reloads every floor except the
 * recheckout floor and selects the first one. The floor listener fills the table pane whenever the
 * selected floor changes. The table toggle group records the single choice in selectedTableData,
 * which onConfirm passes to the listener.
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

public class CombineTableController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/combine_table";

    @FXML
    private FlowPane flowpaneTable;

    @FXML
    private ListView<SubbranchFloorData> listviewFloor;

    @FXML
    private Button buttonConfirm;

    @FXML
    private Label mainTable;

    private BrilezoDialog dialog = null;
    /**
     * One group for all table toggles, so at most one table is chosen.
     */
    private final ToggleGroup tableGroup = new ToggleGroup();
    private ObservableList<SubbranchFloorData> floorObList;

    private ArrayList<SubbranchTableData> currTableDataList;
    private SubbranchFloorData currFloorData;
    /**
     * The chosen table; reset to null when the floor changes or its toggle is deselected.
     */
    private SubbranchTableData selectedTableData;
    private CombineTableSelectListener combineTableChooseListener;
    private SubbranchTableData mainTableData;
    private ArrayList<SubbranchFloorData> floorDatas;

    @Override
    protected void onCreate() {
        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();

        // Floor rows are drawn through a cell layout instead of plain text.
        listviewFloor.setCellFactory(BrilezoListCell.forListView(SubbranchFloorData.class,
                "listcell/choose_table_list_cell"));
    }

    /**
     * Every floor other than the recheckout floor is listed, even one with no candidate tables.
     * The list is wrapped in a new observable list on each opening and sorted by the floor's
     * natural order.
     */
    private void initData() {
        floorDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap()
                .values()) {
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance()
                    .getRecheckoutFloorId()) {

                floorDatas.add(subbranchFloorData);
            }
        }

        floorObList = FXCollections.observableArrayList(floorDatas);
        Collections.sort(floorObList);
        listviewFloor.setItems(floorObList);

    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        mainTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        //如果是子台，则以其主台为准
        if (mainTableData.getParentData() != null) {
            mainTableData = mainTableData.getParentData();
        }
        mainTable.setText(mainTableData.getTableName());
        initData();
        //listviewFloor默认选中第一项
        if (listviewFloor.getItems().size() > 0) {
            listviewFloor.getSelectionModel().clearAndSelect(0);
        }

    }

    @Override
    protected void onControl() {
        //选择区域-----------------------------------------------------
        listviewFloor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SubbranchFloorData>() {
            @Override
            public void changed(ObservableValue<? extends SubbranchFloorData> observable, SubbranchFloorData oldValue,
                                SubbranchFloorData newValue) {
                // Changing floor drops any earlier choice before the pane is rebuilt.
                if (newValue != null) {
                    currFloorData = newValue;
                    selectedTableData = null;
                    flowpaneTable.getChildren().clear();
                    currTableDataList.clear();

                    // Candidates come from the floor's own table list. Each must have a status
                    // other than 1 or 5, not be the main table by identity, and have a combine
                    // list of one with combine id 0 and a share list of one; the share id is not
                    // tested here.
                    if (currFloorData.getTableDatas() != null) {
                        for (SubbranchTableData data : currFloorData.getTableDatas()) {
                            if (data.getStatus() != 1 && data.getStatus() != 5) {
                                if (data != mainTableData) {
                                    if (data.getCombineTableDataList().size() == 1 && data.getCombineId() == 0) {
                                        if (data.getShareTableDataList().size() == 1) {
                                            currTableDataList.add(data);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    for (SubbranchTableData table : currTableDataList) {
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

        //台位选择-----------------------------------------------------
        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Deselecting clears selectedTableData, so confirm sends nothing.
                if (newValue != null) {
                    selectedTableData = (SubbranchTableData) newValue.getUserData();
                } else {
                    selectedTableData = null;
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

    public void setCombineTableChooseListener(CombineTableSelectListener combineTableChooseListener) {
        this.combineTableChooseListener = combineTableChooseListener;
    }


    /**
     * Does nothing, and leaves the dialog open, while no table is chosen or no dialog is set. The
     * listener is called without a null check, so setCombineTableChooseListener must be called
     * first.
     */
    @FXML
    public void onConfirm() {

        if (dialog != null && selectedTableData != null) {
            combineTableChooseListener.onListening(selectedTableData);
            dialog.close();
        }
    }


    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Callback that receives the one chosen table.
     */
    public interface CombineTableSelectListener {
        void onListening(SubbranchTableData tableData);
    }


}
