/*
 * Dialog controller that collects takeout delivery details (phone, name, address, fees, booking
 * time, remark) and writes them into the current takeout OrderInfoData held by
 * CateSerializableManager. onCreate sets up the sex icon, the date format and a read-only time
 * field. onStartRepeat refills the form from the stored order or blanks it, and onControl wires
 * the phone length limit and the time picker. onConfirm validates the input, creates an order if
 * none is stored, copies the fields into it, saves it back, notifies the confirm listener and
 * closes the dialog. The dialog reference and the confirm listener are set from outside and must
 * be in place before onConfirm or onCancel run.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.table.MemberAddressData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;

public class InputTakeoutInfoDialog extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/input_takeout_info";

    /**
     * Owning dialog window. onConfirm and onCancel close it without a null check, so
     * setBrilezoDialog must run first.
     */
    private BrilezoDialog BrilezoDialog = null;

    @FXML
    @SuppressWarnings("uncheck")
    private FlowPane flowpaneTable;

    @FXML
    ImageView imgSwitch;

    @FXML
    Label lbSex;

    @FXML
    BrilezoLabelFieldInteger lfiCustomerPhone;

    @FXML
    BrilezoLabelFieldDecimal lfiShippingFee;

    @FXML
    BrilezoLabelFieldDecimal lfiPackagingFee;

    @FXML
    BrilezoLabelField lfiCustomerName;

    @FXML
    BrilezoLabelField lfiShippingAddress;

    @FXML
    BrilezoLabelField lfiRemark;

    private boolean sex = true;   //true表示男性，false表示女性

    /**
     * Order being edited. It is reloaded from CateSerializableManager on every onStartRepeat, and
     * onConfirm replaces it with a new takeout order when none was stored.
     */
    private OrderInfoData orderInfoData;

    /**
     * Notified after a successful confirm, before the dialog closes. onConfirm calls it without a
     * null check.
     */
    private TakeoutInfoConfirmListener confirmListener;

    @FXML
    private BrilezoLabelField lfTime;

    /**
     * Holds "now" for the default booking time. A fresh instance is taken on every onStartRepeat,
     * so the default reflects the moment the dialog reopens.
     */
    private Calendar calendar;

    /**
     * Shared pattern for showing the booking time. onConfirm appends ":00" to the shown text to
     * get the yyyy-MM-dd HH:mm:ss form that Timestamp.valueOf parses, so this pattern and that
     * parse must stay in step.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate() {
        imgSwitch.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("switch_sex_icon.png")));

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The time is chosen only through the picker opened on click, never typed.
        lfTime.getTextField().setEditable(false);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        calendar = Calendar.getInstance();

        // The stored order decides the mode: null means a blank form, otherwise the existing
        // takeout details are shown for editing.
        orderInfoData = CateSerializableManager.getInstance().getCurTakeoutOrderData();

        if (orderInfoData == null) {
            lfiCustomerPhone.getTextField().setText("");
            lfiShippingFee.getTextField().setText("");
            lfiPackagingFee.getTextField().setText("");
            lfiCustomerName.getTextField().setText("");
            lfiShippingAddress.getTextField().setText("");
            lfiRemark.getTextField().setText("");

            // A new order defaults the booking time to the current minute.
            lfTime.getTextField().setText(sdf.format(calendar.getTime()));


        } else {
            lfiCustomerPhone.getTextField().setText(orderInfoData.getTelephone());
            lfiShippingFee.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getFreight()));
            lfiPackagingFee.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount()));
            lfiCustomerName.getTextField().setText(orderInfoData.getNickname());

            lfTime.getTextField().setText(sdf.format(orderInfoData.getBookingTime()));

            lfiShippingAddress.getTextField().setText(orderInfoData.getAddress());
            lfiRemark.getTextField().setText(orderInfoData.getRemark());

            // DEFAULT_TIME marks an order with no chosen booking time, so the value formatted just
            // above is replaced with the current time.
            if (orderInfoData.getBookingTime().equals(CateTableData.DEFAULT_TIME)){
                lfTime.getTextField().setText(sdf.format(calendar.getTime()));
            }
        }
    }

    @Override
    protected void onControl() {
        lfiCustomerPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Caps the phone at 11 characters by reverting any edit that makes it longer. A
                // 12-character paste leaves the previous text in place.
                if (newValue.length() > 11){
                    lfiCustomerPhone.getTextField().setText(oldValue);
                }
            }
        });

        // Both the label field and its inner text field open the picker, so a click anywhere on
        // the control works.
        lfTime.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                setTime();
            }
        });

        lfTime.getTextField().setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                setTime();
            }
        });
    }

    private void setTime(){
        // The picker dialog is shown first and its controller fetched afterwards. The picked
        // Calendar, which shadows the field of the same name, is formatted into the time field.
        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/date_time_picker").show();
        BrilezoController.<DateTimePickerController>getController(DateTimePickerController.class)
                .setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
                    @Override
                    public void onGetTime(Calendar calendar) {
                        lfTime.getTextField().setText(sdf.format(calendar.getTime()));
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
    public void onLoadExist(){
        // Looks up a member by the typed phone. An empty phone sends nothing.
        String phone = lfiCustomerPhone.getTextField().getText().toString().trim();

        if (!phone.isEmpty()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setPhone(phone);
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            // Sends action 3010 on the "cate" socket client with the phone and the logged-in staff
            // account. This method leaves the form untouched; loadMember is what fills it from
            // member data.
            BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
        }

    }

    /**
     * Fills name, sex and address from a found member. A null member only shows a not-found toast
     * and leaves the form unchanged.
     */
    public void loadMember(MemberInfoData memberInfoData, MemberAddressData memberAddressData) {
        if (memberInfoData != null) {
            lfiCustomerName.getTextField().setText(memberInfoData.getName());
            // Sex code 1 maps to true; any other code maps to false.
            sex = memberInfoData.getSex() == 1;
            initSex();
            if (memberAddressData != null){
                // Joins province, city, district and detail with no separators, then trims, so
                // "A", "B", "C", "D 1" gives "ABCD 1". When memberAddressData is null, the address
                // field keeps its old text.
                lfiShippingAddress.getTextField().setText(new StringBuilder(memberAddressData.getProvince())
                        .append(memberAddressData.getCity()).append(memberAddressData.getDistrict())
                        .append(memberAddressData.getAddress()).toString().trim());
            }

        } else {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_not_found_member_info"), 1);


        }
    }

    @FXML
    public void onOverWriteExist(){


        String name = lfiCustomerName.getTextField().getText().toString().trim();
        String phone = lfiCustomerPhone.getTextField().getText().toString().trim();
        String address = lfiShippingAddress.getTextField().getText().toString().trim();

        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_input_completion_info"), 1);
        } else {

            // The phone check runs only when all three fields are filled, so at most one toast
            // appears.
            if (!phone.matches("^((13[0-9])||(15[0-35-9])||(18[0-9])||(14[579])||(17[0135678])||(19[9]))\\d{8}$")) {
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
            }
        }
    }

    @FXML
    public void onConfirm(){
        String name = lfiCustomerName.getTextField().getText().toString().trim();
        String phone = lfiCustomerPhone.getTextField().getText().toString().trim();
        String address = lfiShippingAddress.getTextField().getText().toString().trim();

        // Only name, phone and address are required. Fees, time and remark are not checked here.
        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_input_completion_info"), 1);
        } else {
            if (!phone.matches("^((13[0-9])||(15[0-35-9])||(18[0-9])||(14[579])||(17[0135678])||(19[9]))\\d{8}$")) {
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
            } else {
                // The first confirm of a new takeout creates the order through the restaurant
                // worker with type "takeOut".
                if (orderInfoData == null){
                    orderInfoData = CateAppManager.getInstance()
                            .getRestaurantWorker().createOrderInfoData("takeOut");
                }

                orderInfoData.setNickname(name);
                orderInfoData.setTelephone(phone);
                orderInfoData.setAddress(address);
                // The shown text, in yyyy-MM-dd HH:mm form, gets ":00" appended so that
                // Timestamp.valueOf accepts it.
                orderInfoData.setBookingTime(Timestamp.valueOf(new StringBuilder(String.valueOf(lfTime.getTextField().getText())).append(":00").toString()));

                String ShipFee = lfiShippingFee.getTextField().getText().toString().trim();
                // A lone "." in the decimal field is skipped, so the order keeps its previous
                // freight. Any other text goes to getBigDecimal.
                if (!ShipFee.contentEquals(".")){
                    orderInfoData.setFreight(BrilezoUtilsBigDecimal.getBigDecimal(ShipFee));
                }

                String PackageFee = lfiPackagingFee.getTextField().getText().toString().trim();
                if (!PackageFee.contentEquals(".")){
                    orderInfoData.setPackageAmount(BrilezoUtilsBigDecimal.getBigDecimal(PackageFee));
                }

                orderInfoData.setRemark(lfiRemark.getTextField().getText().trim());

                // Saving back makes the edited order the one that onStartRepeat loads next time.
                CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(orderInfoData);

                // The listener runs before the dialog closes. It must have been set, or this call
                // throws a NullPointerException.
                confirmListener.onConfirmListener();
                BrilezoDialog.close();
            }
        }
    }

    @FXML
    public void onCancel(){
        BrilezoDialog.close();
    }

    @FXML
    public void onSexChange(){
        // Flips the flag and refreshes the label to match.
        if(sex){
            sex = false;
        }else{
            sex = true;
        }

        initSex();
    }

    /**
     * Shows the male or female text from the resource bundle for the current flag.
     */
    private void initSex(){
        if (sex){
            lbSex.setText(CateAppManager.getInstance().getResourceBundle().getString("label_male"));

        }else{
            lbSex.setText(CateAppManager.getInstance().getResourceBundle().getString("label_female"));
        }
    }

    /**
     * Callback through which the opener reacts after the takeout info is saved.
     */
    public interface TakeoutInfoConfirmListener{
        void onConfirmListener();
    }

    public TakeoutInfoConfirmListener getOnConfirmListener() {
        return confirmListener;
    }

    public void setOnConfirmListener(TakeoutInfoConfirmListener onConfirmListener) {
        this.confirmListener = onConfirmListener;
    }
}
