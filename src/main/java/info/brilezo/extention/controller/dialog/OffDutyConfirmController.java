/*
 * Dialog controller that ends a work shift. It shows the cash totals of a WorkRecordData and lets
 * the operator enter the cash handed in, either by typing or with an on-screen keypad. It then
 * sends the finished record over the "cate" socket client. A change listener on the amount field
 * reverts any edit that is not a non-negative number with at most two decimals and no more than
 * 100000000. onConfirm checks the field and may ask for confirmation before goHandOver fills and
 * sends the record. The dialog closes only through offDutySucceed, which logs out, or through
 * onCancel.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.ActionOnOrOffDuty;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

public class OffDutyConfirmController extends BrilezoDialogController {
    public static final String PANE_NAME = "dialog/off_duty_confirm";
    private BrilezoDialog dialog;
    @FXML
    private Button btnPoint, btnDel;
    /**
     * Only onClick uses this as a working copy of the amount; onClick reloads it from the field on
     * every press, so it carries nothing between presses.
     */
    private String keyboardValue = "";
    @FXML
    private Label lbEatinCash, lbTakeoutCash, lbTakeselfCash, lbCreditCash, lbRechargeCash, lbBackUpCash, lbTotalCash;
    @FXML
    private LabelTextFieldLabelPane tfAmount;
    /**
     * Any edit that breaks the amount rule is undone by putting the previous text back, so the
     * field only ever holds an accepted amount once the listener is attached.
     */
    private ChangeListener<String> TextInputListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // The pattern alone accepts a lone "." (no digits plus an empty fraction), so that
            // case is rejected explicitly. The empty string passes, so the field can be cleared.
            // compareTo == 1 rejects only values strictly above the limit: "100000000" stays and
            // "100000001" reverts. "12.345" reverts to "12.34" because of the two-decimal part of
            // the pattern.
            if (newValue != null &&
                    (newValue.equals("－") ||
                            newValue.equals(".") ||
                            !newValue.matches("\\d*([.]\\d{0,2})?$") ||
                            BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100000000")) == 1)) {
                // Setting the old text fires this listener again, this time with the old value as
                // the new one.
                tfAmount.getTextField().setText(oldValue);
            }
        }
    };
    /**
     * Set by setWorkRecordData and completed in place by goHandOver; if it is still null,
     * goHandOver shows an error and offers a re-login.
     */
    private WorkRecordData workRecordData;

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onStartRepeat() {
        // Added here and removed in logOut and onCancel; JavaFX registers the same listener a
        // second time if it is added twice, so each closing path has to detach it.
        tfAmount.getTextField().textProperty().addListener(TextInputListener);
        tfAmount.getTextField().requestFocus();
        tfAmount.getTextField().selectEnd();
    }

    /**
     * A null argument is ignored and any earlier record is kept. Each component amount is
     * formatted with two decimals and a 元 suffix. The total is shown as the string the record
     * already holds, and the same string prefills the field as the suggested hand-in amount.
     */
    public void setWorkRecordData(WorkRecordData workRecordData) {
        if (workRecordData != null) {
            this.workRecordData = workRecordData;

            lbEatinCash.setText(String.format("%s元",BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInCashAmount())));
            lbTakeoutCash.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutCashAmount())));
            lbTakeselfCash.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeCashAmount())));
            lbCreditCash.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditCashAmount())));
            lbRechargeCash.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeCashAmount())));
            lbBackUpCash.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getBackupAmount())));
            lbTotalCash.setText(String.format("%s元", workRecordData.getShouldHandCashAmount()));
            tfAmount.getTextField().setText(workRecordData.getShouldHandCashAmount());
        }
    }

    @FXML
    public void onConfirm() {
        // A blank field stops here with a toast, so goHandOver never parses empty text from this
        // path.
        if (tfAmount.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入应交现金", 1);
            return;
        }
        // If the restaurant worker returns a non-empty message, the operator must press OK before
        // the handover goes ahead; any other button abandons it and leaves the dialog open.
        String message = CateAppManager.getInstance().getRestaurantWorker().getNotCheckoutOrderByOnduty();
        if (!message.isEmpty()) {
            CateDialogHelper.getInstance().showConfirmDialog(message.toString(), new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        goHandOver();
                    }
                }
            });
        } else {
            goHandOver();
        }
    }

    /**
     * Writes the end-of-shift fields into the shared record and sends it with action 24023;
     * nothing here closes the dialog or tells the operator whether anything was sent.
     */
    private void goHandOver() {
        if (workRecordData != null) {
            workRecordData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
            // The trimmed field text is parsed and passed through bigDecimalFloor_2; the listener
            // has already limited it to two decimals.
            workRecordData.setHandInAmount(BrilezoUtilsBigDecimal.bigDecimalFloor_2(BrilezoUtilsBigDecimal.getBigDecimal(tfAmount.getTextField().getText().trim())));
            workRecordData.setHandoverUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
            workRecordData.setHandoverUsername(CateSerializableManager.getInstance().getStaffAccount().getRealName());
            workRecordData.setHandoverStatus(2);
            ActionOnOrOffDuty actionOnOrOffDuty = new ActionOnOrOffDuty();
            // If the config entry is missing, the IP is sent as an empty string.
            actionOnOrOffDuty.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            actionOnOrOffDuty.setWorkRecordData(workRecordData);
            BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
            // With no worker, the record has still been modified, but nothing is sent and no
            // message is shown.
            if (worker != null) {
                worker.writeJsonData(new BrilezoSocketData().setData(actionOnOrOffDuty).setAction(24023));
            }
        } else {
            // Without shift data the only way forward offered is logging out, and only on OK.
            CateDialogHelper.getInstance().showConfirmDialog("上班数据异常，是否重新登录？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        logOut();
                    }
                }
            });
        }
    }

    /**
     * Public end of the handover flow; it only calls logOut, which also closes the dialog.
     */
    public void offDutySucceed() {
        logOut();
    }

    /**
     * Sends the stored login message with action 4 only when both the worker and the message
     * exist. It then always detaches the listener and closes the dialog, so the window closes even
     * when nothing could be sent.
     */
    private void logOut() {
        BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        ActionMessageLogin actionMessageLogin = CateSerializableManager.getInstance().getActionMessageLogin();
        if (worker != null && actionMessageLogin != null) {
            worker.writeJsonData(new BrilezoSocketData().setData(actionMessageLogin).setAction(4));
        }
        tfAmount.getTextField().textProperty().removeListener(TextInputListener);
        dialog.close();
    }

    @FXML
    public void onCancel() {
        // If no dialog was set, nothing happens and the listener stays attached.
        if (dialog != null) {
            tfAmount.getTextField().textProperty().removeListener(TextInputListener);
            dialog.close();
        }
    }

    /**
     * Shared handler for the keypad buttons: delete drops the last character, the point key
     * appends ".", and any other button appends its own text.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = tfAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            // Delete on an empty field leaves it empty.
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // The new text passes through the listener, so an invalid key press is undone: the point
        // key on "3.5" gives "3.5." and reverts to "3.5".
        tfAmount.getTextField().setText(keyboardValue.trim());
        // Moves focus back from the pressed button to the field and puts the caret at the end, so
        // typing continues after the keypad input.
        tfAmount.getTextField().requestFocus();
        tfAmount.getTextField().selectEnd();
    }

}
