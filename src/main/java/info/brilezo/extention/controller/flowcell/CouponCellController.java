/*
 * Shows one coupon in a flow cell: the title, the selection toggle and the use count. The count is
 * displayed only while the coupon is selected. initView stores the item, and getItem hands it back
 * to callers.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.table.CouponData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class CouponCellController implements BrilezoFlowCellController<CouponData> {

    public static final String PANE_NAME = "flowcell/coupon_flow_cell";

    @FXML
    private ToggleButton tbIsSelected;

    @FXML
    private Label lbTitle;

    @FXML
    private Label lbUseCount;

    private CouponData item;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, CouponData item, Object... objects) {
        this.item = item;
        lbTitle.setText(item.getTitle());
        tbIsSelected.setSelected(item.isSelected());
        lbUseCount.setText(String.valueOf(item.getUseCount()));
        //仅选中时显示
        lbUseCount.setManaged(item.isSelected());
        lbUseCount.setVisible(item.isSelected());
    }

    public CouponData getItem() {
        return this.item;
    }
}
