/*
 * Backs a dialog where a per-piece product is entered either by weight or by piece count, with the
 * two fields kept in step by text listeners built in onCreate. The total in lbBasePrice is the
 * product's real price times the count. setProduct fills the labels and attaches four listeners,
 * and onConfirm and onCancel detach them before closing. The isWeigh and isCount flags are set by
 * focus changes, the plus and minus buttons and onStartRepeat; they choose which field the
 * on-screen keypad edits and whether a count change rewrites the weight. Confirming builds an
 * order line from the product, module key and count and hands it to the registered listener.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class InputWeighPreController extends BrilezoDialogController
{
    public static String PANE_NAME = "dialog/input_weigh_pre";

    /**
     * onConfirm and onCancel do nothing while this is null, so the dialog must be set before those
     * buttons can close it.
     */
    private BrilezoDialog dialog = null;

    @FXML
    private Button btnPoint, btnClear, btnDel;

    @FXML
    private Label lbProductName, lbWeighPre, lbPrice, lbBasePrice;

    @FXML
    private TextField tfWeigh;

    @FXML
    private BrilezoFieldInteger tfCount;

    /**
     * Stays null until setProduct gets non-null data, yet the text listeners read it; it must be
     * set before the fields are edited.
     */
    private ProductData productData;
    private String moduleKey = "";
    /**
     * Both flags start false, and until one is set the keypad writes to neither field. Only one
     * flag is true once a field has gained focus.
     */
    private boolean isWeigh = false;
    private boolean isCount = false;
    /**
     * Scratch buffer that is rebuilt from the target field's text on every keypad press.
     */
    private String keyboardValue = "";

    private WeighPreConfirmListener listener;

    @FXML
    private CheckBox cbAuto;             // 是否自动称重

    /**
     * The listener instances are kept in fields so removeControlListener can detach the exact
     * objects that were attached.
     */
    private ChangeListener<String> weighTextListener;
    private ChangeListener<String> countTextListener;
    private ChangeListener<Boolean> weighFocusedListener;
    private ChangeListener<Boolean> countFocusedListener;



    @FXML
    GridPane gridPaneKeyboard;

    public BrilezoDialog getBrilezoDialog()
    {
        return this.dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * 设置预包装称重信息
     *
     * @param data  所选预包装菜品数据
     * @param index 所选预包装菜品模块键
     */
    public void setProduct(ProductData data, String index)
    {
        // The listeners are attached before the fields are cleared, so clearing a filled weight
        // runs the empty-weight path, which resets the total and the count.
        addControlListener();
        tfWeigh.clear();
        tfCount.clear();
        if (data != null) {
            productData = data;
            moduleKey = index;
            lbProductName.setText(data.getName());
            // The per-piece weight is shown to five decimals, for example 0.02 becomes 0.02000.
            lbWeighPre.setText(String.format("每根串串重量:%s千克", productData.getWeightPer().setScale(5, BigDecimal.ROUND_HALF_UP)));
            lbPrice.setText(String.format("%s元/串", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));
            lbBasePrice.setText("0元");
            // If a complete scale reading is stored, it fills the weight, but only when the auto
            // switch is on.
            getAutoWeighData();
        }
    }

    @Override
    protected void onStartRepeat()
    {
        // setSelected fires the checkbox listener only when the value actually changes, and that
        // listener saves the setting and shows or hides the keypad.
        cbAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));    // 是否开启自动称重获取xml的自动值
        tfWeigh.requestFocus();
        // The weight field is the keypad's first target.
        this.isWeigh = true;
        this.isCount = false;
    }

    private void getAutoWeighData()
    {
        // 获取自动称重传入的数据
        String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
        String unitPrice = CateXmlConfig.getUserConfig().getString("electronic_unit_price", "");
        String totalPrice = CateXmlConfig.getUserConfig().getString("electronic_total_price", "");
        // Nothing is filled unless all three stored strings are non-empty.
        if(weigh.isEmpty() || unitPrice.isEmpty() || totalPrice.isEmpty())
            return;
        this.setAutoWeigh(BrilezoUtilsBigDecimal.getBigDecimal(weigh), BrilezoUtilsBigDecimal.getBigDecimal(unitPrice), BrilezoUtilsBigDecimal.getBigDecimal(totalPrice));
    }

    @Override
    protected void onCreate()
    {
        // Validates each change to the weight text and derives the count and total from it.
        // Reverting the text with setText re-enters this listener with the old value.
        weighTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue == null)
                    return;
                if (newValue.isEmpty()) {
                    lbBasePrice.setText("0元");
                    tfCount.setText("");
                }
                else if(newValue.equals("-") || newValue.equals(".")){  // 若第一次输入为“.”则不让输入
                    tfWeigh.setText(oldValue);
                    return;
                }
                else if(tfWeigh.getText().equals(".") || tfWeigh.getText().equals("-")){    // 若第一次输入为“正负号”但只有一个又不给输入，则直接清除得了
                    tfWeigh.setText("");
                    return;
                }
                else {
                    // 只允许数字，最多3位小数
                    if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
                        tfWeigh.setText(oldValue);
                        newValue = tfWeigh.getText().trim();
                    }
                    // 若每根串串规格为0则输入无效且返回。
                    if(productData.getWeightPer().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) <= 0){
                        CateDialogHelper.getInstance().showToastDialog("每根串串重量不能0，请前往后台设置", 1);
                        tfWeigh.setText("");
                        return;
                    }
                    // 判断输入重量是否超过9999.999
                    if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
                        CateDialogHelper.getInstance().showToastDialog("重量设置不能超过9999.999单位值", 1);
                        tfWeigh.setText(oldValue);
                    }
                    // 产品总价计算为重量除以产品装规格在乘以产品单位值
                    else if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).divide(productData.getWeightPer(), 2, BigDecimal.ROUND_HALF_UP).multiply(ProductData.getRealPrice(productData)).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                        tfWeigh.setText(oldValue);
                        CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
                    }
                    else if(tfWeigh.getText().trim().isEmpty()){
                        lbBasePrice.setText("0元");
                    }
                    // 数量自动获取：等于重量除以每根串串重量并四舍五入，数量和总价会随之改变
                    else {
                        // The count is the weight divided by the per-piece weight, rounded half up
                        // to a whole number. For example, 0.25 / 0.02 = 12.5 gives 13, and the
                        // total is price × 13. While isWeigh is true, the resulting count change
                        // does not write back into the weight.
                        tfCount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(BrilezoUtilsBigDecimal.getBigDecimal(newValue).divide(productData.getWeightPer(), 0, BigDecimal.ROUND_HALF_UP)));
                        lbBasePrice.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData).multiply(BrilezoUtilsBigDecimal.getBigDecimal(tfCount.getText())).setScale(2, BigDecimal.ROUND_HALF_UP))));
                    }
                }
            }
        };
        // Keeps the total in step with the count and, when the weight is not the input field,
        // derives the weight from it.
        countTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue == null)
                    return;
                // An empty count clears the weight, and the weight listener then sets the count to
                // "" again, which is no change.
                if (newValue.isEmpty()) {
                    lbBasePrice.setText("0元");
                    tfWeigh.setText("");
                }
                else {
                    // 产品总价为数量乘以单位值
                    lbBasePrice.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData).multiply(BrilezoUtilsBigDecimal.getBigDecimal(tfCount.getText())).setScale(2, BigDecimal.ROUND_HALF_UP))));
                    // 非重量输入时，根据数量反算重量
                    if(!isWeigh){
                        tfWeigh.setText(String.valueOf(BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(productData.getWeightPer()).setScale(3, BigDecimal.ROUND_HALF_UP)));
                    }
                }
            }
        };

        // Only gaining focus changes the flags, so losing focus leaves the last focused field as
        // the keypad target.
        weighFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isWeigh = true;
                    isCount = false;
                }
            }
        };

        countFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isWeigh = false;
                    isCount = true;
                }
            }
        };

        // Toggling saves the switch and then reloads the stored scale reading, which lands in the
        // weight only when the switch is on.
        cbAuto.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                autoWeigh(newValue);
                getAutoWeighData();
            }
        });

        // 若InputWeighInfoController未开启，开启电子秤串口服务
        if(BrilezoController.getController(InputWeighInfoController.class) == null){
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
            CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
        }
    }

    private void autoWeigh(boolean isAuto)
    {
        // Saved at once, so the next onStartRepeat restores the same state.
        CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();
        tfWeigh.setEditable(!isAuto);
        // 开启自动称重但未设置电子秤时提示
        if (isAuto &&
                CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty() &&
                CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty() &&
                CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
        }
        gridPaneKeyboard.setVisible(!isAuto);
    }

    // 自动接收并返回电子秤数值
    public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice)
    {
        // Ignored when the switch is off. The weight is rounded to three decimals, for example
        // 1.23456 becomes 1.235, and the weight listener then derives the count and total.
        if(cbAuto.isSelected()) {
            tfWeigh.setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
        }
    }


    // 添加四个监听
    private void addControlListener()
    {
        tfWeigh.textProperty().addListener(weighTextListener);
        tfCount.textProperty().addListener(countTextListener);
        tfWeigh.focusedProperty().addListener(weighFocusedListener);
        tfCount.focusedProperty().addListener(countFocusedListener);
    }

    // 移除四个监听
    private void removeControlListener()
    {
        tfWeigh.textProperty().removeListener(weighTextListener);
        tfCount.textProperty().removeListener(countTextListener);
        tfWeigh.focusedProperty().removeListener(weighFocusedListener);
        tfCount.focusedProperty().removeListener(countFocusedListener);
    }

    /**
     * 确认按钮点击事件
     */
    @FXML
    public void onConfirm()
    {
        if (dialog == null)
            return;
        // Both fields must be non-empty, and the count must be at least 1; onMinus can bring it
        // down to 0.
        if(tfWeigh.getText().trim().isEmpty()){
            CateDialogHelper.getInstance().showToastDialog("重量不能为空，请输入重量", 1);
            return;
        }
        if(tfCount.getText().trim().isEmpty()){
            CateDialogHelper.getInstance().showToastDialog("数量不能空，请输入数量", 1);
            return;
        }
        if(Integer.valueOf(tfCount.getText().trim()) < 1){
            CateDialogHelper.getInstance().showToastDialog("数量必须大于0", 1);
            return;
        }
        // Only the count is passed; the typed weight does not reach the order line.
        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByWeighPre(this.productData, this.moduleKey, Integer.valueOf(tfCount.getText().trim()));
        if (this.listener != null) {
            this.listener.onConfirm(orderDetailData);
        }
        // setProduct attaches the listeners again, so removing them here keeps one copy of each on
        // reuse.
        this.removeControlListener();
        this.dialog.close();
    }

    /**
     * 取消按钮点击事件
     */
    @FXML
    public void onCancel()
    {
        if (this.dialog != null) {
            this.removeControlListener();
            this.dialog.close();
        }
    }



    @FXML
    public void setButtonClick(ActionEvent btn)
    {
        // The keypad reads the target field's current text, edits it and writes it back. The write
        // triggers that field's listener, so for example a second "." in the weight fails the
        // pattern and is reverted.
        if(isWeigh){
            keyboardValue = tfWeigh.getText().trim();
        }
        else if(isCount){
            keyboardValue = tfCount.getText().trim();
        }

        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnClear) {
            keyboardValue = "";
        }
        else {
            // Digit buttons append their own label text.
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        if(isWeigh){
            tfWeigh.setText(keyboardValue.trim());
        }
        else if(isCount){
            tfCount.setText(keyboardValue.trim());
        }
    }

    @FXML
    public void onAdd()
    {
        if(tfCount.getText().trim().isEmpty()){
            return;
        }
        // Switching to count mode makes the count listener rewrite the weight from the new count.
        isWeigh = false;
        isCount = true;
        Integer count = Integer.valueOf(tfCount.getText().trim());
        count += 1;
        tfCount.setText(String.valueOf(count));
    }

    @FXML
    public void onMinus()
    {
        if(tfCount.getText().trim().isEmpty()){
            return;
        }
        isWeigh = false;
        isCount = true;
        Integer count = Integer.valueOf(tfCount.getText().trim());
        // The count never goes below 0 through this button.
        if(count > 0){
            count -= 1;
            tfCount.setText(String.valueOf(count));
        }
    }

    public void setWeighPreConfirmListener(WeighPreConfirmListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the order line built in onConfirm; it is called only when a listener has been set.
     */
    public interface WeighPreConfirmListener
    {
        public void onConfirm(final OrderDetailData data);
    }
}
