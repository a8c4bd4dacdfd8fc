/*
 * Dialog controller that shows a version number and its change notes, one icon-labelled row per
 * line of the notes text.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class UpdateLogController extends BrilezoDialogController {

	public static String PANE_NAME="dialog/update_log";
	
	private BrilezoDialog brilezoDialog;

	@FXML
	private Label lvNewVersion;
	
	@FXML
	private Button btnClose;
	
	@FXML
	private VBox vbInfo;

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}
	
	@FXML
	public void onClose() {
		brilezoDialog.close();
	}
	
	/**
	 * Splitting on newlines gives one Label per line, trimmed so a trailing carriage return from
	 * CRLF line ends disappears. Trailing blank lines are dropped by split, while an empty text
	 * still yields one empty row. Rows from an earlier call are removed first.
	 */
	public void showUpdateLog(String updateLog,String version){
		lvNewVersion.setText(String.format("版本号:%s", version));
		String info []=updateLog.split("\n");
		
		vbInfo.getChildren().clear();
		if(info.length>0){
			Label lb;
			for(int i=0;i<info.length;i++){
				lb=new Label(info[i].trim());
				lb.setStyle("-fx-pref-height: 35;-fx-graphic-text-gap: 10;-fx-font-size: 16; -fx-wrap-text: true ; ");
				lb.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_pending16_icon.png")));
				vbInfo.getChildren().add(lb);
			}
		}
	}
	
}
