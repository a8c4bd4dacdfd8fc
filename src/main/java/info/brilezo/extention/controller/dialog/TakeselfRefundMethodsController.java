/*
 * Dialog controller where the user picks a refund method and an amount, capped by the order's
 * income amount. setRefundAmount has to run before any input, because it loads the cap into amount
 * and prefills the field. The text listener installed in onControl then checks every change,
 * whether typed or built by setButtonClick from keypad buttons. onStartRepeat preselects
 * same-route refund each time the dialog starts, and onConfirm hands the method code and the
 * amount text to the registered listener before closing.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 选择退款方式界面
 */
public class TakeselfRefundMethodsController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/takeself_refund_methods";

    private BrilezoDialog dialog; // 对话框
    @FXML
    private ToggleButton tbSameRouteRefund; // 原路退款
    @FXML
    private ToggleButton tbCashRefund; // 现金退款
    /**
     * Holds both refund buttons so that selecting one deselects the other.
     */
    private ToggleGroup group; // 单选按钮组
    @FXML
    private TextFieldLabelPane flAmount; // 金额输入框
    @FXML
    private Button buttonDel;
    private String keyboardValue = "";// 金额字符串

    private TakeSelfRefundConfirmListener takeSelfRefundConfirmListener;

    /**
     * Upper limit for the refund, set by setRefundAmount from the trade's income amount; the text
     * listener compares every valid entry against it.
     */
    private BigDecimal amount;

    @Override
    protected void onCreate() {
        group=new ToggleGroup();
        // 设置单选
        tbSameRouteRefund.setToggleGroup(group);
        tbCashRefund.setToggleGroup(group);
    }

    @Override
    protected void onControl() {
        flAmount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // 只能输入两位小数
                if (!newValue.matches("^[+]?\\d*([.]\\d{0,2})?$")) {
                    flAmount.getTextField().setText(oldValue);
                    CateDialogHelper.getInstance().showToastDialog("只能输入保留两位数的数值", 1);
                    return;
                }
                // 判断输入的数值是否大于订单金额
                if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(amount) == 1) {
                    flAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
                    CateDialogHelper.getInstance().showToastDialog("输入的数值不能大于订单金额", 1);
                    return;
                }
            }
        });
    }

    /**
     * 设置退款金额
     */
    public void setRefundAmount(OrderInfoData orderInfoData) {
        // Without a cached trade record for the order the dialog shows an error and closes rather
        // than running with no cap.
        if(CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInfoData.getTradeId())==null){
            CateDialogHelper.getInstance().showToastDialog("订单数据异常!", 1);
            dialog.close();
            return;
        }
        // A zero trade id leaves amount and the field as they were.
        if (orderInfoData.getTradeId()!=0){
            // 获取实际金额
            amount = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInfoData.getTradeId()).getIncomeAmount();
            flAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
        }
    }

    /**
     * 设置默认选择原路退款
     */
    @Override
    protected void onStartRepeat() {
        // Runs on every start, so same-route refund is the default each time the dialog opens.
        tbSameRouteRefund.setSelected(true);
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 确定退款方式
     */
    @FXML
    public void onConfirm(){
        // Both a non-empty amount and a registered listener are needed; if either is missing the
        // same prompt to enter an amount is shown and the dialog stays open.
        if(!flAmount.getTextField().getText().isEmpty()&&takeSelfRefundConfirmListener!=null){
            if(tbSameRouteRefund.isSelected()){
                // The amount goes out as trimmed text, not as a BigDecimal.
                takeSelfRefundConfirmListener.onConfirm(1,flAmount.getTextField().getText().trim());
            }else {
                takeSelfRefundConfirmListener.onConfirm(2,flAmount.getTextField().getText().trim());
            }
            dialog.close();
        }else {
            CateDialogHelper.getInstance().showToastDialog("请输入退款金额",1);
        }
    }
    /**
     * 取消界面
     */
    @FXML
    public void onCancel(){
        if (dialog!=null){
            dialog.close();
        }
    }

    /**
     * 输入框设置值
     */
    public void  setButtonClick(ActionEvent btn) {

        // Starts from the field's current text, so typed input and keypad input combine.
        keyboardValue = flAmount.getTextField().getText().trim();
        Button button = ((Button) btn.getSource());
        StringBuilder sb = new StringBuilder(keyboardValue);
        // The delete button drops the last character and does nothing on empty text; any other
        // button appends its own label.
        if (button == buttonDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Setting the text runs the listener from onControl, so a keypad entry such as a third
        // decimal digit is rejected and reverted there.
        flAmount.getTextField().setText(keyboardValue.trim());

    }

    /**
     * 退单的监听事件
     */
    public void setConfirmListener(TakeSelfRefundConfirmListener takeSelfRefundConfirmListener){
        this.takeSelfRefundConfirmListener = takeSelfRefundConfirmListener;
    }


    /**
     * 获取退款方式的接口
     */
    public interface TakeSelfRefundConfirmListener{
        /**
         * 获取退款方式的监听事件
         * @param type 退款方式，1：原路退回；2：现金退回
         * @param amount 退款金额
         */
        void onConfirm(int type,String amount);
    }
}
