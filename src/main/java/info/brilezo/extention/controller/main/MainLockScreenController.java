/*
 * Lock screen that returns to the main pane once the on-duty staff member proves identity by
 * password or by card. A toggle group switches between the password panel with its on-screen
 * keypad and the card panel. The two listeners are built in onControl, attached in onStartRepeat
 * and removed only on a successful unlock, just before go2MainPane. A password is accepted when
 * the MD5 of the trimmed input plus a fixed suffix equals the stored staff password; a card is
 * checked one second after its field reaches ten characters.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.view.ImagePassTextFieldPane;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * 锁屏界面
 */
public class MainLockScreenController extends BrilezoController {

	public static String PANE_NAME = "main/main_lock_screen";

	@FXML
	private ToggleButton tbLoginByAccount;
	@FXML
	private ToggleButton tbLoginByCard;

	/**
	 * Built in onCreate so the account and card toggles exclude each other.
	 */
	private ToggleGroup loginGroup;

	@FXML
	private Button buttonManualSelect;
	@FXML
	private Button buttonNetworkSelect;

	@FXML
	private VBox vbLoginByAccount;
	@FXML
	private VBox vbLoginByCard;

	@FXML
	private ImagePassTextFieldPane passTextField;

	@FXML
	private TextField textFieldCode;

	// 删除键
	@FXML
	private Button btnDel;
	// 重置键
	@FXML
	private Button btnClear;

	/**
	 * Keypad working text, rebuilt from the password field on each key press.
	 */
	private String keyboardValue = "";

	/**
	 * Kept in fields so exactly these instances can be detached after a successful unlock.
	 */
	private ChangeListener<String> textFieldChangeListener;
	private ChangeListener<Toggle> groupChangeListenner;

	/**
	 * Suffix appended to the typed password before hashing; the stored password must be the hash
	 * of the same concatenation.
	 */
	private String getMD5Key() {
		return "#&%@##%%^^&@$#%@$#^%&";
	}

	@Override
	protected void onCreate() {
		loginGroup = new ToggleGroup();
		tbLoginByAccount.setToggleGroup(loginGroup);
		tbLoginByCard.setToggleGroup(loginGroup);
	}

	@Override
	protected void onControl() {
		super.onControl();

		// Enter in the password field unlocks just like the login button.
		passTextField.getTextField().setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					unLockAction();
				}
			}
		});

		textFieldChangeListener = new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Fires at exactly ten characters, for example a card reader typing a ten-digit
				// number; after 1000 ms the value captured at that moment is checked.
				if (!newValue.isEmpty() && newValue.length() == 10) {
					Timeline timeline = new Timeline(new KeyFrame(Duration.millis(1000), event -> {
						unLockByCard(newValue);
					}));
					timeline.play();
				}
			}
		};

		groupChangeListenner = new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Null comes from clicking the selected toggle again; reselecting the old one
				// keeps one panel shown.
				if (newValue != null) {
					if (newValue == tbLoginByAccount) {
						// setManaged(false) also removes a panel from layout, so the hidden panel
						// leaves no gap.
						vbLoginByAccount.setVisible(true);
						vbLoginByAccount.setManaged(true);
						vbLoginByCard.setVisible(false);
						vbLoginByCard.setManaged(false);
						buttonManualSelect.setManaged(true);
						buttonNetworkSelect.setManaged(false);
						buttonManualSelect.setVisible(true);
						buttonNetworkSelect.setVisible(false);
						passTextField.requestFocus();
					} else {
						vbLoginByAccount.setVisible(false);
						vbLoginByAccount.setManaged(false);
						vbLoginByCard.setVisible(true);
						vbLoginByCard.setManaged(true);
						buttonManualSelect.setManaged(false);
						buttonNetworkSelect.setManaged(true);
						buttonManualSelect.setVisible(false);
						buttonNetworkSelect.setVisible(true);
						// Empties the card field so the next swipe starts from nothing.
						textFieldCode.setText("");
						textFieldCode.requestFocus();
					}
				} else {
					oldValue.setSelected(true);
				}
			}
		};
	}

	@Override
	protected void onStartRepeat() {
		// Listeners go on before the account toggle is selected, so a change fires and lays out
		// the panels; if that toggle is already selected, no change fires.
		loginGroup.selectedToggleProperty().addListener(groupChangeListenner);
		textFieldCode.textProperty().addListener(textFieldChangeListener);
		tbLoginByAccount.setSelected(true);
		passTextField.getTextField().requestFocus();
	}

	/**
	 * 刷卡解锁，卡号正确直接去下一界面
	 */
	public void unLockByCard(String cardCode) {
		// Compares against the card of the stored staff account; only a match detaches the
		// listeners and leaves the screen.
		if (CateSerializableManager.getInstance().getStaffAccount().getCard().equals(cardCode)) {
			textFieldCode.textProperty().removeListener(textFieldChangeListener);
			loginGroup.selectedToggleProperty().removeListener(groupChangeListenner);
			CateAppManager.getInstance().go2MainPane();
		} else {
			// Clearing fires the text listener with length 0, which does not trigger another
			// check.
			textFieldCode.clear();
			textFieldCode.requestFocus();
			CateDialogHelper.getInstance().showToastDialog("请使用当班员工卡", 1);
		}
	}

	/**
	 * 登陆验证
	 */
	protected void unLockAction() {
		// Hash input is the trimmed field text followed by the fixed suffix.
		String passwordMd5 = BrilezoUtilsMD5.getMD5Code(passTextField.getTextField().getText().trim() + getMD5Key());
		// 验证密码
		if (passwordMd5.equals(CateSerializableManager.getInstance().getStaffAccount().getPwd())) {
			textFieldCode.textProperty().removeListener(textFieldChangeListener);
			loginGroup.selectedToggleProperty().removeListener(groupChangeListenner);
			CateAppManager.getInstance().go2MainPane();
		} else {
			CateDialogHelper.getInstance().showErrorDialog(CateAppManager.getInstance().getResourceBundle().getString(
					"dialog_pwd_error"), null);
		}
		// The password field is emptied after either outcome.
		passTextField.getTextField().setText("");
	}

	/**
	 * 键盘点击事件
	 * 
	 * @param btn
	 */
	@FXML
	public void onClick(ActionEvent btn) {
		// Starts from the field's text, so keypad presses and physical typing combine.
		keyboardValue = passTextField.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			// 删除
			if (keyboardValue.length() > 0) {
				// Drops the last character; an empty value stays empty.
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			// 重置
			keyboardValue = "";
		} else {
			// Any other key appends its label, so "12" and key "3" give "123".
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		passTextField.getTextField().setText(keyboardValue.trim());
		passTextField.getTextField().requestFocus();
		// Caret moves to the end so further typing appends.
		passTextField.getTextField().selectEnd();
	}

	/**
	 * 登陆
	 */
	@FXML
	public void go2login() {
		unLockAction();
	}

}
