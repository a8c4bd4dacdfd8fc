/*
 * Lists order filters as toggle buttons in one group and reports the first one picked, then
 * closes. Each opening rebuilds the buttons: an all-orders entry, a PC entry only when the branch
 * setting's multi-shift flag is 0, a phone-and-extension entry, then every staff account. The
 * three synthetic entries are StaffAccountData objects told apart by their fixed account strings.
 * Selecting a button sends its StaffAccountData to the listener and closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class EatinOrderFilterController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/eatin_order_filter";

    private BrilezoDialog dialog;
    private ToggleGroup group;

    @FXML
    private VBox vboxCh;

    private EatinOrderFilterConfirmListener listener;

    @Override
    protected void onCreate() {
        // One group lives for the controller's lifetime; the selection listener in onControl is
        // attached to this instance, so it is not replaced when the buttons are rebuilt.
        group = new ToggleGroup();
    }

    @Override
    protected void onStartRepeat() {
        // Old buttons are removed first, so each opening shows exactly the current entries with no
        // duplicates.
        vboxCh.getChildren().clear();

        ArrayList<StaffAccountData> accountDatas = new ArrayList<>();
        StaffAccountData allStaffAccount = new StaffAccountData();
        allStaffAccount.setAccount("all_staff_account");
        allStaffAccount.setRealName("全部订单");
        accountDatas.add(allStaffAccount);

        if (CateSerializableManager.getInstance().getSubbranchSettingData().getIsMultiShift() == 0) {
            StaffAccountData pcStaffAccount = new StaffAccountData();
            pcStaffAccount.setAccount("pc_staff_account");
            pcStaffAccount.setRealName("PC订单");
            accountDatas.add(pcStaffAccount);
        }

        StaffAccountData phoneAndExtentionStaffAccount = new StaffAccountData();
        phoneAndExtentionStaffAccount.setAccount("phone_and_extention_staff_accont");
        phoneAndExtentionStaffAccount.setRealName("手机和分机订单");
        accountDatas.add(phoneAndExtentionStaffAccount);

        // Staff accounts follow the synthetic entries in the map's iteration order.
        accountDatas.addAll(CateSerializableManager.getInstance().getAllStaffAccountHashMap().values());


        for (StaffAccountData data : accountDatas) {
            ToggleButton tb = new ToggleButton();
            tb.setText(data.getRealName());
            tb.setUserData(data);
            tb.setToggleGroup(group);
            tb.setCursor(Cursor.DEFAULT);
            VBox.setVgrow(tb, Priority.ALWAYS);
            vboxCh.getChildren().add(tb);
        }
    }

    @Override
    protected void onControl() {
        // Selecting a button confirms at once, since there is no separate OK step; a confirm
        // happens only when both the listener and the dialog are set.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (listener != null && dialog != null) {
                        listener.onConfirm((StaffAccountData) newValue.getUserData());
                        dialog.close();
                    }
                } else {
                    // Clicking the already-selected button deselects it and sends a null newValue;
                    // reselecting oldValue keeps one choice active and does not trigger a new
                    // confirm.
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

    public void setEatinOrderFilterConfirm(EatinOrderFilterConfirmListener listener) {
        this.listener = listener;
    }

    public interface EatinOrderFilterConfirmListener {
        void onConfirm(StaffAccountData staffAccount);
    }
}
