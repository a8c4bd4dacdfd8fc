/*
 * Edits a checkout remark: setRemark prefills the text area, and confirming passes the trimmed
 * text to the registered listener and then closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CheckoutRemarkController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/checkout_remark";

	private BrilezoDialog dialog;
	
	@FXML
	private TextArea taRemark;
	
	private CheckoutRemarkListener listener;
	
	public CheckoutRemarkController() {
	}
	
	public void setRemark(String remark){
		// taRemark is only injected once the FXML is loaded, so a call before that does nothing.
		if(taRemark!=null){
			taRemark.setText(remark);
		}
	}
	

	/** 
	 * 	获取当前Dialog
	 * @return BrilezoDialog
	 */
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	/**
	 * 设置当前Dialog
	 * @param dialog
	 */
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	/** 确认备注 */
	@FXML
	public void onSure() {
		if (dialog != null) {
			// Without a listener the dialog still closes, and the text is dropped.
			if(listener!=null){
				listener.onConfirm(taRemark.getText().trim());
			}
			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setCheckoutRemarkListenerListener(CheckoutRemarkListener listener) {
		this.listener = listener;
	}

	public interface CheckoutRemarkListener {
		abstract void onConfirm(String kitchenData);
	}

}
