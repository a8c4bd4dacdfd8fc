/*
 * Drives a member wallet recharge form. It shows the member's card number, lists the recharge
 * settings that apply to the member's level, offers cash or union pay, and shows change as the
 * paid amount minus the chosen setting's base cash. setCardNumber stores the member and fills the
 * list, and onStartRepeat rebuilds the pay types and the list. buttonCommit checks the
 * member_recharge permission, or asks for a supervisor's verification, then calls recharge.
 * recharge validates the amount, opens a confirmation dialog and, on confirm, sends the recharge
 * over the "cate" socket with a 15-second timeout. The stored member is cleared after sending.
 */
package info.brilezo.extention.controller.member;

import info.brilezo.extention.controller.dialog.MemberTopUp;
import info.brilezo.extention.controller.dialog.MemberTopUpResult;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMemberRecharge;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelCombobox;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberWalletTopUpController extends BrilezoController {

	public static String PANE_NAME = "member/member_wallet_top_up";

	@FXML
	private BrilezoLabelFieldInteger textfieldMembersNo;// 会员卡号
	@FXML
	private LabelCombobox<MemberRechargeSettingData> labelcomboboxTopUp;// 充值类型
	@FXML
	private LabelCombobox<String> labelcomboboxPayType;// 缴费方式
	@FXML
	private BrilezoLabelFieldDecimal textfieldMembersReceivable;// 应收
	@FXML
	private BrilezoLabelFieldDecimal textfieldMembersPaidIn;// 实收
	@FXML
	private Label labelMembersZhaoling; // 找零

	/**
	 * Label texts are read once in onCreate and reused as String.format templates, so each update
	 * formats the original text rather than an already formatted one.
	 */
	private String membersReceivableText;
	private String membersZhaolingText;

	/**
	 * Each confirmation inserts the card number, setting and pay type at indexes 0 to 2, which
	 * pushes entries from earlier attempts back. Nothing in this class clears the list.
	 */
	private ArrayList<Object> topUpInfo = new ArrayList<Object>();

	private CateSerializableManager cateSer;// 全局单例序列化

	// 会员充值,当前会员的数据
	private MemberInfoData memberInfoData;

	@Override
	protected void onCreate() {
		cateSer = CateSerializableManager.getInstance();
		membersReceivableText = textfieldMembersReceivable.getLabelText();
		membersZhaolingText = labelMembersZhaoling.getText();

		// The card number and receivable fields are display-only; they are filled from code.
		textfieldMembersNo.getTextField().setDisable(true);
		textfieldMembersReceivable.getTextField().setDisable(true);
		// With no recharge settings at all, the receivable label gets an empty amount and the user
		// is told to configure settings.
		if (cateSer.getMemberRechargeSettingDataHashMap().size() < 1) {
			textfieldMembersReceivable.setLabelText(String.format(membersReceivableText, ""));
			CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
		}
		// Change starts at 0.00 until a paid amount is typed.
		labelMembersZhaoling.setText(String.format(membersZhaolingText, "0.00"));
	}

	@Override
	protected void onControl() {
		labelcomboboxTopUp.getCombobox().getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MemberRechargeSettingData>() {

					@Override
					public void changed(ObservableValue<? extends MemberRechargeSettingData> observable,
							MemberRechargeSettingData oldValue, MemberRechargeSettingData newValue) {
						if (newValue != null) {
							textfieldMembersReceivable
									.setLabelText(String.format(membersReceivableText, newValue.getBaseCash()));

							// Clearing the paid-in text and then restoring it fires the paid-in
							// listener, so change is recomputed against the new base cash. Setting
							// the same text directly would not notify listeners.
							String zhaoling = textfieldMembersPaidIn.getTextField().getText();
							// 当充值类型改变的时候，实收和找零异动进行改变
							textfieldMembersPaidIn.getTextField().setText("");
							textfieldMembersPaidIn.getTextField().setText(zhaoling);

						}
					}
				});

		textfieldMembersPaidIn.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Empty text skips the calculation, so the change label keeps its last value.
				if (!newValue.isEmpty()) {
					// A lone "." or "-" is reverted before any parsing.
					if (newValue.equals(".") || newValue.equals("-")) {
						textfieldMembersPaidIn.getTextField().setText(oldValue);
						return;
					}

					// compareTo returning 1 means strictly greater, so 1000000 is accepted and
					// 1000000.01 is reverted.
					if (BrilezoUtilsBigDecimal.getBigDecimal(newValue)
							.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						textfieldMembersPaidIn.getTextField().setText(oldValue);
						return;
					}
					// 找零
					BigDecimal zhaoling;
					// Change is paid in minus base cash, e.g. 100 paid on 80 gives 20.00; negative
					// results show 0.00. With no recharge type selected, the change is left as is.
					MemberRechargeSettingData selected = labelcomboboxTopUp.getCombobox().getSelectionModel()
							.getSelectedItem();
					if (selected == null) {
						return;
					}
					zhaoling = BrilezoUtilsBigDecimal.getBigDecimal(newValue)
							.subtract(selected.getBaseCash());
					labelMembersZhaoling.setText(String.format(membersZhaolingText,
							zhaoling.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0 ? zhaoling : "0.00"));
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		// Pay types are rebuilt on each start. Cash is always index 0, and union pay is added only
		// when isOpenUnionPay is false. recharge maps index 0 to "cash" and any other index to
		// "union".
		labelcomboboxPayType.getCombobox().getItems().clear();
		labelcomboboxPayType.getCombobox().getItems()
				.add(CateAppManager.getInstance().getResourceBundle().getString("top_up_cash_pay"));
		if (!cateSer.isOpenUnionPay()) {
			labelcomboboxPayType.getCombobox().getItems()
					.add(CateAppManager.getInstance().getResourceBundle().getString("top_up_unionpay_pay"));
		}

		// initTypeData also schedules its own deferred select(0), so the first setting ends up
		// selected even if the list is filled later.
		initTypeData();
		if (labelcomboboxTopUp.getCombobox().getItems().size() > 0) {
			// 默认选择第一条
			labelcomboboxTopUp.getCombobox().getSelectionModel().select(0);
		}
		labelcomboboxPayType.getCombobox().getSelectionModel().select(0);
	}

	/**
	 * Reads the member from MainMemberManageController, not from this class's field. A setting
	 * applies when its level id matches the member's level or is 0; for example, with member level
	 * 3, settings with level 3 and level 0 are listed. With no member, every setting is listed.
	 */
	public void initTypeData() {
		labelcomboboxTopUp.getCombobox().getItems().clear();
		MemberInfoData memberInfoData = BrilezoController
				.getController(MainMemberManageController.class).getMemberInfoData();
		// 根据全表的数据和会员对应的会员等级Id进行对比
		if (memberInfoData != null) {
			for (MemberRechargeSettingData data : (cateSer.getMemberRechargeSettingDataHashMap().values())) {
				if (data.getMemberLevelId() == memberInfoData.getMemberLevelId() || data.getMemberLevelId() == 0) {
					labelcomboboxTopUp.getCombobox().getItems().add(data);
				}
			}
		} else {
			for (MemberRechargeSettingData memberRechargeSettingData : (cateSer.getMemberRechargeSettingDataHashMap()
					.values())) {
				labelcomboboxTopUp.getCombobox().getItems().add(memberRechargeSettingData);
			}
		}

		// 默认选择第一条
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				// Runs after the current event handling, so the default selection happens after
				// the items are in place.
				if (labelcomboboxTopUp.getCombobox().getItems().size() > 0) {
					// 默认选择第一条
					labelcomboboxTopUp.getCombobox().getSelectionModel().select(0);
				}
			}
		});
	}

	/**
	 * Fills the paid-in field with the selected setting's base cash, which makes the change 0.00.
	 * It first checks that at least one setting applies to the member, or that any setting exists
	 * when there is no member.
	 */
	@FXML
	public void buttonFull() {
		MemberInfoData memberInfoData = BrilezoController
				.getController(MainMemberManageController.class).getMemberInfoData();
		if (memberInfoData != null) {
			ArrayList<MemberRechargeSettingData> settingDatas = new ArrayList<MemberRechargeSettingData>();
			for (MemberRechargeSettingData data : (cateSer.getMemberRechargeSettingDataHashMap().values())) {
				if (data.getMemberLevelId() == memberInfoData.getMemberLevelId() || data.getMemberLevelId() == 0) {
					settingDatas.add(data);
				}
			}
			if (settingDatas.size() < 1) {
				CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
				return;
			}

		} else {
			if (cateSer.getMemberRechargeSettingDataHashMap().size() < 1) {
				CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
				return;
			}
		}
		// Assumes a setting is selected; the checks above only prove that the list is not empty.
		textfieldMembersPaidIn.getTextField()
				.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(labelcomboboxTopUp.getCombobox().getSelectionModel()
						.getSelectedItem().getBaseCash()));
	}

	@FXML
	public void buttonCommit() {

		// The logged-in staff's permission list decides whether to recharge at once or to ask a
		// supervisor for verification.
		if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_recharge")) {
			recharge();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);

			// The dialog is shown before its controller is fetched, so the listener below is
			// attached to this dialog.
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();

			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(String postPermissionList) {// 上级账号权限账号列表
							// The supervisor's permissions arrive as one string, and contains is a
							// substring test on it.
							if (postPermissionList.contains("member_recharge")) { // 有权限，进行充值
								recharge();
							} else {
								CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
							}
						}
					});
		}
	}

	/**
	 * Rejects the recharge when no settings exist, when the paid amount is empty, or when it is
	 * below the base cash. For example, 50 paid on a base of 80 gives -30, which is rejected,
	 * while 80 paid gives 0, which passes.
	 */
	private void recharge() {
		if (cateSer.getMemberRechargeSettingDataHashMap().size() == 0) {
			CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
			return;
		}
		if (textfieldMembersPaidIn.getTextField().getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_commit"),
					1);
		} else if ((Double.parseDouble(textfieldMembersPaidIn.getTextField().getText())
				- Double.parseDouble((labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem()
						.getBaseCash()) + "")) < 0) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_commit"),
					1);
		} else {

			// 获取会员数据
			MemberInfoData curMember = memberInfoData;
			// Uses the member stored by setCardNumber. That member is cleared after a send, so a
			// repeat commit without a new setCardNumber reaches the "member not found" toast.
			if (curMember != null) {
				CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up").show();
				topUpInfo.add(0, textfieldMembersNo.getTextField().getText());
				topUpInfo.add(1, labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem());
				topUpInfo.add(2, labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedItem());

				// 设置弹框会员信息
				BrilezoController.getController(MemberTopUp.class).showData(curMember,
						labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem(),
						labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedItem());

				BrilezoController.getController(MemberTopUp.class).setConfirmListener(new MemberTopUp.ConfirmListener() {
					@Override
					public void onConfirm(MemberInfoData member) {

						// The setting is read again at confirm time, so the data sent is whatever
						// is selected when the user confirms.
						MemberRechargeSettingData mrsData = labelcomboboxTopUp
								.getCombobox().getSelectionModel().getSelectedItem();
						// 组装充值数据
						ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
						// Each recharge action carries the member id, staff id, account and name,
						// the setting id, the pay type and the receive amount.
						actionMemberRecharge.setIp(CateXmlConfig.getMainIpExceptLocalPrinter());
						actionMemberRecharge.setMemberId(member.getId());
						actionMemberRecharge.setUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
						actionMemberRecharge.setUserAccount(cateSer.getStaffAccount().getAccount());
						actionMemberRecharge
								.setUsername(CateSerializableManager.getInstance().getStaffAccount().getRealName());
						actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
						actionMemberRecharge.setPayType(labelcomboboxPayType.getCombobox()
								.getSelectionModel().getSelectedIndex() == 0 ? "cash" : "union");
						// The receive amount is base cash times discount; for example, base 100
						// with discount 0.9 gives 90.
						actionMemberRecharge.setReceiveAmount(BrilezoUtilsBigDecimal
								.bigDecimal2String_2(mrsData.getBaseCash().multiply(mrsData.getDiscount())));

					// The loading dialog and its 15-second timeout start before the socket write.
					// If the timeout fires, the result dialog opens through Platform.runLater and
					// is told about the timeout for this member.
					CateAppManager.getInstance().showTimeoutLoadingDialog("正在充值...",new CateAppManager.TimeoutListenner() {
							@Override
							public void onTimeout() {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
									CateDialogHelper.getInstance()
											.loadDialogDataUrl("dialog/member_top_up_result")
											.show();
									BrilezoController.getController(MemberTopUpResult.class)
											.initTimeout(member);
                                }
                            });

							}
						}, 15 * 1000);

						// 发送充值数据
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(3002).setData(actionMemberRecharge));

						// Cleared after each send, so one stored member allows one recharge.
						memberInfoData=null;
						
					}
				});
			} else {
				CateDialogHelper.getInstance().showToastDialog("找不到会员，不能进行充值操作！", 1);
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later inserts.
	 */
	public ArrayList<Object> getTopUpInfo() {
		return topUpInfo;
	}

	/**
	 * The argument must not be null, because its card number is read here. initTypeData filters by
	 * the member held in MainMemberManageController, not by this argument.
	 */
	public void setCardNumber(MemberInfoData memberInfoData) {
		this.memberInfoData=memberInfoData;
		initTypeData();
		textfieldMembersNo.getTextField().setText(memberInfoData.getCardNumber());
	}

}
