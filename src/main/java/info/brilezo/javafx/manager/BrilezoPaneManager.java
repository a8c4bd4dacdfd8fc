/*
 * Creates, caches and swaps JavaFX root panes for a Scene. Panes are built from FXML or by
 * reflection and kept in a static name-keyed map shared by every instance, so a name is loaded
 * once and later requests return the same Parent. FXML panes carry their BrilezoController as user
 * data, which onCompleteShow uses to call onComplete on first display and onShow afterwards. After
 * loading, resolution-specific and style-specific CSS from the data css folder is layered on top.
 */
package info.brilezo.javafx.manager;

import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Parent 父布局的管理类，用来管理父布局的的创建、切换等版面管理
 * 结合FXMLloader转化Parent等操作，并且为每个控制器独立分配一个
 * Parent实例。
 * 
 * 
 */
public class BrilezoPaneManager {

	private Scene scene;
	/**
	 * Static, so panes created through any manager or the static helpers are visible to all of
	 * them, and exit clears it for everyone.
	 */
	private static final HashMap<String, Parent> rootMap = new HashMap<String, Parent>();

	protected ResourceBundle resourceBundle;

	/**
	 * 通过Scene场景实例所创建的Pane布局管理器，
	 * 可以通过这个封装好的类使用其中方便的方法
	 * 
	 */
	public BrilezoPaneManager(Scene scene) {
		this(scene, null);
	}

	/**
	 * 通过Scene场景实例所创建的Pane布局管理器，
	 * 可以通过这个封装好的类使用其中方便的方法，并且指定语言
	 * 
	 */
	public BrilezoPaneManager(Scene scene, ResourceBundle resourceBundle) {
		this.scene = scene;

		if (resourceBundle == null) {
			this.resourceBundle = BrilezoUtilsResources.getInstance().getDefaultResourceBundle();
		} else {
			this.resourceBundle = resourceBundle;
		}
	}

	public void addCss(String csspath) {
		scene.getStylesheets().add(csspath);
	}

	/**
	 * 通过控制器的fxml名称查找到对应的Parent
	 * 如果没有则返回空
	 * 
	 */
	public static Parent findPaneByName(String name) {

		if (rootMap.containsKey(name)) {
			return rootMap.get(name);
		}

		return null;
	}

	/**
	 * 通过一个Parent直接设置成因为第一个显示的Root根布局
	 * 将会执行相应的onComplete或onShow
	 * 
	 */
	public Parent initRootPane(String name, Parent parent) {
		rootMap.put(name, parent);
		scene.setRoot(parent);
		this.onCompleteShow(name, name);
		return parent;
	}

	/**
	 * 通过fxml名称创建相应的Parent，
	 * 使用指定的语言文件
	 * 如果已经创建过这个fxml的Parent则返回
	 * 
	 */
	public static Parent createPaneByFxmlName(String fxmlName, ResourceBundle resourceBundle) {
		return createPaneByFxmlName(fxmlName, fxmlName, resourceBundle);
	}

	/**
	 * 通过fxml名称创建相应的Parent，指定相应的控制器name
	 * 使用指定的语言文件
	 * 如果已经创建过这个fxml或这个name的Parent则返回
	 * 
	 */
	public static Parent createPaneByFxmlName(String fxmlName, String name, ResourceBundle resourceBundle) {

		// Caching is by name, not fxml name: the same FXML under two names yields two separate
		// Parents and controllers, while a call with an existing name skips loading even if
		// fxmlName differs.
		if (!rootMap.containsKey(name)) {
			URL url = BrilezoResourcesManager.getInstance().getFxmlURL(fxmlName);

			try {

				// If the URL is null or loading fails, nothing is cached, and
				// null is returned below.
				if (url != null) {

					FXMLLoader fxmlLoader = new FXMLLoader(url, resourceBundle);
					// The pane is cached before the controller is checked, so an FXML without a
					// controller is still stored, just without user data.
					rootMap.put(name, (Parent) fxmlLoader.load());

					BrilezoController brilezoController = (BrilezoController) fxmlLoader.getController();
					if (brilezoController != null) {
						brilezoController.setFxmlName(fxmlName);
						brilezoController.setName(name);
						rootMap.get(name).setUserData(brilezoController);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (!rootMap.containsKey(name)) {
			return null;
		}

		// css必须在设置Parent之后才设置CSS
		initCss(fxmlName, name, String.format("s%dx%d", (int) BrilezoAppManager.getScreenWidth(), (int) BrilezoAppManager.getScreenHeight()));
		initCss(fxmlName, name, BrilezoAppManager.STYTLE);

		// If any stylesheet URL already on the pane contains application, the resolution and style
		// overrides for the shared application sheet are added too, once.
		for (String css : rootMap.get(name).getStylesheets()) {
			if (css.contains("application")) {
				initCss("application", name, String.format("s%dx%d", (int) BrilezoAppManager.getScreenWidth(), (int) BrilezoAppManager.getScreenHeight()));
				initCss("application", name, BrilezoAppManager.STYTLE);
				break;
			}
		}

		return rootMap.get(name);
	}

	// 在data css目录下查找对应文件夹中的样式文件，存在则加载并覆盖样式
	private static void initCss(String fxmlName, String name, String folder) {
		initCss(fxmlName, folder, rootMap.get(name));
	}

	public static void initCss(String fxmlName, String folder, Parent parent) {
		if (!folder.isEmpty()) {
			URL folderUrl = BrilezoResourcesManager.getInstance().getDataCssURL(folder + "/" + fxmlName);

			// The URL is checked as a local file path via getFile; the contains check stops the
			// same sheet being added twice when a cached pane is requested again.
			if (new File(folderUrl.getFile()).exists()) {

				if (!parent.getStylesheets().contains(folderUrl.toExternalForm())) {
					parent.getStylesheets().add(folderUrl.toExternalForm());
				}
			}
		}
	}

	public static void initAllCss() {
		Parent[] parents = new Parent[rootMap.values().size()];
		rootMap.values().toArray(parents);

		for (int i = 0; i < parents.length; i++) {
			// Reapplies resolution CSS after the screen size changes: every stylesheet whose URL
			// matches the s<width>x<height> pattern is removed, then the sheet for the current
			// size is added if its file exists. For example at 1280 by 720, an old
			// .../s1920x1080/main sheet is dropped and .../s1280x720/main is added.
			String folder = String.format("s%dx%d", (int) BrilezoAppManager.getScreenWidth(), (int) BrilezoAppManager.getScreenHeight());
			// Panes without a controller as user data, such as those from
			// createPaneByClass, are skipped.
			if (!(parents[i].getUserData() instanceof BrilezoController)) {
				continue;
			}
			BrilezoController brilezoController = (BrilezoController) parents[i].getUserData();

			URL folderUrl = BrilezoResourcesManager.getInstance().getDataCssURL(folder + "/" + brilezoController.getFxmlName());

			// Matches are collected first and removed afterwards, because removing from the
			// stylesheet list while iterating over it would throw a
			// ConcurrentModificationException.
			ArrayList<String> csss = new ArrayList<>();
			for (String css : parents[i].getStylesheets()) {

				if (css.matches(".+s\\d+x\\d+.+")) {
					csss.add(css);
				}

			}

			for (String css : csss) {
				parents[i].getStylesheets().remove(css);
			}

			try {
				if (new File(folderUrl.toURI()).exists()) {
					parents[i].getStylesheets().add(folderUrl.toExternalForm());
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 通过fxml名称创建相应的Parent，
	 * 使用默认指定的语言文件
	 * 如果已经创建过这个fxml的Parent则返回
	 * 
	 */
	public Parent createPaneByFxmlName(String fxmlName) {
		return createPaneByFxmlName(fxmlName, resourceBundle);
	}

	/**
	 * 通过fxml名称创建相应的Parent，指定相应的控制器name
	 * 使用默认指定的语言文件
	 * 如果已经创建过这个fxml或这个name的Parent则返回
	 * 
	 */
	public Parent createPaneByFxmlName(String fxmlName, String name) {
		return createPaneByFxmlName(fxmlName, name, resourceBundle);
	}

	/**
	 * 通过fxml名称创建相应的Parent，
	 * 设置为因为第一个显示的根布局，
	 * 使用默认指定的语言文件
	 * 并且将会执行相应的onComplete或onShow
	 * 
	 */
	public Parent initRootPaneByFxmlName(String fxmlName) {
		return this.initRootPaneByFxmlName(fxmlName, fxmlName);
	}

	/**
	 * 通过fxml名称创建相应的Parent，指定相应的控制器name
	 * 设置为因为第一个显示的根布局，
	 * 使用默认指定的语言文件
	 * 并且将会执行相应的onComplete或onShow
	 * 
	 */
	public Parent initRootPaneByFxmlName(String fxmlName, String name) {
		scene.setRoot(createPaneByFxmlName(fxmlName, name, resourceBundle));
		this.onCompleteShow(fxmlName, name);
		return rootMap.get(name);
	}

	/**
	 * 通过自定义的class动态创建相应的Parent，
	 * 如果已经创建过这个Parent则返回
	 * 
	 * 使用反射创建相应的布局实例
	 */
	public static Parent createPaneByClass(Class<? extends Parent> rootClass) {
		return createPaneByClass(rootClass, rootClass.getName());
	}

	/**
	 * 通过自定义的class动态创建相应的Parent，指定相应的控制器name
	 * 如果已经创建过这个Parent或这个name的Parent则返回
	 * 
	 * 使用反射创建相应的布局实例
	 */
	public static Parent createPaneByClass(Class<? extends Parent> rootClass, String name) {

		if (!rootMap.containsKey(name)) {
			try {
				// Uses the accessible no-argument constructor; an abstract class or one without
				// such a constructor returns null and caches nothing. Unless the class sets user
				// data itself, onCompleteShow does nothing for these panes.
				rootMap.put(name, rootClass.newInstance());
			} catch (InstantiationException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
		}

		return rootMap.get(name);
	}

	/**
	 * 通过自定义的class动态创建相应的Parent，
	 * 设置为因为第一个显示的根布局，
	 * 并且将会执行相应的onComplete或onShow
	 * 
	 * 使用反射创建相应的布局实例
	 */
	public Parent initRootPaneByClass(Class<? extends Parent> rootClass) {
		return this.initRootPaneByClass(rootClass, rootClass.getName());
	}

	/**
	 * 通过自定义的class动态创建相应的Parent，指定相应的控制器name
	 * 设置为因为第一个显示的根布局，
	 * 并且将会执行相应的onComplete或onShow
	 * 
	 * 使用反射创建相应的布局实例
	 */
	public Parent initRootPaneByClass(Class<? extends Parent> rootClass, String name) {
		scene.setRoot(createPaneByClass(rootClass, name));
		this.onCompleteShow(name, name);
		return rootMap.get(name);
	}

	public Scene getScene() {
		return this.scene;
	}

	public void exit() {
		rootMap.clear();
	}

	private void onCompleteShow(String fxmlName, String name) {
		// Only panes with user data are notified; the first display calls onComplete and clears
		// the first flag, so every later display under the same name, including through changePane
		// or initRootPane, calls onShow.
		if (rootMap.containsKey(name) && rootMap.get(name).getUserData() != null) {
			BrilezoController brilezoController = (BrilezoController) rootMap.get(name).getUserData();

			if (brilezoController.isFirst()) {
				brilezoController.onComplete();
				brilezoController.setFirst(false);
			} else {
				brilezoController.onShow();
			}

		}

	}

	/**
	 * 更换成相应的fxml布局，主要用于开发UI原型的时候
	 * 使用FastInitPane监听通知
	 * 
	 */
	public void changePane(String fxmlName, FastInitPane fastInitPane) {
		// Unlike initRootPaneByFxmlName, this does not change the scene root; the pane is handed
		// to the listener to place, and the controller is notified afterwards.
		fastInitPane.onInitPane(createPaneByFxmlName(fxmlName));
		this.onCompleteShow(fxmlName, fxmlName);
	}

	public interface FastInitPane {
		public void onInitPane(Node node);
	}

}
