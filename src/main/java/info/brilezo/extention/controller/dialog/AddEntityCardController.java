/*
 * Runs a dialog that collects a typed card number plus a chip code from a separate card-reading
 * dialog, and hands both to a listener the caller supplies. A click on the card label opens the
 * reader. Its scan callback stores the result in code and restyles the label. Confirming requires
 * both values to be non-empty, calls the listener, then closes the dialog and empties code. The
 * dialog and the listener must be set before confirm is used, and onStartRepeat returns the field
 * and label to their unread state.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class AddEntityCardController extends BrilezoDialogController {

    /**
     * Layout path for this dialog, in the same form that is passed to loadDialogDataUrl when the
     * reader dialog is opened.
     */
    public static String PANE_NAME = "dialog/add_or_merge_entity_card";
    private BrilezoDialog BrilezoDialog;
    @FXML
    private BrilezoFieldInteger textFieldAddMemberNumber;
    @FXML
    private Label labelAddMemberSwipingCard;
    @FXML
    private Label labelAddMemberTitle;
    private ResourceBundle rb;
    /**
     * Chip code from the latest scan. An empty string means no card has been read, and AddSure
     * rejects that. It is reset to empty after confirm or cancel.
     */
    private String code = "";
    private ConfirmListenner confirmListenner;

    @Override
    protected void onCreate() {
        super.onCreate();
        rb = CateAppManager.getInstance().getResourceBundle();
    }

    public BrilezoDialog getBrilezoDialog() {
        return this.BrilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onControl() {

        // Each click opens the reader dialog and registers a new scan listener on the controller
        // returned for ReadCardController.
        labelAddMemberSwipingCard.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
                BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String result, boolean isSuccess) {
                        // The result is stored before success is checked, so code always holds the
                        // latest result.
                        code = result;
                        if (isSuccess) {
                            labelAddMemberSwipingCard.setText(rb.getString("label_card_read_succeed"));
                            labelAddMemberSwipingCard.getStyleClass().add("labelAddMemberSwipingCardSucceed");
                            // Re-enables the card-number field after a good read.
                            setEditStatue(false);
                        } else {
                            labelAddMemberSwipingCard.setText("请先点击此处再刷卡!");
                            // removeAll drops every copy of the success style, since add runs once
                            // per successful read and can stack duplicates.
                            labelAddMemberSwipingCard.getStyleClass().removeAll("labelAddMemberSwipingCardSucceed");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // Re-enables and clears the number field and restores the label's unread text and style
        // before focusing the field.
        setEditStatue(false);
        textFieldAddMemberNumber.clear();
        labelAddMemberSwipingCard.setText("请先点击此处再刷卡!");
        labelAddMemberSwipingCard.getStyleClass().removeAll("labelAddMemberSwipingCardSucceed");
        textFieldAddMemberNumber.requestFocus();
    }

    protected void onStart() {
        textFieldAddMemberNumber.requestFocus();
    }

    @FXML
    public void AddSure() {
        // The card number is checked first, so when both values are missing only the card-number
        // toast shows.
        if (this.textFieldAddMemberNumber.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入卡号!", 1);
        } else {
            if (this.code.isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("请刷卡!", 1);
            } else {
                // The listener gets the chip code first and the typed number second, both trimmed.
                // For example, a scan of " A1 " with "0012" typed gives onConfirm("A1", "0012").
                confirmListenner.onConfirm(code.trim(), textFieldAddMemberNumber.getText().trim());
                after();
            }
        }

    }

    private void after() {
        setEditStatue(false);
        // Requires setBrilezoDialog to have been called, because this path has no null check.
        this.BrilezoDialog.close();
        this.code = "";
    }

    private void setEditStatue(boolean isEdit) {
        this.textFieldAddMemberNumber.setDisable(isEdit);
    }

    @FXML
    public void AddCancel() {
        // Closing and the code reset happen only when a dialog has been set.
        if (this.BrilezoDialog != null) {
            this.BrilezoDialog.close();
            this.code = "";
        }
    }

    public interface ConfirmListenner {
        /**
         * code is the scanned chip value and newCode is the typed card number.
         */
        void onConfirm(String code, String newCode);
    }

    public void setConfirmListenner(ConfirmListenner confirmListenner) {
        this.confirmListenner = confirmListenner;
    }

    /**
     * Sets the heading text. It only works after the FXML label has been injected.
     */
    public void initData(String title) {
        labelAddMemberTitle.setText(title);
    }
}
