/*
 * Collects a product quantity from 1 to 999, entered with an on-screen keypad or the keyboard, and
 * passes it to the listener. The text listener reverts any value above 999. sure rejects empty
 * text and values below 1 before it notifies the listener and closes the dialog; Enter in the
 * field also calls sure.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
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

/**
 * 商品数量
 *
 */
public class ProductCountDialogController extends BrilezoDialogController {
	// 面板名称
	public static String PANE_NAME = "dialog/product_count_dialog";
	// 主界面
	private BrilezoDialog dialog;
	// 数字框
	@FXML
	private BrilezoFieldInteger textField;
	// 按钮事件
	@FXML
	private Button btnDel;
	@FXML
	private Button btnClear;
	/**
	 * Keypad buffer, reloaded from the field on every click.
	 */
	private String keyboardValue = "";
	// 商品数量监听器
	private productCountListener listener;

	@Override
	protected void onStartRepeat() {
		// Clears and refocuses the field so a previous count is not shown when the dialog is
		// reused.
		textField.clear();
		textField.requestFocus();
	}

	@Override
	protected void onControl() {
		// 监听输入值
		textField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null && !newValue.isEmpty()) {
					// For example, with 100 shown, typing 0 gives 1000, which is over 999, so the
					// field reverts to 100.
					if (Integer.valueOf(newValue) > 999) {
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

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onClick(ActionEvent btn) {
		keyboardValue = textField.getText().trim();
		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);
		// Delete removes the last character, clear empties the field, and any other button appends
		// its label text.
		if (button == btnDel) {
			if (keyboardValue.length() > 0)
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}

		textField.setText(keyboardValue.trim());
		textField.requestFocus();
		textField.selectEnd();

	}

	@FXML
	public void sure() {
		// The empty check uses the untrimmed text, while the parse below trims it. Input of 0 or
		// 00 parses to 0 and is rejected as below 1.
		if (textField.getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("商品数量不能为空", 1);
		} else if (Integer.valueOf(textField.getText().trim()) < 1) {
			CateDialogHelper.getInstance().showToastDialog("商品数量不能等于0", 1);
		} else {
			// Without a listener, confirm does nothing and the dialog stays open.
			if (listener != null) {
				listener.setProductCount(Integer.valueOf(textField.getText().trim()));
				// dialog must be attached here, since close is called without a check.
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

	public void setProductCountListener(productCountListener listener) {
		this.listener = listener;
	}

	public interface productCountListener {
		public void setProductCount(int count);
	}
}
