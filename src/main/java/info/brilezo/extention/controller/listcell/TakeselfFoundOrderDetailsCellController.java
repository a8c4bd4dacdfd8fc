/*
 * Fills one list-cell row for an order line item. initialize keeps the FXML text of the count and
 * price labels as String.format templates, and initView fills the item's name, count and
 * privilege-adjusted amount into them. The cell controller must run initialize before initView,
 * because initView formats with the templates saved there.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 获取点击单条收款订单向下钻取（1级） --收款订单详情，控制器
 */
public class TakeselfFoundOrderDetailsCellController implements BrilezoListCellController<OrderDetailData> {
    
    /**
     * 收款订单订单详情单元页面名称
     */
    public static final String PANE_NAME = "listcell/takeself_found_order_details_list_cell";
    
    /**
     * 名称标签
     */
    @FXML
    private Label labelName;
    
    /**
     * 数量标签
     */
    @FXML
    private Label labelNumber;
    
    /**
     * 价格标签
     */
    @FXML
    private Label labelPrice;
    
    /**
     * 数量标签显示格式
     */
    private String labelNumberText;
    
    /**
     * 价格标签显示格式
     */
    private String labelPriceText;
    
    /**
     * The FXML label texts act as patterns and are read only once, before any row is rendered.
     */
    public void initialize(URL location, ResourceBundle resources) {
        
        // 获取标签显示格式
        this.labelNumberText = this.labelNumber.getText();
        this.labelPriceText = this.labelPrice.getText();
        
    }
    
    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        
        // 给控件赋值
        this.labelName.setText(item.getAllName());
        // The count is placed into the label's own FXML pattern, so that text must hold a
        // placeholder that accepts the count's type.
        this.labelNumber.setText(String.format(this.labelNumberText, item.getCount()));
        // The amount is first turned into text by bigDecimal2String_2, so the price pattern
        // receives a String argument.
        this.labelPrice.setText(
                String.format(this.labelPriceText, BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        
    }
    
}
