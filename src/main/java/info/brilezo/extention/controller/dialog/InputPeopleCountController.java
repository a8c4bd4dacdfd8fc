/*
 * Collects a diner count for a table, typed or entered on keypad buttons. onCreate loads the
 * resource bundle used for toast texts. setTable supplies the table whose capacity caps the count.
 * A text listener clamps each edit to that capacity, or to 99 when the capacity is zero. sure
 * accepts only counts from 1 to 99, passes the count to the listener and then closes the dialog;
 * cancel only closes it.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class InputPeopleCountController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_people_count";

    private BrilezoDialog dialog;

    @FXML
    private BrilezoLabelFieldInteger lfPeopleCount;

    private InputPeopleConfirmListener confirmListener;
    private ResourceBundle rb;
    /**
     * Must be set before any text is entered, because the text listener reads this table's
     * capacity on every change.
     */
    private SubbranchTableData tableData;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;

    /**
     * Keypad buffer, reloaded from the field text on each click.
     */
    private String keyboardValue = "";

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
        super.onCreate();
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    public void setTable(SubbranchTableData tableData) {
        this.tableData = tableData;
    }


    @FXML
    public void sure() {
        if (lfPeopleCount.getTextField().getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_input_eat_count"), 1);
            return;
        } else if (Integer.valueOf(lfPeopleCount.getTextField().getText().trim()) > 99) {
            CateDialogHelper.getInstance().showToastDialog("就餐人数不能超过餐桌最大容纳人数", 1);
            lfPeopleCount.getTextField().setText(String.valueOf(99));
            return;
        }
        // Without both a dialog and a listener, a valid count is dropped silently.
        if (dialog != null && confirmListener != null) {
            // A count below 1 gets a toast and leaves the dialog open.
            if (Integer.valueOf(lfPeopleCount.getTextField().getText().trim()).intValue() < 1) {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_eat_count_not_zero"), 1);
            } else {
                // Here the listener runs before the dialog closes.
                confirmListener.onConfirm(Integer.valueOf(lfPeopleCount.getTextField().getText().trim()));
                dialog.close();
            }
        }
    }

    @Override
    protected void onStartRepeat() {
        lfPeopleCount.getTextField().requestFocus();
        lfPeopleCount.getTextField().clear();
    }

    @Override
    protected void onControl() {
        super.onControl();
        lfPeopleCount.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    sure();
                }
            }
        });
        lfPeopleCount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Blank text is skipped, so clearing the field never triggers a clamp.
                if (newValue != null && !newValue.trim().isEmpty()) {
                    // A capacity of zero means no table limit applies, so the fixed ceiling of 99
                    // is used instead.
                    if (tableData.getNum()!=0){
                        // With a capacity of 4, typing 6 replaces the text with "4"; that setText
                        // fires this listener again, which finds 4 within range and stops.
                        if (Integer.valueOf(newValue)>tableData.getNum()){
                            lfPeopleCount.getTextField().setText(String.valueOf(tableData.getNum()));
                            CateDialogHelper.getInstance().showToastDialog("超过该餐桌的最大人数限制!",1);
                        }
                    }else {
                        // For example, 120 becomes "99" with a toast, and the next pass of this
                        // listener accepts 99.
                        if (Integer.valueOf(newValue) > 99) {
                            lfPeopleCount.getTextField().setText("99");
                            CateDialogHelper.getInstance().showToastDialog("就餐人数过大", 1);
                        }
                    }
                }
            }
        });
    }


    @FXML
    public void cancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setConfirmListener(InputPeopleConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = lfPeopleCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Delete drops the last digit and does nothing on an empty field.
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            // Digit buttons append their label, so "1" then "2" builds "12".
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfPeopleCount.getTextField().setText(keyboardValue.trim());
    }

    /**
     * Receives only counts that passed every check in sure.
     */
    public static interface InputPeopleConfirmListener {
        public void onConfirm(int peopleCount);
    }

}
