/*
 * Asks for a member card number and hands the text, untrimmed, to the registered
 * SupplementCardConfirm callback before closing.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * 会员补录卡号弹出框控制器类。
 */

public class MemberSupplementCardController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_supplement_card";
    private BrilezoDialog dialog;
    @FXML
    private TextField textField;
    private SupplementCardConfirm supplementCardConfirm;

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }
    @FXML
    public void sure() {
        // Both a non-empty field and a registered callback are needed. If either is missing, the
        // same "enter the card number" toast appears and the dialog stays open. Text made only of
        // spaces counts as non-empty, because it is not trimmed.
        if(!textField.getText().isEmpty()&&supplementCardConfirm != null){
            supplementCardConfirm.setCardNumberConfirm(textField.getText());
            dialog.close();
        }else{
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("tips_input_the_member_car_number"),
                    1);
        }
    }

    @FXML
    public void cancel() {
        // Cancelling closes the dialog without calling the callback.
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * 补卡确认接口。
     */
    public interface SupplementCardConfirm{
        void setCardNumberConfirm(String cardNumber);
    }

    /**
     * 设置补卡确认接口。
     * @param supplementCardConfirm 补卡接口
     */
    public void setSupplementCardConfirm(SupplementCardConfirm supplementCardConfirm){
        this.supplementCardConfirm = supplementCardConfirm;
    }
}
