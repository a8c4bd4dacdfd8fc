/*
 * Shows four print on/off switches, each tied to one boolean key in the user config. onStartRepeat
 * reads every key, counting a missing key as on, and sets each toggle's selection and label.
 * onControl adds a listener per toggle that writes the new state and saves the config at once. In
 * both paths the label comes from the app resource bundle, so it matches the stored value.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

/**
 * 打印开关
 */
public class PrintSwitchPaneController extends BrilezoController {
	public static String PANE_NAME = "setting/print_switch_pane";

	@FXML
	private Button buttonEatInSettingBack;
	@FXML
	private ToggleButton tgbIsPrintCheckout;
	@FXML
	private ToggleButton tgbIsPrintTotalOrder;
	@FXML
	private ToggleButton tgbIsPrintPreCheckout;
	@FXML
	private ToggleButton tgbIsPrintTakeoutOrder;

	@Override
	protected void onCreate() {
		super.onCreate();

	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();

		// These key strings must match the ones in onControl, or a switch would show one setting
		// and save another.
		this.switchButtonReapeatDefaultTrue(tgbIsPrintCheckout, "print_switch_checkout");
		this.switchButtonReapeatDefaultTrue(tgbIsPrintTotalOrder, "print_switch_total_order");
		this.switchButtonReapeatDefaultTrue(tgbIsPrintPreCheckout, "print_switch_precheckout");
		this.switchButtonReapeatDefaultTrue(tgbIsPrintTakeoutOrder, "print_switch_takeout_order");
	}

	@Override
	protected void onControl() {
		super.onControl();

		this.switchButtonListener(tgbIsPrintCheckout, "print_switch_checkout", false, null);
		this.switchButtonListener(tgbIsPrintTotalOrder, "print_switch_total_order", false, null);
		this.switchButtonListener(tgbIsPrintPreCheckout, "print_switch_precheckout", false, null);
		this.switchButtonListener(tgbIsPrintTakeoutOrder, "print_switch_takeout_order", false, null);
	}

	/**
	 * 设置监听
	 */
	private void switchButtonListener(ToggleButton switchButton, String key, boolean isSync2Client,
									  String message) {
		// Fires only when the selection really changes, so setting the value it already has writes
		// nothing.
		switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
								Boolean isSelected) {
				if (isSelected) {
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
					CateXmlConfig.getUserConfig().setValue(key, true);
				} else {
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
					CateXmlConfig.getUserConfig().setValue(key, false);
				}

				// Saved on every toggle, so each change persists without a separate save step.
				CateXmlConfig.getUserConfig().saveConfig();

			}
		});
	}

	/**
	 * 设置状态重复页面
	 */
	private void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key) {
		// A missing key yields true, so a fresh config shows every switch on.
		boolean isTrue = CateXmlConfig.getUserConfig().getBoolean(key, true);

		if (isTrue) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}

	@FXML
	public void eatInBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
