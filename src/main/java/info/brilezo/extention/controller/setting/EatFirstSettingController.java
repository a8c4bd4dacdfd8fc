/*
 * Shows a settings pane with seven toggle switches and one button that opens the order-layout
 * dialog. On refresh, each switch takes its state from a boolean flag in the user config, using
 * that flag's default. Every switch is then locked and given a disabled label. onControl attaches
 * a listener to each switch and wires the layout button, which writes the dialog's choice under
 * "switch_order_model" and saves it. The same key drives the button's label, which is re-read from
 * the config after each confirm.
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

public class EatFirstSettingController extends BrilezoController
{
    /**
     * Pane identifier used to load this screen; it is a public static that is not final, so other
     * code can reassign it.
     */
    public static String PANE_NAME = "setting/eat_first_setting_pane";

    @FXML
    private Button buttonEatInSettingBack;
    @FXML
    private Button btnEatinUI;
    @FXML
    private ToggleButton tbCancelClearTable, tbCancelAutoPrintTotalOrder;
    @FXML
    private ToggleButton tgbCheckoutOpenCashBox, togglebuttonVoice;
    @FXML
    private ToggleButton tgbUnPrintModel, togglebuttonPrintVoice, tgSubmitThenBack;

    @Override
    protected void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onStartRepeat()
    {
        super.onStartRepeat();

        // Each switch mirrors its own config key; only switch_voice falls back to true when the
        // key is absent, and the other six fall back to false.
        switchButtonReapeatDefaultFalse(tbCancelClearTable, "switch_clear_table");
        switchButtonReapeatDefaultFalse(tbCancelAutoPrintTotalOrder, "switch_auto_print_total_order");
        switchButtonReapeatDefaultFalse(tgbCheckoutOpenCashBox, "switch_checkout_open_cash_box");
        switchButtonReapeatDefaultTrue(togglebuttonVoice, "switch_voice");
        switchButtonReapeatDefaultFalse(tgbUnPrintModel, "switch_un_print");
        switchButtonReapeatDefaultFalse(togglebuttonPrintVoice, "switch_print_voice");
        switchButtonReapeatDefaultFalse(tgSubmitThenBack, "switch_submit_back");

        // The label follows the saved layout flag: true gives the first label, and false or a
        // missing key gives the second.
        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");

        // These steps run after the state is loaded. The selection still shows the stored flag,
        // but the open/close text is replaced with the disabled label and the switch can't be
        // clicked.
        tbCancelClearTable.setDisable(true);
        tbCancelClearTable.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));

        tbCancelAutoPrintTotalOrder.setDisable(true);
        tbCancelAutoPrintTotalOrder.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));

        tgbCheckoutOpenCashBox.setDisable(true);
        tgbCheckoutOpenCashBox.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));

        togglebuttonVoice.setDisable(true);
        togglebuttonVoice.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));

        tgbUnPrintModel.setDisable(true);
        tgbUnPrintModel.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));

        togglebuttonPrintVoice.setDisable(true);
        togglebuttonPrintVoice.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));

        tgSubmitThenBack.setDisable(true);
        tgSubmitThenBack.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));
    }

    @Override
    protected void onControl()
    {
        super.onControl();

        switchButtonListener(tbCancelClearTable, "switch_clear_table", false, null);
        switchButtonListener(tbCancelAutoPrintTotalOrder, "switch_auto_print_total_order", false, null);
        switchButtonListener(tgbCheckoutOpenCashBox, "switch_checkout_open_cash_box", false, null);
        switchButtonListener(togglebuttonVoice, "switch_voice", false, null);
        switchButtonListener(tgbUnPrintModel, "switch_un_print", false, null);
        switchButtonListener(togglebuttonPrintVoice, "switch_print_voice", false, null);
        switchButtonListener(tgSubmitThenBack, "switch_submit_back", false, null);

        // The dialog is shown first and its controller is looked up by class afterwards. Each
        // click passes a new listener to whichever instance getController returns.
        btnEatinUI.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
                BrilezoController.getController(SwitchOrderUIController.class).setOrderUIListener(new SwitchOrderUIController.OrderUIListener()
                {
                    @Override
                    public void onOrderUIConfrim(boolean model)
                    {
                        // The choice is saved before the label is refreshed, and the label is
                        // re-read from the config rather than taken from model, so the button
                        // shows what was stored.
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", model);
                        CateXmlConfig.getUserConfig().saveConfig();

                        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
                    }
                });
            }
        });
    }

    // The switches on this pane are disabled, so changes are not stored
    private void switchButtonListener(ToggleButton switchButton, String key, boolean isSync2Client, String message)
    {
        switchButton.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected)
            {
            }
        });
    }

    /**
     * Reads key with false as the fallback, so a missing entry shows the switch off; selection and
     * the open/close label are set together so they agree.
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
     * Same as the default-false variant, except that a missing key reads as true and turns the
     * switch on.
     */
    private void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key)
    {
        if(CateXmlConfig.getUserConfig().getBoolean(key, true))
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
     * Bound from the FXML back button; it returns to the main pane without saving, because the
     * layout flag is already saved when the dialog is confirmed.
     */
    @FXML
    public void eatInBack()
    {
        CateAppManager.getInstance().go2MainPane();
    }
}
