/*
 * Keeps only the dialog reference for the member pay verification pane and defines no actions of
 * its own.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

/**
 * 会员支付验证弹出框控制器类。
 */
public class MemberPayVerifyController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_pay_verify";
    private BrilezoDialog dialog;

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }
}
