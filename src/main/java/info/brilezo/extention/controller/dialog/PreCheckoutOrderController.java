/*
 * A dialog with two exits: onCancelPreCheckout notifies the listener's onConfirm and then closes,
 * while onClose only closes.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

/**
 * 预签单
 */
public class PreCheckoutOrderController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/pre_checkout_order";

	private BrilezoDialog dialog;
	private PreCheckoutOrderListener listener;

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onCancelPreCheckout() {
		// The listener is optional, but without an attached dialog nothing happens, and the
		// listener is not notified either.
		if (dialog != null) {
			if (listener != null) {
				listener.onConfirm();
			}
			dialog.close();
		}
	}

	@FXML
	public void onClose() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setPreCheckoutOrderListener(PreCheckoutOrderListener listener) {
		this.listener = listener;
	}

	public interface PreCheckoutOrderListener {
		public void onConfirm();
	}
}
