/*
 * Asks the cashier to confirm a payment from a member's balance, checking the member's pay
 * password first when one is stored. The caller must set the dialog and the listener and call
 * initMemberInfoData before the user can press a button, because onConfirm and onCancel read all
 * three. On confirm, the typed password is trimmed, salted and MD5-hashed, then compared with the
 * stored hash. If it matches, or no password is stored, and the balance covers the amount, success
 * goes to the listener and the dialog closes. Cancel reports failure with null values.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldPassword;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员支付弹出框控制器类。
 */
public class MemberPayController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_pay";
    private BrilezoDialog dialog;
    @FXML
    private BrilezoLabelFieldPassword lfInputPassWord;
    private MemberInfoData memberInfoData;
    private MemberPayConfirmListener listener;
    @FXML
    private Label lbAmount;
    /**
     * Defaults to zero until initMemberInfoData supplies the amount to charge, in yuan.
     */
    private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @Override
    protected void onStartRepeat() {
        // Empties the password field in this hook so text typed for an earlier payment does not
        // carry over.
        lfInputPassWord.getTextField().setText("");
    }


    /**
     * 设置需要支付的会员账户
     * @param memberInfoData 会员账户信息。
     * @param payAmount 需要支付的金额，单位元。
     */
    public void initMemberInfoData(MemberInfoData memberInfoData, BigDecimal payAmount) {
        this.memberInfoData = memberInfoData;
        this.payAmount = payAmount;
        // An empty stored hash means the member has no pay password. The field is then hidden and
        // unmanaged, so it also gives up its layout space, and the prompt asks only for
        // confirmation.
        if (memberInfoData.getMemberPayPwd().isEmpty()) {
            lbAmount.setText(String.format("应付金额:￥%s元，是否确认支付", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)));
            lfInputPassWord.setManaged(false);
            lfInputPassWord.setVisible(false);
        } else {
            lbAmount.setText(String.format("应付金额:￥%s元，请输入会员支付密码", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)));
            lfInputPassWord.setManaged(true);
            lfInputPassWord.setVisible(true);
        }
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        // The hash is computed even when no password is required; it is then ignored, because the
        // check below skips members with an empty stored hash.
        String payKey = BrilezoUtilsMD5.getMD5Code(String.format("%s%s",
                lfInputPassWord.getTextField().getText().toString().trim(), getMD5Key()));
        if (memberInfoData != null) {
            // A wrong password clears and refocuses the field, so the user can retry without
            // reopening the dialog.
            if (!memberInfoData.getMemberPayPwd().isEmpty() && !memberInfoData.getMemberPayPwd().equals(payKey)) {
                lfInputPassWord.getTextField().setText("");
                CateDialogHelper.getInstance()
                        .showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_pay_pwd_error"), 1);
                lfInputPassWord.getTextField().requestFocus();
            } else {
                // A BigDecimal compareTo result of -1 means the balance is below the amount. A
                // balance of 50.00 against an amount of 50.00 gives 0, so the payment goes ahead.
                if(memberInfoData.getRemainAmount().compareTo(payAmount)==-1){
                    CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                }else {
                    // The listener runs before the dialog closes and must already be registered.
                    listener.onConfirm(memberInfoData, payAmount, true);
                    dialog.close();
                }

            }
        }else {
            CateDialogHelper.getInstance().showToastDialog("找不到会员信息", 1);
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            // Only reports when a dialog has been set; the null arguments with false tell the
            // caller nothing was paid.
            listener.onConfirm(null, null, false);
            dialog.close();
        }
    }

    // Salt appended to the entered password before hashing, the same as where the password is set
    // (AddMemberController, MemberInformationController).
    private String getMD5Key() {
        return "MD5_KEY_PLACEHOLDER";
    }

    public void setConfirmListener(MemberPayConfirmListener listener) {
        this.listener = listener;
    }

    public interface MemberPayConfirmListener {
        void onConfirm(MemberInfoData memberInfoData, BigDecimal payAmount, boolean isPaySuccess);
    }
}
