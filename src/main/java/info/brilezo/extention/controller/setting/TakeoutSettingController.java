/*
 * Keeps two takeout toggle buttons in step with boolean keys in the user config. onStartRepeat
 * reads each key, with false when it is missing, and sets the button's selection and its
 * open/close label. onControl adds a listener to each button that relabels it, writes the new
 * value and saves the config on every change. takeoutBack returns to the main pane.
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

public class TakeoutSettingController extends BrilezoController{
    
    /**
     * Not final, so any code can reassign this pane name.
     */
    public static String PANE_NAME = "setting/takeout_setting_pane";
    
    @FXML private Button buttonEatInSettingBack;
    
    /**
     * Each toggle is tied to one config key, and the same key string is passed in onStartRepeat
     * and in onControl.
     */
    @FXML private ToggleButton togglebuttonAutoReceiveTakeout;
    @FXML private ToggleButton togglebuttonAutoFinishTakeout;
    
    @Override
    protected void onCreate() {
    
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {
    
        super.onStartRepeat();
        // A missing key reads as false, so a fresh config shows both toggles off with the close
        // label.
        switchButtonReapeatDefaultFalse(togglebuttonAutoReceiveTakeout, "switch_auto_receive_takeout");
        switchButtonReapeatDefaultFalse(togglebuttonAutoFinishTakeout, "switch_auto_finish_takeout");
    }

    @Override
    protected void onControl() {
    
        super.onControl();
        switchButtonListener(togglebuttonAutoReceiveTakeout, "switch_auto_receive_takeout", false,
                null);
        switchButtonListener(togglebuttonAutoFinishTakeout, "switch_auto_finish_takeout", false,
                null);
    }
    
    // 控制开关统一监听函数
    private void switchButtonListener(final ToggleButton switchButton, final String key,
            final boolean isSync2Client,
            final String message) {
        
        // A JavaFX ChangeListener runs only when the selected value really changes, so calling
        // setSelected with the current value writes nothing.
        switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean isSelected) {
                
                // isSelected is the new value, unboxed here; the label text comes from the
                // resource bundle under tb_switch_open or tb_switch_close.
                if(isSelected) {
                    
                    switchButton.setText(
                            CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
                
                    CateXmlConfig.getUserConfig().setValue(key, true);
                } else {
                    
                    switchButton.setText(
                            CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
                    CateXmlConfig.getUserConfig().setValue(key, false);
                }
                
                // Saving on each toggle stores every change at once, so nothing waits for the pane
                // to close.
                CateXmlConfig.getUserConfig().saveConfig();
            }
        });
    }
    
    /**
     * The label is set in both branches because setSelected fires the listener only when the value
     * differs, and the label would then stay unchanged.
     */
    private void switchButtonReapeatDefaultFalse(final ToggleButton switchButton, final String key) {
        
        if(CateXmlConfig.getUserConfig().getBoolean(key, false)) {
            
            switchButton.setSelected(true);
            switchButton.setText(
                    CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
        } else {
            
            switchButton.setSelected(false);
            switchButton.setText(
                    CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
        }
    }
    
    /**
     * Called from FXML, and takes no further action beyond going to the main pane.
     */
    @FXML public void takeoutBack() {
        
        CateAppManager.getInstance().go2MainPane();
    }
}
