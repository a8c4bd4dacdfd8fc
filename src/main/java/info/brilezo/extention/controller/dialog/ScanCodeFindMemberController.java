/*
 * Waits for scanner input through an event filter on the dialog and passes the scanned member code
 * to the listener set with setScanMemberSuccessLintener. onStartRepeat attaches the filter each
 * time the dialog opens. Both an accepted scan and onCancel detach it before closing, and
 * cancelling reports an empty value with false.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

/**
 * @Description 扫码查找会员 
 */
public class ScanCodeFindMemberController extends BrilezoDialogController{
	
	public static String PANE_NAME = "dialog/scan_code_find_member";
	
	private BrilezoDialog dialog;
	
	@FXML
	private Label labelTitle;
	private ScanMemberLintener scanSuccessLintener; // 查找成功监听

	private String code = null;

	/**
	 * Time of the last accepted scan. A scan is taken only when more than 2000 ms have passed, so
	 * the first always passes. If no listener is set, the scan is still accepted and the dialog
	 * still closes.
	 */
	private long currentTime = 0;

	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {
		@Override
		public void isEnd(String text) {
			if (!text.trim().isEmpty()) {
				code = text;
				scan();
			}
		}
	};

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	protected void onCreate() {
		
	}

	@Override
	protected void onStartRepeat() {
		this.dialog.addEventFilter(InputEvent.ANY, eventHandler);
	}
	
	private void scan() {
		if ((System.currentTimeMillis() - currentTime) > 2000) {
			currentTime = System.currentTimeMillis();
			if (scanSuccessLintener != null) {
				scanSuccessLintener.onScanListener(code, true);
			}
			this.dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			this.dialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			if (scanSuccessLintener != null) {
				scanSuccessLintener.onScanListener("", false);
			}
			this.dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			this.dialog.close();
		}
	}
	
	/**
	 * 设置扫码查找会员监听 
	 */
	public void setScanMemberSuccessLintener(ScanMemberLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}
	
	/**
	 * @Description 查找会员监听
	 */
	public interface ScanMemberLintener {

		public void onScanListener(String value, boolean scanSuccess);

	}


}
