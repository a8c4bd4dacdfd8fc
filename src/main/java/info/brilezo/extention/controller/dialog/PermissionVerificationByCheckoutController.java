/*
 * Asks for a staff member's authorisation either by choosing an account and typing its password or
 * by swiping a staff card, and hands the matching StaffAccountData to PermissionByStaffListener.
 * onCreate indexes every staff account from CateSerializableManager by account and by card and
 * fills the combo box. onControl wires the mode switch and the card field, and onStartRepeat
 * resets the form to account mode with the first account. On success onConfirm closes the dialog
 * and then calls the listener, so setBrilezoDialog and setConfirmByStaffListener must both be
 * called before the user confirms.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class PermissionVerificationByCheckoutController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/permission_verification_by_staff";
    private BrilezoDialog dialog;
    @FXML
    private PasswordField pwdField;
    @FXML
    private ComboBox<StaffAccountData> comboboxAccount;
    /**
     * Staff keyed by login account, used to check the password for the combo box selection;
     * duplicate accounts keep the last one put.
     */
    private HashMap<String, StaffAccountData> staffAccountHashMap;
    /**
     * Staff keyed by card number; a card shared by several accounts maps to whichever was put
     * last.
     */
    private HashMap<String, StaffAccountData> staffCardHashMap;
    @FXML
    private RadioButton rbAccountVerification;
    @FXML
    private RadioButton rbSwipingCardVerification;
    private ToggleGroup group;
    @FXML
    private Label labelSwipingCard;
    @FXML
    private TextField textFieldSwipingCard;
    @FXML
    private Label labelAccountTitle;
    private PermissionByStaffListener confirmListener;
    private ResourceBundle rb;

    /**
     * Receives the staff record that passed either the password or the card check.
     */
    public interface PermissionByStaffListener {
        void onConfirm(StaffAccountData staffAccount);
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
        // 验证方式切换（账号/刷卡）
        group = new ToggleGroup();
        rbAccountVerification.setToggleGroup(group);
        rbSwipingCardVerification.setToggleGroup(group);
        // 员工账号
        staffAccountHashMap = new HashMap<>();
        staffCardHashMap = new HashMap<>();
        ArrayList<StaffAccountData> staffAccountDatas = new ArrayList<>();
        // One pass fills both maps and the list that feeds the combo box, so all three hold the
        // same staff.
        for (StaffAccountData data : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
            staffAccountDatas.add(data);
            staffAccountHashMap.put(data.getAccount(), data);
            staffCardHashMap.put(data.getCard(), data);
        }
        staffAccountDatas.forEach(new Consumer<StaffAccountData>() {
            @Override
            public void accept(StaffAccountData t) {
                comboboxAccount.getItems().add(t);
            }
        });
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // Account mode: the password field is cleared and enabled.
                    if (newValue == rbAccountVerification) {
                        labelSwipingCard.setVisible(false);
                        labelAccountTitle.setText(rb.getString("label_acount_"));
                        pwdField.setText("");
                        pwdField.setDisable(false);
                        rbSwipingCardVerification.setFocusTraversable(true);
                    } else {
                        // Card mode: the password field is disabled, the card field is cleared and
                        // focused for the reader, and removeAll drops every copy of the success
                        // style that earlier swipes may have added.
                        labelSwipingCard.setVisible(true);
                        labelAccountTitle.setText(rb.getString("label_swiping_card"));

                        pwdField.setText("");
                        pwdField.setDisable(true);
                        rbSwipingCardVerification.setFocusTraversable(false);
                        textFieldSwipingCard.requestFocus();
                        textFieldSwipingCard.setText("");
                        labelSwipingCard.setText(rb.getString("label_swiping_card"));
                        labelSwipingCard.getStyleClass().removeAll("label-swiping-card-succeed");
                    }
                }
            }
        });
        textFieldSwipingCard.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A swipe counts as complete once the field holds exactly 10 characters; input of
                // any other length is ignored here.
                if (newValue.length() == 10) {
                    pwdField.setDisable(true);
                    if (staffCardHashMap.get(newValue) != null) {
                        labelSwipingCard.getStyleClass().add("label-swiping-card-succeed");
                        labelSwipingCard.setText("刷卡成功!");
                    } else {
                        labelSwipingCard.setText(rb.getString("tips_swip_failure_try_again"));
                        // The clear is deferred with runLater because the text is being changed
                        // from inside its own change listener.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                textFieldSwipingCard.setText("");
                            }
                        });
                    }
                }

            }
        });
    }


    @Override
    protected void onStartRepeat() {
        // Each time the dialog is shown again it starts in account mode on the first account with
        // an empty password.
        comboboxAccount.getSelectionModel().select(0);
        rbAccountVerification.setSelected(true);
        pwdField.setText("");
    }

    /**
     * 点击取消
     */
    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * 点击确定
     */
    @FXML
    public void onConfirm() {
        String username = comboboxAccount.getSelectionModel().getSelectedItem().getAccount();
        String password = pwdField.getText().trim();
        String password_md5 = "";
        // The typed password plus the getMD5Key suffix is hashed and compared with the stored pwd,
        // so stored passwords must have been hashed the same way for a match.
        password_md5 = BrilezoUtilsMD5.getMD5Code(password + this.getMD5Key());
        if (rbAccountVerification.isSelected()) {
            // 判断是否为空
            if (password.isEmpty()) {
                // 密码不能为空
                CateDialogHelper.getInstance().showWaringDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_pwd_not_null"));
            } else {
                // 判断密码是否一致
                if (password_md5.contentEquals(staffAccountHashMap.get(username).getPwd())) {
                    // On a match the dialog closes and the listener receives that account's staff
                    // record.
                    dialog.close();
                    confirmListener.onConfirm(staffAccountHashMap.get(username));
                } else {
                    CateDialogHelper.getInstance().showErrorDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_pwd_error"), null);
                    pwdField.setText("");
                }
            }
        } else {
            // Card mode looks up the field's text directly, so a read of any non-empty length is
            // checked against the card map here.
            if (!textFieldSwipingCard.getText().isEmpty()) {
                if (staffCardHashMap.get(textFieldSwipingCard.getText()) != null) {
                    dialog.close();
                    confirmListener.onConfirm(staffCardHashMap.get(textFieldSwipingCard.getText()));
                } else {
                    // An unknown card shows a short toast rather than an error dialog.
                    CateDialogHelper.getInstance().showToastDialog("不存在该员工卡", 1);
                }
            } else {
                // With no card read, the user is told to swipe first and focus returns to the card
                // field.
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_read_worker_card_first_please"), 1);
                textFieldSwipingCard.requestFocus();
            }
        }
    }

    /**
     * Fixed suffix appended to the password before hashing in onConfirm.
     */
    private String getMD5Key() {
        return "#&%@##%%^^&@$#%@$#^%&";
    }


    public void setConfirmByStaffListener(PermissionByStaffListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
