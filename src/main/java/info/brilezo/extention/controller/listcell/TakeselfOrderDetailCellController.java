/*
 * Shows one line item of a self-pickup order: its count, full name and a line total. The total is
 * the privilege-adjusted unit amount multiplied by the count. All labels are overwritten with
 * plain values, so no templates are kept.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 自取单详情
 */
public class TakeselfOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {
    /**
     * 自取单详情单元页面名称
     */
    public static final String PANE_NAME = "listcell/takeself_order_detail_list_cell";
    
    /**
     * 数量
     */
    @FXML
    private Label lbTakeoutDetailCount;
    
    /**
     * 名称
     */
    @FXML
    private Label lbTakeoutDetailName;
    
    /**
     * 价格
     */
    @FXML
    private Label lbTakeoutDetailPrice;
    
    /**
     * Nothing is captured here, because initView writes final text and does not format into FXML
     * patterns.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
        
    }
    
    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        this.lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        this.lbTakeoutDetailName.setText(data.getAllName());
        BigDecimal oneAmount = data.getAmountWithPrivilege(); // 单价
        // The count is converted to a BigDecimal through its string form, so the product stays
        // exact; for example, 12.50 times 3 gives 37.50 before bigDecimal2String_2 turns it into
        // text.
        oneAmount = oneAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))); // 乘以数量
        this.lbTakeoutDetailPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(oneAmount));
    }
}
