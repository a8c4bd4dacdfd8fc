/*
 * Shows the self-pickup settings: five toggle buttons that mirror boolean keys in the user XML
 * config. Each time the pane starts, each button's selected state and its open or close label are
 * set again from the stored value. Voice, WeChat, AliPay and member orders count as on when their
 * key is missing, while cash orders count as off. onBack returns to the main pane.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;

public class SelftakeSettingController extends BrilezoController {
	public static String PANE_NAME = "setting/selftake_setting_pane";
	@FXML
	ToggleButton tbVoice;
	@FXML
	ToggleButton tbCashOrder;
	@FXML
	ToggleButton tbMemberOrder;
	@FXML
	ToggleButton tbAliPayOrder;
	@FXML
	ToggleButton tbWeChatOrder;

	@Override
	protected void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on each start, so switches always match the config file rather than the state they had
	 * when the pane was last shown.
	 */
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		switchButtonReapeatDefaultTrue(tbVoice, "switch_selftake_voice");
		switchButtonReapeatDefaultTrue(tbWeChatOrder, "switch_selftake_order_wechat");
		switchButtonReapeatDefaultTrue(tbAliPayOrder, "switch_selftake_order_aliPay");
		switchButtonReapeatDefaultTrue(tbMemberOrder, "switch_selftake_order_member");
		switchButtonReapeatDefaultFalse(tbCashOrder, "switch_selftake_order_cash");
	}

	@Override
	protected void onControl() {
		super.onControl();
		switchButtonListener(tbVoice, "switch_selftake_voice", false, null);
		switchButtonListener(tbWeChatOrder, "switch_selftake_order_wechat", false, null);
		switchButtonListener(tbAliPayOrder, "switch_selftake_order_aliPay", false, null);
		switchButtonListener(tbMemberOrder, "switch_selftake_order_member", false, null);
		switchButtonListener(tbCashOrder, "switch_selftake_order_cash", false, null);
	}

	/**
	 * Attaches a selected-state listener to the button; the key, isSync2Client and message
	 * arguments are not read by it.
	 */
	private void switchButtonListener(final ToggleButton switchButton,
			final String key, final boolean isSync2Client, final String message) {
		switchButton.selectedProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(
							ObservableValue<? extends Boolean> observable,
							Boolean oldValue, Boolean isSelected) {
						//切换状态时不做处理
					}
				});
	}

	/**
	 * Reads the key with false as the default, then sets both the state and the localized
	 * "tb_switch_open" or "tb_switch_close" text together so they never disagree.
	 */
	private void switchButtonReapeatDefaultFalse(ToggleButton switchButton,
			String key) {
		if (CateXmlConfig.getUserConfig().getBoolean(key, false)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance()
					.getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance()
					.getResourceBundle().getString("tb_switch_close"));
		}
	}

	/**
	 * Same as the method above but with true as the default, so a switch whose key is missing
	 * starts on.
	 */
	private void switchButtonReapeatDefaultTrue(ToggleButton switchButton,
			String key) {
		if (CateXmlConfig.getUserConfig().getBoolean(key, true)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance()
					.getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance()
					.getResourceBundle().getString("tb_switch_close"));
		}
	}
	
	@FXML
	public void onBack(){
		CateAppManager.getInstance().go2MainPane();
	}
}
