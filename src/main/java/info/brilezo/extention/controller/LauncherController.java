/*
 * Runs the launcher screen: it keeps the splash image sized to the pane above the progress bar and
 * turns the main window's close button into a confirmation dialog. onStart first removes an empty
 * user config file, then compares the launcher title stored in config with a fixed version string.
 * On a mismatch it downloads an update archive, installs it as launcher.mx, records the new title
 * and run command, and relaunches through restart. Otherwise goNext initializes the app on a
 * worker thread and installs a crash handler that reports exception details over the "cate" socket
 * client.
 */
package info.brilezo.extention.controller;

import com.alibaba.fastjson.JSON;

import info.brilezo.extention.controller.dialog.CloseWarningController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.AppExceptionData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.excetion.BrilezoExceptionListener;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.exception.BrilezoExceptionHandlerFactory;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;

import java.io.File;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.WindowEvent;

public class LauncherController extends BrilezoController {

    public static String PANE_NAME = "launcher";

    @FXML
    private BorderPane launcherBorder;
    @FXML
    private ImageView imageviewLauncher;
    @FXML
    private ProgressBar progressbarLauncher;

    @Override
    protected void onControl() {
        // The image takes the full pane width on every width change.
        launcherBorder.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                imageviewLauncher.setFitWidth(launcherBorder.getWidth());
            }
        });
        launcherBorder.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The progress bar's preferred height is subtracted so the bar keeps room below
                // the image; with a 600 high pane and a bar preferred at 20 the image gets a fit
                // height of 580.
                imageviewLauncher.setFitHeight(launcherBorder.getHeight() - progressbarLauncher.getPrefHeight());
            }
        });

        //页面关闭事件
        CateAppManager.getInstance().getMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                // Consuming the event keeps the window open, so the app exits only through the
                // dialog's confirm callback set below.
                e.consume();
                // A minimized window is restored first so the warning dialog is visible when
                // closing from the taskbar.
                if (CateAppManager.getInstance().getMainStage().isIconified()) {
                    CateAppManager.getInstance().getMainStage().setIconified(false);
                }
                CateDialogHelper.getInstance()
                                .loadDialogDataUrl(CloseWarningController.PANE_NAME).show();
                // The listener is looked up on the dialog's controller after the dialog is loaded
                // and shown; confirming calls CateAppManager.exit.
                BrilezoController
                        .getController(CloseWarningController.class)
                        .setOnOffOndutyListener(new CloseWarningController.OnOffOndutyListener() {
                            @Override
                            public void onOffOndutyListener() {
                                CateAppManager.getInstance().exit();
                            }
                        });
            }

        });
    }

    @Override
    protected void onStart() {
        // The relative path resolves against the process working directory, as do the update.zip
        // and launcher.mx paths below.
        File file = new File("data/xml/user_config.xml");
        // A zero-length config file is deleted, and mode_table_order is then written as false and
        // saved.
        if (file.exists() && file.length() == 0) {
            file.delete();
            CateXmlConfig.getUserConfig().setValue("mode_table_order", false);
            CateXmlConfig.getUserConfig().saveConfig();
        }

        // The stored title acts as the installed launcher version marker; the empty default means
        // a missing title also triggers the download.
        if (!CateXmlConfig.getLauncher().getString("title", "").equals("微来智慧餐饮启动器 v1.3")) {
            //下载新文件
            BrilezoHttpMain.getInstance().downNewFileCancelable("https://download.vendor.example/info/pc_server_55/update.zip", ".", "update.zip", 500, new BrilezoReadFileListener() {
                @Override
                public void speedListen(long bytesSpeed) {
                }

                @Override
                public void onStop() {
                    // A stopped download skips the update and continues normal startup.
                    goNext();
                }

                @Override
                public void onReading(long readSize, long maxSize) {

                }

                @Override
                public void onComplete(File file) {
                    // The archive is renamed to launcher.mx after any existing launcher.mx is
                    // deleted, since File.renameTo can fail when the target already exists on some
                    // platforms.
                    File mx = new File("update.zip");
                    File launcher = new File("launcher.mx");
                    if (launcher.exists()) {
                        launcher.delete();
                    }
                    mx.renameTo(launcher);
                    // Saving the new title makes the check in onStart match on the next launch, so
                    // the update is not downloaded again.
                    CateXmlConfig.getLauncher()
                                 .setValue("title", "微来智慧餐饮启动器 v1.3")
                                 .setValue("javaRun", "runtime/bin/javaw -Dfile.encoding=utf-8 -jar extention.mx")
                                 .saveConfig();
                    // The process is relaunched so the new launcher.mx runs.
                    restart();
                }

                @Override
                public void onCancel() {
                    // Unlike onStop, a cancel does not continue startup but relaunches the
                    // launcher.
                    restart();
                }
            });
        } else {
            goNext();
        }
    }

    //重启app
    private void restart() {
        // Starts a new process with the bundled runtime running launcher.mx, then ends this one; a
        // failed exec is only printed and the process still exits.
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec("runtime/bin/javaw -Dfile.encoding=utf-8 -jar launcher.mx");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        // The app manager's own exit runs first, then System.exit ends the JVM.
        CateAppManager.getInstance().exit();
        //关闭app
        System.exit(0);
    }

    //执行需要操作
    public void goNext() {
        // Initialization runs on a thread pool thread rather than the JavaFX thread.
        BrilezoThreadManager.getInstance().executeSingle(new Runnable() {
            @Override
            public void run() {
                //初始化程序
                CateAppManager.getInstance().initialize();
                //添加一个异常监听器
                BrilezoExceptionHandlerFactory.createCrashHandler(CateAppManager.getInstance(), "系统捕获了一只bug，已经提交给厂家\n亲可以重新打开软件继续正常使用哦", new BrilezoExceptionListener() {

                    @Override
                    public void doWithException(HashMap<String, String> informationMap) {
                        //关闭双屏
                        if (CateAppManager.getInstance().getStateManager().findStage("dual_panel_state") != null) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Closing the dual screen stage is posted to the JavaFX thread
                                    // because the crash handler can be called from any thread.
                                    CateAppManager.getInstance().getStateManager().findStage("dual_panel_state").close();
                                }
                            });

                        }
                        AppExceptionData appExceptionData = new AppExceptionData();

                        // Build and version fields are copied from the handler's information map
                        // into the report object.
                        appExceptionData.setVersionCode(informationMap.get("versionCode"));
                        appExceptionData.setVersionName(informationMap.get("versionName"));
                        appExceptionData.setPackageName(informationMap.get("packageName"));
                        appExceptionData.setBuildData(informationMap.get("buildData"));
                        appExceptionData.setBuildVersion(informationMap.get("buildVersion"));

                        // With no worker on the "cate" client, the report is built but nothing is
                        // sent.
                        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
                        String exception = informationMap.get("exception");
                        StringBuilder stringBuilder = new StringBuilder();
                        // The size test counts bytes in the default charset, but chunks are cut by
                        // characters; each full 10240 character chunk is sent as its own action 10
                        // message, reusing the same report object. A 25000 character exception
                        // sends two chunks here and the 4520 character remainder at the end; an
                        // exact multiple of 10240 sends an empty final detail.
                        if (exception.getBytes().length > 10240) {
                            //分段发送过长的异常信息
                            for (char c : exception.toCharArray()) {
                                stringBuilder.append(c);
                                if (stringBuilder.length() >= 10240) {
                                    appExceptionData.setExceptionDetail(stringBuilder.toString());
                                    if (clientWorker != null) {
                                        clientWorker.writeJsonData(new BrilezoSocketData().setAction(10).setData(appExceptionData));
                                    }
                                    // The buffer is cleared so the next chunk starts empty.
                                    stringBuilder.delete(0, stringBuilder.length());
                                }
                            }
                            appExceptionData.setExceptionDetail(stringBuilder.toString());
                        } else {
                            appExceptionData.setExceptionDetail(exception);
                        }
                        if (clientWorker != null) {
                            clientWorker.writeJsonData(new BrilezoSocketData().setAction(10).setData(appExceptionData));
                        }
                    }

                    @Override
                    public boolean interceptException(Thread thread, Throwable throwable) {
                        // The stack trace is printed for every throwable before the checks below.
                        throwable.printStackTrace();
                        // Swipe gesture recognition failures return true, matched either by their
                        // message or by the JSON form of the throwable naming
                        // com.sun.glass.ui.GestureSupport; everything else returns false.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("Error in swipe gesture recognition")) {
                            return true;
                        }
                        if (throwable != null && JSON.toJSONString(throwable).contains("com.sun.glass.ui.GestureSupport")) {
                            return true;
                        }
                        return false;
                    }
                });

            }
        });
    }

}
