package info.brilezo.extention.controller.member;

import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * Runs a member search from one integer text field whose meaning is set by setNumberOrPhone. Mode
 * 1 is a card number, 2 a phone number and 4 a WeChat member number. The mode changes the field
 * label, limits phone input to 11 characters, and decides which argument of queryCardMemberOrPhone
 * receives the text. The mode stays 0 until setNumberOrPhone is called, and in that state
 * memberQuery sends nothing.
 */
public class MemberQueryNumberOrPhoneController extends BrilezoController {

	public static String PANE_NAME = "member/member_query_number_or_phone";

	@FXML
	private BrilezoLabelFieldInteger textfieldMembersQuery;// 会员卡号 ，手机号，微信会员号

	/**
	 * Any value other than 1, 2 or 4, including the initial 0, makes memberQuery do nothing.
	 */
	private int flag;// 1：会员卡号 、 2：手机号 、 4：微信会员编号

	@Override
	protected void onControl() {
		textfieldMembersQuery.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// In phone mode, an edit that would make the text longer than 11 characters is
				// undone. For example, typing a twelfth digit restores the 11-digit text.
				if (flag == 2 && newValue.length() > 11) {
					textfieldMembersQuery.getTextField().setText(oldValue);
				}
			}
		});
	}

	public void setNumberOrPhone(int flag) {
		// The field is cleared before the new mode is stored, so text from an earlier mode, such
		// as a long card number, is not carried into phone mode.
		textfieldMembersQuery.getTextField().setText("");
		this.flag = flag;
		// Mode 1 and mode 2 take their labels from the resource bundle. Every other value,
		// including 4, falls to the last branch's fixed label.
		if (flag == 1) {
			textfieldMembersQuery.setLabelText(
					CateAppManager.getInstance().getResourceBundle().getString("textfield_members_query_no"));
		} else if (flag == 2) {
			// 手机号
			textfieldMembersQuery.setLabelText(
					CateAppManager.getInstance().getResourceBundle().getString("label_field_queue_phone_num"));
		} else {
			// 微信会员编号
			textfieldMembersQuery.setLabelText("微信会员编号：");
		}
	}

	@FXML
	public void memberQuery() {
		// Each mode puts the text into a different argument position and passes empty strings for
		// the other two.
		if (flag == 1) {
			BrilezoController.getController(MainMemberManageController.class)
					.queryCardMemberOrPhone(textfieldMembersQuery.getTextField().getText(), "", "");
		} else if (flag == 2) {
			BrilezoController.getController(MainMemberManageController.class)
					.queryCardMemberOrPhone("", textfieldMembersQuery.getTextField().getText(), "");
		} else if (flag == 4) {
			BrilezoController.getController(MainMemberManageController.class)
					.queryCardMemberOrPhone("", "", textfieldMembersQuery.getTextField().getText());
		}
	}

}
