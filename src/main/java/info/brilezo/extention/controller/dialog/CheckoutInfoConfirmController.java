/*
 * Shows a checkout summary of the amount due, the amount received and the change, plus an optional
 * breakdown by payment method, and reports confirmation to a listener. onCreate keeps each amount
 * label's initial text as a format template that setCheckoutConfirmInfo fills, so the templates
 * are captured before the first fill. A negative amount due switches the dialog to a refund layout
 * showing only the refund line. onConfirm closes the dialog and notifies the listener at most once
 * in any five-second span.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CheckoutInfoConfirmController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_info_confirm";
    private BrilezoDialog dialog;
    private CheckOutConfirmListener checkOutConfirmListener;
    @FXML
    private Label labelreceivable, labelreceived, labelZhaoling;
    /**
     * Templates captured in onCreate and used as format strings for each amount formatted to two
     * decimals.
     */
    private String labelreceivableText, labelreceivedText, labelZhaolingText;
    @FXML
    private Label lbOne, lbTwo, lbThree,lbFour;
    @FXML
    private Button buttonSure;
    /**
     * Time of the last accepted confirm in milliseconds; starting at 0 lets the first press
     * through.
     */
    private long currentTime = 0;
    @FXML
    private Label lbPaidInfo;

    @Override
    protected void onCreate() {
        labelreceivableText = labelreceivable.getText();
        labelreceivedText = labelreceived.getText();
        labelZhaolingText = labelZhaoling.getText();
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    public void setCheckoutConfirmInfo(BigDecimal receivableAccount, BigDecimal receivedAccount, BigDecimal zhaolingAccount,
                                       HashMap<String, BigDecimal> paidDataMap) {
        labelreceivable.setText(String.format(labelreceivableText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivableAccount)));
        labelreceived.setText(String.format(labelreceivedText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivedAccount)));
        labelZhaoling.setText(String.format(labelZhaolingText, BrilezoUtilsBigDecimal.bigDecimal2String_2(zhaolingAccount)));
        // Refund case: a due amount of -12.50 hides the first and third rows and shows "￥-12.50"
        // on the second row, using the amount's plain text instead of the template.
        if (receivableAccount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {  //退款
            lbOne.setVisible(false);
            labelreceivable.setVisible(false);
            lbTwo.setText("退款金额：");
            labelreceived.setText(String.format("￥%s", receivableAccount));
            lbThree.setVisible(false);
            labelZhaoling.setVisible(false);
        } else {
            lbOne.setVisible(true);
            lbThree.setVisible(true);
            lbTwo.setText("收款金额：");
            labelreceivable.setVisible(true);
            labelZhaoling.setVisible(true);
            labelreceivable.setText(String.format(labelreceivableText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivableAccount)));
            labelreceived.setText(String.format(labelreceivedText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivedAccount)));
            labelZhaoling.setText(String.format(labelZhaolingText, BrilezoUtilsBigDecimal.bigDecimal2String_2(zhaolingAccount)));
        }
        if (paidDataMap != null && paidDataMap.size() > 0) {
            StringBuilder sb = new StringBuilder();//格式：支付方式:金额元,支付方式:金额元
            // Re-indexes the stored payment models by pay type so each key of paidDataMap can be
            // looked up; a type with no matching model gets an empty name.
            HashMap<String, PayModelData> payModelHashMap = new HashMap<>();
            for (PayModelData modelData : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                payModelHashMap.put(modelData.getPayType(), modelData);
            }
            for (Map.Entry<String, BigDecimal> data : paidDataMap.entrySet()) {
                String payName = "";
                if (payModelHashMap.get(data.getKey()) != null) {
                    payName = payModelHashMap.get(data.getKey()).getPayName();
                }
                // Each entry adds "name:amount元," in the map's iteration order, and the trailing
                // comma is removed afterwards, so two entries give a text like "A:10元,B:5元".
                sb.append(String.format("%s:%s元,", payName, data.getValue()));
            }
            if (sb.length() > 0) {
                sb.trimToSize();
                sb.deleteCharAt(sb.length() - 1);
            }
            lbPaidInfo.setText(sb.toString());
        }
        // With no paid data the breakdown caption and label are hidden and also excluded from
        // layout, so they take no space.
        lbFour.setManaged(paidDataMap != null && paidDataMap.size() > 0);
        lbFour.setVisible(paidDataMap != null && paidDataMap.size() > 0);
        lbPaidInfo.setManaged(paidDataMap != null && paidDataMap.size() > 0);
        lbPaidInfo.setVisible(paidDataMap != null && paidDataMap.size() > 0);
    }
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        buttonSure.setDisable(false);
    }

    /**
     * The five-second window keeps a double press from notifying twice; the dialog closes before
     * the listener runs, and without both a dialog and a listener the press does nothing.
     */
    @FXML
    public void onConfirm() {
        if (dialog != null && checkOutConfirmListener != null && System.currentTimeMillis() - currentTime> 5000) {
            currentTime = System.currentTimeMillis();
            dialog.close();
            checkOutConfirmListener.onListening();
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setCheckOutConfirmListener(CheckOutConfirmListener checkOutConfirmListener) {
        this.checkOutConfirmListener = checkOutConfirmListener;
    }

    public interface CheckOutConfirmListener {
        void onListening();
    }

}
