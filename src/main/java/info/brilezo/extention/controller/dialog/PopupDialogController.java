/*
 * Shows one message in a dialog label. Callers set the text with setMessage and close it with
 * closeMainDialog, which does nothing until a dialog has been attached with setBrilezoDialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 弹出框
 *
 */
public class PopupDialogController extends BrilezoDialogController {
	// 面板名称
	public static String PANE_NAME = "dialog/popup_dialog";

	// 主界面
	private BrilezoDialog dialog;

	@FXML
	private Label labelMessage;

	public void setMessage(String message) {
		labelMessage.setText(message);
	}

	public void closeMainDialog() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

}
