/*
 * Collects a per-item discount as a whole number up to 100 through an on-screen keypad and the
 * keyboard. The field listener refuses values above 100, and Enter or the confirm button calls
 * sure(). sure() refuses empty input with a toast. It also refuses a value below the staff
 * account's minimum discount scaled by 100. Otherwise it passes the text to the listener and
 * closes. onClick edits the field text for delete, clear and digit buttons, and the listener then
 * checks the result. The staff account and listener must be set before confirming, as sure() uses
 * them without null checks.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class ProductDiscountDialogController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/product_discount_dialog";
	private BrilezoDialog dialog;
	@FXML
	private BrilezoFieldInteger textField;
	private productDiscountListener listener;
	private StaffAccountData staffAccountData;
	@FXML
	private Button btnDel, btnClear;
	private String keyboardValue = "";

	public ProductDiscountDialogController() {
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
				// A value above 100 is refused by restoring the previous text.
				if (newValue != null) {
					if (BrilezoUtilsBigDecimal.getBigDecimal(textField.getText())
							.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100")) > 0) {
						// Setting the old text fires this listener again; that value already
						// passed, so it stays.
						textField.setText(oldValue);
					}
				}
			}
		});

		textField.setOnKeyPressed(new javafx.event.EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					sure();
				}
			}
		});
	}

	public void getStaffAccount(StaffAccountData staffAccountData) {
		this.staffAccountData = staffAccountData;
	}

	@FXML
	public void sure() {
		// An empty field leads to the toast below asking for a discount, and the dialog stays
		// open.
		if (dialog != null && !textField.getText().isEmpty()) {
			// The minimum is held as a fraction and scaled by 100 for comparison; with a minimum
			// of 0.85 the limit is 85, so input 80 shows a toast and 85 is accepted because only
			// strictly lower values are refused.
			if (BrilezoUtilsBigDecimal.getBigDecimal(textField.getText())
					.compareTo(staffAccountData.getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1) {
				CateDialogHelper.getInstance()
						.showToastDialog(String.format("当前员工整单最低优惠折扣为%s折", BrilezoUtilsBigDecimal
								.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))),
						1);
			} else {
				// The listener gets the field text as entered, not a parsed number.
				listener.setProductDiscount(textField.getText());
				dialog.close();
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog("输入折扣不能为空", 1);
		}
	}

	@FXML
	public void cancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public interface productDiscountListener {
		public void setProductDiscount(String coupon);
	}

	public void setProductDiscountListener(productDiscountListener listener) {
		this.listener = listener;
	}

	@FXML
	public void onClick(ActionEvent btn) {

		// Starts from the live field text so keys typed directly and keypad presses edit one
		// string.
		keyboardValue = textField.getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			// Delete drops the last character and does nothing on an empty field.
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			keyboardValue = "";

		} else {
			// Any other button appends its own label, so "8" then "5" gives "85".
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		textField.setText(keyboardValue.trim());
		textField.requestFocus();
		textField.selectEnd();
	}
}
