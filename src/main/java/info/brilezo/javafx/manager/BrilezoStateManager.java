/*
 * Registers stages under string IDs, wraps each in a BrilezoSceneManager, and looks them up or
 * tears them down by ID. The scene manager map is static, so lookups by ID see stages added
 * through any instance, while stageMap belongs to one instance. addMainStage also ties the main
 * stage's maximum size to changes in screen resolution.
 */
package info.brilezo.javafx.manager;

import info.brilezo.javafx.screen.BrilezoScreenListener;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * 窗口类，负责管理MixunSceneManager类，提供MixunSceneManager和Stage的获取接口
 * 
 */
public class BrilezoStateManager {
	private BrilezoAppManager appManager;
	private HashMap<String, Stage> stageMap;
	private static HashMap<String, BrilezoSceneManager> managerMap = new HashMap<>();

	public BrilezoStateManager(BrilezoAppManager appManager) {
		this.appManager = appManager;
		this.stageMap = new HashMap<>();
	}

	public BrilezoSceneManager findSceneManager(String stringKey) {
		if (managerMap.containsKey(stringKey)) {
			return managerMap.get(stringKey);
		} else {
			return null;
		}
	}

	public BrilezoSceneManager findMainSceneManager() {
		return findSceneManager("main");
	}

	public Stage findStage(String stringKey) {
		if (managerMap.containsKey(stringKey)) {
			return managerMap.get(stringKey).getStage();
		} else {
			return null;
		}
	}

	/**
	 * An existing ID is overwritten with a new scene manager, and the old one is not exited.
	 */
	public BrilezoSceneManager addStage(String uniqueID, Stage stage) {
		stageMap.put(uniqueID, stage);
		managerMap.put(uniqueID, new BrilezoSceneManager(stage));

		return managerMap.get(uniqueID);
	}

	public BrilezoSceneManager addMainStage(final Stage stage) {
		BrilezoScreenListener.addPrimaryResolutionListener(new BrilezoScreenListener.ResolutionListener() {

			@Override
			public void onResolutionListen(double width, double height) {
				// runLater defers the stage and CSS updates to the JavaFX application thread.
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						stage.setMaxWidth(BrilezoAppManager.getScreenWidth());
						// The maximum height is taken from the reported screen height.
						stage.setMaxHeight(height);
                        BrilezoPaneManager.initAllCss();
					}
				});

			}
		});
		return this.addStage("main", stage);
	}

	public void removeState(String stringKey) {
		// The manager is fetched before removal so it can still be exited; an unknown key leaves
		// it null, and the exit call fails with a NullPointerException.
		BrilezoSceneManager sceneManager = managerMap.get(stringKey);

		stageMap.remove(stringKey);
		managerMap.remove(stringKey);
		sceneManager.exit();
	}

	public void exit() {
		for (BrilezoSceneManager manager : managerMap.values()) {
			manager.exit();
		}
		stageMap.clear();
		managerMap.clear();
	}

	public BrilezoAppManager getAppManager() {
		return appManager;
	}
}
