/*
 * Starts the JavaFX program and sets up its main window, with an optional second window for a
 * second screen. start creates a cached and a single thread pool and initializes the socket layer
 * before any stage is set up. It then registers the primary stage with the state manager and loads
 * the launcher pane into it. Next it sets the window's size limits, title and icon and maximizes
 * it, opens the dual stage when the conditions hold, and shows the main window last. stop hands
 * shutdown to CateAppManager.exit.
 */
package info.brilezo.extention.application;

import info.brilezo.extention.controller.LauncherController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.input.KeyCombination;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MainApplication extends Application {

    @Override
    public void start(Stage primaryStage) {
        // The pools and socket layer are created before the launcher pane is loaded.
        BrilezoThreadManager.getInstance().createNewCachedPool();
        BrilezoThreadManager.getInstance().createNewSinglePool();
        BrilezoSocketMain.initialize();

        //设置舞台和状态，加载界面
        CateAppManager.getInstance().getStateManager().addMainStage(primaryStage)
                      .initMainScene()
                      .initRootPaneByFxmlName(LauncherController.PANE_NAME);
        //设置相关界面参数
        primaryStage.setMaxWidth(BrilezoAppManager.getScreenWidth());
        primaryStage.setMaxHeight(BrilezoAppManager.getScreenHeight());
        // The minimum size is three quarters of the screen, so a 1920x1080 screen gives a 1440x810
        // minimum.
        primaryStage.setMinHeight(BrilezoAppManager.getScreenHeight() / 4.0 * 3.0);
        primaryStage.setMinWidth(BrilezoAppManager.getScreenWidth() / 4.0 * 3.0);

        //设置应用相关内容
        primaryStage.setTitle(String.format("%s V%s", CateAppManager.getInstance().getResourceBundle().getString("app_title"), BrilezoAppManager.VERSION_NAME));
        primaryStage.getIcons().add(BrilezoResourcesManager.getInstance().getDataImage("default_icon.png"));
        //禁用退出全屏的快捷键
        primaryStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
        primaryStage.setMaximized(true);

        //判断是否打开第二舞台
        ObservableList<Screen> screen = CateAppManager.getScreens();
        for (Screen s : screen) {
            // A dual stage opens only for the screen at index 1, only when the user config flag is
            // true (true when the key is absent), and only when that screen's left edge equals the
            // main screen width, so it sits directly to the right.
            if (screen.indexOf(s) == 1
                    && CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true)
                    && s.getBounds().getMinX() == CateAppManager.getScreenWidth()) {
                showDualStage(s, "dual_panel/dual_launcher");
            }
        }

        //显示主舞台
        primaryStage.show();

    }

    /**
     * Opens the customer's second stage "dual_panel_state" full screen on the screen s, showing the
     * view rootFxmlName.
     */
    public static void showDualStage(Screen s, String rootFxmlName) {
        Stage stage =  new Stage();
        stage.setFullScreen(true);
        CateAppManager.getInstance().getStateManager().addStage("dual_panel_state", stage)
                      .initScene("dual_panel_scene")
                      .initRootPaneByFxmlName(rootFxmlName);
        // Limits come from the screen's bounds in virtual-screen coordinates. For a 1280-wide
        // screen at x 1920, maxX is 3200, so the stage width is 3200 - 1920 = 1280.
        stage.setMaxWidth(s.getBounds().getMaxX());
        stage.setMaxHeight(s.getBounds().getMaxY());
        // maxY is used as the height, which equals the screen height only when the screen's top is
        // at y 0, as the setY(0) below assumes.
        stage.setMinHeight(s.getBounds().getMaxY());
        stage.setMinWidth(s.getBounds().getMaxX()-s.getBounds().getMinX());
        stage.setWidth(s.getBounds().getMaxX()-s.getBounds().getMinX());
        stage.setHeight(s.getBounds().getMaxY());
        stage.setX(s.getBounds().getMinX());
        stage.setY(0);
        stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
        stage.setMaximized(true);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);
        // initStyle must come before show; JavaFX throws IllegalStateException on a stage already
        // shown.
        stage.initStyle(StageStyle.UTILITY);

        stage.show();
        // Whenever the stage leaves full screen, the listener puts it straight back.
        stage.fullScreenProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    stage.setFullScreen(true);
                }
            }
        });
    }

    @Override
    public void stop() throws Exception {
        // Hands shutdown to the app manager when JavaFX stops the program.
        CateAppManager.getInstance().exit();
    }

    public static void main(String[] args) {
        launch(args);
    }

}
