/*
 * Keeps one pane manager per scene ID and switches the wrapped stage between their scenes. The
 * first time initScene sees an ID, it creates a scene and a pane manager and attaches the data CSS
 * file named after that ID if the file exists. Later calls reuse the stored manager, and either
 * way the scene becomes the stage's current one. The ID map is static and shared, while the stage
 * and the current manager belong to each instance.
 */
package info.brilezo.javafx.manager;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * 场景类，负责管理Scene和PaneManager，提供PaneManager的获取接口
 * 
 */
public class BrilezoSceneManager {
	private Stage stage;
	/**
	 * Null until initScene runs, so getCurrentScene throws a NullPointerException before then.
	 */
	private BrilezoPaneManager currentPaneManager;
	/**
	 * The map is static, so scene IDs are shared across every BrilezoSceneManager and every stage.
	 * Reusing an ID from another stage returns that stage's pane manager.
	 */
	private static HashMap<String, BrilezoPaneManager> managerMap = new HashMap<>();

	public BrilezoSceneManager(Stage stage) {
		this.stage = stage;
	}

	public static BrilezoPaneManager findPaneManager(String stringKey) {
		if (managerMap.containsKey(stringKey)) {
			return managerMap.get(stringKey);
		} else {
			return null;
		}
	}

	public static BrilezoPaneManager findMainPaneManager() {
		return findPaneManager("main");
	}

	public Scene findScene(String stringKey) {
		if (managerMap.containsKey(stringKey)) {
			return managerMap.get(stringKey).getScene();
		} else {
			return null;
		}
	}

	public BrilezoPaneManager getCurrentRootManager() {
		return currentPaneManager;
	}

	public Scene getCurrentScene() {
		return currentPaneManager.getScene();
	}

	public BrilezoPaneManager initScene(String uniqueID) {
		return this.initScene(uniqueID, 0.0, 0.0);
	}

	public BrilezoPaneManager initMainScene() {
		return this.initScene("main", 0.0, 0.0);
	}

	public BrilezoPaneManager initScene(String uniqueID, double width, double height) {
		if (!managerMap.containsKey(uniqueID)) {
			// Both dimensions must be non-zero to size the scene; initScene(id, 800, 0) leaves
			// sizing to the Scene's content.
			if (width != 0.0 && height != 0.0) {
				this.currentPaneManager = new BrilezoPaneManager(new Scene(new Region(), width, height));
			} else {
				this.currentPaneManager = new BrilezoPaneManager(new Scene(new Region()));
			}

			managerMap.put(uniqueID, currentPaneManager);

			URL url = BrilezoResourcesManager.getInstance().getDataCssURL(uniqueID);
			if (new File(url.getPath()).exists()) {
				currentPaneManager.addCss(url.toExternalForm());
			}
		} else {
			this.currentPaneManager = managerMap.get(uniqueID);
		}
		
		stage.setScene(this.currentPaneManager.getScene());
		return this.currentPaneManager;
	}

	public Stage getStage() {
		return stage;
	}

	/**
	 * Exits every pane manager in the shared map, including those created by other scene managers,
	 * then closes only this stage.
	 */
	public void exit() {
		for (BrilezoPaneManager manager : managerMap.values()) {
			manager.exit();
		}
		stage.close();
	}
}
