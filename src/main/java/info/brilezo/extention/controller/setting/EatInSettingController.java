/*
 * Shows the eat-in settings pane, with one switch for the pre-choose-table flag and a button that
 * opens the order-layout dialog. On refresh the flag is read from the user config, defaulting to
 * off, and the switch state and open/close label are set from it. onControl adds a listener that
 * writes every toggle straight back to the config and saves it. It also wires the layout button to
 * store the dialog's choice under switch_order_model.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.controller.dialog.SwitchOrderUIController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

public class EatInSettingController extends BrilezoController
{
    public static String PANE_NAME = "setting/eat_in_setting_pane";

    @FXML
    private Button buttonEatInSettingBack;
    @FXML
    private Button btnEatinUI;
    @FXML
    private ToggleButton togglebuttonChooseTable;

    @Override
    protected void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onStartRepeat()
    {
        super.onStartRepeat();

        // A missing key reads as false, so the switch starts off.
        switchButtonReapeatDefaultFalse(togglebuttonChooseTable, "switch_pre_choose_table");

        // Shares the switch_order_model key with the dialog callback below, so the label matches
        // the last confirmed choice.
        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
    }

    @Override
    protected void onControl()
    {
        super.onControl();

        switchButtonListener(togglebuttonChooseTable, "switch_pre_choose_table", false, null);

        btnEatinUI.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                // Each click passes a new listener to the dialog controller, which is looked up by
                // class after the dialog is shown.
                CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
                BrilezoController.getController(SwitchOrderUIController.class).setOrderUIListener(new SwitchOrderUIController.OrderUIListener()
                {
                    @Override
                    public void onOrderUIConfrim(boolean model)
                    {
                        // Writes and saves the choice before refreshing the label from the config.
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", model);
                        CateXmlConfig.getUserConfig().saveConfig();

                        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
                    }
                });
            }
        });
    }

    /**
     * The listener fires on every selection change, including changes made by
     * switchButtonReapeatDefaultFalse once the listener is attached; in that case it writes back
     * the value just read and saves again.
     */
    private void switchButtonListener(ToggleButton switchButton, String key, boolean isSync2Client, String message)
    {
        switchButton.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected)
            {
                if(isSelected)
                {
                    switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
                    CateXmlConfig.getUserConfig().setValue(key, true);
                }
                else
                {
                    switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
                    CateXmlConfig.getUserConfig().setValue(key, false);
                }

                // Because every change is saved here, there is no separate apply step, and leaving
                // the pane needs no save.
                CateXmlConfig.getUserConfig().saveConfig();
            }
        });
    }

    /**
     * Reads key with false as the default. Selection and label are set together so they agree even
     * before any listener is attached.
     */
    private void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key)
    {
        if(CateXmlConfig.getUserConfig().getBoolean(key, false))
        {
            switchButton.setSelected(true);
            switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
        }
        else
        {
            switchButton.setSelected(false);
            switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
        }
    }

    /**
     * FXML back action; there is nothing to save here, because the switch and the layout choice
     * are saved as they change.
     */
    @FXML
    public void eatInBack()
    {
        CateAppManager.getInstance().go2MainPane();
    }
}
