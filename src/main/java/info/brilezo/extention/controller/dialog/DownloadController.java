/*
 * Shows an update package download in a dialog and keeps its labels and progress bar in step with
 * the transfer. onCreate reads the speed label's FXML text as a format template. onStartRepeat
 * resets every display to zero. startDownload starts a cancelable download and hands it a listener
 * whose callbacks push speed, progress, completion, stop and cancel into the controls through
 * Platform.runLater. On completion the update file's name and version are saved to the user
 * config, and the restart button is shown; the restart button exits the app. The dialog reference
 * is injected through setBrilezoDialog and must be set before a download starts, since the
 * callbacks close it.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.LauncherController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.update.UpdateManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class DownloadController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/download";

    @FXML
    private Label labelCurrentSpeedroad;
    @FXML
    private Label lbDownloadStatus;
    @FXML
    private Label labelCurrentPlan;
    @FXML
    private ProgressBar progressBarDownLoad;
    @FXML
    private Button btnRestart;
    @FXML
    private Button btnClose;
    @FXML
    private Label labelDownloadPlan;

    private BrilezoDialog brilezoDialog;
    /**
     * Template read from the speed label's own text, filled with one whole number of KB per
     * second; it is set in onCreate, so it must run before any speed update.
     */
    private String speedFormat;

    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.brilezoDialog = dialog;
    }

    @Override
    protected void onCreate() {
        // Trimmed so the label's surrounding whitespace does not end up in every formatted speed
        // string.
        this.speedFormat = labelCurrentSpeedroad.getText().trim();
    }

    /**
     * Puts the speed, percentage and size labels back to zero and hides both buttons, so a fresh
     * download starts from a blank state; only onComplete shows the buttons again.
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        labelCurrentSpeedroad.setText(String.format(speedFormat, 0));
        labelCurrentPlan.setText("0%");
        labelDownloadPlan.setText("0KB/0KB");
        lbDownloadStatus.setText("拼命下载中......");
        btnRestart.setVisible(false);
        btnClose.setVisible(false);
    }

    /**
     * Bound to the restart button, which only onComplete makes visible: it closes the dialog and
     * then calls the app manager's exit.
     */
    @FXML
    public void reStartForUpdate() {
        brilezoDialog.close();
        CateAppManager.getInstance()
                .exit();
    }

    @FXML
    public void onClose() {
        brilezoDialog.close();
    }

    /**
     * isManualUpdate changes the failure and finish paths: when it is false, a stopped download
     * moves the launcher on, and the close button stays hidden after completion, leaving restart
     * as the only button.
     */
    public void startDownload(boolean isManualUpdate) {
        // URL and file name both come from the update manager's current program data, and the file
        // is written under data/cache/download.
        BrilezoHttpMain.getInstance()
                .downNewFileCancelable(UpdateManager.getInstance()
                                .getUpdateProgramData()
                                .getDownloadUrl(),
                        "data/cache/download",
                        UpdateManager.getInstance()
                                .getUpdateProgramData()
                                .getApkName(),
                        50,
                        new BrilezoReadFileListener() {
                            @Override
                            public void speedListen(long netSpeed) {
                                // JavaFX controls may only be changed on the FX application
                                // thread, so every listener callback posts its UI work with
                                // runLater, whatever thread the listener runs on.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Bytes per second are turned into whole KB by integer
                                        // division, so 204800 shows as 200 and anything under 1024
                                        // shows as 0.
                                        labelCurrentSpeedroad.setText(String.format(speedFormat, netSpeed / 1024));
                                    }
                                });
                            }

                            @Override
                            public void onStop() {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A stopped transfer shows the localized network message
                                        // from the resource bundle, then closes the download
                                        // dialog.
                                        CateDialogHelper.getInstance()
                                                .showInformationDialog(CateAppManager.getInstance()
                                                        .getResourceBundle()
                                                        .getString("dialog_not_network_pass_update"));
                                        brilezoDialog.close();
                                        // An automatic update must not block startup, so the
                                        // launcher's goNext runs after the failure; a manual
                                        // update just returns to where the user was.
                                        if (!isManualUpdate) {
                                            BrilezoController.getController(LauncherController.class).goNext();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onReading(long allL, long haveRead) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: allL 2048000 and haveRead 512000 give
                                        // "500kb/2000kb", "25%" and a progress value of 0.25; the
                                        // KB figures are truncated by integer division.
                                        labelDownloadPlan.setText(String.format("%dkb/%dkb", haveRead / 1024, allL / 1024));
                                        labelCurrentPlan.setText(String.valueOf(String.format("%.0f", haveRead * 100.0F / allL)) + "%");
                                        progressBarDownLoad.setProgress(haveRead / ((double) allL));
                                    }
                                });

                            }

                            @Override
                            public void onComplete(File file) {
                                // The downloaded file's name and version are stored and saved
                                // before the UI is updated; unlike the UI work, this runs directly
                                // in the callback.
                                CateXmlConfig.getUserConfig()
                                        .setValue("file_name", UpdateManager.getInstance()
                                                .getUpdateProgramData()
                                                .getApkName());
                                CateXmlConfig.getUserConfig()
                                        .setValue("file_version", UpdateManager.getInstance()
                                                .getUpdateProgramData()
                                                .getVersionCode());
                                CateXmlConfig.getUserConfig()
                                        .saveConfig();
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        lbDownloadStatus.setText("更新包下载完成");
                                        // setManaged(false) also takes the hidden close button out
                                        // of the layout, so in an automatic update it leaves no
                                        // empty slot.
                                        btnClose.setVisible(isManualUpdate);
                                        btnClose.setManaged(isManualUpdate);
                                        btnRestart.setVisible(true);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A cancelled download just closes the dialog, with no
                                        // message and no launcher step.
                                        brilezoDialog.close();
                                    }
                                });

                            }
                        });
    }

}
