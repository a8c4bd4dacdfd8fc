/*
 * Shows the pay records for one order or credit record, opened by OnlinePayStatusController when a
 * payment has not succeeded, and lets the user query again or restart payment. showInfo stores the
 * ActionWxPay and fills order number and amount. reQuery sends the same record query the status
 * dialog sends. A result is shown through intRecordData, which fills the list, or intNetErr, which
 * swaps the list for the error box. freshRecordData updates one record's status text. rePay
 * follows the same routing as the status dialog's rePay, but has no countdown to stop.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryOrderRes;
import info.brilezo.extention.model.data.ActionQueryPayRecord;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PayRecordData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class OnlinePayStatusRecord extends BrilezoDialogController {
    /**
     * OnlinePayStatusController passes this to loadDialogDataUrl to show this dialog before it
     * looks the controller up.
     */
    public static String PANE_NAME = "dialog/online_pay_record";
    private BrilezoDialog brilezoDialog;
    @FXML
    private Label lbOrderNum, lbPayableAmount;
    @FXML
    private ListView<PayRecordData> lvPayRecord;
    @FXML
    private VBox vbRecord, vbErr;
    /**
     * Set only by showInfo; until then reQuery sends nothing and rePay only shows a toast.
     */
    private ActionWxPay curPayData;

    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.brilezoDialog = brilezoDialog;
    }

    @Override
    protected void onCreate() {
        // The cell factory is set before super.onCreate; each PayRecordData is drawn with the
        // pay_record_list_cell layout.
        lvPayRecord.setCellFactory(BrilezoListCell.forListView(PayRecordData.class, "listcell/pay_record_list_cell"));
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * Closes this dialog and restarts payment, or repays the credit, by the same rules as
     * OnlinePayStatusController.rePay.
     */
    @FXML
    public void rePay() {
        if (brilezoDialog != null) {
            brilezoDialog.close();
            if (curPayData != null) {
                if (curPayData.getCreditRecordData() == null) {
                    // count online pay models so the combined wx/alipay checkout is used only when both exist
                    int combine = 0;
                    for (PayModelData data : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                        if (data.getPayType().equals("wx") || data.getPayType().equals("alipay")) {
                            combine++;
                        }
                    }
                    // Combined checkout needs the config switch on, isUseAlipay equal to 1 and
                    // exactly two wx or alipay pay models.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false) && CateSerializableManager.getInstance().getSubbranchSettingData().getIsUseAlipay() == 1 && combine == 2) {
                        if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                            BrilezoController.getController(CheckoutController.class).wxOrAlipay();
                        }
                    } else {
                        // Only the checkout controller that is currently the root is asked to pay
                        // again; an unknown pay type does nothing after closing.
                        if (curPayData.getPayType().equals("wx")) {
                            if (BrilezoController.getController(OrderCheckoutNewController.class) != null && CateAppManager.getInstance().getRootController() instanceof OrderCheckoutNewController) {
                                BrilezoController.getController(OrderCheckoutNewController.class).wx(null);
                            }
                            if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                BrilezoController.getController(CheckoutController.class).wx();
                            }
                        } else if (curPayData.getPayType().equals("alipay")) {
                            if (BrilezoController.getController(OrderCheckoutNewController.class) != null && CateAppManager.getInstance().getRootController() instanceof OrderCheckoutNewController) {
                                BrilezoController.getController(OrderCheckoutNewController.class).alipay(null);
                            }
                            if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                BrilezoController.getController(CheckoutController.class).alipay();
                            }
                        }
                    }
                } else {
                    if (curPayData.getPayType().equals("wx")) {
                        CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                    } else if (curPayData.getPayType().equals("alipay")) {
                        CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                    }
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog("请重新扫码支付", 1);
            }
        }
    }

    @FXML
    public void reQuery() {
        if (curPayData != null) {
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            if (curPayData.getCreditRecordData() != null) {
                data.setOrderId(curPayData.getCreditRecordData().getId());
                data.setModuleKey("credit");
            } else {
                // Without a credit record the order info id is used, so getOrderInfoData must be
                // non-null here.
                data.setOrderId(curPayData.getOrderInfoData().getId());
            }
            data.setPayType(curPayData.getPayType());
            data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            BrilezoSocketMain.getInstance()
                    .getClient("cate")
                    .getWorker()
                    .writeJsonData(new BrilezoSocketData()
                            .setAction(2162)
                            .setData(data));
        }
    }

    /**
     * A null result is ignored. Otherwise only the first record whose trade id matches gets the
     * result's status text.
     */
    public void freshRecordData(ActionQueryOrderRes actionQueryOrderRes) {
        if (actionQueryOrderRes != null) {
            for (PayRecordData data : lvPayRecord.getItems()) {
                if (data.getTradeId() == actionQueryOrderRes.getTradeId()) {
                    data.setTipsStr(actionQueryOrderRes.getTradeStatusZh());
                    break;
                }
            }
            // setTipsStr changes an item's contents, not the list, so the ListView is refreshed to
            // redraw its cells.
            lvPayRecord.refresh();
        }
    }

    /**
     * Shows the credit record id when there is one, otherwise the order id, and the amount due;
     * later queries and re-pays use the stored payment.
     */
    public void showInfo(ActionWxPay actionWxPay) {
        curPayData = actionWxPay;
        if (actionWxPay.getCreditRecordData() != null) {
            lbOrderNum.setText("订单编号：" + actionWxPay.getCreditRecordData().getId());
        } else {
            lbOrderNum.setText("订单编号：" + actionWxPay.getOrderInfoData().getId());
        }

        lbPayableAmount.setText("应付金额：￥" + actionWxPay.getShouldAmount());
    }

    /**
     * Shows the record view and replaces all items with the given list; an empty list leaves the
     * view showing no rows.
     */
    public void intRecordData(ArrayList<PayRecordData> payRecordDataArrayList) {
        vbRecord.setVisible(true);
        vbRecord.setManaged(true);
        vbErr.setVisible(false);
        vbErr.setManaged(false);
        lvPayRecord.getItems().clear();
        lvPayRecord.getItems().addAll(payRecordDataArrayList);
    }

    /**
     * Hides the records and shows the error box; the list items are kept, so a later intRecordData
     * replaces them.
     */
    public void intNetErr() {
        vbRecord.setVisible(false);
        vbRecord.setManaged(false);
        vbErr.setVisible(true);
        vbErr.setManaged(true);
    }
}
