/*
 * Dialog controller that collects a self-pickup customer's name, phone and pickup time and stores
 * them in the current self-pickup OrderInfoData held by CateSerializableManager. onStartRepeat
 * fills the fields from the stored order, or defaults the time to fifteen minutes ahead, and
 * onControl attaches the time picker and the input limits. onConfirm validates the input, creates
 * the order when none exists and saves it. When the refresh flag is set, it also rebuilds the
 * self-pickup order screen, then it closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.order.TakeselfOrderController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.sql.Timestamp;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class InputTakeselfInfoController extends BrilezoDialogController  {
    public static String PANE_NAME = "dialog/input_takeself_info";

    private BrilezoDialog brilezoDialog;

    @FXML
    private TextField textFieldTime;

    @FXML
    private TextField textFieldPhone;

    @FXML
    private TextField textFieldName;

    private OrderInfoData orderInfoData;

    /**
     * One-shot flag: when set, the next successful confirm reloads the TakeselfOrderController
     * root pane and then clears the flag.
     */
    private boolean isRefresh;

    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.brilezoDialog = brilezoDialog;
    }

    @Override
    protected void onCreate() {
        // The time is set only through the picker, never by typing.
        textFieldTime.setEditable(false);
    }

    public void setIsRefresh(boolean isRefresh){
        this.isRefresh = isRefresh;
    }

    @Override
    protected void onStartRepeat() {
        orderInfoData = CateSerializableManager.getInstance().getCurrTakeselfOrderInfoData();

        if (orderInfoData == null) {
            textFieldName.setText("");
            textFieldPhone.setText("");
            // With no stored order, the time defaults to now plus 15 * 60 * 1000 = 900000 ms (15
            // minutes ahead), formatted to the minute.
            textFieldTime.setText(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime()
                    + 15 * 60 * 1000,"yyyy-MM-dd HH:mm"));
        }else{
            textFieldName.setText(orderInfoData.getNickname());
            textFieldPhone.setText(orderInfoData.getTelephone());
            textFieldTime.setText(BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
        }

    }

    @Override
    protected void onControl() {
        textFieldTime.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // Shows the picker, then registers a listener on its controller. The picked time
                // replaces the field text in the same yyyy-MM-dd HH:mm form.
                CateDialogHelper.getInstance().loadDialogDataUrl(DateTimePickerController.PANE_NAME).show();
                BrilezoController.<DateTimePickerController>getController(DateTimePickerController.class)
                        .setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
                            @Override
                            public void onGetTime(Calendar calendar) {
                                textFieldTime.setText(BrilezoUtilsDateTime.date2String(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
                            }
                        });
            }
        });

        textFieldName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Name edits longer than 10 characters are rejected by restoring the previous
                // text.
                if (newValue != null && newValue.length() > 10){
                    textFieldName.setText(oldValue);
                }
            }
        });

        textFieldPhone.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The phone field accepts digits only, at most 11 of them. Typing "138a" or
                // pasting 12 digits reverts to the old value, while an empty string passes because
                // [0-9]* matches it.
                if (newValue != null && (!newValue.matches("[0-9]*") || newValue.length() > 11)){
                    textFieldPhone.setText(oldValue);
                }
            }
        });
    }

    @FXML
    public void onConfirm() {
        String name = textFieldName.getText().toString().trim();
        String phone = textFieldPhone.getText().toString().trim();

        // Validation uses trimmed text, so whitespace-only input counts as empty.
        if (name.isEmpty() || phone.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("tips_full_information_please"), 1);
        }else {
            // Requires 11 digits: a 13, 14, 15, 17 or 18 prefix plus any digit, or 199, followed
            // by 8 digits. For example, "13" + "8" + eight digits matches.
            if (!phone.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[9]))\\d{8}")){
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);

            } else {
                // A new self-pickup order is created, with type "selfTake", only when none was
                // stored.
                if (orderInfoData == null) {
                    orderInfoData = CateAppManager.getInstance()
                            .getRestaurantWorker().createOrderInfoData("selfTake");
                }
                orderInfoData.setNickname(textFieldName.getText());
                orderInfoData.setTelephone(textFieldPhone.getText());
                // Appends ":00" to make the yyyy-MM-dd HH:mm:ss text that Timestamp.valueOf
                // parses.
                orderInfoData.setBookingTime(Timestamp.valueOf(String.format("%s:00", textFieldTime.getText())));

                CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(orderInfoData);
                // Saving happens before this reload, so the stored order is already in place when
                // setEnterData runs.
                if (isRefresh) {
                    CateAppManager.getInstance().initRootPaneByFxmlName(TakeselfOrderController.PANE_NAME);
                    BrilezoController.<TakeselfOrderController>getController(TakeselfOrderController.class).setEnterData();
                    isRefresh = false;
                }
                brilezoDialog.close();
            }
        }
    }

    @FXML
    public void onCancel(){
        // Unlike onConfirm, cancel tolerates a dialog reference that was never set.
        if (brilezoDialog != null) {
            brilezoDialog.close();
        }
    }

}
