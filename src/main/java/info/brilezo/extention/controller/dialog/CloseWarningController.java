/*
 * Warning dialog where confirm calls the OnOffOndutyListener and then closes, while cancel only
 * closes. Both do nothing until setBrilezoDialog has been called.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

public class CloseWarningController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/close_warning";
	private BrilezoDialog dialog;
	private OnOffOndutyListener listener;

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onConfirm() {
		if (dialog != null) {
			// setOnOffOndutyListener must have been called before confirm.
			listener.onOffOndutyListener();
			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setOnOffOndutyListener(OnOffOndutyListener listener) {
		this.listener = listener;
	}

	public interface OnOffOndutyListener {
		void onOffOndutyListener();
	}

}
