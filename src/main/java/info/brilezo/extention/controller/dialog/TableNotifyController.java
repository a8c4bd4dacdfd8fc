/*
 * Shows a dialog where staff pick one notice for the current table, then sends it over the "cate"
 * socket client. Each opening (onStartRepeat) rebuilds one toggle button per stored NotifyData and
 * reads the current table from CateSerializableManager. The toggle group listener registered in
 * onControl records the picked entry in selectedData. onConfirm wraps that entry with the table's
 * order in an ActionRemind and writes it, so it needs both a dialog handle from setBrilezoDialog
 * and a selection; onCancel only closes.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionRemind;
import info.brilezo.extention.model.table.NotifyData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class TableNotifyController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/table_notify";

    @FXML
    private Label lbTitle;

    @FXML
    private FlowPane flowpaneNotify;

    @FXML
    private BrilezoLabelFieldInteger lfiEatCount;

    private BrilezoDialog BrilezoDialog = null;
    /**
     * Every button built in onStartRepeat joins this group, so at most one notice is selected at a
     * time, and its selection is what feeds selectedData.
     */
    private final ToggleGroup notifyGroup = new ToggleGroup();
    /**
     * Read again on each opening; onConfirm takes the order to send from this table.
     */
    private SubbranchTableData curTabelData;
    private NotifyData selectedData;

    @FXML
    VBox vboxRoot;

    @Override
    protected void onCreate() {
        vboxRoot.setBackground(new Background(new BackgroundFill(Color.gray(0.1, 0.5), new CornerRadii(10), null)));
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Cleared on each opening so a notice picked in an earlier opening is not sent unless it
        // is picked again.
        selectedData = null;
        flowpaneNotify.getChildren().clear();
        for (NotifyData data : CateSerializableManager.getInstance().getAllNotifyDataList()) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(data.getContent());
            tgb.setToggleGroup(notifyGroup);
            // The NotifyData rides on the button as user data; the selection listener reads it
            // back from there.
            tgb.setUserData(data);
            flowpaneNotify.getChildren().add(tgb);

        }

        curTabelData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        // The localized "format_notify" pattern receives the table name as its only format
        // argument.
        lbTitle.setText(String.format(CateAppManager.getInstance().getResourceBundle().getString("format_notify"), curTabelData.getTableName()));
    }

    @Override
    protected void onControl() {
        notifyGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null new value means the selection was cleared; selectedData then keeps the
                // entry picked before.
                if (newValue != null) {
                    selectedData = (NotifyData) newValue.getUserData();
                }
            }
        });
    }

    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        // Nothing is sent and the dialog stays open until a notice has been picked and a dialog
        // handle has been set.
        if (BrilezoDialog != null && selectedData != null) {
            // The request carries a list, which here always holds exactly one notice.
            ArrayList<NotifyData> notifyDataList = new ArrayList<>();

            notifyDataList.add(selectedData);

            ActionRemind actionRemind = new ActionRemind();
            actionRemind.setOrderInfoData(curTabelData.getOrderInfoData()).setNotifyDataArrayList(notifyDataList);
            // The request is written through the client registered under the name "cate" before
            // the dialog closes.
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2109).setData(actionRemind));

            BrilezoDialog.close();
        }

    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {

            BrilezoDialog.close();
        }

    }
}
