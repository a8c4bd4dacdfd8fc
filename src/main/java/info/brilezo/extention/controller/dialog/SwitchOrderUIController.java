/*
 * Lets the user choose between a thumbnail and a big-font order view and reports the choice to a
 * listener. The two toggle buttons share one group built in onCreate. Each start preselects a
 * button from the user config flag switch_order_model, and sure() passes whether big font is
 * selected.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class SwitchOrderUIController extends BrilezoDialogController {
	
	public static String PANE_NAME = "dialog/switch_order_ui";
	private BrilezoDialog dialog;
	@FXML
	private ToggleButton tbThumbnail;
	@FXML
	private ToggleButton tbBigFont;

	private ToggleGroup group;
	
	private OrderUIListener listener;
	

	@Override
	protected void onCreate() {

		group = new ToggleGroup();
		tbBigFont.setToggleGroup(group);
		tbThumbnail.setToggleGroup(group);

	}

	@Override
	protected void onStartRepeat() {
		// A true flag preselects big font; a missing key falls back to false and so to thumbnail.
		if(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
			tbBigFont.setSelected(true);
		}else{
			tbThumbnail.setSelected(true);
		}
	}

	@Override
	protected void onControl() {
		
		// 保持始终有一个选项被选中
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if(newValue==null){
					// Clicking the selected button deselects it and leaves newValue null;
					// reselecting the old toggle keeps one of the two on, so
					// tbBigFont.isSelected() in sure() reflects one of the two choices.
					oldValue.setSelected(true);
				}
			}
		});

	}
	
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void sure() {
		// With no listener set the dialog stays open; saving the choice is left to the listener,
		// since this class does not write the config.
		if (listener != null) {
			listener.onOrderUIConfrim(tbBigFont.isSelected());
			dialog.close();
		}

	}

	@FXML
	public void cancel() {
		if (dialog != null) {
			dialog.close();
		}

	}
	
	public interface OrderUIListener{
		
		public void onOrderUIConfrim(boolean isBigFont);
	}

	public void setOrderUIListener(OrderUIListener listener) {
		this.listener = listener;
	}
}
