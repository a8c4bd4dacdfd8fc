/*
 * Fills one cell for a self-pickup order from an OrderInfoData: a masked phone number with an icon
 * for the order source, the total with privileges, creation and pickup times, and a delivery
 * status badge. initView redraws every field on each call and keeps the item for getItem.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * TakeselfOrderCellController
 */
public class TakeselfOrderCellController implements BrilezoFlowCellController<OrderInfoData> {

    public static final String PANE_NAME = "flowcell/takeself_order_flow_cell";

    @FXML
    private Label lbPhone;
    @FXML
    private Label lbAmount;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbTakeTime;
    @FXML
    private Label lbStatus;
    private OrderInfoData item;
    /**
     * Badge styles indexed by deliverStatus - 1, in step with ApplicationConfig.ORDER_STATUS.
     */
    private String[] TABLE_STATUS_BACKGROUND = new String[] { "-fx-background-color: #EE8834;",
                                                              "-fx-background-color: #2385E7;",
                                                              "-fx-background-color: #DDDDDD;",
                                                              "-fx-background-color: #E7412B;",
                                                              "-fx-background-color: rgb(232,120,139);",
                                                              "-fx-background-color: rgb(134,161,186);" };

    public void initialize(URL location, ResourceBundle resources) { }

    @Override
    public void initView(int index, OrderInfoData item, Object... objects) {
        this.item = item;
        // A null or empty phone clears the icon and leaves the label text as it was.
        if (item.getTelephone() != null && !item.getTelephone().isEmpty()) {
            StringBuffer phone = new StringBuffer(item.getTelephone());
            // Characters 3 to 6 become four asterisks, so an 11-digit number keeps its first 3 and
            // last 4 digits.
            this.lbPhone.setText(phone.replace(3, 7, "****").toString());
            // icon by order source
            switch (item.getOrderFrom()) {
                case 1:
                    this.lbPhone.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png")));
                    break;
                case 2:
                    this.lbPhone.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png")));
                    break;
                case 3:
                    this.lbPhone.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("mb_icon.png")));
                    break;
                case 4:
                    this.lbPhone.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png")));
                    break;
    
                default:
                    break;
            }
        } else {
            this.lbPhone.setGraphic(null);
        }
        // Total formatted by the shared BigDecimal helper; both times below use the pattern
        // yyyy-MM-dd HH:mm.
        this.lbAmount.setText(String.format("￥%s",
                BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas()))));
        this.lbCreateTime.setText(String.format("下单时间:%s",
                BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        this.lbTakeTime.setText(String.format("取餐时间:%s",
                BrilezoUtilsDateTime.date2String(item.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
        // deliverStatus is 1-based: status 1 reads index 0 of both the text and style arrays.
        this.lbStatus.setText(ApplicationConfig.ORDER_STATUS[item.getDeliverStatus() - 1]);
        this.lbStatus.setStyle(this.TABLE_STATUS_BACKGROUND[item.getDeliverStatus() - 1]);
        // Order status 3 overrides the delivery badge with "已取消" on the red style, whatever the
        // delivery status is.
        if (item.getOrderStatus() == 3) {
            this.lbStatus.setText("已取消");
            this.lbStatus.setStyle("-fx-background-color: #E7412B;");
        }
    }

    public OrderInfoData getItem() {
        return this.item;
    }

}
