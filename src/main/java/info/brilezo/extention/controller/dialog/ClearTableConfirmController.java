/*
 * Confirmation dialog for clearing a table, with an optional reason box. setConfirmInfo sets the
 * title and message, and shows the reason area and its label only when a reason is required.
 * onConfirm passes the trimmed reason to the ConfirmListener and closes the dialog, but shows a
 * toast instead when a reason is required and left blank. The text area is emptied on each
 * opening.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class ClearTableConfirmController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/clear_table_confirm";
	private BrilezoDialog dialog;
	private ConfirmListener confirmListener;
	/**
	 * Set by setConfirmInfo. It is false by default, so confirm then accepts an empty reason.
	 */
	private boolean isNeedReason = false;

	@FXML
	private Label labelTitle;
	@FXML
	private Label labelMessage;

	@FXML
	private TextArea taClearReason;
	@FXML
	private Label lbReasonTitle;

	@Override
	protected void onStartRepeat() {
		taClearReason.clear();
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onConfirm() {
		// Confirm needs both the dialog and a listener; without either it does nothing.
		if (dialog != null && confirmListener != null) {
			// The text is trimmed first, so input of only spaces, such as "  ", counts as empty
			// and is rejected when a reason is required.
			if (isNeedReason && taClearReason.getText().trim().isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("消台理由不能为空！！！",
						1);
			} else {
				this.confirmListener.onListening(taClearReason.getText().trim());
				dialog.close();
			}
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setConfirmListener(ConfirmListener preCheckOutConfirmListener) {
		this.confirmListener = preCheckOutConfirmListener;
	}

	public void setConfirmInfo(String title, String message,
			boolean isNeedReason) {
		this.isNeedReason = isNeedReason;
		labelTitle.setText(title);
		labelMessage.setText(message);
		// Managed follows visible, so the hidden area also gives up its space in the layout.
		taClearReason.setManaged(isNeedReason);
		taClearReason.setVisible(isNeedReason);
		lbReasonTitle.setManaged(isNeedReason);
		lbReasonTitle.setVisible(isNeedReason);
	}

	public interface ConfirmListener {
		public void onListening(String reason);
	}
}
