/*
 * Lets the user type a base price for a product and shows the final price after the product's
 * discount and coupon. On confirm it builds an order detail for one unit at the base price.
 * setProduct stores the product and module key and loads its picture. The text listener recomputes
 * basePrice and finalPrice on every edit and caps input at 10000, and onConfirm accepts only a
 * positive final price. onStartRepeat resets both prices and the label each time the dialog opens
 * again. Keypad buttons feed the same field through setButtonClick once the field has had focus.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;

import java.io.File;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class InputProductTimePriceController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_time_price";

    /**
     * onConfirm and onCancel act only while this dialog is set.
     */
    private BrilezoDialog BrilezoDialog;

    private ResourceBundle rb;

    private ConfirmListener confirmListener;

    /**
     * Supplies the discount and coupon used by the text listener and the product for the order
     * detail built in onConfirm; it is set through setProduct.
     */
    private ProductData product;

    @FXML
    private Label lbProductName;
    @FXML
    private Label lbFinalPrice;
    @FXML
    private BrilezoLabelFieldDecimal lfiNewBasePrice;

    @FXML
    private Button productPicture;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;
    @FXML
    private Button btnClear;

    /**
     * Keypad buffer; while isInputUnitPrice is false it only grows and shrinks here and never
     * reaches the field.
     */
    private String keyboardValue = "";

    /**
     * Becomes true the first time the price field gains focus and is never reset in this class;
     * from then on keypad presses edit the field.
     */
    private boolean isInputUnitPrice = false;

    /**
     * The last parsed base price; onConfirm passes this value, not finalPrice, when it builds the
     * order detail.
     */
    private BigDecimal basePrice;

    /**
     * basePrice times the discount minus the coupon; onConfirm uses only whether it is above zero.
     */
    private BigDecimal finalPrice;

    private String moduleKey;

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Both prices go back to zero, so a reopened dialog cannot confirm a price from the
        // previous session.
        basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        finalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        lfiNewBasePrice.getTextField().clear();
        lfiNewBasePrice.getTextField().requestFocus();
        lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
    }

    @Override
    protected void onControl() {
        lfiNewBasePrice.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Only gaining focus matters here; the buffer is emptied, and later presses reload
                // it from the field.
                if (newValue) {
                    isInputUnitPrice = true;
                    lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
                    keyboardValue = "";
                }
            }
        });
        lfiNewBasePrice.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // newValue is assumed non-null; clearing the field resets both prices to zero.
                if (newValue.isEmpty()) {
                    basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    finalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                } else if (lfiNewBasePrice.getTextField().getText().equals(".") || lfiNewBasePrice.getTextField().getText().equals("-")) {
                    lfiNewBasePrice.getTextField().setText("");
                } else if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("10000")) == 1) {
                    lfiNewBasePrice.getTextField().setText(oldValue);
                    CateDialogHelper.getInstance().showToastDialog("菜品价格设置不能超过10000元", 1);
                } else {
                    basePrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue);
                    // Example: base 20, discount 0.8 and coupon 2 give 20 × 0.8 − 2 = 14.00; a
                    // coupon larger than the discounted price makes the result zero or negative,
                    // and onConfirm refuses that.
                    finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
                }
            }
        });
    }

    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        if (BrilezoDialog != null) {
            // A final price of zero or below keeps the dialog open with a toast; otherwise the
            // order detail gets quantity 1 and basePrice, and the listener runs before the dialog
            // closes.
            if (finalPrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                confirmListener.onConfirm(CateAppManager.getInstance().getRestaurantWorker()
                        .createOrderDetailDataByProduct(product, moduleKey, 1, basePrice));
                BrilezoDialog.close();
            } else {
                CateDialogHelper.getInstance().showToastDialog("商品总额不能为零!", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Must run before the user types, because the text listener reads product on every change.
     */
    public void setProduct(ProductData productData, String moduleKey) {
        product = productData;
        this.moduleKey = moduleKey;
        initProduct(product);
    }

    private void initProduct(final ProductData data) {
        if (data != null) {
            lbProductName.setText(data.getName());
            StringBuilder sb = new StringBuilder();
            if (data.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == -1) {
                sb.append(String.format("【%s折】", BrilezoUtilsBigDecimal.bigDecimal2String_0(
                        data.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
            }
            if (data.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format("【优惠%s元】", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
            }
            // A missing thumbnail, including one whose text is "null", shows the bundled
            // placeholder image.
            if (data.getThumbnail() == null || data.getThumbnail().equals("") || data.getThumbnail().equals("null")) {
                // The style change is posted with Platform.runLater, so it applies on the JavaFX
                // thread after this method returns.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        productPicture.setStyle(String.format("-fx-background-image: url(%s)",
                                BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
                    }
                });

            } else {
                // 判断是否在本地处有无同名文件
                File sf = new File("data/cache/image//" + data.getThumbnail());
                // Only a thumbnail already present in the local image cache is shown; if the file
                // is absent, the button keeps whatever style it had.
                if (sf.exists()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            productPicture.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance()
                                    .getDataURL("").toExternalForm() + "/cache/image/" + data.getThumbnail()));
                        }
                    });
                }
            }
        }
    }

    @FXML
    private void setButtonClick(ActionEvent btn) {
        // Once the field has had focus, the buffer is reloaded from the field text, so typed and
        // keypad input stay in step.
        if (isInputUnitPrice)
            keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Before the field has had focus, edits stay in keyboardValue only.
        if (isInputUnitPrice)
            lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
    }

    /**
     * Receives the order detail that the restaurant worker builds for the chosen product.
     */
    public static interface ConfirmListener {
        public void onConfirm(OrderDetailData orderDetail);
    }

}
