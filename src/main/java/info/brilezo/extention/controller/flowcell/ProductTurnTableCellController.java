/*
 * Displays one SubbranchTableData in a flow cell: a toggle reflecting the table's turn-selected
 * flag, its name, and a status label whose text and style come from ApplicationConfig arrays
 * indexed by status.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class ProductTurnTableCellController implements BrilezoFlowCellController<SubbranchTableData> {

    public static final String PANE_NAME = "flowcell/product_turn_table_flow_cell";

    @FXML
    ToggleButton tbIsSelected;
    @FXML
    Label tableName;
    @FXML
    Label tableStatus;

    private SubbranchTableData item;
    private ArrayList<SubbranchTableData> combineMainTableList = null;

    public void initialize(URL location, ResourceBundle resources) {
        // Created once per cell controller, so it collects main tables only across the items this
        // cell has displayed.
        combineMainTableList = new ArrayList<>();
    }

    @Override
    public void initView(int index, SubbranchTableData item, Object... objects) {
        this.item = item;

        // 设置该桌是否被选中
        tbIsSelected.setSelected(item.isTurnIsSelected());
        
        
        tableName.setText(item.getTableName());

        // 设置桌位状态
        if (item.getStatus() > 5) {
        	tableStatus.setText(ApplicationConfig.TABLE_STATUS[0]);
        } else {
        	tableStatus.setText(ApplicationConfig.TABLE_STATUS[item.getStatus()]);
        }
        tableStatus.setStyle(ApplicationConfig.TABLE_STATUS_BACKGROUND[item.getStatus()]);

        // 并桌时记录主桌并取其序号
        if (item.getCombineTableDataList().size() > 1 || item.getCombineId() != 0) {
            if (item.getParentData() == null) {
                if (!combineMainTableList.contains(item)) {
                    combineMainTableList.add(item);
                }
                index = combineMainTableList.indexOf(item);
            } else {
                if (!combineMainTableList.contains(item.getParentData())) {
                    combineMainTableList.add(item.getParentData());
                }
                index = combineMainTableList.indexOf(item.getParentData());
            }
        }

    }

    public SubbranchTableData getItem() {
        return item;
    }

}
