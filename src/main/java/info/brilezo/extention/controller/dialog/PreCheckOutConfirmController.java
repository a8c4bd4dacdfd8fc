/*
 * Asks the user to confirm a pre-checkout. Pressing confirm notifies the listener first and then
 * closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

/**
 * 预签单确认框
 *
 */
public class PreCheckOutConfirmController extends BrilezoDialogController {
	// 面板名称
	public static String PANE_NAME = "dialog/pre_check_out_confirm";

	// 主界面
	private BrilezoDialog dialog;

	// 预签单确认监听器
	private PreCheckOutConfirmListener preCheckOutConfirmListener;

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onConfirm() {
		// Both a dialog and a listener must be set. If either is missing, confirm does nothing at
		// all, not even close the dialog.
		if (dialog != null && preCheckOutConfirmListener != null) {
			preCheckOutConfirmListener.onListening();
			dialog.close();
		}
	}

	public void setPreCheckOutConfirmListener(PreCheckOutConfirmListener preCheckOutConfirmListener) {
		this.preCheckOutConfirmListener = preCheckOutConfirmListener;
	}

	/**
	 * 预签单确认监听器
	 *
	 */
	public interface PreCheckOutConfirmListener {
		/**
		 * 确认
		 */
		public void onListening();
	}
}
