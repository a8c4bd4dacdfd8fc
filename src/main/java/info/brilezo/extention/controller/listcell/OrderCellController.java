/*
 * Renders one order row from two sources: the order itself and the trade cached under its tradeId.
 * Without a trade, the amount is summed from the order's detail lines with privileges applied, and
 * a wait-cashier tag depends on deliverStatus. With a trade, the income amount and the refund,
 * re-checkout and free tags come from the trade. The payment icon is chosen by order source first,
 * then by the trade's pay types. Label templates are captured in initialize from the FXML text, so
 * initialize must run before initView overwrites those labels.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class OrderCellController implements BrilezoListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/order_list_cell";

    @FXML
    private Label lbTakeNumber;
    @FXML
    private Label lbPayableAmount;
    @FXML
    private Label lbOrderNumber;
    @FXML
    private Label lbWaiterName;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbEatCount;
    @FXML
    private Label lbOrderStatus;
    @FXML
    private Label lbNeedPay;
    @FXML
    private Label lbIsFree;
    @FXML
    private Label lbReFundStatus;

    @FXML
    private ImageView imgIsWx;

    /**
     * Format templates copied from each label's FXML text; each is later filled by String.format.
     */
    private String fmtTakeNumber;
    private String fmtOrderNumber;
    private String fmtWaiterName;
    private String fmtProductCount;
    private String fmtTableName;
    private String fmtEatCount;

    /**
     * Cached once, so each row lookup does not fetch the bundle again.
     */
    private ResourceBundle resourceBundle;

    public void initialize(URL location, ResourceBundle resources) {
        fmtTakeNumber = lbTakeNumber.getText();
        fmtOrderNumber = lbOrderNumber.getText();
        fmtWaiterName = lbWaiterName.getText();
        fmtProductCount = lbProductCount.getText();
        fmtTableName = lbTableName.getText();
        fmtEatCount = lbEatCount.getText();

        resourceBundle = CateAppManager.getInstance().getResourceBundle();
    }

    @Override
    public void initView(int index, OrderInfoData order, boolean empty) {
        // Whether a trade exists decides which of the two branches below sets the amount and tags.
        OrderTradeData orderTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(order.getTradeId());
        if (orderTradeData == null) {
            // With no trade yet, the shown amount is the privilege-adjusted total of the order's
            // detail lines.
            lbPayableAmount.setText(String.format(resourceBundle.getString("format_payable_amonut"), BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(order.getOrderDetailDatas()))));

            // deliverStatus 3 and 5 hide the wait-cashier tag; any other status shows it.
            if (order.getDeliverStatus() != 5 && order.getDeliverStatus() != 3) {
                lbNeedPay.setVisible(true);
                lbNeedPay.setManaged(true);
                lbNeedPay.setText(resourceBundle.getString("radiobutton_wait_cashier"));
            } else {
                lbNeedPay.setVisible(false);
                lbNeedPay.setManaged(false);
            }

            // Both branches set every tag's visibility explicitly, so no tag keeps its state from
            // an earlier call.
            lbIsFree.setVisible(false);
            lbIsFree.setManaged(false);
            lbReFundStatus.setVisible(false);
            lbReFundStatus.setManaged(false);

        } else {
            // A positive afterSaleStatus is used directly as the index into AFTER_STATUS, with no
            // minus one.
            if(orderTradeData.getAfterSaleStatus()>0) {
                lbReFundStatus.setVisible(true);
                lbReFundStatus.setManaged(true);
                lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[orderTradeData.getAfterSaleStatus()]);

            } else {
                lbReFundStatus.setVisible(false);
                lbReFundStatus.setManaged(false);
            }
            // With a trade, the shown amount is the trade's incomeAmount, under a different
            // resource format.
            lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
            // tradeStatus 4 shows the tag, and the check below sets its text. Otherwise the tag is
            // hidden and its text is left unchanged.
            lbNeedPay.setVisible(orderTradeData.getTradeStatus() == 4);
            lbNeedPay.setManaged(orderTradeData.getTradeStatus() == 4);
            // orderCouponType 2 shows the free tag.
            lbIsFree.setVisible(orderTradeData.getOrderCouponType() == 2);
            lbIsFree.setManaged(orderTradeData.getOrderCouponType() == 2);
            if (orderTradeData.getTradeStatus() == 4) {
                lbNeedPay.setText("待重新结账");
            }
        }
        // orderFrom 1 shows the WeChat icon and 4 shows the Alipay icon. Any other source falls
        // back to the trade's pay types.
        switch (order.getOrderFrom()) {
            case 1: //微信
                imgIsWx.setVisible(true);
                imgIsWx.setManaged(true);
                imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
                break;
            case 4: //支付宝
                imgIsWx.setVisible(true);
                imgIsWx.setManaged(true);
                imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
                break;
            default: //其他的判断付款情况
                if (orderTradeData != null) {
                    // "wx" is checked before "alipay", so a trade listing both shows the WeChat
                    // icon. Each break leaves the switch before the hiding lines below.
                    if (orderTradeData.getPayTypeList().contains("wx")) {
                        imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
                        imgIsWx.setVisible(true);
                        imgIsWx.setManaged(true);
                        break;
                    } else if (orderTradeData.getPayTypeList().contains("alipay")) {
                        imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
                        imgIsWx.setVisible(true);
                        imgIsWx.setManaged(true);
                        break;
                    }
                    // Reached only when neither pay type matched.
                    imgIsWx.setVisible(false);
                    imgIsWx.setManaged(false);
                } else {
                    imgIsWx.setVisible(false);
                    imgIsWx.setManaged(false);
                }
                break;
        }



        // deliverStatus is 1-based here. For example, status 1 reads ORDER_STATUS[0] and
        // ORDER_STATUS_BACKGROUND[0].
        lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[order.getDeliverStatus() - 1]);
        lbOrderStatus.setStyle(ApplicationConfig.ORDER_STATUS_BACKGROUND[order.getDeliverStatus() - 1]);
        // Statuses 2 and 4 hide the status label, even though its text and style were just set.
        if (order.getDeliverStatus() == 2 || order.getDeliverStatus() == 4) {
            lbOrderStatus.setVisible(false);
            lbOrderStatus.setManaged(false);
        } else {
            lbOrderStatus.setVisible(true);
            lbOrderStatus.setManaged(true);
        }
        // An empty daily serial number shows "0000".
        lbTakeNumber.setText(String.format(fmtTakeNumber, order.getDailySerialNumber().isEmpty() ? "0000" : order.getDailySerialNumber()));
        // Drops the first nine characters of the decimal id. For example, id 1234567890123 shows
        // "0123".
        lbOrderNumber.setText(String.format(fmtOrderNumber, String.valueOf(order.getId()).substring(9)));
        // Rebuilt on every call from the cached staff accounts and keyed by each account's id, so
        // it can be looked up by the order's userId.
        HashMap<Long, StaffAccountData> allStaffAccHashMap = new HashMap<>();
        StaffAccountData accountData;
        for (StaffAccountData staffAccount : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
            allStaffAccHashMap.put(staffAccount.getId(), staffAccount);
        }
        accountData = allStaffAccHashMap.get(order.getUserId());
        // If no cached staff matches, the row falls back to the order's username. If that is empty
        // too, it shows a dash placeholder.
        if (accountData == null) {
            if(!order.getUsername().isEmpty()) {
                lbWaiterName.setText(String.format(fmtWaiterName, order.getUsername()));
            } else {
                lbWaiterName.setText(String.format(fmtWaiterName, "————"));
            }
        } else {
            lbWaiterName.setText(String.format(fmtWaiterName, accountData.getRealName()));
        }
        lbProductCount.setText(String.format(fmtProductCount, order.getProductCount()));
        // An empty table name shows a dash placeholder.
        lbTableName.setText(String.format(fmtTableName, order.getTableName().isEmpty() ? "——" : order.getTableName()));
        lbEatCount.setText(String.format(fmtEatCount, order.getPeopleCount()));
    }
}
