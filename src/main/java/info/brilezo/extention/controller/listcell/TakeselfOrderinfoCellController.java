/*
 * Renders one row of the self-pickup order list. initView writes the booking time, a shortened
 * order number, the source icon, customer name and phone, delivery and payment status, and the
 * creation time straight into the labels. No label text is used as a template, so initialize does
 * nothing and every row is fully overwritten on reuse.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 自取钻一级列表控制器
 */
public class TakeselfOrderinfoCellController implements BrilezoListCellController<OrderInfoData> {
    /**
     * 已取钻取页面名称
     */
    public static final String PANE_NAME = "listcell/takeself_orderinfo_list_cell";
    
    /**
     * 序号标签
     */
    @FXML
    private Label lbIndex;
    /**
     * 预订时间标签
     */
    @FXML
    private Label lbTakeTime;
    /**
     * 订单号标签
     */
    @FXML
    private Label lbOrderNo;
    /**
     * 订单来源图标
     */
    @FXML
    private ImageView imgFrom;
    /**
     * 姓名标签
     */
    @FXML
    private Label lbTakeName;
    /**
     * 电话标签
     */
    @FXML
    private Label lbPhone;
    /**
     * 外卖状态标签
     */
    @FXML
    private Label lbTakeStatus;
    /**
     * 支付状态标签
     */
    @FXML
    private Label lbPayStatus;
    /**
     * 创建时间标签
     */
    @FXML
    private Label lbCreateTime;
    
    public void initialize(URL location, ResourceBundle resources) {
        
    }
    
    @Override
    public void initView(int index, OrderInfoData item, boolean empty) {
        // 初始化赋值
        this.lbIndex.setText(String.valueOf(index + 1));
        // The pattern contains a newline plus padding spaces, so the date and the HH:mm time stack
        // on two lines inside the label.
        this.lbTakeTime.setText(BrilezoUtilsDateTime.date2String(item.getBookingTime().getTime(), "yyyy-MM-dd \n     HH:mm"));// 预订时间
        
        String idstr = String.valueOf(item.getId()); // 显示订单号后6位
        // Only the last six digits of the id are shown; for example, id 1234567890 shows 567890.
        // An id with fewer than six digits gives a negative start index, and substring throws.
        this.lbOrderNo.setText(idstr.substring(idstr.length() - 6, idstr.length()));
        // Source 1 gets the WeChat icon; any other value gets the PC icon.
        if (item.getOrderFrom() == 1) {// 替换图片 是否为微信
            this.imgFrom.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
        } else {
            this.imgFrom.setImage(BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png"));
        }
        this.lbTakeName.setText(item.getNickname());// 用户昵称
        this.lbPhone.setText(item.getTelephone());// 用户电话
        // Delivery status indexes ORDER_STATUS from 1, so status 1 reads element 0.
        this.lbTakeStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);// 外卖状态
        // Order status 3 replaces the delivery text set just above, so this check must come after
        // it.
        if (item.getOrderStatus() == 3) {// 订单已取消
            this.lbTakeStatus.setText("已取消");
        }
        // Pay status 3 counts as paid and any other value as pay-on-delivery. The opposite style
        // class is removed before adding the matching one, so a reused cell carries only the class
        // for this item among the two.
        if (item.getPayStatus() == 3) {// 支付状态
            this.lbPayStatus.setText("已付");
            this.lbPayStatus.getStyleClass().removeAll("label-pay-status-no");
            this.lbPayStatus.getStyleClass().add("label-pay-status-yes");
        } else {
            this.lbPayStatus.setText("到付");
            this.lbPayStatus.getStyleClass().removeAll("label-pay-status-yes");
            this.lbPayStatus.getStyleClass().add("label-pay-status-no");
        }
        // The creation time uses the same two-line layout but without the padding before the time.
        this.lbCreateTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd \nHH:mm"));// 创建时间
    }
}
