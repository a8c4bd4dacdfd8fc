/*
 * Collects a give quantity through an on-screen keypad and the keyboard. The field listener caps
 * the value at 999, and onClick edits the text for delete, clear and digit buttons. Enter or the
 * confirm button calls sure(), which refuses empty input with a toast. Otherwise it parses the
 * text as an int and passes it to the listener before closing.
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

public class ProductGiveDialogController extends BrilezoDialogController{
	public static String PANE_NAME = "dialog/product_give_dialog";
	private BrilezoDialog dialog;
	@FXML
	private BrilezoFieldInteger textField;
	@FXML
	private Button btnDel, btnClear;
	private String keyboardValue = "";
	private productGiveListener listener;
	@Override
	protected void onStartRepeat() {
		// Empties and focuses the field so input starts fresh.
		textField.clear();
		textField.requestFocus();
	}

	@Override
	protected void onControl() {	
		textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Empty text is skipped so the field can be cleared; 999 is accepted and 1000 puts
				// the old text back.
				if(newValue != null && !newValue.isEmpty()){
					if(Integer.valueOf(newValue) > 999 ){
						textField.setText(oldValue);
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

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onClick(ActionEvent btn) {		
		// Starts from the live field text so keys typed directly and keypad presses edit one
		// string.
		keyboardValue = textField.getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}  else if (button == btnClear) {
			keyboardValue = "";
		} else {
			// Any other button appends its own label, so "1" then "0" gives "10".
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		textField.setText(keyboardValue.trim());
		textField.requestFocus();
		textField.selectEnd();
	}

	@FXML
	public void sure() {		
			// An empty field shows a toast asking for a quantity and keeps the dialog open.
			if(textField.getText().isEmpty()){
				CateDialogHelper.getInstance().showToastDialog("赠送数量不能为空", 1);
			}else{
				// With no listener set, confirming does nothing and the dialog stays open.
				if(listener != null){
					// Text is trimmed before parsing.
					listener.setProductGive(Integer.valueOf(textField.getText().trim()));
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
	public interface productGiveListener {
		public void setProductGive(int count);
	}

	public void setProductGiveListener(productGiveListener listener) {
		this.listener = listener;
	}
}
