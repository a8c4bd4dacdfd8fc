/*
 * Shows a title and message with a single confirm button and notifies an optional listener on
 * confirm. Attaching the dialog also binds the Enter key on its scene to the same confirm path.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class ShowInfoOnlyConfirmController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/show_info_only_confirm";
	private BrilezoDialog brilezoDialog;
	@FXML
	private Label dialogTitle;
	@FXML
	private Label messageValue;
	@FXML
	private Button btnConfirm;

	private ConfirmListener confirmListener;

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.brilezoDialog = dialog;
		// Setting the handler on the scene replaces any earlier onKeyPressed handler there; a null
		// dialog leaves key handling untouched.
		if (dialog != null) {
			dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent event) {
					if (event.getCode() == KeyCode.ENTER) {
						sure();
					}
				}
			});
		}
	}

	@Override
	protected void onStartRepeat() {

	}

	public void showInfo(String title, String value, String confirmLabel) {
		dialogTitle.setText(title);
		messageValue.setText(value);
		btnConfirm.setText(confirmLabel);

	}

	@FXML
	public void sure() {
		if (brilezoDialog != null) {
			// The listener is optional here and runs before the dialog closes; with none set,
			// confirming only closes.
			if(confirmListener!=null){
				confirmListener.onConfirm();
			}
			brilezoDialog.close();
		}
	}

	public interface ConfirmListener {

		void onConfirm();
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

}
