/*
 * Lets the user enter a new unit price with an on-screen keypad or the keyboard, and hands it to
 * the listener, limited by the staff member's maximum discount per item. setStaffAccount must
 * supply the staff account and the old price before sure runs, since sure reads both. The text
 * listener reverts input that is a lone minus sign, a lone point, or a value above 10000. Both
 * Enter in the field and the confirm button call sure.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * 商品修改价格类
 *
 */
public class ProductChangePriceDialogController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/product_change_price_dialog";

	private BrilezoDialog dialog;

	@FXML
	private BrilezoFieldDecimal textField;
	// 商品修改价格监听器
	private productChangePriceListener listener;
	// 员工权限
	private StaffAccountData staffAccountData;
	// 旧的单价
	private BigDecimal oldPrice;

	@FXML
	private Button btnDel;
	@FXML
	private Button btnPoint;
	/**
	 * Keypad buffer, reloaded from the field on every click so it always matches anything typed
	 * directly.
	 */
	private String keyboardValue = "";

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onStartRepeat() {
		textField.setText("");
		textField.requestFocus();
	}

	@Override
	protected void onControl() {
		// 监听输入值
		textField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null && !newValue.isEmpty()) {
					// A lone sign or point is reverted before it reaches the numeric comparison
					// below.
					if (newValue.equals("-") || newValue.equals(".")) {
						textField.setText(oldValue);
					} else if (BrilezoUtilsBigDecimal.getBigDecimal(textField.getText().trim())
							.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("10000")) == 1) {
						textField.setText(oldValue);
					}
				}
			}
		});

		// 输入框事件
		textField.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					sure();
				}
			}
		});
	}

	/**
	 * 设置员工权限
	 *
	 * @param staffAccountData
	 */
	public void setStaffAccount(StaffAccountData staffAccountData, BigDecimal price) {
		this.staffAccountData = staffAccountData;
		this.oldPrice = price;
	}

	@FXML
	public void sure() {
		if (dialog != null) {
			// The discount is oldPrice minus the entered price. With oldPrice 50 and a maximum
			// coupon of 10, entering 35 gives 15, which is over 10, so the field is reset to 40.00
			// and a toast shows the limit. Entering 40 or more passes.
			if (oldPrice.subtract(BrilezoUtilsBigDecimal.getBigDecimal(textField.getText().trim()))
					.compareTo(staffAccountData.getProductMaxCoupon()) == 1) {
				textField.setText(BrilezoUtilsBigDecimal
						.bigDecimal2String_2(oldPrice.subtract(staffAccountData.getProductMaxCoupon())));
				CateDialogHelper.getInstance().showToastDialog(String.format("当前员工单品最大优惠金额为%s元",
						BrilezoUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())), 1);
			} else {
				// The listener receives the raw field text, neither trimmed nor parsed, and must
				// have been set beforehand.
				listener.setProductNewPrice(textField.getText());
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

	public void setProductChangePriceListener(productChangePriceListener listener) {
		this.listener = listener;
	}

	public interface productChangePriceListener {
		public void setProductNewPrice(String count);
	}

	@FXML
	public void onClick(ActionEvent btn) {
		keyboardValue = textField.getText().trim();
		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);
		// Delete drops the last character; on empty text nothing changes.
		if (button == btnDel) {
			if (keyboardValue.length() > 0)
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		} else if (button == btnPoint) {
			// The point key appends a dot; a text consisting only of a dot is reverted by the text
			// listener.
			keyboardValue = sb.append(".").toString();
		} else {
			// Digit buttons append their own label text.
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}

		textField.setText(keyboardValue.trim());
		textField.requestFocus();
		// Moves the caret to the end so further typing continues after the keypad input.
		textField.selectEnd();

	}

}
