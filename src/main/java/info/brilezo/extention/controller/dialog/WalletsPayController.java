/*
 * Drives a member-card payment dialog: the cashier picks how to find a member (number, phone or
 * card swipe), and a query for that member is sent over the socket client as action 3010. The
 * member's details appear only when initMemberInfo is called with the result. show sets the
 * payable amount, and on confirmation the typed pay password is salted and hashed, then compared
 * with the member's stored hash before the balance is checked against that amount. When both
 * checks pass, the ConfirmListener receives the member and the dialog closes. onCreate must run
 * before initMemberInfo, since that method formats with the bundle onCreate loads, and
 * onStartRepeat clears the loaded member and all inputs.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.MemberQueryMethods;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * 会员卡支付
 */
public class WalletsPayController extends BrilezoDialogController {

    /**
     * fxml路径
     */
    public static String PANE_NAME = "dialog/wallets_pay";
    /**
     * 弹窗对象
     */
    private info.brilezo.javafx.view.dialog.BrilezoDialog BrilezoDialog;
    /**
     * 会员查询方式
     */
    @FXML
    private ComboBox<MemberQueryMethods> comboBoxWalletsPay;
    /**
     * 实际支付余额
     */
    @FXML
    private TextField textFieldPayCash;
    /**
     * 支付密码
     */
    @FXML
    private TextField passWordWalletsPay;
    /**
     * 查询条件
     */
    @FXML
    private BrilezoFieldInteger textFieldMemberNum;
    /**
     * 查询按钮
     */
    @FXML
    private Button buttonWalletsPayQuery;
    /**
     * 会员级别
     */
    @FXML
    private Label labelWalletsPayLevel;
    /**
     * 会员姓名
     */
    @FXML
    private Label labelWalletsPayName;
    /**
     * 实体卡号
     */
    @FXML
    private Label labelWalletsPayEntityCardNum;
    /**
     * 手机号
     */
    @FXML
    private Label labelWalletsPayPhone;
    /**
     * 剩余积分
     */
    @FXML
    private Label labelWalletsPayPoint;
    /**
     * 剩余金额
     */
    @FXML
    private Label labelWalletsPayBalance;
    @FXML
    private Label lbPayableTitle;
    /**
     * 刷卡按钮
     */
    @FXML
    private Label labelSwipingCard;
    /**
     * Holds the member chosen by initMemberInfo. walletConfirm refuses to pay while it is null,
     * and onStartRepeat resets it to null.
     */
    private MemberInfoData curMemberInforData;
    /**
     * 应付金额
     */
    private BigDecimal payableAmount;
    /**
     * 确认
     */
    private ConfirmListener confirmListener;


    /**
     * Loaded in onCreate and read by initMemberInfo for the balance format, so member data must
     * not arrive before onCreate has run.
     */
    private ResourceBundle rb;

    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    /**
     * Must be called before paySure or payCancel are used, because both close the dialog through
     * this field.
     */
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
        // Query types 1, 2 and 3 are added in this order, so list index 1 is the phone query that
        // the text listener in onControl checks by index.
        comboBoxWalletsPay.getItems().add(new MemberQueryMethods(1, CateAppManager.getInstance().getResourceBundle().getString("combobox_munber_query")));
        comboBoxWalletsPay.getItems().add(new MemberQueryMethods(2, CateAppManager.getInstance().getResourceBundle().getString("combobox_phone_query")));
        comboBoxWalletsPay.getItems().add(new MemberQueryMethods(3, CateAppManager.getInstance().getResourceBundle().getString("combobox_swiping_card_query")));
    }

    @Override
    protected void onStartRepeat() {
        labelWalletsPayLevel.setText("");
        labelWalletsPayName.setText("");
        labelWalletsPayEntityCardNum.setText("");
        labelWalletsPayPhone.setText("");
        labelWalletsPayPoint.setText("");
        labelWalletsPayBalance.setText("");
        textFieldMemberNum.setText("");
        textFieldPayCash.setText("");
        passWordWalletsPay.setText("");
        // Forgetting the member here makes walletConfirm ask for member info again rather than
        // charge the member from the previous use of the dialog.
        curMemberInforData = null;
        // If another method was selected before, this fires the selection listener, which
        // re-enables the query button and shows the input field again after a swipe. If index 0
        // was already selected, no change event fires.
        comboBoxWalletsPay.getSelectionModel().select(0);
        super.onStartRepeat();
    }

    @Override
    protected void onControl() {
        labelSwipingCard.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event t) {
                start2ReadCard();
            }
        });
        comboBoxWalletsPay.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberQueryMethods>() {
            @Override
            public void changed(ObservableValue<? extends MemberQueryMethods> ov, MemberQueryMethods oldValue, MemberQueryMethods newValue) {
                // Clears the input on every switch, so a number typed for one method is never sent
                // as a phone number or the reverse.
                textFieldMemberNum.clear();
                textFieldMemberNum.requestFocus();
                switch (newValue.getType()) {
                    case 1:
                        buttonWalletsPayQuery.setDisable(false);
                        textFieldMemberNum.setVisible(true);
                        textFieldMemberNum.setPromptText(CateAppManager.getInstance().getResourceBundle().getString("dialog_please_input_member_number"));
                        break;
                    case 2:
                        buttonWalletsPayQuery.setDisable(false);
                        textFieldMemberNum.setVisible(true);
                        textFieldMemberNum.setPromptText(CateAppManager.getInstance().getResourceBundle().getString("prompt_text_input_phone"));
                        break;
                    case 3:
                        // Swipe mode has no typed query, so the button and field are hidden and
                        // the card reader opens at once.
                        buttonWalletsPayQuery.setDisable(true);
                        textFieldMemberNum.setVisible(false);
                        start2ReadCard();
                        break;
                }
            }
        });
        textFieldMemberNum.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && !newValue.isEmpty()) {
                    // Caps phone input at 11 characters by putting back the previous text. Typing
                    // a 12th digit after 13800000000 leaves 13800000000 in the field.
                    if (comboBoxWalletsPay.getSelectionModel().getSelectedIndex() == 1) {
                        if ((newValue.length() > 11)) {
                            textFieldMemberNum.setText(oldValue);
                        }
                    }
                }
            }
        });
    }

    /**
     * 开始刷卡
     */
    protected void start2ReadCard() {
        //读卡
        CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
        // The listener is attached after the read-card dialog is shown, through the controller
        // instance that BrilezoController.getController returns for that class.
        BrilezoController.getController(ReadCardController.class).setScanSuccessLintener((result, isSuccess) -> {
            if (isSuccess) {
                //扫描成功，获取扫描结果
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                // The scanned result is sent as a chip number. Nothing in this class reads the
                // reply; the member fields are filled only through initMemberInfo.
                actionQueryMemberExactly.getSearch().setChipNumber(result);
                actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
            }
        });
    }

    /**
     * 查询会员信息
     */
    @FXML
    public void query() {
        // Blank or whitespace-only input shows a toast and sends nothing.
        if (textFieldMemberNum.getText().toString().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_query_value_not_null"), 1);
        } else {
            // Type 3 has no case, because in swipe mode the query button is disabled and the
            // reader sends the request itself.
            switch (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType()) {
                case 1:
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setCardNumber(textFieldMemberNum.getText().trim());
                    actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
                    break;
                case 2:
                    ActionQueryMemberExactly actionQueryMemberExactly1 = new ActionQueryMemberExactly();
                    actionQueryMemberExactly1.getSearch().setPhone(textFieldMemberNum.getText().trim());
                    actionQueryMemberExactly1.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly1));
                    break;
            }
        }
    }

    /**
     * 余额确认
     */
    @FXML
    public void paySure() {
        // Only an OK answer to the confirmation dialog goes on to the password and balance checks;
        // any other button does nothing.
        CateDialogHelper.getInstance().showConfirmDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_ues_member_pay"), (buttonType) -> {
            if (buttonType == ButtonType.OK) {
                walletConfirm();
            }
        });
    }

    /**
     * 余额支付确认
     */
    private void walletConfirm() {
        // The hash covers the trimmed password followed by the salt, and it must be built the same
        // way as the stored pay hash, or every password check fails.
        String payKey = BrilezoUtilsMD5.getMD5Code(String.format("%s%s", passWordWalletsPay.getText().toString().trim(), getMD5Key()));
        if (curMemberInforData != null) {
            // An empty stored pay hash skips the password check, so any typed password, including
            // none, passes.
            if (!curMemberInforData.getMemberPayPwd().isEmpty() && !curMemberInforData.getMemberPayPwd().equals(payKey)) {
                passWordWalletsPay.setText("");
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_pay_pwd_error"), 1);
                passWordWalletsPay.requestFocus();
                //支付密码错误
            } else if (curMemberInforData.getRemainAmount().compareTo(payableAmount) == -1) {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
            } else {
                // The checks run in order: member loaded, then password, then balance. The
                // listener is called before the dialog is closed.
                confirmListener.onConfirm(curMemberInforData);
                BrilezoDialog.close();
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_entering_member_info"), 1);
        }
    }

    /**
     * 余额支付 取消
     */
    @FXML
    public void payCancel() {
        // The null check lets cancel work even if setBrilezoDialog was never called.
        if (BrilezoDialog != null) BrilezoDialog.close();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 设置应付金额，非正数按零处理
     */
    public void show(BigDecimal memberAmount) {
        // Only amounts strictly above zero are kept. Passing -5 or 0 both set the payable amount
        // to zero, which then passes any balance check.
        if (memberAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            initMemberAmount(memberAmount);
        } else {
            initMemberAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
    }

    private void initMemberAmount(BigDecimal payCash) {
        // walletConfirm reads this field, so show must be called before the cashier confirms
        // payment.
        payableAmount = payCash;
        textFieldPayCash.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount));
    }

    /**
     * 初始化会员信息
     */
    public void initMemberInfo(MemberInfoData memberInfoData) {
        if (null != memberInfoData) {
            // A card whose status is 3 only gets a toast. The labels and the selected member are
            // left unchanged.
            if (memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog("\u8be5\u4f1a\u5458\u5361\u5df2\u88ab\u6302\u5931\uff0c\u5982\u679c\u62fe\u83b7\uff0c\u8bf7\u60a8\u5f52\u8fd8", 1);
                return;
            }
            curMemberInforData = memberInfoData;
            labelWalletsPayName.setText(memberInfoData.getName());
            labelWalletsPayEntityCardNum.setText(memberInfoData.getCardNumber());
            labelWalletsPayPhone.setText(memberInfoData.getPhone());
            labelWalletsPayPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            // Uses rb from onCreate and the format_rmb pattern to wrap the two-decimal balance
            // string.
            labelWalletsPayBalance.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            // The level name comes from the locally cached level map keyed by the member's level
            // id. If that id is not in the map, the level label is left as it was.
            MemberLevelData memberLevelData = CateSerializableManager.getInstance().getMemberLevelDataHashMap().get(memberInfoData.getMemberLevelId());
            if (null != memberLevelData) {
                labelWalletsPayLevel.setText(memberLevelData.getLevelName());
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_member_card_inexistence"), 1);
        }
    }

    /**
     * Called once per successful payment with the member that passed the password and balance
     * checks.
     */
    public interface ConfirmListener {
        public void onConfirm(MemberInfoData memberInfoData);
    }

    /**
     * 支付密码加盐, the same as where the password is set (AddMemberController, MemberInformationController)
     */
    private String getMD5Key() {
        // The returned value is appended after the typed password, so a password 1234 is hashed as
        // 1234 followed by this value.
        return "MD5_KEY_PLACEHOLDER";
    }

}
