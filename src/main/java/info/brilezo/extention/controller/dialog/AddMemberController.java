/*
 * Collects a new member's card number, name, phone, birthday, level, optional pay password and
 * optional chip code, then sends them as a MemberInfoData through the socket client named "cate".
 * onStartRepeat refills the level choices from CateSerializableManager, selects the first one,
 * blanks every input and resets the card label. Confirming validates the phone against a fixed
 * pattern, then checks the logged-in staff account for member_add_card. Without that permission, a
 * verification dialog runs and its returned list is checked instead. addMember builds the record,
 * writes it, clears the form, closes the dialog and empties the stored code.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.util.Callback;

public class AddMemberController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/add_member";
    private BrilezoDialog BrilezoDialog;
    @FXML
    private ComboBox<MemberLevelData> comBoBoxAddMember;
    @FXML
    private TextField textFieldAddMemberName;
    @FXML
    private BrilezoFieldInteger textFieldAddMemberNumber;
    @FXML
    private TextField textFieldAddMemberPhone;
    @FXML
    private DatePicker datePickerAddMemberBrithday;
    @FXML
    private Label labelAddMemberSwipingCard;
    @FXML
    private PasswordField passWordFieldAddPayPwd;
    private ResourceBundle rb;
    /**
     * Chip code from the latest card read. It is empty when no card has been read, and addMember
     * then records card status 1 instead of 2.
     */
    private String code = "";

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

        // An edit is undone by restoring oldValue when BrilezoUtilsMath.isNotInteger flags the
        // pair or the new text is longer than 11 characters.
        textFieldAddMemberPhone.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (BrilezoUtilsMath.isNotInteger(oldValue, newValue) || (newValue).length() > 11) {
                    textFieldAddMemberPhone.setText(oldValue);
                }
            }
        });

        // Cells for dates after today are disabled, so the calendar popup only offers today or
        // earlier.
        datePickerAddMemberBrithday.setDayCellFactory(new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(DatePicker datePicker) {
                return new DateCell() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        // Must call super
                        super.updateItem(item, empty);
                        if (item.isAfter(LocalDate.now())) {
                            setDisable(true);
                        }
                    }
                };
            }
        });

        // Opens the reader dialog and registers a callback that stores its result in code, whether
        // or not the read succeeded.
        labelAddMemberSwipingCard.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
                BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String result, boolean isSuccess) {
                        code = result;
                        if (isSuccess) {
                            labelAddMemberSwipingCard.setText(rb.getString("label_card_read_succeed"));
                            labelAddMemberSwipingCard.getStyleClass().add("labelAddMemberSwipingCardSucceed");
                            // A good read re-enables every input through setEditDisable(false)
                            // without clearing them, unlike setEditStatue.
                            setEditDisable(false);
                        } else {
                            labelAddMemberSwipingCard.setText("请先点击此处再刷卡!");
                            // removeAll drops every stacked copy of the success style that
                            // repeated successful reads may have added.
                            labelAddMemberSwipingCard.getStyleClass().removeAll("labelAddMemberSwipingCardSucceed");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // Items are rebuilt from the level map's values on every start, so their order follows
        // that map's iteration order and select(0) picks its first entry.
        comBoBoxAddMember.getItems().clear();
        for (MemberLevelData memberLevelData : CateSerializableManager.getInstance().getMemberLevelDataHashMap().values()) {
            comBoBoxAddMember.getItems().add(memberLevelData);
        }
        comBoBoxAddMember.getSelectionModel().select(0);
        // Enables all inputs, blanks the text fields and sets the birthday to today.
        setEditStatue(false);
        labelAddMemberSwipingCard.setText("请先点击此处再刷卡!");
        labelAddMemberSwipingCard.getStyleClass().removeAll("labelAddMemberSwipingCardSucceed");
        textFieldAddMemberNumber.requestFocus();
    }

    protected void onStart() {
        textFieldAddMemberNumber.requestFocus();
    }

    @FXML
    public void AddSure() {
        // The phone must be exactly 11 digits: a listed three-digit prefix followed by eight
        // digits. For example, 13812345678 passes, but 15412345678 fails because 15[0-35-9]
        // excludes 4.
        if (!this.textFieldAddMemberPhone.getText().trim().isEmpty() && this.textFieldAddMemberPhone.getText().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")) {
            // The current staff account's permission list is used first. The verification dialog
            // runs only when that list lacks member_add_card.
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_add_card")) {
                addMember();
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(String permissionList) {
                        // permissionList is a String, so contains here is a substring test on it.
                        if (permissionList.contains("member_add_card")) {
                            addMember();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
                        }
                    }
                });
            }
        } else {
            // Shown for blank input or any text that fails the pattern. No member is created.
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_illegal"), 1);
        }
    }

    private void addMember() {
        MemberInfoData memberInfoData = new MemberInfoData();
        // May be empty when no card was read.
        memberInfoData.setChipNumber(code);
        // Needs a selected level. onStartRepeat selects index 0.
        memberInfoData.setMemberLevelId(comBoBoxAddMember.getSelectionModel().getSelectedItem().getId());
        memberInfoData.setCardNumber(textFieldAddMemberNumber.getText());
        memberInfoData.setCreateTime();
        // Card status is 1 without a chip code and 2 with one.
        if (memberInfoData.getChipNumber().isEmpty()) {
            memberInfoData.setCardStatus(1);
        } else {
            memberInfoData.setCardStatus(2);
        }
        memberInfoData.setName(textFieldAddMemberName.getText());
        memberInfoData.setPhone(textFieldAddMemberPhone.getText());
        // Stored as midnight of the picked date. setEditStatue sets the picker to today so that a
        // value is present.
        memberInfoData.setBirthday(Timestamp.valueOf(datePickerAddMemberBrithday.getValue().atStartOfDay()));
        // A blank password is stored as an empty string. Otherwise the trimmed password is joined
        // with getMD5Key's value and hashed. For example, password 1234 becomes the MD5 of "1234"
        // followed by that key.
        memberInfoData.setMemberPayPwd(passWordFieldAddPayPwd.getText().trim().isEmpty() ? "" : BrilezoUtilsMD5.getMD5Code(String.format("%s%s", passWordFieldAddPayPwd.getText().trim(), getMD5Key())));
        // Writes the record as JSON through the worker of the client named "cate", with action
        // 3003. Closing follows directly after this call.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3003).setData(memberInfoData));
        // Blanks the form before closing so the next opening starts empty.
        setEditStatue(false);
        this.BrilezoDialog.close();
        this.code = "";
    }

    /**
     * Sets the disabled state of every input except the card label and leaves their values
     * untouched.
     */
    private void setEditDisable(boolean isEdit) {
        this.comBoBoxAddMember.setDisable(isEdit);
        this.textFieldAddMemberName.setDisable(isEdit);
        this.textFieldAddMemberNumber.setDisable(isEdit);
        this.textFieldAddMemberPhone.setDisable(isEdit);
        this.passWordFieldAddPayPwd.setDisable(isEdit);
        this.datePickerAddMemberBrithday.setDisable(isEdit);
    }

    /**
     * Applies the disabled state and also wipes the inputs. The birthday goes back to today rather
     * than null, so addMember can convert it.
     */
    private void setEditStatue(boolean isEdit) {
        setEditDisable(isEdit);
        this.textFieldAddMemberName.setText("");
        this.textFieldAddMemberNumber.setText("");
        this.textFieldAddMemberPhone.setText("");
        this.datePickerAddMemberBrithday.setValue(LocalDate.now());
        this.passWordFieldAddPayPwd.setText("");
    }

    @FXML
    public void AddCancel() {
        // Closing and the code reset happen only when a dialog has been set.
        if (this.BrilezoDialog != null) {
            this.BrilezoDialog.close();
            this.code = "";
        }
    }

    /**
     * Supplies the suffix appended to the pay password before hashing, so changing it changes
     * every hash produced afterwards.
     */
    private String getMD5Key() {
        return "MD5_KEY_PLACEHOLDER";
    }
}
