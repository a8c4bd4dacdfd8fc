/*
 * Collects a new member password twice and passes it to the listener only when both trimmed
 * entries match; otherwise both fields are cleared and the dialog stays open.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;

/**
 * 会员重置密码弹出框控制器类。
 */

public class MemberResetPassDialogController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/member_reset_password";
    private BrilezoDialog dialog;

    @FXML
    private PasswordField textField;
    @FXML
    private PasswordField textFieldTwo;
    private ConfirmListenner listener;

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onStartRepeat() {
        // Each time this hook runs, both fields are cleared and the first one is focused, so entry
        // always starts fresh.
        textField.setText("");
        textFieldTwo.setText("");
        textField.requestFocus();
    }

    @FXML
    public void sure(){
        if(dialog != null){
            // The comparison uses trimmed text, so "abc " and "abc" match, and the listener
            // receives the trimmed value. Two empty fields also match and are passed on as an
            // empty string.
            if(textFieldTwo.getText().trim().equals(textField.getText().trim())){
                // The dialog closes before the listener runs, so the listener acts after the
                // dialog is gone.
                dialog.close();
                listener.onConfirm(textField.getText().trim());
            }else {
                CateDialogHelper.getInstance().showToastDialog("两次输入的密码不一致!", 1);
                textField.setText("");
                textFieldTwo.setText("");
            }
        }
    }
    @FXML
    public void cancel(){
        if(dialog != null){
            dialog.close();
        }
    }

    @Override
    protected void onControl() {

    }

    /**
     * 新密码确认接口。
     */
    public interface ConfirmListenner{
        void onConfirm(String newPwd);
    }

    /**
     * 设置新密码确认接口。
     * @param listener Listenner
     */
    public void setConfirmListenner(ConfirmListenner listener){
        this.listener=listener;
    }
}
