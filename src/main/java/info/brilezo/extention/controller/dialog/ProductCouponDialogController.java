/*
 * Collects a per-item coupon amount through an on-screen keypad and the keyboard. onControl adds a
 * text listener that refuses a lone "-" or "." and any value above 100000 by restoring the
 * previous text, and routes Enter to sure(). Keypad presses in onClick rebuild the string and set
 * it on the field, so the same listener checks them. sure() compares the amount with the staff
 * account's maximum coupon and either clamps the field and shows a toast or hands the text to the
 * listener and closes. The staff account and listener must be set before confirming, since sure()
 * reads both without a null check.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class ProductCouponDialogController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/product_coupon_dialog";
	private BrilezoDialog dialog;
	@FXML
	private BrilezoFieldDecimal textField;
	private productCouponListener listener;
	private StaffAccountData staffAccountData;
	@FXML
	private Button btnDel, btnPoint;
	private String keyboardValue = "";
	
	public ProductCouponDialogController() {
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onStartRepeat() {

		// Empties the field and focuses it so typing goes straight into the input.
		textField.setText("");

		textField.requestFocus();
	}

	@Override
	protected void onControl() {

		textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null) {
					// A lone sign or point is refused; for example, typing "." into an empty field
					// puts "" back.
					if (newValue.equals("-") || newValue.equals(".")) {
						textField.setText(oldValue);
					} else {
						// Only a value strictly above 100000 is refused, so 100000 itself stays;
						// restoring the old text fires the listener again with a value that
						// already passed.
						if (BrilezoUtilsBigDecimal.getBigDecimal(textField.getText().trim())
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100000")) == 1) {
							textField.setText(oldValue);
						}
					}
				}
			}
		});

		
		textField.setOnKeyPressed(new javafx.event.EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER) {
					sure();
				}
			}
		});
	}
	
	public void getStaffAccount(StaffAccountData staffAccountData){
		this.staffAccountData = staffAccountData;
	}
	@FXML
	public void sure() {
		if (dialog != null) {
			// Example: with a maximum of 20, input 25 is reset to "20" with a toast and the dialog
			// stays open, while 20 passes because it is not greater.
			if(BrilezoUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(staffAccountData.getProductMaxCoupon()) == 1){
				textField.setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
				CateDialogHelper.getInstance().showToastDialog(String.format("当前员工单品最大优惠金额为%s元",BrilezoUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()))
						, 1);
			}else{
				// The listener gets the field text as typed, not a parsed number.
				listener.setProductCoupon(textField.getText());
				dialog.close();			
			}
		}
	}

	@FXML
	public void cancel() {
		if (dialog != null) {
			dialog.close();
		}
	}
	public interface productCouponListener {
		public void setProductCoupon(String coupon);
	}

	public void setProductCouponListener(productCouponListener listener) {
		this.listener = listener;
	}
	@FXML
	public void onClick(ActionEvent btn) {
		
		// Reads the live field text rather than the keyboardValue field, so keys typed directly
		// and keypad presses edit one string.
		keyboardValue = textField.getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// Delete drops the last character and does nothing on an empty field.
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {
				// The point is appended without checking for an earlier one; on an empty field the
				// listener refuses the lone ".".
				keyboardValue = sb.append(".").toString();
		} else {
			// Any other button appends its own label, so pressing "1" then "2" gives "12".
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		textField.setText(keyboardValue.trim());
		textField.requestFocus();
		// Keeps the caret at the end so the next keystroke appends.
		textField.selectEnd();
	}
}
