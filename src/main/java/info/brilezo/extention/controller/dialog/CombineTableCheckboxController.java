/*
 * Shows a paged column of floor toggles and, for the chosen floor, a flow of table toggles from
 * which several tables can be picked to combine with the current main table. onStartRepeat resets
 * state, resolves the main table to its parent when it has one, rebuilds the floor list through
 * initData and then updates the paging buttons. Floors and tables are both filtered by
 * findCombineTableByFloorId. Ticked tables build up in selectDatas across floor switches until
 * onConfirm hands them to the listener. The floorGroup listener added in onControl redraws the
 * table pane whenever a floor toggle becomes selected, including the toggles that showData
 * selects.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CombineTableCheckboxController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/combine_table_checkbox";

    @FXML
    private FlowPane flowpaneTable;

    @FXML
    private Button buttonConfirm;

    @FXML
    private Label mainTable;

    /**
     * Null until setBrilezoDialog is called; confirm and cancel do nothing to the window while it is
     * null.
     */
    private BrilezoDialog dialog = null;
    /**
     * Candidate tables of the selected floor, refilled by the floorGroup listener each time a
     * floor toggle becomes selected.
     */
    private ArrayList<SubbranchTableData> currTableDataList;
    /**
     * Floor whose tables are shown; showData compares it by identity to reselect its toggle after
     * a page change or redraw, and it is null right after onStartRepeat so that the first floor
     * gets selected.
     */
    private SubbranchFloorData currFloorData;
    private CombineTableCheckboxSelectListener combineTableChooseListener;
    /**
     * The table being combined into: the current table, or its parent when the current table is a
     * child. Every candidate list excludes it by identity.
     */
    private SubbranchTableData mainTableData;
    /**
     * Floors other than the recheckout floor that have at least one candidate table, sorted, and
     * shown FLOOR_MAX_SIZE at a time.
     */
    private ArrayList<SubbranchFloorData> floorDatas;
    @FXML
    private VBox vboxFloor;

    /**
     * Number of floor toggles shown per page.
     */
    private final static int FLOOR_MAX_SIZE = 4;

    /**
     * Every floor toggle that showData creates joins this group, so at most one floor is selected
     * at a time.
     */
    private ToggleGroup floorGroup = new ToggleGroup();
    /**
     * Tables ticked so far, kept free of duplicates; it survives floor switches and page changes
     * and is cleared only by initData.
     */
    private ArrayList<SubbranchTableData> selectDatas;
    /**
     * Candidates of every listed floor, gathered by initData.
     */
    private ArrayList<SubbranchTableData> allTableDatas;

    /**
     * 分页按钮所在的HBox
     */
    @FXML
    private HBox hboxPage;

    /**
     * 左箭头 按钮
     */
    @FXML
    private Button btnPageUp;

    /**
     * 右箭头 按钮
     */
    @FXML
    private Button btnPageDown;

    /**
     * 当前页第一个区域在列表中的下标
     */
    private int index = 0;

    @FXML
    private HBox hboxSelect;

    @FXML
    private HBox hboxUnSelect;

    @FXML
    private ImageView ivAllSelect;

    @FXML
    private ImageView ivAllUnSelect;

    /**
     * The lists are created once here and reused; later openings only clear them.
     */
    @Override
    protected void onCreate() {
        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        selectDatas = new ArrayList<>();
        allTableDatas = new ArrayList<>();
    }

    /**
     * Rebuilds the floor list and clears the selection. findCombineTableByFloorId runs twice per
     * floor: once as the non-empty test and once to collect the candidates.
     */
    private void initData() {
        selectDatas.clear();
        floorDatas.clear();
        allTableDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap()
                .values()) {
            // The recheckout floor never appears in this dialog.
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance()
                    .getRecheckoutFloorId()) {
                if (findCombineTableByFloorId(subbranchFloorData).size() > 0) {
                    floorDatas.add(subbranchFloorData);
                    allTableDatas.addAll(findCombineTableByFloorId(subbranchFloorData));
                }
            }
        }
        // Sorted by the floor type's own natural order before the first page is drawn.
        Collections.sort(floorDatas);
        showData();


    }

    /**
     * Redraws the current page of floor toggles starting at index. With 6 floors and index 0, 0+4
     * < 6, so floors 0 to 3 are shown; with index 4, 8 is not below 6, so the else branch shows
     * floors 4 and 5.
     */
    private void showData() {
        vboxFloor.getChildren().clear();
        if (index + FLOOR_MAX_SIZE < floorDatas.size()) {
            for (int i = index; i < index + FLOOR_MAX_SIZE; i++) {
                ToggleButton button = new ToggleButton();
                button.setText(floorDatas.get(i).getFloorName());
                button.setUserData(floorDatas.get(i));
                button.setToggleGroup(floorGroup);
                button.getStyleClass().add("toggle-button-floor");
                vboxFloor.getChildren().add(button);
                // With no remembered floor, only list position 0 is preselected, and it exists
                // only on the first page. Otherwise the toggle holding the same floor object as
                // currFloorData is selected, which makes the floorGroup listener redraw the table
                // pane.
                if (currFloorData == null && i == 0) {
                    button.setSelected(true);
                } else if (currFloorData == floorDatas.get(i)) {
                    button.setSelected(true);
                }
            }

        } else {
            for (int i = index; i < floorDatas.size(); i++) {
                ToggleButton button = new ToggleButton();
                button.setText(floorDatas.get(i).getFloorName());
                button.setUserData(floorDatas.get(i));
                button.setToggleGroup(floorGroup);
                button.getStyleClass().add("toggle-button-floor");
                vboxFloor.getChildren().add(button);
                if (currFloorData == null && i == 0) {
                    button.setSelected(true);
                } else if (currFloorData == floorDatas.get(i)) {
                    button.setSelected(true);
                }
            }
        }

        // A page with no floors leaves nothing to select, so tables from an earlier floor are
        // removed here.
        if (vboxFloor.getChildren().size() == 0) {
            flowpaneTable.getChildren().clear();
        }
    }

    /**
     * Each opening untick both select-all icons, forgets the last floor and restarts paging at the
     * first page.
     */
    @Override
    protected void onStartRepeat() {
        ivAllSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
        ivAllUnSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
        currFloorData = null;
        index = 0;
        mainTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        //如果是子台，则以其主台为准
        if (mainTableData.getParentData() != null) {
            mainTableData = mainTableData.getParentData();
        }
        mainTable.setText(mainTableData.getTableName());
        // initData must run before setPageButton, which reads floorDatas.size().
        initData();
        setPageButton();
    }

    @Override
    protected void onControl() {
        // Rebuilds the table toggles for the newly selected floor and re-marks those already in
        // selectDatas, so picks made on other floors or before a redraw stay visible.
        floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    currFloorData = (SubbranchFloorData) newValue.getUserData();
                    flowpaneTable.getChildren().clear();
                    currTableDataList.clear();
                    currTableDataList.addAll(findCombineTableByFloorId(currFloorData));
                    for (SubbranchTableData table : currTableDataList) {
                        if (table.getFloorId() == currFloorData.getId()) {
                            ToggleButton tgb = new ToggleButton();
                            tgb.setText(table.getTableName());
                            tgb.setUserData(table);
                            flowpaneTable.getChildren().add(tgb);
                            // The mark is set before the listener below is attached, so restoring
                            // it does not touch selectDatas.
                            if (selectDatas.contains(table)) {
                                tgb.setSelected(true);
                            }

                            // Table toggles belong to no group, so several can be on at once; each
                            // one keeps selectDatas in step and never adds a table twice.
                            tgb.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                                                    Boolean newValue) {
                                    if (newValue) {
                                        if (!selectDatas.contains(table)) {
                                            selectDatas.add(table);
                                        }
                                    } else {
                                        if (selectDatas.contains(table)) {
                                            selectDatas.remove(table);
                                        }
                                    }

                                }
                            });

                        }
                    }
                } else {
                    // Clicking the selected floor again would leave no floor selected; reselecting
                    // the old toggle keeps one floor active.
                    oldValue.setSelected(true);
                }
            }
        });

        // Adds every candidate of the current floor to selectDatas, then calls showData so that
        // the reselected floor toggle triggers a redraw showing the new marks. With no floor
        // chosen the candidate list is empty and nothing is added.
        hboxSelect.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                for (SubbranchTableData data : findCombineTableByFloorId(currFloorData)) {
                    if (!selectDatas.contains(data)) {
                        selectDatas.add(data);
                    }
                }
                showData();
                ivAllSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png"));
                ivAllUnSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
            }
        });

        // Mirror of the select-all handler: it removes only the current floor's candidates, so
        // picks on other floors stay.
        hboxUnSelect.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                for (SubbranchTableData data : findCombineTableByFloorId(currFloorData)) {
                    if (selectDatas.contains(data)) {
                        selectDatas.remove(data);
                    }
                }
                showData();
                ivAllSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
                ivAllUnSelect.setImage(BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png"));
            }
        });

    }

    /**
     * A table qualifies when its status is neither 1 nor 5, it is not the main table, its combine
     * list has exactly one entry with combine id 0, and its share list has exactly one entry with
     * share id 0. A null floor, or a floor whose table list is null, yields an empty list rather
     * than null.
     */
    private ArrayList<SubbranchTableData> findCombineTableByFloorId(SubbranchFloorData floorData) {

        ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();

        if (floorData == null || CateSerializableManager.getInstance().getTableDatas(floorData.getId()) == null) {
            return tableDatas;
        }

        for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas(floorData.getId())) {
            if (data.getStatus() != 1 && data.getStatus() != 5) {
                // This is an identity test, so mainTableData must be set first, as onStartRepeat
                // does.
                if (data != mainTableData) {
                    if (data.getCombineTableDataList().size() == 1 && data.getCombineId() == 0) {
                        if (data.getShareTableDataList().size() == 1 && data.getShareId() == 0) {
                            tableDatas.add(data);
                        }
                    }
                }
            }
        }

        return tableDatas;
    }


    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    public void setCombineTableChooseListener(CombineTableCheckboxSelectListener combineTableChooseListener) {
        this.combineTableChooseListener = combineTableChooseListener;
    }


    /**
     * Needs a dialog, a listener and at least one pick; if any is missing, the toast is shown and
     * the dialog stays open. The listener receives selectDatas itself, which initData clears the
     * next time the dialog opens.
     */
    @FXML
    public void onConfirm() {
        if (dialog != null && combineTableChooseListener != null && selectDatas.size() > 0) {
            combineTableChooseListener.onListening(selectDatas);
            dialog.close();
        } else {
            CateDialogHelper.getInstance().showToastDialog("请选择并台的餐台", 1);
        }
    }


    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * 点击上一页的事件，从当前的页，想前进一页
     */
    @FXML
    public void onPageUp() {
        // Steps back one page; a result below zero is clamped to 0.
        if (index - FLOOR_MAX_SIZE < 0) {
            index = 0;
            showData();
        } else {
            index -= FLOOR_MAX_SIZE;
            showData();
        }


        setPageButton();
    }

    /**
     * 点击下一页的事件，从当前的号码往后走一页
     */
    @FXML
    public void onPageDown() {
        // No upper bound is checked here; setPageButton disables this button when no further page
        // exists.
        index += FLOOR_MAX_SIZE;
        showData();
        setPageButton();
    }

    /**
     * 根据当前位置设置分页按钮的显示与可用状态
     */
    private void setPageButton() {
        // With 8 floors and index 4, 4+4+1 = 9 > 8, so page down is disabled. With 9 floors the
        // same index gives 9, which is not above 9, so page down stays enabled to reach the ninth
        // floor. Page up is disabled only when index is below 4, that is, on the first page, and
        // the pager is hidden when all floors fit on one page.
        btnPageUp.setDisable(false);
        btnPageDown.setDisable(false);
        if (floorDatas.size() > FLOOR_MAX_SIZE) {
            hboxPage.setVisible(true);
            if (index + FLOOR_MAX_SIZE + 1 > floorDatas.size()) {
                btnPageDown.setDisable(true);
            }
            if (index - FLOOR_MAX_SIZE < 0) {
                btnPageUp.setDisable(true);
            }
        } else {
            hboxPage.setVisible(false);
        }
    }

    /**
     * Callback that receives the picked tables when the user confirms.
     */
    public interface CombineTableCheckboxSelectListener {
        void onListening(ArrayList<SubbranchTableData> tableDatas);
    }


}
