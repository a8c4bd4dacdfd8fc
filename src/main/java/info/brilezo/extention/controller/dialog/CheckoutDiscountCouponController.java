/*
 * Edits an order's flat coupon amount and its percentage discount through two input fields and an
 * on-screen keypad, then hands the chosen pair to a listener. Focus listeners record which field
 * the keypad writes into, and text listeners roll back entries past the allowed caps.
 * showCouponDiscount seeds the order's current values as prompts and as fallbacks. On confirm,
 * values beyond the logged-in staff account's limits open an authorization dialog, and the
 * authorizing staff member's limits are checked before comfirm passes the values on and closes the
 * dialog, which must be set through setBrilezoDialog first.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

public class CheckoutDiscountCouponController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_discount_coupon";
    private BrilezoDialog dialog;
    @FXML
    private BrilezoFieldDecimal lfCoupon;
    @FXML
    private BrilezoFieldInteger lfDiscount;
    @FXML
    private Button btnPoint, btnDel;
    /**
     * Working copy of the focused field's text; onClick reloads it from that field before each key
     * press, so it only keeps older text when neither field has had focus yet.
     */
    private String keyboardValue = "";
    /**
     * Mutually exclusive flags set by the focus listeners; both start false, so keypad presses
     * change no field until one of the fields has gained focus.
     */
    private boolean isCoupon = false, isDiscount = false;
    private CheckoutDiscountCouponControllerListener listener;
    /**
     * Values resolved by onSure, which the authorization callback later reads and updates again.
     */
    private BigDecimal curCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    /**
     * Fallbacks stored by showCouponDiscount and used by onSure when a field is left empty; the
     * discount is on a 0 to 100 scale, matching the staff minimum discount multiplied by 100.
     */
    private BigDecimal coupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("100");

    @Override
    protected void onControl() {
        // Only gaining focus switches the target; when focus moves elsewhere the last field used
        // stays the keypad target.
        lfCoupon.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isCoupon = true;
                    isDiscount = false;
                }
            }
        });
        lfDiscount.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isCoupon = false;
                    isDiscount = true;
                }
            }
        });
        // Rejects a lone "." or "-" and any amount strictly above 10000 by restoring the previous
        // text; for example, with "9999" shown, appending "9" gives 99999 and the field reverts to
        // 9999, while 10000 itself is accepted.
        lfCoupon.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue!=null&&!newValue.isEmpty()){
                    if (newValue.equals(".") || newValue.equals("-")) {
                        lfCoupon.setText(oldValue);
                    } else {
                        if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("10000")) == 1) {
                            lfCoupon.setText(oldValue);
                        }
                    }
                }
            }
        });
        // Caps the percentage at 100: with "10" shown, appending "5" gives 105 and the text
        // reverts to "10", while exactly 100 is kept.
        lfDiscount.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue!=null&&!newValue.isEmpty()){
                    if (Integer.valueOf(newValue) > 100) {
                        lfDiscount.setText(oldValue);
                    }
                }
            }
        });
    }

    /**
     * Clears both fields so the order's present values show only as prompts, the coupon with two
     * decimals and the discount with none, and keeps them as the fallbacks onSure uses for an
     * empty field.
     */
    public void showCouponDiscount(BigDecimal orderCoupon, BigDecimal orderDiscount){
        lfCoupon.clear();
        lfCoupon.setPromptText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderCoupon));
        lfDiscount.clear();
        lfDiscount.setPromptText(BrilezoUtilsBigDecimal.bigDecimal2String_0(orderDiscount));
        coupon = orderCoupon;
        discount = orderDiscount;
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Handles every keypad button: reads the focused field's text, applies the key, and writes the
     * result back, where it passes through that field's text listener again.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        if (isCoupon) {
            keyboardValue = lfCoupon.getText().trim();
        } else if (isDiscount) {
            keyboardValue = lfDiscount.getText().trim();
        }
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Delete removes the last character and does nothing on empty text; the point key appends
        // "." and any other button appends its own label text.
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        if (isCoupon) {
            lfCoupon.setText(keyboardValue.trim());
        } else if (isDiscount) {
            lfDiscount.setText(keyboardValue.trim());
        }
    }

    /**
     * Starts from the stored fallbacks and overrides each with its field's text when that text is
     * not blank.
     */
    @FXML
    public void onSure() {
        curCoupon = coupon;
        curDiscount = discount;
        if (!lfCoupon.getText().trim().isEmpty()){
            curCoupon = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getText().trim());
        }
        if (!lfDiscount.getText().trim().isEmpty()){
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getText().trim());
        }
        // A result of 1 means strictly above the staff maximum coupon and -1 means strictly below
        // the minimum discount scaled by 100; a minimum of 0.8 becomes 80, so entering 75 needs
        // authorization while 80 does not.
        if (curCoupon.compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMaxCoupon()) == 1 ||  //超过员工最大优惠额
                curDiscount.compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1) {//低于员工最低折扣
            CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        CateDialogHelper.getInstance()
                                .loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
                                .show();
                        // The controller is fetched after show(); its listener re-reads both
                        // fields and checks them against the verifying staff member's limits
                        // rather than the logged-in account's.
                        PermissionVerificationByCheckoutController controller = BrilezoController.getController(PermissionVerificationByCheckoutController.class);
                        controller.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (!lfCoupon.getText().trim().isEmpty()) {
                                    curCoupon = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getText().trim());
                                }
                                if (!lfDiscount.getText().trim().isEmpty()) {
                                    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getText().trim());
                                }
                                if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) == 1 || //授权员工的权限仍不足
                                        curDiscount.compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1) {
                                    // Still outside the authorizing staff member's limits: only a
                                    // toast is shown and this dialog stays open.
                                    CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                }else {
                                    comfirm(curCoupon,curDiscount);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            comfirm(curCoupon,curDiscount);
        }
    }

    /**
     * Calls the listener if one is set and then closes the dialog; with no dialog set, nothing
     * happens, not even the listener call.
     */
    private void comfirm(BigDecimal coupon, BigDecimal discount) {
        if (dialog != null) {
            if (listener != null) {
                listener.onConfirm(coupon, discount);
            }

            dialog.close();
        }
    }

    /**
     * Closes without notifying the listener.
     */
    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setCheckoutDiscountCouponControllerListener(CheckoutDiscountCouponControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the confirmed coupon amount and the discount on the 0 to 100 scale.
     */
    public interface CheckoutDiscountCouponControllerListener {
        public void onConfirm(BigDecimal coupon, BigDecimal discount);
    }
}
