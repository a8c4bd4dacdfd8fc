/*
 * Marketing page: seven campaign-type toggles share one group, and choosing the second-kill or
 * lucky-draw toggle loads that sub-pane into the centre of the root pane, while the other toggles
 * leave it unchanged. The group listener reselects the previous toggle when one is clicked off, so
 * one always stays selected. Enter in the search field or the search button passes the trimmed
 * text to goSearch and then clears the field. go2MarketRecord switches the root pane to product
 * details and hands the product to the registered ItemCheckListener, if any.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.marketing.MarketingProductDetailsController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

/**
 * 主页面，营销菜单项
 */
public class MainMarketingController extends BrilezoController {
	// fxml
	public static String PANE_NAME = "main/main_marketing";
	// 全部
	@FXML
	private ToggleButton tbAll;
	// 抽奖
	@FXML
	private ToggleButton tbLuckyDraw;
	// 秒杀
	@FXML
	private ToggleButton tbHighdamage;
	// 一元购
	@FXML
	private ToggleButton tbOneYuanBuy;
	// 拼团
	@FXML
	private ToggleButton tbSpellGroup;
	@FXML
	private ToggleButton tbSlyderAdventures;
	@FXML
	private ToggleButton tbPoundsJindan;
	// 按钮组
	private ToggleGroup group;
	// 搜索框
	@FXML
	private BrilezoLabelFieldInteger textFieldOrderNumber;
	@FXML
	private BorderPane rootPane;

	/**
	 * Set from outside through setOnItemCheckListener; null until then.
	 */
	private ItemCheckListener onItemCheckListener;

	/**
	 * 构造函数
	 */
	public MainMarketingController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		// One group makes the seven campaign toggles exclusive.
		group = new ToggleGroup();
		tbAll.setToggleGroup(group);
		tbLuckyDraw.setToggleGroup(group);
		tbHighdamage.setToggleGroup(group);
		tbOneYuanBuy.setToggleGroup(group);
		tbSpellGroup.setToggleGroup(group);
		tbSlyderAdventures.setToggleGroup(group);
		tbPoundsJindan.setToggleGroup(group);
	}

	@Override
	protected void onControl() {
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Only these two toggles load a pane; the rest keep whatever the centre already
				// shows.
				if (newValue != null) {
					if (newValue == tbHighdamage) {
						CateAppManager.getInstance().changePane("marketing/second_kill", node -> rootPane.setCenter(node));
					} else if (newValue == tbLuckyDraw) {
						CateAppManager.getInstance().changePane("marketing/lucky_draw", node -> rootPane.setCenter(node));
					}
				} else {
					// Clicking the selected toggle again deselects it; reselecting keeps one
					// choice active.
					oldValue.setSelected(true);
				}
			}
		});

		// Selected after the listener is attached, so the second-kill pane loads on first display.
		tbHighdamage.setSelected(true);
		textFieldOrderNumber.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					onSearch();
				}
			}
		});
	}

	protected void onStart() {
	}

	@Override
	protected void onStartRepeat() {
	}

	@FXML
	public void onFound() {
	}

	protected void goSearch(String id) {
	}

	/**
	 * 携带信息去后台查看
	 * 
	 * @param marketSecondKillProductData
	 */
	public void go2MarketRecord(MarketSecondKillProductData marketSecondKillProductData) {
		// Loads the details pane first, then hands over the product; with no listener the pane
		// opens without it.
		CateAppManager.getInstance().initRootPaneByFxmlName(MarketingProductDetailsController.PANE_NAME);
		if (onItemCheckListener != null) {
			onItemCheckListener.onClick(marketSecondKillProductData);
		}
	}

	public void setOnItemCheckListener(ItemCheckListener onItemCheckListener) {
		this.onItemCheckListener = onItemCheckListener;
	}

	/**
	 * search 按钮响应事件
	 */
	@FXML
	public void onSearch() {
		// Search text is trimmed before use and the field is cleared afterwards, even when empty.
		goSearch(textFieldOrderNumber.getTextField().getText().trim());
		textFieldOrderNumber.getTextField().setText("");
	}

	/**
	 * Callback that receives the product chosen in go2MarketRecord.
	 */
	public interface ItemCheckListener {
		public void onClick(MarketSecondKillProductData marketSecondKillProductData);
	}
}
