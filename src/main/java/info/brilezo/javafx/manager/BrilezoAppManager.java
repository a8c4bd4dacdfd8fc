/*
 * Holds app-wide state: static version, package and style settings, screen queries on the primary
 * display, and one live instance reachable through getInstance. The constructor registers itself
 * as that instance and creates the BrilezoStateManager, so getInstance returns null until an
 * instance has been built, and a later construction replaces it. Most navigation methods go
 * through the state manager's main scene manager to its current root pane manager.
 */
package info.brilezo.javafx.manager;

import info.brilezo.frame.threads.BrilezoRunnableTask;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * 全局App信息类，包括一些主要的全局变量以及提供一些常用的全局方法
 * 主要是作为一些全局变量的获取与一些常用全局方法的入口
 * 
 *
 */
public class BrilezoAppManager {

	public static int VERSION_CODE = 1;

	public static String VERSION_NAME = "";

	public static String PACKAGE_NAME = "";

	/**
	 * This names a data css subfolder; an empty value disables the style override in
	 * BrilezoPaneManager.
	 */
	public static String STYTLE = "";

	public static double getScreenWidth() {
		return Screen.getPrimary().getBounds().getWidth();
	}

	public static double getScreenHeight() {
		return Screen.getPrimary().getBounds().getHeight();
	}

	public static ObservableList<Screen> getScreens() {
		return Screen.getScreens();
	}

	public static int getScreenCount() {
		return Screen.getScreens().size();
	}

	protected ResourceBundle resourceBundle;
	protected BrilezoStateManager stateManager;

	public void preloadController(String... fxmlNames) {

		for (String fxmlName : fxmlNames) {
			this.getMainSceneManager().getCurrentRootManager().createPaneByFxmlName(fxmlName);
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public BrilezoStateManager getStateManager() {
		return stateManager;
	}

	public Stage getMainStage() {
		// Looks the main window up under the key main; the crash dialog and its close step depend
		// on it being registered there.
		return stateManager.findStage("main");
	}

	public BrilezoSceneManager getMainSceneManager() {
		return stateManager.findMainSceneManager();
	}

	private static BrilezoAppManager instance;

	public static BrilezoAppManager getInstance() {
		return instance;
	}

	public BrilezoAppManager() {
		instance = this;

		this.resourceBundle = BrilezoUtilsResources.getInstance().getDefaultResourceBundle();
		this.stateManager = new BrilezoStateManager(this);
	}

	public void exit() {
		// Shutdown order: the state manager first, then background tasks and the thread manager,
		// and only then the JVM exit, which does not return.
		this.stateManager.exit();
		BrilezoRunnableTask.shutDownAllTask();
		BrilezoThreadManager.release();
		System.exit(0);
	}

	public void initRootPaneByFxmlName(String fxmlName) {
		this.stateManager.findMainSceneManager().getCurrentRootManager().initRootPaneByFxmlName(fxmlName);
	}

	public void changePane(String fxmlName, BrilezoPaneManager.FastInitPane fastInitPane) {
		this.getMainSceneManager().getCurrentRootManager().changePane(fxmlName, fastInitPane);
	}

	public BrilezoController getRootController() {
		// Requires the current scene's root to carry its controller as user data, as panes loaded
		// from FXML with a controller do.
		return ((BrilezoController) this.getMainSceneManager().getCurrentScene().getRoot().getUserData());
	}

}
