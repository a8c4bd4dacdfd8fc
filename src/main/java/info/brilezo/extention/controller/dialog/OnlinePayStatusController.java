/*
 * Runs the online payment status dialog for WeChat ("wx") and Alipay ("alipay") through three
 * states. While paying it counts down 60 seconds; on success it auto-confirms after a short
 * countdown; on failure it offers retry and query buttons. showPayInfo stores the ActionWxPay that
 * rePay and blueButtonAction later read, so it must be called before they can do anything useful.
 * Both countdowns run on java.util.Timer threads and hand each label change back to the JavaFX
 * thread through Platform.runLater. Which buttons are visible, and the blue button's text, show
 * the current state.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryPayRecord;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class OnlinePayStatusController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/online_pay_status";
    private BrilezoDialog brilezoDialog;
    @FXML
    private Label dialogTitle;
    @FXML
    private Label dialogBottom;
    @FXML
    private ImageView imgPayType;
    @FXML
    private Button btnBlue, btnRePay, btnCancel, btnImgCounter;
    /**
     * Timer for the paying countdown. initPaying replaces it, and the success and failure states,
     * rePay, blueButtonAction and hybirdPaySuccess cancel it so it stops ticking once the state
     * changes.
     */
    private Timer countTimer;
    /**
     * Seconds left in the paying countdown. The timer thread decrements it and the JavaFX thread
     * reads it.
     */
    private int count = 60;
    /**
     * Picks blueButtonAction's branch: true confirms and leaves, false opens the pay record dialog
     * and queries.
     */
    boolean isPaySuccess = false;
    private ActionWxPay curPayData;

    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.brilezoDialog = brilezoDialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * Puts the dialog into the paying state with every button hidden, then starts a countdown that
     * reveals the query and cancel buttons when it reaches zero.
     */
    public void initPaying() {
        isPaySuccess = false;
        // Reset on each call so a repeated call starts again from 60 rather than from wherever the
        // last countdown stopped.
        count = 60;
        btnImgCounter.setText("60秒");
        dialogBottom.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0); -fx-font-size: 30;");
        dialogBottom.setText("正在支付中...");
        btnBlue.setText("查询支付结果");
        btnImgCounter.setStyle(
                String.format("-fx-background-image: url(%s)",
                        BrilezoResourcesManager.getInstance().getDataImageURL("paying_bg.jpg").toExternalForm()));
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // Stops any earlier timer first; two live timers would both decrement count and
                // the 60 seconds would run out in about 30.
                if (countTimer != null) {
                    countTimer.cancel();
                }
                countTimer = new Timer();
                // Delay 0 with a 1000 ms period means the first tick runs at once, so the label
                // shows 59 right away and count reaches 0 on the 60th tick, about 59 seconds
                // later.
                countTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        count--;


                        // JavaFX controls may only be changed on the application thread, so each
                        // tick posts its label update there.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {

                                if (count >= 0) {

                                    btnImgCounter.setText(String.format("%s秒", count));
                                }
                                // On timeout the blue (query) and cancel buttons come back. The
                                // re-pay button stays hidden; only intPayFailure shows it.
                                if (count == 0) {
                                    if (countTimer != null) countTimer.cancel();
                                    dialogBottom.setText("支付超时，请点击【查询支付结果】");
                                    btnBlue.setVisible(true);
                                    btnBlue.setManaged(true);
                                    btnCancel.setManaged(true);
                                    btnCancel.setVisible(true);
                                }
                            }
                        });
                    }
                }, 0, 1000);
                try {
                    TimeUnit.SECONDS.sleep(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // These run immediately on the calling thread, so all three buttons are hidden for the
        // whole countdown.
        btnBlue.setVisible(false);
        btnBlue.setManaged(false);
        btnRePay.setVisible(false);
        btnRePay.setManaged(false);
        btnCancel.setManaged(false);
        btnCancel.setVisible(false);
    }

    /**
     * Defaults to true; only intPaySuccess sets it. It decides whether confirming a success goes
     * to the main pane.
     */
    private boolean isClose = true;

    /**
     * Switches to the success state, then auto-confirms: a 3-second countdown on the blue button
     * ends by firing that button.
     */
    public void intPaySuccess(boolean isClose) {
        this.isClose = isClose;
        isPaySuccess = true;
        if (countTimer != null) countTimer.cancel();

        dialogBottom.setStyle("-fx-text-fill: rgb(89,188,15); -fx-font-size: 30;");
        dialogBottom.setText("支付成功!");
        btnImgCounter.setStyle(
                String.format("-fx-background-image: url(%s)",
                        BrilezoResourcesManager.getInstance().getDataImageURL("pay_success_bg.png").toExternalForm()));
        btnImgCounter.setText("");
        btnBlue.setText("确认支付成功");
        btnBlue.setVisible(true);
        btnBlue.setManaged(true);
        btnRePay.setVisible(false);
        btnRePay.setManaged(false);
        btnCancel.setManaged(false);
        btnCancel.setVisible(false);

        // Same tick pattern as the paying countdown: closeCount 3 shows 2, 1 and 0 at roughly 0, 1
        // and 2 seconds, so the button fires about 2 seconds after this call.
        closeCount = 3;
        btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                if (closeCountTimer != null) {
                    closeCountTimer.cancel();
                }
                closeCountTimer = new Timer();
                closeCountTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        closeCount--;


                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {

                                if (closeCount >= 0) {
                                    btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
                                }
                                if (closeCount == 0) {
                                    if (closeCountTimer != null) closeCountTimer.cancel();
                                    // fire() raises the button's action event as a click would, so
                                    // the success is confirmed without user input.
                                    btnBlue.fire();
                                }
                            }
                        });
                    }
                }, 0, 1000);
                try {
                    TimeUnit.SECONDS.sleep(closeCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the countdown and shows the given message with all three buttons, so the user can
     * query, pay again or cancel.
     */
    public void intPayFailure(String failureMessage) {
        if (countTimer != null) countTimer.cancel();
        isPaySuccess = false;
        dialogBottom.setStyle("-fx-text-fill: rgb(188,15,15); -fx-font-size: 16;");
        dialogBottom.setText(failureMessage);
        btnImgCounter.setStyle(
                String.format("-fx-background-image: url(%s)",
                        BrilezoResourcesManager.getInstance().getDataImageURL("pay_failure_bg.png").toExternalForm()));
        btnImgCounter.setText("");
        btnBlue.setText("查询支付结果");
        btnBlue.setVisible(true);
        btnBlue.setManaged(true);
        btnRePay.setVisible(true);
        btnRePay.setManaged(true);
        btnCancel.setManaged(true);
        btnCancel.setVisible(true);
    }

    /**
     * Kept separate from countTimer, so starting the confirm countdown does not disturb the paying
     * timer and the reverse.
     */
    private Timer closeCountTimer;
    private int closeCount = 3;

    @FXML
    public void rePay() {
        // Nothing here runs until setBrilezoDialog has been called. Without a dialog the method does
        // nothing at all.
        if (brilezoDialog != null) {
            // The countdown is stopped before closing so later ticks do not keep updating a closed
            // dialog.
            if (countTimer != null) countTimer.cancel();
            brilezoDialog.close();
            // curPayData is null when showPayInfo was never called; the user is then asked by
            // toast to scan and pay again.
            if (curPayData != null) {
                if (curPayData.getCreditRecordData() == null) {
                    // count online pay models so the combined wx/alipay checkout is used only when both exist
                    int combine = 0;
                    for (PayModelData data : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                        if (data.getPayType().equals("wx") || data.getPayType().equals("alipay")) {
                            combine++;
                        }
                    }
                    // All three conditions must hold. For example, with only a wx pay model
                    // configured, combine is 1 and the per-type branch below is used even if the
                    // switch is on.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false) && CateSerializableManager.getInstance().getSubbranchSettingData().getIsUseAlipay() == 1 && combine == 2) {
                        if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                            BrilezoController.getController(CheckoutController.class).wxOrAlipay();
                        }
                    } else {
                        // Payment is restarted on whichever checkout controller is currently the
                        // root. A pay type other than wx or alipay only closes the dialog.
                        if (curPayData.getPayType().equals("wx")) {
                            if (BrilezoController.getController(OrderCheckoutNewController.class) != null && CateAppManager.getInstance().getRootController() instanceof OrderCheckoutNewController) {
                                BrilezoController.getController(OrderCheckoutNewController.class).wx(null);
                            }
                            if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                BrilezoController.getController(CheckoutController.class).wx();
                            }
                        } else if (curPayData.getPayType().equals("alipay")) {
                            if (BrilezoController.getController(OrderCheckoutNewController.class) != null && CateAppManager.getInstance().getRootController() instanceof OrderCheckoutNewController) {
                                BrilezoController.getController(OrderCheckoutNewController.class).alipay(null);
                            }
                            if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                BrilezoController.getController(CheckoutController.class).alipay();
                            }
                        }
                    }
                } else {
                    // A credit record means this payment settles credit, so it is retried through
                    // the restaurant worker with shouldAmount converted to BigDecimal.
                    if (curPayData.getPayType().equals("wx")) {
                        CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                    } else if (curPayData.getPayType().equals("alipay")) {
                        CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                    }
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog("请重新扫码支付", 1);
            }
        }
    }

    @FXML
    public void blueButtonAction() {
        if (brilezoDialog != null) {
            if (countTimer != null) countTimer.cancel();
            brilezoDialog.close();
            if (isPaySuccess) {
                // With isClose false the dialog closes but the current pane stays.
                if (isClose) {
                    CateAppManager.getInstance().go2MainPane();
                }
            } else {
                if (curPayData != null) {
                    // The record dialog is loaded and filled before the query is sent, so it
                    // already shows order number and amount while the reply is pending.
                    CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusRecord.PANE_NAME).show();
                    BrilezoController.getController(OnlinePayStatusRecord.class).showInfo(curPayData);
                    ActionQueryPayRecord data = new ActionQueryPayRecord();
                    // Credit payments are queried by credit record id with module key "credit".
                    // Otherwise the order info id is used, so getOrderInfoData must be non-null
                    // there.
                    if (curPayData.getCreditRecordData() != null) {
                        data.setOrderId(curPayData.getCreditRecordData().getId());
                        data.setModuleKey("credit");
                    } else {
                        data.setOrderId(curPayData.getOrderInfoData().getId());
                    }
                    data.setPayType(curPayData.getPayType());
                    data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                    // The query goes out as JSON on the "cate" socket client with action code
                    // 2162.
                    BrilezoSocketMain.getInstance()
                            .getClient("cate")
                            .getWorker()
                            .writeJsonData(new BrilezoSocketData()
                                    .setAction(2162)
                                    .setData(data));
                }
            }
        }
    }

    @FXML
    public void onCancel() {
        if (brilezoDialog != null) {
            brilezoDialog.close();
            CateAppManager.getInstance().syncCurrentControl();
            if (BrilezoController.getController(CheckoutController.class) != null && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                BrilezoController.getController(CheckoutController.class).selectOLdPayModel();
            }
        }
    }

    /**
     * Stores the payment for later handlers, shows its amount in the title and picks the pay
     * type's icon.
     */
    public void showPayInfo(ActionWxPay actionWxPay) {
        curPayData = actionWxPay;
        dialogTitle.setText(String.format("应付金额：%s元", curPayData.getShouldAmount()));
        // A pay type that is neither alipay nor wx leaves whatever image was shown before.
        if (curPayData.getPayType().contentEquals("alipay")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("ali_pay.png").toExternalForm()));
        } else if (curPayData.getPayType().contentEquals("wx")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("wx_pay.png").toExternalForm()));
        }
    }

    /**
     * Closes without any success UI. This assumes setBrilezoDialog was called first, because unlike
     * the button handlers it does not check for null.
     */
    public void hybirdPaySuccess() {
        // The countdown is cancelled first so no tick runs after the dialog is gone.
        if (countTimer != null) countTimer.cancel();
        brilezoDialog.close();
    }
}
