/*
 * Shows one payment record as a list cell and lets staff act on it through the "cate" socket
 * client. initView fills the labels and stores the record in curPayRecordData. freshStatus and
 * confirmPay are bound from FXML and read that stored record, so they do nothing until initView
 * has run. freshStatus sends a query built from the record's trade id and pay type. confirmPay
 * checks the logged-in account for the "confirm_pay_result" permission, or asks another staff
 * member to verify through a dialog, and then onConfirmPay sends the record itself.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryOrderRes;
import info.brilezo.extention.model.table.PayRecordData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PayRecordCellController implements BrilezoListCellController<PayRecordData> {


    public static final String PANE_NAME = "listcell/pay_record_list_cell";
    @FXML
    private Label lbTradeNum;
    @FXML
    private Label lbPayTime;
    @FXML
    private Label lbPayType;
    @FXML
    private Label lbPayAmount;
    @FXML
    private Label lbPayStatus;

    /**
     * Holds the record last passed to initView and is null until then. Both FXML handlers check
     * for null before they send anything.
     */
    private PayRecordData curPayRecordData;

    @Override
    public void initView(int index, PayRecordData data, boolean isSelected) {
        curPayRecordData = data;
        lbTradeNum.setText(String.valueOf(data.getTradeId()));
        lbPayTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
        String payName = "";
        // Only the codes "wx" and "alipay" get a display name. Any other code leaves payName
        // empty, so the label shows just the full-width colon. A null pay type throws here,
        // because a switch on a String dereferences it.
        switch (data.getPayType()) {
            case "wx":
                payName = "微信支付";
                break;
            case "alipay":
                payName = "支付宝支付";
                break;
        }
        lbPayType.setText(String.format("%s：", payName));
        String str = BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPayAmount());
        lbPayAmount.setText(String.format("%s元", str));

        // A null tips string clears the label. Any non-null text is shown in blue only when it
        // equals the success text, and in red for every other value, including an empty string.
        if (data.getTipsStr() == null) {
            lbPayStatus.setText("");
        } else {
            lbPayStatus.setText(data.getTipsStr());
            if (data.getTipsStr().equals("支付成功")) {
                lbPayStatus.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0);");
            } else {
                lbPayStatus.setStyle("-fx-text-fill: rgb(188,15,15);");
            }
        }
    }

    @FXML
    public void freshStatus() {
        if (curPayRecordData != null) {
            ActionQueryOrderRes data = new ActionQueryOrderRes();
            data.setTradeId(curPayRecordData.getTradeId());
            data.setPayType(curPayRecordData.getPayType());
            data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());

            // writeJsonData is called without waiting for a reply, and this method reads no
            // response.
            BrilezoSocketData socketData = new BrilezoSocketData().setAction(2163).setData(data);

            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(socketData);
        }
    }

    @FXML
    public void confirmPay() {
        if (curPayRecordData != null) {
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("confirm_pay_result")) {
                onConfirmPay();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有确定支付权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                // The listener is attached to the dialog controller after show(). It checks the
                // verifying staff member's own permissions, but onConfirmPay still records the
                // logged-in account's name.
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("confirm_pay_result")) {
                            onConfirmPay();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有确定支付权限！", 1);
                        }
                    }
                });
            }
        }
    }

    private void onConfirmPay() {
        // The record is changed in place before it is sent. The printer IP comes from user config
        // and is an empty string when unset, and the logged-in account name is stored with it.
        curPayRecordData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip",""));
        curPayRecordData.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());

        BrilezoSocketData socketData = new BrilezoSocketData().setAction(2164).setData(curPayRecordData);

        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(socketData);
    }

    /**
     * Left empty; the cell needs no setup beyond FXML injection.
     */
    public void initialize(URL location, ResourceBundle resources) {

    }
}
