/*
 * Shows a read-card prompt that takes a code from a BrilezoEventHandler installed as an event
 * filter on the dialog. When the handler's isEnd delivers a string whose length lies within
 * minLength and maxLength, the code is stored, and scan reports it to the listener, removes the
 * filter and closes the dialog; other strings only show a toast. onCancel reports an empty code
 * with a false flag and also removes the filter. setBrilezoDialog and setScanSuccessLintener must
 * be called before onStartRepeat runs or input arrives.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ReadCardController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/read_card";
	private BrilezoDialog brilezoDialog;
	@FXML
	private Label labelTitle;

	private ScanLintener scanSuccessLintener;
	private String code = null;
	/**
	 * Time of the last accepted scan in milliseconds; starting at 0 lets the first scan pass.
	 */
	private long currentTime = 0;

	/**
	 * Inclusive length bounds, 4 to 18 by default, replaceable through setCorrectLength.
	 */
	private int minLength = 4;
	private int maxLength = 18;
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {
		@Override
		public void isEnd(String data) {
			if (!data.isEmpty() && data.length() >= minLength
					&& data.length() <= maxLength) {
				code = data;
				scan();
			} else {
				CateDialogHelper.getInstance().showToastDialog("扫码异常", 1);
			}
		}
	};

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onStartRepeat() {
		brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	public void setData(String title) {
		labelTitle.setText(title);
	}

	private void scan() {
		// A second valid code within 2000 ms only shows a toast; the filter stays installed and
		// the dialog stays open.
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();
			scanSuccessLintener.onScanListener(code, true);
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			scanSuccessLintener.onScanListener("", false);
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public void setCorrectLength(int min, int max) {
		this.minLength = min;
		this.maxLength = max;
	}

	public interface ScanLintener {
		void onScanListener(String code, boolean isSuccess);
	}

}
