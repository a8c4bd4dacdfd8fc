/*
 * Renders an order-detail line for a bulk action. It shows the product name and the selection
 * toggle, then one labelled value whose kind depends on the global action code in
 * CateSerializableManager. Codes 1 and 4 both show the count, 2 shows the discount and 3 shows the
 * coupon amount.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class OrderDetailActionCellController implements BrilezoFlowCellController<OrderDetailData>{

    public static final String PANE_NAME = "flowcell/order_detail_action_flow_cell";
    
    @FXML
    private Label productName, title, value;
    
	// toggle button 选择
	@FXML
	private ToggleButton tbIsSelected;
	
	
	private OrderDetailData item;
	@FXML
	private Label textStatus;

    @Override
    public void initView(int index, OrderDetailData item, Object... args) {
        this.item = item;
        // 刷新选中按钮的状态
        tbIsSelected.setSelected(item.isSelected());

        productName.setText(item.getProductName());
        // Any other code falls to default, which leaves title and value with whatever text a
        // previous binding of this cell set.
        switch (CateSerializableManager.getInstance().getActionCode()) {
            case 1:
                //这里显示数量
                title.setText("数量：");
                value.setText(String.format("%s份", item.getCount()));
                break;
            case 2:
                //这里显示折扣
                title.setText("折扣：");
                // The base discount is scaled by 100 before formatting, and %% emits a literal
                // percent sign. For example, 0.85 becomes 85 and then a trailing %.
                value.setText(String.format("%s%%", BrilezoUtilsBigDecimal.bigDecimal2String_0(
                		item.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
                break;
            case 3:
                //这里显示优惠
                title.setText("优惠");
                // The coupon is inserted with %s, so it shows whatever string the value's toString
                // gives, without bigDecimal2String formatting.
                value.setText(String.format("￥%s", item.getBaseCoupon()));
                break;
            case 4:
                //这里显示数量
                title.setText("数量：");
                value.setText(String.format("%s份", item.getCount()));
                break;
            default:
                break;
        }
    }

    public OrderDetailData getItem() {
        return item;
    }

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

}
