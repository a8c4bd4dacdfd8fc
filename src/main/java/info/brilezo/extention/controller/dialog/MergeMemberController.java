/*
 * Drives a dialog that looks up a member and hands the chosen record back through a confirm
 * callback. onCreate fills the query-method combo box, and onControl reacts to the selection:
 * member number and phone use the text field and query(), while card swiping opens a card-reading
 * dialog. Each lookup sends a socket request with action 3010 tagged with the staff account.
 * initMemberInfo receives a member record from its caller, shows it and keeps it. paySure checks
 * that record before it calls the ConfirmListener. onStartRepeat clears all of this state each
 * time the dialog is reused.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.MemberQueryMethods;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class MergeMemberController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/merge_member";

	/**
	 * The dialog hosting this controller, set from outside; the close paths skip closing while it
	 * is null.
	 */
	private BrilezoDialog BrilezoDialog;

	@FXML
	private ComboBox<MemberQueryMethods> comboBoxWalletsPay;
	@FXML
	private TextField textFieldMemberNum;
	@FXML
	private Button buttonWalletsPayQuery;
	@FXML
	private Label labelWalletsPayLevel;
	@FXML
	private Label labelWalletsPayName;
	@FXML
	private Label labelWalletsPayEntityCardNum;
	@FXML
	private Label labelWalletsPayPhone;
	@FXML
	private Label labelWalletsPayPoint;
	@FXML
	private Label labelWalletsPayBalance;
	/**
	 * The record last passed to initMemberInfo, reset to null by onStartRepeat, so each showing
	 * needs a fresh successful lookup before paySure will go on.
	 */
	private MemberInfoData curMemberInforData;

	/**
	 * Called in paySure without a null check, so setConfirmListener must run before the user can
	 * press OK in the confirmation.
	 */
	private ConfirmListener confirmListener;

	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	@Override
	protected void onCreate() {
		// Items are added in type order 1, 2, 3, so index 0, which onStartRepeat selects, is the
		// member-number query.
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(1,
				CateAppManager.getInstance().getResourceBundle().getString("combobox_munber_query")));
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(2,
				CateAppManager.getInstance().getResourceBundle().getString("combobox_phone_query")));
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(3,
				CateAppManager.getInstance().getResourceBundle().getString("combobox_swiping_card_query")));
	}

	@Override
	protected void onStartRepeat() {
		labelWalletsPayLevel.setText("");
		labelWalletsPayName.setText("");
		labelWalletsPayEntityCardNum.setText("");
		labelWalletsPayPhone.setText("");
		labelWalletsPayPoint.setText("");
		labelWalletsPayBalance.setText("");
		textFieldMemberNum.setText("");
		// Choosing index 0 fires the selection listener from onControl when the selection changes,
		// which brings back the text field and query button after a card-swipe session hid them.
		comboBoxWalletsPay.getSelectionModel().select(0);
		curMemberInforData = null;
		super.onStartRepeat();
	}

	@Override
	protected void onControl() {

		comboBoxWalletsPay.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MemberQueryMethods>() {

					@Override
					public void changed(ObservableValue<? extends MemberQueryMethods> observable,
							MemberQueryMethods oldValue, MemberQueryMethods newValue) {
						// The type decides the input mode: types 1 and 2 enable typing with a
						// matching prompt, type 3 hides the field and disables the button, and any
						// other type leaves the controls as they are.
						switch (newValue.getType()) {
						case 1:
							buttonWalletsPayQuery.setDisable(false);

							textFieldMemberNum.setVisible(true);
							textFieldMemberNum
									.setPromptText(CateAppManager.getInstance().getResourceBundle().getString("dialog_please_input_member_number"));
							break;
						case 2: // 电话号码
							buttonWalletsPayQuery.setDisable(false);

							textFieldMemberNum.setVisible(true);
							textFieldMemberNum
									.setPromptText(CateAppManager.getInstance().getResourceBundle().getString("prompt_text_input_phone"));
							break;
						case 3: // 刷卡

							buttonWalletsPayQuery.setDisable(true);

							textFieldMemberNum.setVisible(false);

							// The card-reading dialog is loaded and shown first, so its controller
							// exists when it is looked up on the next statement to attach the scan
							// listener.
							CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME)
									.show();
							// A scan that does not succeed sends nothing; a successful one puts
							// the scanned text into the chip-number search field and sends the
							// same action 3010 request as a typed query.
							BrilezoController.getController(
									ReadCardController.class)
									.setScanSuccessLintener(new ReadCardController.ScanLintener() {

										@Override
										public void onScanListener(String result, boolean isSuccess) {
											if (isSuccess) {

												ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
												actionQueryMemberExactly.getSearch().setChipNumber(result);
												actionQueryMemberExactly.setUsername(CateSerializableManager
														.getInstance().getStaffAccount().getAccount());
												BrilezoSocketMain.getInstance().getClient("cate")
														.getWorker()
														.writeJsonData(
																new BrilezoSocketData()
																		.setAction(3010)
																		.setData(actionQueryMemberExactly));
											}
										}
									});

							break;
						default:
							break;
						}

					}

				});
	}

	@FXML
	public void query() {

		// Input that is only blank counts as empty and shows a toast instead of sending a request.
		if (textFieldMemberNum.getText().toString().trim().isEmpty()) {
			CateDialogHelper.getInstance()
					.showToastDialog(
							CateAppManager.getInstance().getResourceBundle().getString("dialog_query_value_not_null"),
							1);
		} else {
			// Type 3 reaches the default branch and sends nothing, since swiping queries go
			// through the card-reader listener instead.
			switch (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType()) {
			case 1: // 卡号

				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setCardNumber(textFieldMemberNum.getText().trim());
				actionQueryMemberExactly.setUsername(
						CateSerializableManager.getInstance().getStaffAccount().getAccount());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));

				break;
			case 2: // 电话号码

				ActionQueryMemberExactly actionQueryMemberExactly2 = new ActionQueryMemberExactly();
				actionQueryMemberExactly2.getSearch().setPhone(textFieldMemberNum.getText().trim());
				actionQueryMemberExactly2.setUsername(
						CateSerializableManager.getInstance().getStaffAccount().getAccount());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
						new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly2));

				break;
			default:
				break;
			}
		}
	}

	@FXML
	public void paySure() {
		// Three checks run in order: a record must exist, its WeChat user id must be 0, and both
		// card number and chip number must be non-empty; the first failure shows a toast and
		// stops.
		if (curMemberInforData == null) {
			CateDialogHelper.getInstance().showToastDialog("请先找到要绑定的实体卡!", 1);
			return;
		}
		if (curMemberInforData.getWxUserId() != 0l) {
			CateDialogHelper.getInstance().showToastDialog("将要绑定的会员对象为微信会员，不能绑定!", 1);
			return;
		}
		if (curMemberInforData.getCardNumber().isEmpty() || curMemberInforData.getChipNumber().isEmpty()
				) {
			CateDialogHelper.getInstance().showToastDialog("将要绑定的实体卡数据异常，不能绑定!", 1);
			return;
		}
		CateDialogHelper.getInstance().showConfirmDialog("请确认将要绑定的实体卡会员信息,一经绑定,无法撤回!\n确认无误，请按【确定】,否则按【取消】.", new Consumer<ButtonType>() {
			
			@Override
			public void accept(ButtonType t) {
				// Only OK triggers the callback and closes the dialog; any other button leaves the
				// dialog open with the record still held.
				if(t == ButtonType.OK) {
					confirmListener.onConfirm(curMemberInforData);
					if (BrilezoDialog != null) {
						BrilezoDialog.close();
					}
				}
			}
		});

		
	}

	
	@FXML
	public void payCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	/**
	 * @param confirmListener the confirmListener to set
	 */
	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void show(BigDecimal memberAmount) {
		// compareTo returns 1 only for a strictly positive amount, so an amount such as 0 or -5 is
		// replaced by zero before initMemberAmount.
		if (memberAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			initMemberAmount(memberAmount);
		} else {
			// 余额错误或余额不足
			initMemberAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
	}

	private void initMemberAmount(BigDecimal payCash) {
	}

	public void initMemberInfo(MemberInfoData memberInfoData) {
		// A null record shows the card-missing toast and leaves the previously shown record and
		// labels untouched.
		if (memberInfoData != null) {
			this.curMemberInforData = memberInfoData;

			// The level name comes from the cached level map by the member's level id; an id with
			// no entry shows an empty label.
			MemberLevelData level = CateSerializableManager.getInstance().getMemberLevelDataHashMap()
					.get(memberInfoData.getMemberLevelId());

			labelWalletsPayLevel
					.setText(level == null ? "" : level.getLevelName());

			labelWalletsPayName.setText(memberInfoData.getName());
			labelWalletsPayEntityCardNum.setText(memberInfoData.getCardNumber());
			labelWalletsPayPhone.setText(memberInfoData.getPhone());
			// Points and balance are formatted through bigDecimal2String_2, the same helper used
			// for the amounts in the off-duty detail dialog.
			labelWalletsPayPoint.setText(
					BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
			labelWalletsPayBalance.setText(
					BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()));

		} else {
			CateDialogHelper.getInstance()
					.showToastDialog(
							CateAppManager.getInstance().getResourceBundle().getString("dialog_member_card_inexistence"),
							1);
		}
	}
	
	public interface ConfirmListener{
		
		public void onConfirm(MemberInfoData memberInfoData);
	}

}
