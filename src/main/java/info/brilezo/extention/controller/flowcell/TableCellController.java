/*
 * Fills one tile in a flow of dining tables from a SubbranchTableData: name, status text and
 * colour, guest count, amount, a pre-checkout marker, a selection toggle, and a badge for combined
 * or shared tables. initView does the full redraw only for a new item instance or an item flagged
 * as updated, and clears that flag; otherwise it only syncs the toggle with the item's selected
 * state. Combined tables get a numbered corner label. The numbers live in an index list and a map
 * from index to main table, both held by the CateSerializableManager singleton and changed by
 * every cell, so tiles of one combination show the same number.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

/**
 * Table Flow Cell Controller
 */
public class TableCellController implements BrilezoFlowCellController<SubbranchTableData> {

    public static final String PANE_NAME = "flowcell/table_flow_cell";

    @FXML
    private Label tableName;
    @FXML
    private Label tableStatus;
    @FXML
    private Label tablePeapleCount;
    @FXML
    private Label tableAmount;
    @FXML
    private Label tableAction;
    /**
     * Format pattern read from the label's initial FXML text and filled with the guest count on
     * each redraw.
     */
    private String tablePeapleCountText;
    @FXML
    private Button imgIsPreCheckout;
    @FXML
    private Button btnActionBackground;
    @FXML
    private ToggleButton tbIsSelected;
    /**
     * Last item drawn; initView compares it by reference to decide whether a full redraw is
     * needed.
     */
    private SubbranchTableData item;
    private CateSerializableManager cateSM;
    /**
     * Combination number last shown; only set when the item is combined.
     */
    private String cornerIndex = "";
    
    @FXML
    private Label textStatus;
    
    /**
     * Set when the combine or share branch runs; drives the visibility of the badge label and its
     * background.
     */
    private boolean isStatusShow = false;
    
    @Override
    public void initView(int index, SubbranchTableData item, Object... objects) {
        // init item
        if (this.item == null || this.item != item || item.isUpdated()) {
            item.setUpdated(false);
            this.item = item;

            // selected
            this.tbIsSelected.setSelected(item.isSelected());

            // init has pre checkout tag
            if (item.getCombineId() == 0 && item.getCombineTableDataList().size() <= 1) {
                this.imgIsPreCheckout.setVisible(item.getHasPreCheckout() == 1);
                this.imgIsPreCheckout.setManaged(item.getHasPreCheckout() == 1);
            } else {
                SubbranchTableData mainTable;
                if (item.getParentData() != null) {
                    mainTable = item.getParentData();
                } else {
                    mainTable = item;
                }
                this.imgIsPreCheckout.setVisible(mainTable.getHasPreCheckout() == 1);
                this.imgIsPreCheckout.setManaged(mainTable.getHasPreCheckout() == 1);
            }

            // init property
            this.isStatusShow = false;
            this.tableName.setText(item.getTableName());
            // Status values above 5 fall back to status text 0.
            if (item.getStatus() > 5) {
                this.tableStatus.setText(ApplicationConfig.TABLE_STATUS[0]);
            } else {
                this.tableStatus.setText(ApplicationConfig.TABLE_STATUS[item.getStatus()]);
            }
            this.tableStatus.setStyle(ApplicationConfig.TABLE_STATUS_BACKGROUND[item.getStatus()]);
            // Status 1 shows zero guests and an empty amount; other statuses show the people count
            // and the order total with privileges.
            this.tablePeapleCount.setText(item.getStatus() == 1 ? String.format(this.tablePeapleCountText, 0) : String.format(this.tablePeapleCountText, item.getPeopleCount()));
            this.tableAmount.setText(item.getStatus() == 1 ? "" : String.format("￥%s", OrderInfoData.getAllAmountWithPrivilege(item.getOrderInfoData().getOrderDetailDatas())));
            this.tableAmount.setStyle(ApplicationConfig.TABLE_LABEL_COLOR[item.getStatus()]);
            
            // init combine table data
            if (item.getCombineTableDataList().size() > 1 || item.getCombineId() != 0) {
                SubbranchTableData mainTable = item.getParentData() == null ? item : item.getParentData();
                // A main table not yet in the map takes the first listed index that has no map
                // entry, reusing freed numbers; if all are taken, list size + 1 is appended.
                // Example: list "1","2","3" with "2" unmapped gives "2"; with all mapped it gives
                // "4".
                if (!this.cateSM.getMainCombineTableMap().containsValue(mainTable)) {
                    // put main table data into map
                    boolean isInsetEmpty = false;
                    for (String cIndex : this.cateSM.getCombineIndexList()) {
                        if (!this.cateSM.getMainCombineTableMap().containsKey(cIndex)) {
                            this.cateSM.getMainCombineTableMap().put(cIndex, mainTable);
                            this.cornerIndex = cIndex;
                            isInsetEmpty = true;
                            break;
                        }
                    }
                    if (!isInsetEmpty) {
                        String endIndex = String.valueOf(this.cateSM.getCombineIndexList().size() + 1);
                        this.cornerIndex = endIndex;
                        this.cateSM.getCombineIndexList().add(endIndex);
                        this.cateSM.getMainCombineTableMap().put(endIndex, mainTable);
                    }
                } else {
                    // show the index of the main table
                    for (String key : this.cateSM.getMainCombineTableMap().keySet()) {
                        if (this.cateSM.getMainCombineTableMap().get(key) == mainTable) {
                            this.cornerIndex = key;
                            break;
                        }
                    }
                }
                this.tableAction.setText(String.format("并%s", this.cornerIndex));
                this.tableAction.setStyle("-fx-text-fill: rgb(0,90,172);");
                this.btnActionBackground.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("combine.png").toExternalForm()));
                this.isStatusShow = true;
            }
            // The share badge is applied after the combine badge, so a table that is both shows
            // the share text and image.
            if (item.getShareId() != 0) {
                this.tableAction.setStyle(" -fx-text-fill: rgb(51,51,51);");
                this.tableAction.setText("搭");
                this.btnActionBackground.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("share.png").toExternalForm()));
                this.isStatusShow = true;
            }
            this.tableAction.setVisible(this.isStatusShow);
            this.btnActionBackground.setVisible(this.isStatusShow);
        } else {
            // Light path: only the toggle is brought in line with item.isSelected(); every other
            // label keeps what the last full redraw set.
            if (this.tbIsSelected.isSelected()) {
                if (!item.isSelected()) {
                    this.tbIsSelected.setSelected(false);
                }
            } else {
                if (item.isSelected()) {
                    this.tbIsSelected.setSelected(true);
                }
            }
        }
    }

    public SubbranchTableData getItem() {
        return this.item;
    }

    public void initialize(URL location, ResourceBundle resources) {
        // init model data manager
        this.cateSM = CateSerializableManager.getInstance();
        // Captured before any setText, because initView reuses this text as a format string with
        // one argument.
        this.tablePeapleCountText = this.tablePeapleCount.getText();
    }

}
