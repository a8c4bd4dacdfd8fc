/*
 * Dialog controller that shows a price-change warning and reports the user's answer: onConfirm
 * passes true and onCancel passes false to the registered listener, then closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 菜品变价警告
 */
public class ProductPriceWarnController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/product_price_warn";

	private BrilezoDialog dialog;

	private ProductPriceWarnCancelListener cancelListener;

	@FXML
	private Label labelMessage;

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	public void setProductPriceWarnCancelListener(ProductPriceWarnCancelListener listener) {
		this.cancelListener = listener;
	}

	public void setProductPriceWarnInfo(String message) {

		// labelMessage must already be injected, so this is called only after the dialog's layout
		// has loaded.
		labelMessage.setText(message);

	}

	@FXML
	public void onConfirm() {

		// Both buttons act only when a dialog is attached; without one, the listener is not told
		// and nothing is closed.
		if (dialog != null) {

			if (cancelListener != null) {
				cancelListener.onListening(true);
			}

			dialog.close();

		}

	}

	@FXML
	public void onCancel() {

		if (dialog != null) {

			if (cancelListener != null) {
				cancelListener.onListening(false);
			}

			dialog.close();

		}

	}

	/**
	 * 菜品变价警告监听
	 */
	public interface ProductPriceWarnCancelListener {

		void onListening(boolean value);

	}

}
