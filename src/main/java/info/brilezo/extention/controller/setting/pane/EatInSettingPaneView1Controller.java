/*
 * Drives a dine-in settings pane. Seven toggles are bound through RestaurantWorker to config keys,
 * covering table choice, guest count input, cash box, method and property popups, combined payment
 * display and hybrid pay. onCreate caches the worker, onStartRepeat sets each toggle and the
 * order-UI label from the stored values, and onControl adds save-on-change listeners and two
 * dialog handlers. Choosing an order UI mode stores it and relabels the button. Confirming the
 * scale dialog starts a one-second countdown, and once it reaches zero one scale server is started
 * on the FX thread.
 */
package info.brilezo.extention.controller.setting.pane;

import info.brilezo.extention.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.extention.controller.dialog.SwitchOrderUIController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.RestaurantWorker;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

public class EatInSettingPaneView1Controller extends BrilezoController{
    
    public static String PANE_NAME = "setting/pane/eat_in_setting_pane_view1";
    
    /**
     * Filled in by onCreate; the later lifecycle methods call it without a null check.
     */
    private RestaurantWorker restaurantWorker;
    
    /**
     * Each toggle pairs with one config key, and the same string must be used in both
     * onStartRepeat and onControl for the saved value to match the one shown.
     */
    @FXML
    private ToggleButton tbChooseTable, tbChooseTableInputNumberPople, tbOpenCashbox, tbMethodPopup, tbPropertyPopup, tbWxAplia, tbHybridPay;
    @FXML
    private Button btnEatinUI, btnElectronicScale;
    
    @Override
    protected void onCreate() {
    
        restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
    }

    @Override
    protected void onStartRepeat() {
    
        // All toggles here read as off when their key is missing, except tbHybridPay.
        restaurantWorker.switchButtonReapeatDefaultFalse(tbChooseTable, "switch_pre_choose_table");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbChooseTableInputNumberPople, "switch_need_input_count");
        // Shows "大字体" when switch_order_model is true and "缩略图" when it is false or missing.
        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbOpenCashbox, "switch_checkout_open_cash_box");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbMethodPopup, "switch_perporty_method_auto_show");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbPropertyPopup, "switch_perporty_auto_show");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbWxAplia, "switch_wx_alia_combine");
        // Hybrid pay is the only toggle on this pane that is on by default.
        restaurantWorker.switchButtonReapeatDefaultTrue(tbHybridPay, "switch_hybrid_pay");
    }
    
    @Override
    protected void onControl() {
    
        // Every toggle gets the same listener arguments: no client sync and a null message.
        restaurantWorker.switchButtonListener(tbChooseTable, "switch_pre_choose_table", false,
                null);
        restaurantWorker.switchButtonListener(tbChooseTableInputNumberPople, "switch_need_input_count", false,
                null);
        restaurantWorker.switchButtonListener(tbOpenCashbox, "switch_checkout_open_cash_box", false,
                null);
        
        restaurantWorker.switchButtonListener(tbMethodPopup, "switch_perporty_method_auto_show", false,
                null);
        restaurantWorker.switchButtonListener(tbPropertyPopup, "switch_perporty_auto_show", false,
                null);
        restaurantWorker.switchButtonListener(tbWxAplia, "switch_wx_alia_combine", false,
                null);
        restaurantWorker.switchButtonListener(tbHybridPay, "switch_hybrid_pay", false,
                null);
        btnEatinUI.setOnAction(new EventHandler<ActionEvent>() {
            
            @Override
            public void handle(ActionEvent event) {
                
                // Shows the order-UI dialog, then takes its controller through getController to
                // register the confirm listener.
                CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
                getController(SwitchOrderUIController.class).setOrderUIListener(new SwitchOrderUIController.OrderUIListener() {
                    
                    @Override
                    public void onOrderUIConfrim(boolean model) {
                    
                        // Writes and saves the chosen mode, then rebuilds the label from the
                        // stored value.
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", model);
                        CateXmlConfig.getUserConfig().saveConfig();
                        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
                    }
                });
            }
        });
        
        btnElectronicScale.setOnAction(new EventHandler<ActionEvent>() {
            
            @Override
            public void handle(ActionEvent event) {
                
                CateDialogHelper.getInstance().loadDialogDataUrl(ElectronicScaleSettingController.PANE_NAME).show();
                getController(ElectronicScaleSettingController.class).setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
                    
                    @Override
                    public void onConfirm() {
                    
                        // Setting count back to 3 on each confirm restarts any countdown already
                        // running.
                        count = 3;
                        // The work is handed to a cached pool thread, so the FX thread is not held
                        // by the sleep further down.
                        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                            
                            @Override
                            public void run() {
                            
                                // Only one countdown timer should decrement count, so any earlier
                                // one is cancelled before the new timer is made.
                                if(countTimer != null) {
                                    
                                    countTimer.cancel();
                                }
                                
                                countTimer = new Timer();
                                // The zero delay and 1000 ms period bring count from 3 to 0 on the
                                // third tick, at roughly 2000 ms.
                                countTimer.schedule(new TimerTask() {
                                    
                                    @Override
                                    public void run() {
                                    
                                        // The decrement is made off the FX thread, and the check
                                        // that follows reads the shared field later, on the FX
                                        // thread.
                                        count--;

                                        Platform.runLater(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                            
                                                // Only the run that sees zero cancels the timer and
                                                // starts a server; earlier ticks do nothing on the
                                                // FX thread.
                                                if(count == 0) {
                                                    
                                                    if(countTimer != null) {
                                                        
                                                        countTimer.cancel();
                                                    }
                                                    
                                                    // The first non-empty key wins, in this order:
                                                    // electronic scale, then the p variant, then
                                                    // platform scale. A missing key defaults to "" and
                                                    // is skipped, so with no port set no server starts.
                                                    if(!CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()) {
                                                        
                                                        CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
                                                    } else if(!CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()) {
                                                        
                                                        CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
                                                    } else if(!CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty()) {
                                                        
                                                        CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);
                                
                                try {
                                    // Sleeps for the current count in seconds; the countdown
                                    // itself goes on in the Timer thread.
                                    TimeUnit.SECONDS.sleep(count);
                                } catch(InterruptedException e) {
                                    // An interrupt is printed, and the countdown continues
                                    // regardless.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    
    /**
     * Read and written by both the Timer thread and the FX thread; it holds 3 until a countdown
     * begins.
     */
    private int count = 3;
    /**
     * The countdown timer now running, or null before the first confirm.
     */
    private Timer countTimer;
}
