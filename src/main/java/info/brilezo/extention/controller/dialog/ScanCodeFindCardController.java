/*
 * Reads a verification code from a scanner or from an on-screen keypad and reports it to a
 * ScanLintener. In scan mode the scanner arrives through an input-event filter on the dialog. Two
 * toggles switch modes: scan mode shows the scan grid and attaches the filter, and input mode
 * shows the keypad grid and detaches it. onStartRepeat registers the toggle listener built in
 * onControl and selects scan mode. Both scan and onCancel unregister that listener and the filter
 * before closing, and both call the ScanLintener, so it must be set before either runs.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.GridPane;

public class ScanCodeFindCardController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_find_card";

	private BrilezoDialog brilezoDialog;

	@FXML
	private GridPane gdScan;
	@FXML
	private GridPane gdInput;

	@FXML
	private BrilezoFieldInteger lfCouponCode;

	@FXML
	private Label labelTitle;

	@FXML
	private ToggleButton tgbScan;

	@FXML
	private ToggleButton tgbInput;
	
	private ToggleGroup actionGroup;
	
	@FXML
	private Button btnDel;

	@FXML
	private Button btnClear;

	/**
	 * Working copy of the field text, rebuilt from the field on every key press.
	 */
	private String keyboardValue = "";

	private ChangeListener<Toggle> groupChangeListener;

	private ScanLintener scanSuccessLintener; // 查找成功监听

	/**
	 * Last code read, either the scanner text from isEnd or the trimmed field text from onQuery;
	 * scan passes it to the listener.
	 */
	private String code = null;

	/**
	 * Time of the last accepted code. Starting at 0 lets the first code through.
	 */
	private long currentTime = 0;

	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {
		@Override
		public void isEnd(String text) {
			// Blank scanner input is ignored. Anything else becomes the code and goes through the
			// same throttle in scan.
			if (!text.trim().isEmpty()) {
				code = text;
				scan();
			}
		}
	};

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	protected void onCreate() {
		actionGroup = new ToggleGroup();
		tgbScan.setToggleGroup(actionGroup);
		tgbInput.setToggleGroup(actionGroup);
	}

	@Override
	protected void onStartRepeat() {
		addAllListener();
		tgbScan.setSelected(true);
		this.brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	@Override
	protected void onControl() {
		
		groupChangeListener = new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					if (tgbScan.isSelected()) {
						gdScan.setVisible(true);
						gdInput.setVisible(false);
						lfCouponCode.clear();
						brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
					} else {
						brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
						gdInput.setVisible(true);
						gdScan.setVisible(false);
					}
				} else {
					// A null new value means the selected toggle was clicked off. Reselecting the
					// old one keeps a mode always active.
					oldValue.setSelected(true);
				}
			}
		};
	}

	@FXML
	public void onQuery() {
		code = lfCouponCode.getText().trim();
		if (code.isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请输入核销码", 1);
			return;
		} else {
			scan();
		}

	}

	private void scan() {
		// In scan mode a code within 2000 ms of the last accepted one is refused; input mode skips
		// the limit. After a code accepted at 10000 ms, scans are refused up to 12000 ms, but a
		// typed query at 10500 passes.
		if ((System.currentTimeMillis() - currentTime) <= 2000 && !tgbInput.isSelected()) {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		} else {
			currentTime = System.currentTimeMillis();
			scanSuccessLintener.onScanListener(code, true);
			removeAllListener();
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		}
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			scanSuccessLintener.onScanListener("", false);
			removeAllListener();
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		}
	}

	/**
	 * 设置查找成功监听
	 */
	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;

	}

	private void addAllListener() {
		// Relies on groupChangeListener having been built by onControl before onStartRepeat calls
		// this.
		actionGroup.selectedToggleProperty().addListener(groupChangeListener);
	}

	public void removeAllListener() {
		actionGroup.selectedToggleProperty().removeListener(groupChangeListener);
	}

	@FXML
	public void onClick(ActionEvent btn) {
		keyboardValue = lfCouponCode.getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// Delete drops the last character, clear empties the value, and any other key appends its
		// own text, so 12 followed by key 3 gives 123.
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		lfCouponCode.setText(keyboardValue.trim());
		// Focus and caret return to the end of the field, so typing continues after each button
		// press.
		lfCouponCode.requestFocus();
		lfCouponCode.selectEnd();
	}

	/**
	 * 查找核销码监听
	 */
	public interface ScanLintener {

		public void onScanListener(String value, boolean scanSuccess);

	}

}
