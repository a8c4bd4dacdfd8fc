/*
 * Shows the outcome of a member recharge: initData renders a server reply, and initTimeout renders
 * the message used when no reply arrived.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.model.data.ActionMemberRecharge;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员账户充值 充值结果弹出框控制器类。
 */
public class MemberTopUpResult extends BrilezoDialogController {

    public static final String PANE_NAME = "dialog/member_top_up_result";
    private BrilezoDialog dialog;
    @FXML
    private Label labelMemberTopUpTitle;
    @FXML
    private Label labelMemberTopUpInfo;

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onStartRepeat() {
    }

    @FXML
    public void topupSure(){
        if(dialog != null){
            dialog.close();
        }
    }

    public void initData(ActionMemberRecharge actionMemberRecharge) {
        // An error code of 0 means success. If the reply then carries no member data, both labels
        // keep their previous text.
        if (actionMemberRecharge.getErrCode() == 0) {
            MemberInfoData data = actionMemberRecharge.getMemberInfoData();
            if (data != null) {
                labelMemberTopUpTitle.setText("充值成功");
                // Shows the member's name and the balance after the recharge.
                labelMemberTopUpInfo.setText(String.format("%s：当前余额为 %s 元", data.getName(), data.getRemainAmount()));
            }
        } else {
            labelMemberTopUpTitle.setText("充值失败");
            labelMemberTopUpInfo.setText(actionMemberRecharge.getErrMsg());
        }
    }

    /**
     * 设置此次网络异常的提示。
     * @param member 会员信息。
     */
    public void initTimeout(MemberInfoData member) {
        // On a timeout the recharge may still have gone through, so the message tells staff to
        // check this member's balance before trying again.
        labelMemberTopUpTitle.setText("网络异常");
        labelMemberTopUpInfo.setText(String.format(
                "当前网络不稳定，请【检查网络状态】且务必【查询 %s 的会员余额】，确保充值是否成功，避免重复充值！",
                member.getName())
        );
    }
}
