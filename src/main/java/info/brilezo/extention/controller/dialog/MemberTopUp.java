/*
 * Shows a recharge summary and, once the cashier confirms, passes the member to the
 * ConfirmListener. onCreate must run before showData, because it captures the amount label's
 * original text as a format pattern. On confirm, a staff account holding "member_recharge"
 * proceeds at once. Otherwise the PermissionVerificationController dialog opens, and its returned
 * permission list decides whether the recharge goes ahead.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员账户充值 充值确认弹出框控制器类。
 */
public class MemberTopUp extends BrilezoDialogController {

    public static final String PANE_NAME = "dialog/member_top_up";

    private BrilezoDialog dialog;
    @FXML
    private Label labelMemberTopUpOperator;//操作人
    @FXML
    private Label labelMemberTopUpPayType;//付款方式
    @FXML
    private Label labelMemberTopUpAcount;//充值金额
    @FXML
    private Label labelMemberTopUpName;//会员名字

    private String labelMemberTopUpAcountText;
    private MemberInfoData memberInfoData;
    private ResourceBundle rb;
    private ConfirmListener confirmListener;//确定回调。

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
        // The layout's original label text is kept as a pattern, because showData overwrites the
        // label. With a pattern such as "%s 元", a base cash of 100 would display as "100 元".
        labelMemberTopUpAcountText = labelMemberTopUpAcount.getText() ;
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * 根据会员信息显示弹出框。
     * @param data 会员信息。
     */
    public void showData(MemberInfoData data, MemberRechargeSettingData mrsData, String payType) {
        memberInfoData = data;
        labelMemberTopUpName.setText(memberInfoData.getName());
        // The amount shown is the recharge setting's base cash, not a figure entered in this
        // dialog.
        labelMemberTopUpAcount.setText(String.format(labelMemberTopUpAcountText, mrsData.getBaseCash()));
        labelMemberTopUpPayType.setText(payType);
        // The operator shown is the real name of the staff account held by
        // CateSerializableManager.
        labelMemberTopUpOperator.setText(CateSerializableManager.getInstance().getStaffAccount().getRealName());
    }

    @FXML
    public void topupCancel(){
        if(dialog != null){
            dialog.close();
        }
    }

    @FXML
    public void topupSure() {
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_recharge")) {
            confirmListener.onConfirm(memberInfoData);
            dialog.close();
        }else{
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
            // The verification pane is loaded and shown first; only then is its controller looked
            // up, so the callback can be attached to it.
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            // permissionList is a String, so this tests whether the text contains
                            // "member_recharge".
                            if (permissionList.contains("member_recharge")) {
                                confirmListener.onConfirm(memberInfoData);
                                // The confirmation dialog closes only after approval; on refusal
                                // it stays open and only a toast is shown.
                                dialog.close();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
                            }

                        }
                    });
        }
    }

    /**
     * 设置充值确认监听器。
     * @param confirmListener 充值确认监听器。
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm(MemberInfoData memberInfo);
    }
}
