/*
 * Holds the application-wide manager that opens the database, picks the activation screen or a
 * server connection at start-up, and shuts everything down on exit. initialize() builds the
 * restaurant worker, the database manager and the printer manager. The database connect callbacks
 * do their work on a cached pool thread and then hand UI changes to the JavaFX thread through
 * Platform.runLater. When the first connect fails with code 40000 or 1049 and no "db" directory
 * exists, isNeedRegistered is set and the connect is retried with "create=true", so the success
 * callback creates tables instead of checking the version. The dialog helpers also queue their
 * work onto the FX thread, and syncCurrentControl limits root-pane refreshes to one per second.
 */
package info.brilezo.extention.core.manager;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.extention.controller.ActivationController;
import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.dialog.PopupDialogController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.RestaurantWorker;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoRunnableTask;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.database.BrilezoConnectListener;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

/**
 * @describe：app管理
 */
public class CateAppManager extends BrilezoAppManager {

    /**
     * Created eagerly when the class loads; setInstance can replace it, and the callbacks below
     * always reach the manager through getInstance().
     */
    private static CateAppManager instance = new CateAppManager();
    private RestaurantWorker restaurantWorker;
    private CateDatabaseManager cateTableManager;
    private CatePrinterManager catePrinterManager;
    /**
     * True means a refresh may start now; syncCurrentControl claims it with getAndSet(false), and
     * the pool thread sets it back after the one-second window.
     */
    private final AtomicBoolean isSyncingControl = new AtomicBoolean(true);
    /**
     * Written by callers of syncCurrentControl and read on the pool thread, which is why it is
     * volatile.
     */
    private volatile boolean flag = false;// 是否有未来得及执行的事件 true有 false无
    /**
     * Passed to CateDatabaseManager as the current version that checkVersion compares against.
     */
    private int databaseVersion = 1;// 当前数据库版本
    /**
     * Set only in the failure callback, just before reconnecting with "create=true", so the next
     * success callback creates the tables.
     */
    private boolean isNeedRegistered = false;
    /**
     * At most one pending timeout is kept; each showTimeoutLoadingDialog call cancels the previous
     * one.
     */
    private Timer timeoutTimer;
    private boolean serverConnect = false;// 标记是否连接了服务器

    public CateAppManager() {
        // Read from the launcher config, falling back to 1 and "1.0.0" when the keys are absent.
        VERSION_CODE = CateXmlConfig.getLauncher().getInt("version_code", 1);
        VERSION_NAME = CateXmlConfig.getLauncher().getString("versionName", "1.0.0");
        PACKAGE_NAME = "info.brilezo.extention";
    }

    /**
     * @describe：copy通用声音到sdcard
     */
    private void copyGeneralSoundsFromAssertToSdcard(boolean overwrite, String oldFilePath, String newFilePath) {
    }

    public boolean isServerConnect() {
        return serverConnect;
    }

    public void setServerConnect(boolean serverConnect) {
        this.serverConnect = serverConnect;
    }

    /**
     * initialize：初始化
     */
    public void initialize() {
        this.restaurantWorker = new RestaurantWorker();

        this.cateTableManager = new CateDatabaseManager(databaseVersion);
        cateTableManager.setOnConnectListener(new BrilezoConnectListener() {

            @Override
            public void connectDatabaseSucceed() {
                // Table creation, version checks and cache deletion run off the FX thread so they
                // do not block the UI.
                BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                    @Override
                    public void run() {

                        // A newly created database only needs its tables; an existing one is
                        // version-checked and has its old print cache pruned.
                        if (isNeedRegistered) {
                            cateTableManager.createTables();
                        } else {
                            cateTableManager.checkVersion();
                            clearCacheOutOf3Days();
                        }

                        // Changing the root pane has to happen on the FX thread.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // 未配置服务器地址时进入激活界面
                                if (CateXmlConfig.getUserConfig().getString("serverIp", "").isEmpty()) {
                                    initRootPaneByFxmlName(ActivationController.PANE_NAME);
                                } else {
                                    // 开始连接服务器
                                    CateAppManager.getInstance().getRestaurantWorker().connectServer(CateXmlConfig.getUserConfig().getString("serverIp", ""), 23688);
                                }
                            }
                        });
                    }

                    /**
                     * @describe：清除3天以前的缓存
                     */
                    private void clearCacheOutOf3Days() {
                        clearPrintCache();
                    }

                    /**
                     * @describe：清理打印缓存
                     */
                    private void clearPrintCache() {
                        // The path is relative to the process working directory.
                        File file = new File("data/cache/print");
                        File[] items = file.listFiles();
                        // listFiles returns null when the directory is missing or is not a
                        // directory; in that case there is nothing to prune.
                        if (items == null) {
                            return;
                        }
                        for (int i = 0; i < items.length; i++) {
                            String stringDate = items[i].getName();
                            // A name too short for a date is skipped, so start-up goes on.
                            if (stringDate.length() < 8) {
                                continue;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            // Cache directory names must begin with yyyyMMdd, for example
                            // "20240105" becomes "2024-01-05".
                            stringBuilder.append(stringDate.substring(0, 4)).append("-").append(stringDate.substring(4, 6)).append("-").append(stringDate.substring(6, 8));
                            // Gives the entry's age in milliseconds. The limit below is
                            // 3*24*60*60*1000 = 259,200,000 ms, so an entry dated four days ago is
                            // deleted and one dated yesterday is kept.
                            long time = System.currentTimeMillis() - BrilezoUtilsDateTime.string2LongDate(stringBuilder.toString());
                            if (time > 3 * 24 * 60 * 60 * 1000L) {
                                File[] orderIds = items[i].listFiles();
                                if (orderIds == null) {
                                    // An old entry that cannot be listed ends the whole scan, so
                                    // any later entries wait for the next start.
                                    return;
                                }
                                for (int j = 0; j < orderIds.length; j++) {
                                    // The children are deleted first because File.delete removes a
                                    // directory only when it is empty; only one level of nesting
                                    // is cleared.
                                    orderIds[j].delete();
                                }
                                items[i].delete();
                            }
                        }
                    }
                });
            }

            @Override
            public void connectDatabaseFailure(int errorCode) {
                BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                    @Override
                    public void run() {
                        // Only these two codes lead to creating or exiting; any other failure code
                        // does nothing here.
                        if (errorCode == 40000 || errorCode == 1049) {

                            File file = new File("db");
                            // If "db" exists but the connect still failed, the app exits instead
                            // of creating a database over the existing files.
                            if (file.exists()) {
                                exit();
                            } else {
                                isNeedRegistered = true;
                                // On success this reconnect goes through connectDatabaseSucceed
                                // again, this time on the isNeedRegistered branch.
                                cateTableManager.connect("db", "create=true");
                            }

                        }
                    }
                });
            }
        });
        // The result of the first connect comes back through the listener set above.
        cateTableManager.connect("db", "");
        this.catePrinterManager = new CatePrinterManager();


    }

    public void go2MainPane() {
        initRootPaneByFxmlName(MainPaneController.PANE_NAME);

        getRestaurantWorker().dualPanelOrder(null, "", 0, null);

    }

    public CateDatabaseManager getCateTableManager() {
        return cateTableManager;
    }

    public RestaurantWorker getRestaurantWorker() {
        return restaurantWorker;
    }

    public CatePrinterManager getCatePrinterManager() {
        return catePrinterManager;
    }

    public static CateAppManager getInstance() {
        return instance;
    }

    public static void setInstance(CateAppManager instance) {
        CateAppManager.instance = instance;
    }

    public void logout() {
        // Logged-in terminals are signed out before the login pane replaces the current root.
        allClientExit();
        initRootPaneByFxmlName(LoginController.PANE_NAME);
        MainPaneController mainPaneController = BrilezoController.getController(MainPaneController.class);
        // The controller is null if the main pane was never loaded, and then there is nothing to
        // reset.
        if (mainPaneController != null) {
            mainPaneController.goHome();
        }
    }

    /**
     * @describe：全部用户退出
     */
    public void allClientExit() {
        // 全店用户退出
        ActionMessageLogin actionMessageLogin = new ActionMessageLogin();
        actionMessageLogin.setLogined(false).setMessage("全店退出退出登录！");
        // Null when no server is registered under "cate", and then no messages are sent.
        BrilezoServerController serverController = BrilezoSocketMain.getInstance().getServer("cate");
        if (serverController != null) {

            // 已登录的终端退出登录
            BrilezoServerWorker[] clients = serverController.getAllClients();
            for (BrilezoServerWorker client : clients) {
                // Only clients with a level above 0 are notified. Each is reset to level 0 with
                // its unique key set back to its base key, then sent action 2122 carrying the
                // logout message.
                if (client.getLevel() > 0) {
                    client.setLevel(0);
                    client.setUniqueKey(client.getBaseKey());
                    BrilezoSocketData<ActionMessageLogin> socketData = new BrilezoSocketData<>();
                    socketData.setAction(2122).setData(actionMessageLogin);
                    client.writeJsonData(socketData);
                }
            }
        }
    }

    /**
     * exit：直接退出，不询问。普通的main可以简单的直接退出，因为总是只有那几个单例要在软件退出时需要统一销毁。
     */
    @Override
    public void exit() {
        // The parent exit is queued for the FX thread, while the shutdown steps below run right
        // away on the calling thread and end with System.exit(0).
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateAppManager.super.exit();
            }
        });
        allClientExit();
        if (BrilezoPrintManager.getInstance() != null) {
            BrilezoPrintManager.getInstance().stop();
        }
        BrilezoClientController clientController = BrilezoSocketMain.getInstance().getClient("cate");
        if (clientController != null) {
            clientController.closeClient();
        }
        // Null when exit runs before initialize.
        if (cateTableManager != null)
            cateTableManager.close();
        BrilezoSocketMain.release();
        BrilezoRunnableTask.shutDownAllTask();
        BrilezoThreadManager.release();
        System.exit(0);
    }

    /**
     * syncCurrentControl：同步当前界面（如果在短时间内多次调用，则需要等到1秒后再统一刷新，否则将耗费大量内存，制造内存泄露的错觉）
     */
    public synchronized void syncCurrentControl() {
        // Example: calls at 0 s, 0.2 s and 0.5 s produce a refresh at 0 s; the later two only set
        // flag. At about 1 s the gate reopens, flag is seen, and a single second refresh runs, so
        // three calls give two refreshes.
        if (isSyncingControl.getAndSet(false)) {
            BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                @Override
                public void run() {

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().getRootController().onShow();
                        }
                    });

                    try {
                        // This sleep holds the gate closed for one second after each refresh.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isSyncingControl.set(true);

                    if (flag) {
                        flag = false;
                        // Runs one catch-up refresh for calls that arrived during the window; the
                        // call is made from the pool thread.
                        syncCurrentControl();
                    }
                }
            });
        } else {
            flag = true;
        }
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public int getOnlineMethod() {
        // Read from the branch settings kept by CateSerializableManager.
        return CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod();
    }

    public void showTimeoutLoadingDialog(String message, final TimeoutListenner timeoutListenner, int timeout) {

        if (timeoutTimer != null) {//如果这个计时器不为空，则取消它。
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        // One-shot task that runs on the Timer thread after timeout milliseconds; onTimeout is
        // called on that thread, not the FX thread.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling after the single run lets the Timer's thread end.
                timeoutTimer.cancel();
                PopupDialogController popupDialogController = BrilezoController.getController(PopupDialogController.class);
                if (popupDialogController.getBrilezoDialog().isShowing()) {
                    // closeMessageDialog queues the close onto the FX thread.
                    closeMessageDialog();//在UI线程中关闭等待框
                }
                timeoutListenner.onTimeout();
            }
        }, timeout);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PopupDialogController popupDialogController = BrilezoController.getController(PopupDialogController.class);
                // An open dialog is reused by updating its text, so repeated calls do not stack
                // dialogs.
                if (popupDialogController != null && popupDialogController.getBrilezoDialog().isShowing()) {
                    popupDialogController.setMessage(message);
                    return;
                }

                CateDialogHelper.getInstance().loadDialogDataUrl(PopupDialogController.PANE_NAME).show();
                // Looked up again after loading, since the lookup before loading may have returned
                // null.
                popupDialogController = BrilezoController.getController(PopupDialogController.class);
                popupDialogController.setMessage(message);
            }
        });

    }

    /**
     * Calls closeMainDialog directly, so it must be called on the FX thread. Cancelling the timer
     * first stops onTimeout from firing after the dialog is closed.
     */
    public void closeTimeoutLoadingDialogOnUIThread() {
        if (timeoutTimer != null) {//关闭等待框时取消计时器
            timeoutTimer.cancel();
        }

        PopupDialogController popupDialogController = BrilezoController.getController(PopupDialogController.class);
        if (popupDialogController != null) {
            popupDialogController.closeMainDialog();
        }
    }

    public interface TimeoutListenner {
        void onTimeout();
    }

    /**
     * @describe：显示toast提示，不打断线程
     */
    public void showToastDialogInRunnable(final String message, final int delay) {
        // Queued onto the FX thread so that it can be called from worker threads.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(message, delay);
            }
        });
    }


    public void showMessageDialog(final String message) {
        // Uses the same reuse-or-open pattern as showTimeoutLoadingDialog but has no timer, so the
        // dialog stays open until closed.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PopupDialogController popupDialogController = BrilezoController.getController(PopupDialogController.class);
                if (popupDialogController != null && popupDialogController.getBrilezoDialog().isShowing()) {
                    popupDialogController.setMessage(message);
                    return;
                }

                CateDialogHelper.getInstance().loadDialogDataUrl(PopupDialogController.PANE_NAME).show();
                popupDialogController = BrilezoController.getController(PopupDialogController.class);
                popupDialogController.setMessage(message);
            }
        });

    }

    /**
     * 关闭消息提示框
     */
    public void closeMessageDialog() {
        // The close is queued onto the FX thread, so this method can be called from any thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PopupDialogController popupDialogController = BrilezoController.getController(PopupDialogController.class);
                if (popupDialogController != null) {
                    popupDialogController.closeMainDialog();
                }
            }
        });
    }
}
