/*
 * Binds one order-detail line to a flow cell by setting the selection toggle and the product name.
 * initView stores the item for getItem. The textStatus label is injected but never written here.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class OrderDetailCellController implements BrilezoFlowCellController<OrderDetailData>{

    public static final String PANE_NAME = "flowcell/order_detail_flow_cell";
    
    @FXML
    private Label productName;
    
	// toggle button 选择
	@FXML
	private ToggleButton tbIsSelected;
	
	
	private OrderDetailData item;
	@FXML
	private Label textStatus;

    @Override
    public void initView(int index, OrderDetailData item, Object... args) {
        // Stored before the controls are updated. A null item fails at the next line, leaving item
        // set to null.
        this.item = item;
        // 刷新选中按钮的状态
        tbIsSelected.setSelected(item.isSelected());

        //刷新商品名称
        productName.setText(item.getProductName());
    }

    public OrderDetailData getItem() {
        return item;
    }

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

}
