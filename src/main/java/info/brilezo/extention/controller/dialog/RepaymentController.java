/*
 * Records a repayment against a credit customer's outstanding balance. initInfo must run with the
 * customer before onSure: it fills the labels and computes AllRepaymentAmount, the upper limit for
 * the repayment. onSure then checks the typed amount and the chosen toggle, and branches on the
 * toggle's user-data string. Cash and union repayments are recorded here and sent to the server as
 * one socket action. The wx and alipay types go to the restaurant worker, and member_wallet goes
 * to the wallet pay dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionCreditCash;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class RepaymentController extends BrilezoDialogController {

    /**
     * Pane identifier handed to the dialog loader, the same way onSure passes
     * WalletsPayController.PANE_NAME.
     */
    public static String PANE_NAME = "dialog/repayment";

    private BrilezoDialog dialog;

    @FXML
    private ToggleButton tgCash; // 现金
    @FXML
    private ToggleButton tgWx; // 微信
    @FXML
    private ToggleButton tgAli; // 支付宝
    @FXML
    private ToggleButton tgUnion; // 银联
    @FXML
    private ToggleButton tgMember; // 会员钱包

    @FXML
    private Label lbPhone; // 手机号
    @FXML
    private Label lbName; // 用户名
    @FXML
    private Label lbRepaymentIncase; // 待还款金额
    @FXML
    private Label lbRepaymentAllAmount; // 总还款金额

    @FXML
    private BrilezoLabelFieldDecimal lfPayAmount; // 还款金额

    private ToggleGroup paymentGroup; // 支付方式group

    private CreditUserData curUserData; // 当前用户

    private CateSerializableManager cateSM;

    /**
     * Only initInfo sets this, as credit pay amount minus credit back amount. onSure compares
     * against it without a null check, so initInfo must have run first.
     */
    private BigDecimal AllRepaymentAmount;// 剩余应还款金额

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        // The user-data strings set below are the exact keys matched by the switch in onSure. A
        // toggle whose string matches no case lands in the default branch, which returns and does
        // nothing.
        paymentGroup = new ToggleGroup();
        tgCash.setUserData("cash");
        tgWx.setUserData("wx");
        tgAli.setUserData("alipay");
        tgUnion.setUserData("union");
        tgMember.setUserData("member_wallet");
        tgCash.setToggleGroup(paymentGroup);
        tgWx.setToggleGroup(paymentGroup);
        tgAli.setToggleGroup(paymentGroup);
        tgUnion.setToggleGroup(paymentGroup);
        tgMember.setToggleGroup(paymentGroup);
    }

    @Override
    protected void onStartRepeat() {
        lfPayAmount.getTextField().clear();
        // Cash is preselected, so the no-selection toast in onSure appears only if the user clicks
        // the active toggle off.
        tgCash.setSelected(true);
        // 如果没有开通银联支付
        tgUnion.setVisible(!cateSM.isOpenUnionPay());
    }

    @Override
    protected void onControl() {
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onSure() {
        // Both guards return silently with no toast, so a press before initInfo or setBrilezoDialog
        // simply does nothing.
        if (curUserData == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        // 如果未选择支付方式
        if (paymentGroup.getSelectedToggle() == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择支付方式", 1);
            return;
        }
        // 如果只输入了小数点
        if (lfPayAmount.getTextField().getText().trim().equals(".")) {
            CateDialogHelper.getInstance().showToastDialog("请输入大于0的还款金额", 1);
            return;
        }
        // 还款金额
        BigDecimal payAmount = BrilezoUtilsBigDecimal.getBigDecimal(lfPayAmount.getTextField().getText().trim());
        // 如果等于0
        if (payAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            CateDialogHelper.getInstance().showToastDialog("请输入还款金额", 1);
            return;
        }
        // 不能大于剩余应还款金额
        if (payAmount.compareTo(AllRepaymentAmount) == 1) {
            CateDialogHelper.getInstance().showToastDialog("还款金额不能大于待还款金额", 2);
            return;
        }
        // The record is built before the switch, so every pay type carries the same user, amount,
        // record type 2 and subbranch. Only the cash and union branch adds the trade link and the
        // paid flag.
        CreditRecordData creditRecordData = new CreditRecordData();
        creditRecordData.setCreditUserId(curUserData.getId()); // 消费用户id
        creditRecordData.setAmount(payAmount); // 还款金额
        creditRecordData.setRecordType(2); // 还款
        creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
        String payType = String.valueOf(paymentGroup.getSelectedToggle().getUserData());
        creditRecordData.setPayType(payType);
        switch (payType) {
            case "cash":
            case "union":
                // 添加还款金额到用户还款金额中
                curUserData.plusCreditBackAmount(payAmount);
                OrderTradeData orderTradeData = new OrderTradeData();
                // A shift record id is attached only in multi-shift mode; otherwise the trade
                // carries none.
                if (cateSM.isMultiShif()) {
                    orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                }
                orderTradeData.setUserId(cateSM.getStaffAccount().getId());
                orderTradeData.setUserName(cateSM.getStaffAccount().getRealName());
                orderTradeData.setModuleKey("credit");
                // Payable, income, received and paid amounts all take the one repayment amount.
                orderTradeData.setPayableAmount(payAmount);
                orderTradeData.setIncomeAmount(payAmount);
                orderTradeData.setReceiveAmount(payAmount);
                orderTradeData.setPaidAmount(payAmount);
                orderTradeData.setPayTypeList(payType);
                orderTradeData.setTradeStatus(1);
                orderTradeData.setPayStatus(3);
                // The record and the single detail line both point at this trade through the id
                // read from the new trade object.
                creditRecordData.setTradeId(orderTradeData.getId());
                creditRecordData.setIsPay(CateTableData.TRUE);
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType(payType);
                orderTradeDetailData.setCashType(1);
                orderTradeDetailData.setAmount(payAmount);
                orderTradeDetailData.setModuleKey("credit");
                orderTradeDetailData.setTradeId(orderTradeData.getId());
                // 同步到服务器
                ActionCreditCash actionCreditCash = new ActionCreditCash();
                actionCreditCash.setCreditUserData(curUserData);
                actionCreditCash.setCreditRecordData(creditRecordData);
                actionCreditCash.setOrderTradeData(orderTradeData);
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
                orderTradeDetailDatas.add(orderTradeDetailData);
                actionCreditCash.setOrderTradeDetailDatas(orderTradeDetailDatas);
                // The user, record, trade and detail list travel together as action 3014 on the
                // cate client. The dialog then closes at the end of onSure without waiting for any
                // reply.
                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                        .writeJsonData(new BrilezoSocketData().setAction(3014)
                                .setData(actionCreditCash));
                break;

            case "member_wallet": // 跳出会员支付界面
                // This dialog closes before the wallet dialog opens. The repayment is submitted
                // only inside onConfirm, using the captured payAmount and creditRecordData.
                this.dialog.close();
                CateDialogHelper.getInstance().loadDialogDataUrl(WalletsPayController.PANE_NAME).show();
                BrilezoController.getController(WalletsPayController.class).show(payAmount);
                BrilezoController.getController(WalletsPayController.class)
                        .setConfirmListener(new WalletsPayController.ConfirmListener() {
                            @Override
                            public void onConfirm(MemberInfoData member) {
                                CateAppManager.getInstance().getRestaurantWorker().creditBackMemberPay(member, payAmount,
                                        creditRecordData);
                                RepaymentController.this.dialog.close();
                            }
                        });
                return;

            case "wx":
                // 发送信息到服务器进行微信扫码支付
                CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(payAmount, creditRecordData);
                this.dialog.close();
                return;

            case "alipay":
                // 发送信息到服务器进行支付宝扫码支付
                CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(payAmount, creditRecordData);
                this.dialog.close();
                return;

            // An unmatched pay type returns and leaves the dialog open.
            default:
                return;
        }
        // Only the cash and union branch reaches this line; every other case returns earlier.
        dialog.close();
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * 初始化信息
     *
     * @param curData
     */
    public void initInfo(CreditUserData curData) {
        // Stores the customer that onSure charges. With a credit pay amount of 500 and a back
        // amount of 120, the total label shows 500, while the pending label and the prefilled
        // amount field both show 380.
        this.curUserData = curData;
        lbName.setText(curUserData.getUsername());
        lbPhone.setText(curUserData.getCellphone());
        lbRepaymentAllAmount.setText(String.format("￥%s",
                BrilezoUtilsBigDecimal.bigDecimal2String_2(curUserData.getCreditPayAmount())));
        // 剩余应还款总金额
        AllRepaymentAmount = curUserData.getCreditPayAmount().subtract(curUserData.getCreditBackAmount());
        lbRepaymentIncase.setText(String.format("￥%s",
                BrilezoUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount)));
        lfPayAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(AllRepaymentAmount));
    }
}
