/*
 * Dialog controller that announces a new program version, listing its description line by line and
 * letting the user update now or later. showUpdateInfo fills the version label and the info box,
 * and an update level of 1 hides the close button so only the update path is offered. goUpdate and
 * onClose both close the stored dialog first and then tell the listener which choice was made, so
 * setBrilezoDialog must be called before either button is used.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.update.UpdateProgramData;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * 查找新版本dialog控制类
 */
public class FindNewVersionController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/findNewVersion";
    /**
     * 提示窗
     */
    private BrilezoDialog brilezoDialog;

    @FXML
    private Label lvNewVersion;

    @FXML
    private Button btnRestart;

    @FXML
    private Button btnClose;

    @FXML
    private VBox vbInfo;

    private UpdateConfirmListener updateConfirmListener;

    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.brilezoDialog = brilezoDialog;
    }

    /**
     * 重写MixunDialogController类中的方法，只在第一次创建controller时执行
     */
    @Override
    protected void onCreate() {

    }

    /**
     * 重写MixunDialogController类中的方法，每次显示窗口前执行
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    /**
     * Closes the dialog, then asks the listener, if one is set, to download now.
     */
    @FXML
    public void goUpdate() {
        brilezoDialog.close();
        if (updateConfirmListener != null) {
            updateConfirmListener.downloadNow();
        }
    }

    /**
     * Closes the dialog, then tells the listener, if one is set, to download next time.
     */
    @FXML
    public void onClose() {
        brilezoDialog.close();
        if (updateConfirmListener != null) {
            updateConfirmListener.downloadNextTime();
        }
    }

    public void setUpdateConfirmListener(UpdateConfirmListener updateConfirmListener) {
        this.updateConfirmListener = updateConfirmListener;
    }

    /**
     * 显示更新信息
     * @param updateProgramData 更新信息
     */
    public void showUpdateInfo(UpdateProgramData updateProgramData) {
        lvNewVersion.setText(String.format("版本号:%s", updateProgramData.getVersionName()));
        // Splitting on "\n" drops trailing empty lines, e.g. "a\nb\n" gives two labels; a trailing
        // "\r" from Windows line ends is removed by the trim below.
        String[] infoLines = updateProgramData.getDescription().split("\n");

        // Old lines are cleared first, so calling this again replaces the list instead of
        // appending to it.
        vbInfo.getChildren().clear();
        if (infoLines.length > 0) {
            for (int i = 0; i < infoLines.length; i++) {
                Label lb = new Label(infoLines[i].trim());
                lb.setStyle("-fx-pref-height: 35;-fx-graphic-text-gap: 10;-fx-font-size: 16; -fx-wrap-text: true ; ");
                lb.setGraphic(new ImageView(BrilezoResourcesManager.getInstance()
                        .getDataImage("order_pending16_icon.png")));

                vbInfo.getChildren().add(lb);
            }
        }

        // Level 1 hides the close button, leaving the update button as the only way out of the
        // dialog.
        if (updateProgramData.getUpdateLevel() == 1) {
            btnClose.setVisible(false);
        } else {
            btnClose.setVisible(true);
        }
    }

    public interface UpdateConfirmListener {
        /**
         * 现在下载
         */
        void downloadNow();

        /**
         * 下次下载
         */
        void downloadNextTime();
    }
}
