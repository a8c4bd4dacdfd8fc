/*
 * Edits a member chosen in MemberInformationController and sends the changes to the server.
 * onStartRepeat reads that member and fills the level list, card number (locked), name, phone and
 * birthday. onControl limits the phone field to at most 11 digits and disables future days in the
 * date picker. updateSure checks the phone, writes the form values into the member object, sends
 * it with action 3003 through the "cate" socket client and closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.member.MemberInformationController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.util.Callback;

public class MemberInfoUpdateController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/member_info_update";

	private BrilezoDialog BrilezoDialog;
	// 适用的会员等级
	@FXML
	private ComboBox<MemberLevelData> comBoBoxMemberUpdate;
	/**
	 * 会员名称
	 */
	@FXML
	private TextField textFieldMemberName;

	/**
	 * 会员卡号
	 */
	@FXML
	private TextField textFieldMemberNumber;

	/**
	 * 手机号
	 */
	@FXML
	private TextField textFieldMemberPhone;

	/**
	 * 生日
	 */
	@FXML
	private DatePicker datePickerMemberBrithday;

	private MemberInfoData item;
	/**
	 * Formats the stored birthday to a yyyy-MM-dd string, which LocalDate.parse then reads back
	 * for the date picker.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	/**
	 * Runs every time the dialog is shown. If no member is selected, the fields keep whatever they
	 * last showed.
	 */
	protected void onStartRepeat() {

		// 从会员列表获取会员信息
		item = BrilezoController.getController(MemberInformationController.class).getItem();
		if (item == null)
			return;
		// The list is cleared first, so reopening the dialog doesn't add the levels twice.
		comBoBoxMemberUpdate.getItems().clear();
		// 初始化等级列表
		for (MemberLevelData memberLevelData : CateSerializableManager.getInstance().getMemberLevelDataHashMap()
				.values()) {
			comBoBoxMemberUpdate.getItems().add(memberLevelData);
		}
		// 展示要修改会员的信息
		comBoBoxMemberUpdate
				.setValue(CateSerializableManager.getInstance().getMemberLevelDataHashMap().get(item.getMemberLevelId()));

		textFieldMemberNumber.setText(item.getCardNumber());
		textFieldMemberNumber.setDisable(true);
		textFieldMemberName.setText(item.getName());
		textFieldMemberPhone.setText(item.getPhone());
		datePickerMemberBrithday.setValue(LocalDate.parse(df.format(item.getBirthday())));
	}

	@Override
	protected void onControl() {
		// 控制电话输入的输入
		textFieldMemberPhone.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any edit that brings in a non-digit or more than 11 characters is undone. For
				// example, typing "138a" reverts to "138", while clearing the field is allowed
				// because the empty string matches.
				if (!newValue.matches("[0-9]*") || newValue.length() > 11) {
					textFieldMemberPhone.setText(oldValue);
				}
			}
		});
		// 控制时间选择器的使用
		datePickerMemberBrithday.setDayCellFactory(new Callback<DatePicker, DateCell>() {
			@Override
			public DateCell call(DatePicker datePicker) {
				return new DateCell() {
					@Override
					public void updateItem(LocalDate item, boolean empty) {
						super.updateItem(item, empty);
						// Days after today are disabled, so a birthday can't be in the future.
						if (item.isAfter(LocalDate.now())) {
							setDisable(true); // 设置不可选
						}
					}
				};
			}
		});
	}

	@FXML
	public void updateSure() {
		if (item == null)
			return;
		// 手机号不为空时验证格式
		if (textFieldMemberPhone.getText().length() != 0) {
			if (!textFieldMemberPhone.getText().matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[9]))\\d{8}")) {
				CateDialogHelper.getInstance().showToastDialog(
						CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_illegal"), 1);
				return;
			}
		}
		// 修改会员信息
		item.setMemberLevelId(comBoBoxMemberUpdate.getSelectionModel().getSelectedItem().getId());
		item.setName(textFieldMemberName.getText());
		item.setPhone(textFieldMemberPhone.getText());
		// With no date picked, the old birthday is kept. Otherwise the chosen day is stored at
		// midnight.
		if (datePickerMemberBrithday.getValue() != null) {
			item.setBirthday(Timestamp.valueOf(datePickerMemberBrithday.getValue().atStartOfDay()));
		}
		// 发送到服务器进行更新
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3003).setData(item));

		// The dialog closes right after the data is written to the socket, without waiting for a
		// reply.
		BrilezoDialog.close();
	}

	@FXML
	public void updateCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

}
