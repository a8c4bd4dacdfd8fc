/*
 * Renders one row of the self-pickup "more orders" list from an OrderInfoData item. initialize
 * saves the FXML text of four labels as String.format templates, and initView fills them in, so
 * initialize has to run first. Revenue does not come from the item itself. It is looked up by
 * trade id in the order-trade map held by the CateSerializableManager singleton, and it is shown
 * only for orders whose pay status is 3.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 自取更多控制器
 */
public class TakeselfMoreOrderCellController implements BrilezoListCellController<OrderInfoData> {
    /**
     * 自取更多单元页面名称
     */
    public static final String PANE_NAME = "listcell/takeself_more_order_list_cell";
    /**
     * 序号
     */
    @FXML
    private Label lbIndex;
    /**
     * 电话
     */
    @FXML
    private Label lbPhone;
    /**
     * 状态
     */
    @FXML
    private Label lbTakeStus;
    /**
     * 营收
     */
    @FXML
    private Label lbRevice;
    /**
     * 创建时间
     */
    @FXML
    private Label lbCreateTime;
    /**
     * 数量
     */
    @FXML
    private Label lbCount;
    /**
     * 时间
     */
    @FXML
    private Label lbTakeTime;
    /**
     * 营收标签显示格式
     */
    private String lbReviceText;
    /**
     * 创建时间显示格式
     */
    private String lbCreateTimeText;
    /**
     * 数量显示格式
     */
    private String lbCountText;
    /**
     * 时间显示格式
     */
    private String lbTakeTimeText;
    
    /**
     * 是否来自微信
     */
    @FXML
    private ImageView imgIsWx;
    
    /**
     * 初始化
     */
    public void initialize(URL location, ResourceBundle resources) {
        
        // 获取标签显示格式
        this.lbReviceText = this.lbRevice.getText();
        // Each of these labels' texts must hold a placeholder that fits the value that initView
        // formats into it.
        this.lbCreateTimeText = this.lbCreateTime.getText();
        this.lbCountText = this.lbCount.getText();
        this.lbTakeTimeText = this.lbTakeTime.getText();
    }
    
    /**
     * 初始化好初始化值
     */
    @Override
    public void initView(int index, OrderInfoData item, boolean empty) {
        // 初始化赋值
        this.lbIndex.setText(String.valueOf(index + 1));
        this.lbPhone.setText(item.getTelephone());
        // 替换图片 是否为微信
        imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
        // The icon is set on every render, but it is visible only when the order source is 1.
        // Setting visibility each time keeps a reused cell from showing the icon for other
        // sources.
        imgIsWx.setVisible(item.getOrderFrom() == 1);
        // 设置订单状态
        this.lbTakeStus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
        // Delivery status is 1-based: status 2 reads ORDER_STATUS[1] and adds the style class
        // label-status2.
        this.lbTakeStus.getStyleClass().add("label-status" + item.getDeliverStatus());
        // Looks up the trade record matching this order's trade id in the shared map.
        OrderTradeData orderTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(item.getTradeId());
        // Starts at zero so that orders without a trade record still format a number instead of
        // null.
        BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        if (orderTradeData != null) {
            incomeAmount = orderTradeData.getIncomeAmount();
        }
        // Only pay status 3 shows the two-part amount text; any other status shows a dash
        // placeholder in the revenue template.
        this.lbRevice.setText(String.format(this.lbReviceText,
                item.getPayStatus() == 3 ? BrilezoUtilsBigDecimal.bigDecimal2String_2(incomeAmount) : "——"));// 设置营业额，判断是否为已付款状态
        // Only the hour and minute of creation are shown, for example 14:05.
        this.lbCreateTime.setText(
                String.format(this.lbCreateTimeText, BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "HH:mm")));
        this.lbCount.setText(String.format(this.lbCountText, item.getProductCount()));// 商品数量
        // The booking time is cut to HH:mm in the same way as the creation time.
        this.lbTakeTime.setText(
                String.format(this.lbTakeTimeText, BrilezoUtilsDateTime.date2String(item.getBookingTime().getTime(), "HH:mm")));
    }
}
