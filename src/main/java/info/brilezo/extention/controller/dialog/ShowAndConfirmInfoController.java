/*
 * Shows a titled key and value with caller-labelled confirm and cancel buttons and reports the
 * choice to a listener. Callers fill the labels with showInfo and set the listener before a button
 * can be pressed. Each button closes the dialog first and then calls the matching listener method.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ShowAndConfirmInfoController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/show_confirm_info";
	private BrilezoDialog brilezoDialog;
	@FXML
	private Label dialogTitle;
	@FXML
	private Label messageTitle;
	@FXML
	private Label messageValue;
	@FXML
	private Button btnConfirm;
	@FXML
	private Button btnCancel;

	private NextActionListenner nextActionListenner;

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.brilezoDialog = dialog;
	}

	/**
	 * Nothing is reset between showings, so the labels keep the last showInfo text until it is
	 * called again.
	 */
	@Override
	protected void onStartRepeat() {

	}

	public void showInfo(String title, String key, String value, String confirmLabel, String cancelLabel) {
		dialogTitle.setText(title);
		messageTitle.setText(key);
		messageValue.setText(value);
		btnConfirm.setText(confirmLabel);
		btnCancel.setText(cancelLabel);
	}

	@FXML
	public void cancel() {
		// Acts only once a dialog is attached; the listener has no null check here, so it must be
		// set by then.
		if (brilezoDialog != null) {
			brilezoDialog.close();
			nextActionListenner.onCancel();
		}
	}

	@FXML
	public void sure() {
		if (brilezoDialog != null) {
			brilezoDialog.close();
			nextActionListenner.onConfirm();
		}
	}

	public interface NextActionListenner {
		void onConfirm();

		void onCancel();
	}

	public void setNextActionListenner(NextActionListenner nextActionListenner) {
		this.nextActionListenner = nextActionListenner;
	}

}
