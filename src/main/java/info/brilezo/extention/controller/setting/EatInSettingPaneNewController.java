/*
 * Fills the center of this settings screen with a sub-pane loaded through the app manager, under a
 * row of dot indicators and beside left and right arrows for paging. onCreate builds one dot per
 * page and shows the arrows only when there are two or more dots. onStartRepeat reloads the first
 * sub-pane and focuses the first dot each time the screen starts. onControl wires dots and arrows
 * to load a sub-pane, set the shared position and repaint the dots. cateAM and ivDatas are
 * assigned only in onCreate, so the other callbacks depend on it having run first.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.controller.setting.pane.EatInSettingPaneView1Controller;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class EatInSettingPaneNewController extends BrilezoController {
	public static String PANE_NAME = "setting/eat_in_setting_pane_new";

	@FXML
	private BorderPane rootPane;
	private CateAppManager cateAM;
	@FXML
	private HBox hboxRadioButton;
	@FXML
	private VBox vboxLeft;
	@FXML
	private VBox vboxRight;
	/**
	 * Number of pages, and so of dots; with the value 1 a single dot is built and both arrows are
	 * hidden.
	 */
	private int panes = 1;
	/**
	 * Index of the page shown; reset to 0 on each start and changed by dot and arrow clicks.
	 */
	private int position = 0;
	/**
	 * Dot images in the same order as the children of hboxRadioButton, so one position indexes
	 * both.
	 */
	private ArrayList<ImageView> ivDatas;

	@Override
	protected void onCreate() {
		this.cateAM = CateAppManager.getInstance();

		ivDatas = new ArrayList<>();

		// Clearing first keeps the dot row and the list in step if they are built again.
		hboxRadioButton.getChildren().clear();
		ivDatas.clear();
		for (int i = 0; i < this.panes; i++) {
			ImageView imageView = new ImageView();
			imageView.setFitHeight(16);
			imageView.setFitWidth(16);
			imageView.setCursor(Cursor.HAND);
			imageView.setImage(
					BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));

			hboxRadioButton.getChildren().add(imageView);
			ivDatas.add(imageView);
		}

		if (hboxRadioButton.getChildren().size() > 1) {
			vboxLeft.setVisible(true);
			vboxRight.setVisible(true);
		} else {
			vboxLeft.setVisible(false);
			vboxRight.setVisible(false);
		}

	}

	@Override
	protected void onStartRepeat() {
		this.position = 0;

		// The callback puts the loaded node in the center, replacing the sub-pane shown before.
		this.cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
			rootPane.setCenter(node);
		});

		if (this.ivDatas.size() > 0) {
			for (ImageView imageView : ivDatas) {
				// Identity comparison, so only the first dot gets the focused image and every
				// other dot the default one.
				if (imageView == ivDatas.get(0)) {
					imageView.setImage(
							BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
				} else {
					imageView.setImage(
							BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
				}
			}
		}
	}

	@Override
	protected void onControl() {
		for (int i = 0; i < hboxRadioButton.getChildren().size(); i++) {
			// A per-iteration copy, since the handler can only capture an effectively final
			// variable and i keeps changing.
			int index = i;
			hboxRadioButton.getChildren().get(i).setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					// Both known indexes load the same sub-pane; an index from 2 up loads nothing
					// but still moves the focus.
					switch (index) {
					case 0:
						cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
							rootPane.setCenter(node);
						});
						break;
					case 1:
						cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
							rootPane.setCenter(node);
						});
						break;
					default:
						break;
					}

					position = index;

					// Guards ivDatas.get(index) against an index past the end of the list.
					if (ivDatas.size() > index) {
						for (ImageView imageView : ivDatas) {
							if (imageView == ivDatas.get(index)) {
								imageView.setImage(BrilezoResourcesManager.getInstance()
										.getDataImage("order_setting_focus_now_point.png"));
							} else {
								imageView.setImage(BrilezoResourcesManager.getInstance()
										.getDataImage("order_setting_default_point.png"));
							}
						}
					}
				}
			});
		}

		this.vboxLeft.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Flips position between 0 and 1; any other value is left as it is. For example,
				// from 0 it becomes 1, and with one dot the size check below fails (1 > 1 is
				// false), so the dots keep their images.
				if (position == 0) {
					cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
						rootPane.setCenter(node);
					});
					position = 1;
				} else if (position == 1) {
					cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
						rootPane.setCenter(node);
					});
					position = 0;
				}

				if (ivDatas.size() > position) {
					for (ImageView imageView : ivDatas) {
						if (imageView == ivDatas.get(position)) {
							imageView.setImage(BrilezoResourcesManager.getInstance()
									.getDataImage("order_setting_focus_now_point.png"));
						} else {
							imageView.setImage(BrilezoResourcesManager.getInstance()
									.getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});

		this.vboxRight.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Same flip as the left arrow, so with two pages both arrows go to the other page.
				if (position == 0) {
					cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
						rootPane.setCenter(node);
					});
					position = 1;
				} else if (position == 1) {
					cateAM.changePane(EatInSettingPaneView1Controller.PANE_NAME, node -> {
						rootPane.setCenter(node);
					});
					position = 0;
				}

				if (ivDatas.size() > position) {
					for (ImageView imageView : ivDatas) {
						if (imageView == ivDatas.get(position)) {
							imageView.setImage(BrilezoResourcesManager.getInstance()
									.getDataImage("order_setting_focus_now_point.png"));
						} else {
							imageView.setImage(BrilezoResourcesManager.getInstance()
									.getDataImage("order_setting_default_point.png"));
						}
					}
				}
			}
		});
	}

	@FXML
	public void onBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
