/*
 * Collects a positive payment amount that may not exceed a preset maximum, entered from the
 * keyboard or from on-screen keypad buttons. setData fixes the maximum and prefills the field. A
 * text listener then rolls back any edit that leaves only "-" or ".", or that goes above the
 * maximum. Enter or the confirm action runs sure, which validates the text, closes the dialog and
 * passes the amount to the listener. Both keypad handlers rewrite the field text, so their edits
 * go through the same listener.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class InputOnlineCheckoutAmountController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_online_checkout_amount";

    /**
     * sure and cancel close this dialog, and each does nothing while it is null.
     */
    private BrilezoDialog dialog;

    @FXML
    private BrilezoLabelFieldDecimal lfAmount;

    private InputAmountConfirmListener confirmListener;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnPoint;

    /**
     * Scratch buffer for the keypad handlers; it is reloaded from the field at the start of every
     * click, so it carries nothing between clicks.
     */
    private String keyboardValue = "";

    /**
     * The text listener checks every edit against this cap; it starts at zero, so any positive
     * entry is rolled back until setData runs.
     */
    private BigDecimal maxPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    public void setData(BigDecimal maxAmount) {
        // The cap is stored before the text because setText fires the text listener; in the
        // reverse order a prefill of 30.00 would be checked against the old cap of zero and
        // reverted.
        this.maxPayAmount = maxAmount;
        lfAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(maxAmount));
    }


    @FXML
    public void sure() {
        // Empty text and a lone sign or point are refused before any parsing.
        if (lfAmount.getTextField().getText().isEmpty() || lfAmount.getTextField().getText().trim().equals("-") || lfAmount.getTextField().getText().trim().equals(".")) {
            CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
            return;
        }
        if (dialog != null && confirmListener != null) {
            // compareTo(...) < 1 rejects zero as well as negatives; the dialog then stays open.
            if (BrilezoUtilsBigDecimal.getBigDecimal(lfAmount.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                CateDialogHelper.getInstance().showToastDialog("请输入大于 0 的支付金额", 1);
            } else {
                // The dialog is closed before onConfirm runs.
                dialog.close();
                confirmListener.onConfirm(BrilezoUtilsBigDecimal.getBigDecimal(lfAmount.getTextField().getText().trim()));
            }
        }
    }

    @Override
    protected void onStartRepeat() {
        lfAmount.getTextField().requestFocus();
        lfAmount.getTextField().clear();
    }

    @Override
    protected void onControl() {
        super.onControl();
        lfAmount.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    sure();
                }
            }
        });
        lfAmount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // A lone "-" or "." is undone by restoring the previous text.
                    if (newValue.equals("-") || newValue.equals(".")) {
                        lfAmount.getTextField().setText(oldValue);
                        return;
                    }
                    // Only a strictly greater amount reverts, so the maximum itself is accepted:
                    // with a cap of 50.00, "50" stays, while "501" goes back to "50" and shows the
                    // toast.
                    if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxPayAmount) == 1) {
                        lfAmount.getTextField().setText(oldValue);
                        CateDialogHelper.getInstance().showToastDialog(String.format("超过最大支付金额:%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(maxPayAmount)), 1);
                    }
                }
            }
        });
    }


    @FXML
    public void cancel() {
        if (dialog != null) {
            dialog.close();
            // onCancel is called without a null check, so setConfirmListener must have run before
            // cancel fires while a dialog is set.
            confirmListener.onCancel();
        }
    }

    public void setConfirmListener(InputAmountConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Starting from the trimmed field text makes typed edits and keypad presses act on one
        // value.
        keyboardValue = lfAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            // Any other button appends its own label, e.g. "1" after "12" gives "121".
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfAmount.getTextField().setText(keyboardValue.trim());
    }

    @FXML
    private void setButtonClick(ActionEvent btn) {
        keyboardValue = lfAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfAmount.getTextField().setText(keyboardValue.trim());
    }

    /**
     * onConfirm receives the amount after the dialog has closed, and onCancel runs after cancel
     * has closed it.
     */
    public static interface InputAmountConfirmListener {
        public void onConfirm(BigDecimal totalFee);

        public void onCancel();
    }

}
