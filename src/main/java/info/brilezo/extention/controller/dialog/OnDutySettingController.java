/*
 * Dialog controller that starts a work shift. The operator enters a backup cash amount by typing
 * or with an on-screen keypad, and onConfirm builds a new WorkRecordData and sends it over the
 * "cate" socket client. It uses the same input listener and keypad handling as the off-duty
 * dialog: edits that are not a non-negative number with at most two decimals and no more than
 * 100000000 are reverted. onConfirm never closes the dialog; onDutySucceed does. onCancel sends
 * the stored login message with action 4 and then closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.ActionOnOrOffDuty;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class OnDutySettingController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/on_duty_setting";
    private BrilezoDialog dialog;
    @FXML
    private Button btnPoint, btnDel;
    private String keyboardValue = "";
    @FXML
    private LabelTextFieldLabelPane tfAmount;
    /**
     * Same rule as the off-duty dialog: a lone ".", text that fails the pattern, or a value above
     * 100000000 is replaced by the previous text, so "5.678" reverts to "5.67".
     */
    private ChangeListener<String> TextInputListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue != null &&
                    (newValue.equals("－") ||
                            newValue.equals(".") ||
                            !newValue.matches("\\d*([.]\\d{0,2})?$") ||
                            BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100000000")) == 1)) {
                // Setting the old text fires the listener again, this time with the old value as
                // the new one.
                tfAmount.getTextField().setText(oldValue);
            }
        }
    };

    @Override
    protected void onCreate() {
        // Only a prompt is set here; the field itself is cleared each time in onStartRepeat.
        tfAmount.getTextField().setPromptText("请输入备用金");
    }

    @Override
    protected void onStartRepeat() {
        // Each start attaches the listener and clears the field, so an amount from an earlier
        // showing is not reused; onDutySucceed and onCancel detach the listener again.
        tfAmount.getTextField().textProperty().addListener(TextInputListener);
        tfAmount.getTextField().clear();
        tfAmount.getTextField().requestFocus();
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        // A blank field stops here with a toast, so an empty string is never parsed as the backup
        // amount.
        if (tfAmount.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入备用金", 1);
            return;
        }
        // A new record is built on every confirm; only the backup amount, start time, branch, user
        // and source are set here, and no id.
        WorkRecordData workRecordData = new WorkRecordData();
        // The trimmed text is parsed and passed through bigDecimalFloor_2; the listener already
        // limits it to two decimals.
        workRecordData.setBackupAmount(BrilezoUtilsBigDecimal.bigDecimalFloor_2(BrilezoUtilsBigDecimal.getBigDecimal(tfAmount.getTextField().getText().trim())));
        workRecordData.setStartTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        workRecordData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
        workRecordData.setUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
        workRecordData.setUsername(CateSerializableManager.getInstance().getStaffAccount().getRealName());
        workRecordData.setOffDutyFrom("client_phone");
        ActionOnOrOffDuty actionOnOrOffDuty = new ActionOnOrOffDuty();
        actionOnOrOffDuty.setWorkRecordData(workRecordData);
        BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        // With no worker, nothing is sent, no message is shown and the dialog stays open for
        // another try.
        if (worker != null) {
            worker.writeJsonData(new BrilezoSocketData().setData(actionOnOrOffDuty).setAction(24022));
        }
    }

    /**
     * Closes the dialog and detaches the listener only when a dialog was set; otherwise both are
     * left as they are.
     */
    public void onDutySucceed() {
        if (dialog != null) {
            dialog.close();
            tfAmount.getTextField().textProperty().removeListener(TextInputListener);
        }
    }

    @FXML
    public void onCancel() {
        // Cancelling the shift start sends the stored login message with action 4, the same
        // message the off-duty dialog sends when logging out, provided both the message and a
        // worker exist; the dialog closes either way.
        if (dialog != null) {
            BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
            ActionMessageLogin actionMessageLogin = CateSerializableManager.getInstance().getActionMessageLogin();
            if (worker != null && actionMessageLogin != null) {
                worker.writeJsonData(new BrilezoSocketData().setData(actionMessageLogin).setAction(4));
            }
            tfAmount.getTextField().textProperty().removeListener(TextInputListener);
            dialog.close();
        }
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Keypad handler shared by all keypad buttons: delete drops the last character, the point
        // key appends ".", and any other button appends its own text.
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
        // The result passes through the listener, so a key press that breaks the amount rule is
        // undone; focus and caret then return to the end of the field.
        tfAmount.getTextField().setText(keyboardValue.trim());
        tfAmount.getTextField().requestFocus();
        tfAmount.getTextField().selectEnd();
    }
}
