/*
 * Runs the main settings screen: it shows the business name and version, opens the other setting
 * panes, and controls full-screen mode and a second-screen stage. onCreate fills the labels once
 * from their FXML text, and onControl wires the buttons that swap the root pane through
 * CateAppManager. onStartRepeat runs each time the screen is shown and refreshes the version label
 * and both toggle buttons. The stage field is shared by onStartRepeat and onDualPane, and the
 * dual-screen on/off flag is kept in the user config so it lasts across sessions.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.setting.EatFirstSettingPaneNewController;
import info.brilezo.extention.controller.setting.EatInSettingPaneNewController;
import info.brilezo.extention.controller.setting.PrinterSettingController;
import info.brilezo.extention.controller.setting.SelftakeSettingController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.update.UpdateManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class MainSettingManageController extends BrilezoController {

	public static String PANE_NAME = "main/main_setting_manage";

	@FXML
	private Button buttonEatInSetting;

	@FXML
	private Button buttonPrintSetting;

	@FXML
	private Button buttonUpdateData;

	@FXML
	private Button buttonProductManege;

	@FXML
	private Label labelBusinessName;

	@FXML
	private Label labelVersion;
	/**
	 * The FXML texts are kept as format templates, because setText replaces the label text and a
	 * second String.format on the already formatted text would lose the placeholder.
	 */
	private String labelBusinessNameText;
	private String labelVersionText;

	@FXML
	private Button buttonFullScreen;

	@FXML
	private Button buttonSelfTakeSetting;

	@FXML
	private Button buttonDualPane;
	// 第二屏的内容
	private Stage stage = null;

	public MainSettingManageController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		// The template must be read before the setText below overwrites it.
		labelBusinessNameText = labelBusinessName.getText();
		labelVersionText = labelVersion.getText();
		labelBusinessName.setText(String.format(labelBusinessNameText,
				CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName()));

	}

	@Override
	protected void onControl() {
		buttonEatInSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// 先吃模式
				if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {

					CateAppManager.getInstance().initRootPaneByFxmlName(EatFirstSettingPaneNewController.PANE_NAME);

				} else {
					CateAppManager.getInstance().initRootPaneByFxmlName(EatInSettingPaneNewController.PANE_NAME);
				}
			}
		});

		buttonProductManege.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage_setting");
			}
		});

		// 自提设置
		buttonSelfTakeSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateAppManager.getInstance().initRootPaneByFxmlName(SelftakeSettingController.PANE_NAME);
			}
		});

		// 打印机设置
		buttonPrintSetting.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateAppManager.getInstance().initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
			}
		});

	}

	@Override
	protected void onStartRepeat() {
		String info = labelVersionText;
		labelVersion.setText(String.format(info, BrilezoAppManager.VERSION_NAME));

		// The dual-screen button is shown only with two or more screens; setManaged(false) also
		// takes it out of the layout so it leaves no gap.
		if (CateAppManager.getScreens().size() > 1) {
			buttonDualPane.setManaged(true);
			buttonDualPane.setVisible(true);
			// 用户配置文件里面记载了第二屏是否被打开
			if (CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true)) {
				stage = CateAppManager.getInstance().getStateManager().findStage("dual_panel_state");
				if (stage == null) {
					buttonDualPane.setText("打开副屏");
				} else if (stage.isShowing()) {
					buttonDualPane.setText("关闭副屏");
				} else {
					buttonDualPane.setText("打开副屏");
				}
			} else {
				buttonDualPane.setText("打开副屏");
			}
		} else {
			buttonDualPane.setManaged(false);
			buttonDualPane.setVisible(false);
		}

		if (CateAppManager.getInstance().getMainStage().isFullScreen()) {
			buttonFullScreen.setText("退出全屏");
		} else {
			buttonFullScreen.setText("全屏预览");
		}

	}

	@FXML
	public void onCancel() {
		CateAppManager.getInstance().exit();
	}

	@FXML
	public void onFullScreen() {
		// Full screen is flipped first, then read back, so the label follows the state the stage
		// actually reports.
		CateAppManager.getInstance().getMainStage()
				.setFullScreen(!CateAppManager.getInstance().getMainStage().isFullScreen());
		if (CateAppManager.getInstance().getMainStage().isFullScreen()) {
			buttonFullScreen.setText("退出全屏");
		} else {
			buttonFullScreen.setText("全屏预览");
		}
	}

	@FXML
	public void CheckUpdate() {
		// The app type comes from the launcher config, or an empty string when the key is absent.
		UpdateManager.getInstance().checkUpdate(CateXmlConfig.getLauncher().getString("appType", ""), true);
	}

	@FXML
	public void onDualPane() {
		// On a single screen the click does nothing, which matches the hidden button.
		if (CateAppManager.getScreens().size() > 1) {
			stage = CateAppManager.getInstance().getStateManager().findStage("dual_panel_state");
			if (stage == null) {
				// With no stage yet, the worker creates and shows it; in each branch the saved
				// flag matches whether the stage is now showing, and onStartRepeat reads it back.
				CateAppManager.getInstance().getRestaurantWorker().showDualPane();
				buttonDualPane.setText("关闭副屏");
				CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", true).saveConfig();
			} else if (stage.isShowing()) {
				stage.close();
				buttonDualPane.setText("打开副屏");
				CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", false).saveConfig();
			} else {
				stage.show();
				buttonDualPane.setText("关闭副屏");
				CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", true).saveConfig();
			}
			CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(null, "", 0, null);
		}
	}

}
