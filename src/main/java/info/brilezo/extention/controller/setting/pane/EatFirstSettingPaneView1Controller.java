/*
 * Drives a settings pane of five toggles and two buttons, with most of the work passed to
 * RestaurantWorker helpers. onCreate caches the worker. onStartRepeat sets each toggle from its
 * config key, where hybrid pay defaults to true and the rest to false, and labels the order-UI
 * button. onControl adds a listener that saves each toggle's value, plus two dialog handlers. The
 * order-UI dialog stores the chosen mode. Confirming the scale dialog starts a countdown on a
 * Timer, and at zero the FX thread starts the first scale server whose com-name key is non-empty.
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

public class EatFirstSettingPaneView1Controller extends BrilezoController{
    
    public static String PANE_NAME = "setting/pane/eat_first_setting_pane_view1";
    
    /**
     * Set in onCreate; onStartRepeat and onControl both dereference it, so they depend on onCreate
     * having run first.
     */
    private RestaurantWorker restaurantWorker;
    
    @FXML
    private Button btnEatinUI, btnElectronicScale;
    @FXML
    private ToggleButton tbOpenCashbox, tbMethodPopup, tbPropertyPopup, tbWxAplia, tbHybridPay;
    
    @Override
    protected void onCreate() {
    
        restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
    }

    @Override
    protected void onStartRepeat() {
    
        restaurantWorker.switchButtonReapeatDefaultFalse(tbOpenCashbox, "switch_checkout_open_cash_box");
        // True for switch_order_model gives "大字体", while false or a missing key gives "缩略图"; the
        // dialog listener below uses the same expression again.
        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
        
        restaurantWorker.switchButtonReapeatDefaultFalse(tbMethodPopup, "switch_perporty_method_auto_show");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbPropertyPopup, "switch_perporty_auto_show");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbWxAplia, "switch_wx_alia_combine");
        // Unlike the other toggles, hybrid pay counts as on when its key is missing.
        restaurantWorker.switchButtonReapeatDefaultTrue(tbHybridPay, "switch_hybrid_pay");
    }
    
    @Override
    protected void onControl() {
    
        // The shared helper is given no client sync (false) and a null message, the same arguments
        // as every toggle here.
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
                
                // The dialog is loaded and shown first, and then a listener is registered on the
                // SwitchOrderUIController returned by getController.
                CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
                getController(SwitchOrderUIController.class).setOrderUIListener(new SwitchOrderUIController.OrderUIListener() {
                    
                    @Override
                    public void onOrderUIConfrim(boolean model) {
                    
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", model);
                        CateXmlConfig.getUserConfig().saveConfig();
                        // The label is read back from the config after saving, so it shows the
                        // value that was stored, not just the dialog's argument.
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
                    
                        // Each confirm resets the countdown to 3, so a second confirm restarts it
                        // from the top.
                        count = 3;
                        // The timer set-up and the sleep below run on a cached pool thread, not
                        // the FX thread that delivered the confirm.
                        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                            
                            @Override
                            public void run() {
                            
                                // Cancelling the previous timer stops an earlier countdown from
                                // also decrementing the shared count.
                                if(countTimer != null) {
                                    
                                    countTimer.cancel();
                                }
                                
                                countTimer = new Timer();
                                // The first run is immediate and then comes every 1000 ms. From 3,
                                // the ticks at 0, 1000 and 2000 ms bring count to 2, 1 and 0, so
                                // the scale start happens about two seconds after confirm.
                                countTimer.schedule(new TimerTask() {
                                    
                                    @Override
                                    public void run() {
                                    
                                        // The decrement runs on the Timer thread, and the zero
                                        // check comes later on the FX thread with whatever count
                                        // holds by then.
                                        count--;

                                        Platform.runLater(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                            
                                                if(count == 0) {
                                                    
                                                    // Stops further ticks once zero is reached, so the
                                                    // server start runs once per countdown.
                                                    if(countTimer != null) {
                                                        
                                                        countTimer.cancel();
                                                    }
                                                    
                                                    // Keys are tried in a set order:
                                                    // electronic_scale_com_name, then
                                                    // electronic_scale_p_com_name, then
                                                    // platform_scale_com_name. Only the first non-empty
                                                    // one starts its server, a missing key reads as "",
                                                    // and if all three are empty nothing starts.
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
                                    // Blocks this pool thread for count seconds, read after the
                                    // timer is scheduled. The timer runs on its own thread either
                                    // way.
                                    TimeUnit.SECONDS.sleep(count);
                                } catch(InterruptedException e) {
                                    // An interrupt is only printed, and the pool thread then ends;
                                    // the timer keeps running.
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
     * Countdown shared by the Timer thread and the FX thread; it starts at 3 and is reset on each
     * scale confirm.
     */
    private int count = 3;
    /**
     * The live countdown timer, kept so the next confirm or the zero tick can cancel it.
     */
    private Timer countTimer;
}
