/*
 * Drives a member-detail screen. refreshData stores the member, fills the labels, shows or hides
 * the card buttons by mobile binding and card status, and sends two wallet-record queries over the
 * "cate" socket client. initConsumeData and initRechargeData copy the consumption and recharge
 * lists cached in CateSerializableManager into the two list views. Each button handler opens a
 * dialog, attaches a confirm listener to its controller, and writes an action-numbered JSON
 * message. Full member updates go out as 3003, and queries and card requests use 3004 to 3009.
 * onCreate must run before any refresh, because it creates the lists and captures the label
 * templates.
 */
package info.brilezo.extention.controller.member;

import info.brilezo.extention.controller.dialog.AddEntityCardController;
import info.brilezo.extention.controller.dialog.MemberInfoUpdateController;
import info.brilezo.extention.controller.dialog.MemberResetPassDialogController;
import info.brilezo.extention.controller.dialog.MergeMemberController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMemberEntitiyCard;
import info.brilezo.extention.model.data.ActionMemberPayCancel;
import info.brilezo.extention.model.data.ActionQueryMemberComsume;
import info.brilezo.extention.model.data.ActionQueryWalletRecordTimely;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.MemberWalletRecordData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class MemberInformationController extends BrilezoController {
	/**
	 * Passed to the superclass constructor as this controller's pane name; it is static and not
	 * final.
	 */
	public static String PANE_NAME = "member/member_information";
	/**
	 * The member the screen currently works on; it stays null until refreshData gets non-null
	 * data, and most handlers change it and send it back whole.
	 */
	public MemberInfoData item;
	@FXML
	private Label labelMemberName;
	@FXML
	private Label labelMemberNumber;
	@FXML
	private Label labelMemberLevel;
	@FXML
	private Label labelMemberWallet;
	@FXML
	private Label labelMemberIntegral;
	@FXML
	private Label labelMemberPhone;
	@FXML
	private Label labelMemberBrithday;
	@FXML
	private Label labelMemberConsumption;
	@FXML
	private Label labelMemberStatus;

	/**
	 * Each holds its label's first FXML text, which showInfo uses as a String.format pattern, so
	 * the label can be rewritten for every member without losing its placeholder.
	 */
	private String labelMemberNumberText;
	private String labelMemberLevelText;
	private String labelMemberConsumptionText;

	/**
	 * Formats the birthday as year-month-day; showInfo is its one caller.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	// 消费记录
	@FXML
	private ListView<MemberWalletRecordData> listViewConsumptionRecord;
	/**
	 * Created once in initData and then cleared and refilled, so the list view keeps the same
	 * backing list.
	 */
	private ObservableList<MemberWalletRecordData> consumptionRecordObList;

	// 充值记录
	@FXML
	ListView<MemberWalletRecordData> listViewRechargeRecord;
	private ObservableList<MemberWalletRecordData> rechargeSettingObList;
	/**
	 * Last consumption record selected, exposed by getMemberWalletRecordData; it is stored before
	 * the trade id check, so a record with no order detail is kept as well.
	 */
	private MemberWalletRecordData memberWalletRecordData;
	/**
	 * Recharge record currently selected; it becomes null when the selection is cleared, and
	 * goReturn checks for that.
	 */
	private MemberWalletRecordData curRechargeWalletRecordData;

	// 按钮
	@FXML
	private Button buttonrSetCard;
	@FXML
	private Button buttonrCombineCard;

	@FXML
	private Button buttonrReportLoss;
	@FXML
	private Button buttonrRemakeCard;

	public MemberInformationController() {
		super(PANE_NAME);
	}

	// 刷新消费记录
	public void initConsumeData() {
		// Needs initData to have created the list first; the cached manager list is copied in, not
		// wrapped.
		consumptionRecordObList.clear();
		consumptionRecordObList
				.addAll(CateSerializableManager.getInstance().getMemberConsumeList());
		listViewConsumptionRecord.setItems(consumptionRecordObList);
	}

	// 刷新充值记录
	public void initRechargeData() {
		rechargeSettingObList.clear();
		rechargeSettingObList
				.addAll(CateSerializableManager.getInstance().getMemberRechargeList());
		listViewRechargeRecord.setItems(rechargeSettingObList);
	}

	@Override
	protected void onCreate() {
		// Runs before any refresh, so the label templates are read while they still hold their
		// FXML text.
		initData();
	}

	@Override
	protected void onControl() {
		/*
		 * 设置行控制
		 */
		// 消费记录
		listViewConsumptionRecord.setCellFactory(BrilezoListCell.forListView(MemberWalletRecordData.class,
				"listcell/member_info_consumption_record_list_cell"));
		// Fires only when the selection changes, so clicking the row that is already selected
		// sends no second request, and a cleared selection (null) is ignored.
		listViewConsumptionRecord.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MemberWalletRecordData>() {
					@Override
					public void changed(ObservableValue<? extends MemberWalletRecordData> observable,
							MemberWalletRecordData oldValue, MemberWalletRecordData newValue) {
						if (newValue != null) {
							memberWalletRecordData = newValue;
							// A trade id of 0 means the record has no order behind it, so only a
							// toast is shown and no request is sent.
							if (memberWalletRecordData.getTradeId() == 0) {// 没有订单详情
								CateDialogHelper.getInstance().showToastDialog("无法获取到该条消费订单的订单详情！",
										1);
								return;
							} else {
								// Shows a progress message, then sends action 3005 with the staff
								// account and the record's trade id; nothing in this class closes
								// that message.
								CateAppManager.getInstance().showMessageDialog("正在获取订单详情...");
								ActionQueryMemberComsume actionQueryMemberComsume = new ActionQueryMemberComsume();
								actionQueryMemberComsume.setUsername(CateSerializableManager.getInstance()
										.getStaffAccount().getAccount());
								actionQueryMemberComsume.setTradeId(memberWalletRecordData.getTradeId());
								BrilezoSocketMain.getInstance().getClient("cate")
										.getWorker()
										.writeJsonData(new BrilezoSocketData().setAction(3005)
												.setData(actionQueryMemberComsume));
							}

						}
					}

				});

		/*
		 * 充值记录
		 */
		listViewRechargeRecord.setCellFactory(BrilezoListCell.forListView(MemberWalletRecordData.class,
				"listcell/member_info_recharge_record_list_cell"));
		listViewRechargeRecord.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MemberWalletRecordData>() {

					@Override
					public void changed(ObservableValue<? extends MemberWalletRecordData> observable,
							MemberWalletRecordData oldValue, MemberWalletRecordData newValue) {
						// Stored as given, including null, so goReturn sees the current selection
						// state.
						curRechargeWalletRecordData = newValue;
					}

				});
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Captured before showInfo ever formats these labels; reading them later would return an
		// already formatted string.
		labelMemberNumberText = labelMemberNumber.getText();
		labelMemberLevelText = labelMemberLevel.getText();
		labelMemberConsumptionText = labelMemberConsumption.getText();
		consumptionRecordObList = FXCollections.observableArrayList();
		rechargeSettingObList = FXCollections.observableArrayList();
	}

	/**
	 * 显示会员数据 -- 刷新数据
	 */
	private void showInfo(MemberInfoData data) {
		labelMemberName.setText(data.getName());
		// The card number replaces the template's placeholder, so with a template "No. %s" and
		// card 1001 the label reads "No. 1001".
		labelMemberNumber.setText(String.format(labelMemberNumberText, data.getCardNumber()));
		// The level name is looked up in the cached level map by the member's memberLevelId.
		labelMemberLevel.setText(String.format(labelMemberLevelText,
				CateSerializableManager.getInstance().getMemberLevelDataHashMap()
						.get(data.getMemberLevelId()).getLevelName()));
		// Wallet and points are turned into text by concatenation with an empty string.
		labelMemberWallet.setText(data.getRemainAmount() + "");
		labelMemberIntegral.setText(data.getRemainPoint() + "");
		labelMemberPhone.setText(data.getPhone());
		labelMemberBrithday.setText(df.format(data.getBirthday()));
		labelMemberConsumption.setText(String.format(labelMemberConsumptionText, data.getSpentAmount() + ""));
		// Status 1 shows the activation label from the resource bundle, and any other value shows
		// the unactivation label.
		labelMemberStatus.setText(data.getMemberStatus() == 1
				? CateAppManager.getInstance().getResourceBundle().getString("label_activation")
				: CateAppManager.getInstance().getResourceBundle().getString("label_unactivation"));

		// 根据卡的状态 显示不同移动端的操作按钮
		if (data.getWxUserId() == 0) {// 未绑定移动端
			buttonrSetCard.setVisible(false);
			buttonrSetCard.setManaged(false);
			buttonrCombineCard.setVisible(false);
			buttonrCombineCard.setManaged(false);
		} else {
			// 已绑定移动端
			switch (data.getCardStatus()) {
			// Bound members get set-card and combine only while the card status is 1; any other
			// status hides both.
			case 1:// 正常
				buttonrSetCard.setVisible(true);
				buttonrSetCard.setManaged(true);
				buttonrCombineCard.setVisible(true);
				buttonrCombineCard.setManaged(true);
				break;
			default:// 挂失、补卡等
				buttonrSetCard.setVisible(false);
				buttonrSetCard.setManaged(false);
				buttonrCombineCard.setVisible(false);
				buttonrCombineCard.setManaged(false);
				break;
			}

		}

		// Runs whatever the binding is and covers the report-loss and remake buttons; for a status
		// other than 1, 2 or 3 neither button is touched, so both keep the state set for the
		// previous member.
		switch (data.getCardStatus()) {
		case 1:// 正常：报损可见条件--绑定过芯片号
			buttonrRemakeCard.setVisible(false);
			buttonrRemakeCard.setManaged(false);
			// A normal card with an empty chip number hides report-loss, and a card with a chip
			// shows it; remake stays hidden either way.
			if (data.getChipNumber().isEmpty()) {// 没有芯片号
				buttonrReportLoss.setVisible(false);
				buttonrReportLoss.setManaged(false);
			} else {
				buttonrReportLoss.setVisible(true);
				buttonrReportLoss.setManaged(true);
			}
			break;
		// A reissued card (status 2) can be reported lost again but not reissued.
		case 2:// 补卡——报损
			buttonrReportLoss.setVisible(true);
			buttonrReportLoss.setManaged(true);
			buttonrRemakeCard.setVisible(false);
			buttonrRemakeCard.setManaged(false);
			break;
		// Status 3 is the one state that shows remake, and it hides report-loss.
		case 3:// 挂失——补卡：-- （只有挂失这个状态才能补卡）
			buttonrReportLoss.setVisible(false);
			buttonrReportLoss.setManaged(false);
			buttonrRemakeCard.setVisible(true);
			buttonrRemakeCard.setManaged(true);
			break;
		}
	}

	/**
	 * 请求会员钱包记录
	 */
	private void showRecord(MemberInfoData data) {
		// 获取充值记录
		ActionQueryWalletRecordTimely queryWalletRecordTimelyOne = new ActionQueryWalletRecordTimely();
		// Asks for page 1 with 50 records; both requests use action 3004 and differ only in record
		// type, 2 for recharge here and 1 for consumption below.
		queryWalletRecordTimelyOne.getPage().setPageCurrent(1);
		queryWalletRecordTimelyOne.getPage().setPageNum(50);
		queryWalletRecordTimelyOne.setUsername(
				CateSerializableManager.getInstance().getStaffAccount().getAccount());
		// The member id goes out as a string, for example id 42 becomes "42".
		queryWalletRecordTimelyOne.getSearch().setMemberId(String.valueOf(data.getId()));
		queryWalletRecordTimelyOne.getSearch().setRecordType(2);
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3004)
						.setData(queryWalletRecordTimelyOne));

		// 获取消费记录
		ActionQueryWalletRecordTimely queryWalletRecordTimelyTwo = new ActionQueryWalletRecordTimely();
		queryWalletRecordTimelyTwo.setUsername(
				CateSerializableManager.getInstance().getStaffAccount().getAccount());
		queryWalletRecordTimelyTwo.getPage().setPageCurrent(1);
		queryWalletRecordTimelyTwo.getPage().setPageNum(50);
		queryWalletRecordTimelyTwo.getSearch().setMemberId(String.valueOf(data.getId()));
		queryWalletRecordTimelyTwo.getSearch().setRecordType(1);
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3004)
						.setData(queryWalletRecordTimelyTwo));
	}

	/**
	 * 外部刷新数据
	 */
	public void refreshData(MemberInfoData memberData) {
		if (memberData != null) {
			// the member shown is the one later edits, card changes and the next refresh work on
			item = memberData;
			// Kept in the shared manager so onStartRepeat can show the same member when the screen
			// is opened again.
			CateSerializableManager.getInstance().setCurMemberInfoData(memberData);
			showInfo(memberData);
			showRecord(memberData);
		}
	}

	public MemberInfoData getItem() {
		return item;
	}

	public MemberWalletRecordData getMemberWalletRecordData() {
		return memberWalletRecordData;
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// If the manager holds null, item becomes null and refreshData leaves the screen as it
		// was.
		item = CateSerializableManager.getInstance().getCurMemberInfoData(); // 在打开界面产生调用
		refreshData(item);
	}

	/* 控制 */
	/**
	 * 返回
	 */
	@FXML
	public void buttonBack() {
		// Sets the refresh flag before switching panes, for the main pane to read.
		CateSerializableManager.getInstance().setNeedRefreshMember(true);
		CateAppManager.getInstance().go2MainPane();
	}

	/**
	 * 修改支付密码
	 */
	@FXML
	public void buttonRestPassword() {
		// 判断是否有修改支付密码权限
		if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList()
				.contains("member_pwd_reset")) {
			// 修改密码
			resetPassword();
		} else {// 需要授权
			// Without the staff's own permission, a toast is shown and the permission dialog
			// opens; its listener does a substring test on the returned permission string for
			// "member_pwd_reset".
			CateDialogHelper.getInstance().showToastDialog("您没有修改会员支付密码权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
					.show();
			// The listener is attached to the controller that getController returns after the
			// dialog has been loaded and shown.
			BrilezoController.getController(
					PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permissionList) {
									if (permissionList.contains("member_pwd_reset")) {
										resetPassword();// 重置密码
									} else {
										CateDialogHelper.getInstance().showToastDialog("您没有修改会员支付密码权限！",
												1);
									}
								}
							});
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberResetPassDialogController.PANE_NAME)
				.show();
		BrilezoController
				.getController(MemberResetPassDialogController.class)
						.setConfirmListenner(new MemberResetPassDialogController.ConfirmListenner() {

							@Override
							public void onConfirm(String newPassword) {
								// The new pay password is MD5-hashed after getMD5Key's text is
								// appended, so "123456" is hashed as "123456" followed by the key;
								// item is changed in place and sent as 3003.
								item.setMemberPayPwd(
										BrilezoUtilsMD5.getMD5Code(String.format("%s%s", newPassword, getMD5Key())));
								BrilezoSocketMain.getInstance().getClient("cate")
										.getWorker()
										.writeJsonData(new BrilezoSocketData().setAction(3003)
												.setData(item));
							}
						});
	}

	/**
	 * 删除会员
	 */
	@FXML
	public void buttonDelMember() {
		// With no member loaded, nothing happens and no toast is shown, unlike the card handlers.
		if (item != null) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
			BrilezoController
					.getController(ShowAndConfirmInfoController.class)
							.showInfo("删除会员",
									item.getName().isEmpty() ? "" : String.format("【%s】：", item.getName()),
									"是否删除当前会员", "确定", "取消");
			BrilezoController
					.getController(ShowAndConfirmInfoController.class)
							.setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

								@Override
								public void onConfirm() {
									// Goes back to the main pane first, then sends deletion as an
									// ordinary 3003 update with isDelete set to 1 on the same
									// member object.
									CateAppManager.getInstance().go2MainPane();
									item.setIsDelete(1);
									BrilezoSocketMain.getInstance().getClient("cate")
											.getWorker()
											.writeJsonData(new BrilezoSocketData()
													.setAction(3003).setData(item));
								}

								@Override
								public void onCancel() {
								}

							});
		}
	}

	/**
	 * 编辑
	 */
	@FXML
	public void onEdit() {
		// Only opens the edit dialog; no listener is attached here.
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberInfoUpdateController.PANE_NAME).show();
	}

	/**
	 * 撤销充值
	 */
	@FXML
	public void onReturn() {
		// Same permission flow as the password reset, using the "member_pay_cancel" permission.
		if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList()
				.contains("member_pay_cancel")) {
			// 取消充值
			goReturn();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
					.show();
			BrilezoController.getController(
					PermissionVerificationController.class)
							.setConfirmListener(new PermissionVerificationController.PermissionListener() {

								@Override
								public void onConfirm(String permissionList) {
									if (permissionList.contains("member_pay_cancel")) {
										goReturn();
									} else {
										CateDialogHelper.getInstance().showToastDialog("您没有该权限。",
												1);
									}
								}
							});
		}
	}

	private void goReturn() {
		// A recharge record must be selected in the recharge list before a cancel request can be
		// built.
		if (curRechargeWalletRecordData == null) {// 没有选中充值记录
			CateDialogHelper.getInstance().showToastDialog("请选择充值记录", 1);
			return;
		}
		ActionMemberPayCancel actionMemberPayCancel = new ActionMemberPayCancel();
		// Sends the selected record's id and trade id with the staff id; username carries the
		// staff's real name and userAccount the account, while the other requests put the account
		// in username.
		actionMemberPayCancel.setRecordId(curRechargeWalletRecordData.getId());
		actionMemberPayCancel.setTradeId(curRechargeWalletRecordData.getTradeId());
		actionMemberPayCancel
				.setUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
		actionMemberPayCancel
				.setUsername(CateSerializableManager.getInstance().getStaffAccount().getRealName());
		actionMemberPayCancel.setUserAccount(
				CateSerializableManager.getInstance().getStaffAccount().getAccount());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3006)
						.setData(actionMemberPayCancel));
	}

	/**
	 * 添加--设置
	 */
	@FXML
	public void buttonSetCard() {
		// Handlers that change the card check item first, because refreshData may never have
		// received a member.
		if (item == null) {
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(AddEntityCardController.PANE_NAME).show();
		BrilezoController.getController(AddEntityCardController.class)
				.setConfirmListenner(new AddEntityCardController.ConfirmListenner() {
					// The dialog passes the chip number first and the card number second; both go
					// out as action 3008 for the current member.
					@Override
					public void onConfirm(String cihpNumber, String carNumber) {
						// 提交数据到服务器
						ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
						actionMemberEntitiyCard.setMemberId(item.getId());
						actionMemberEntitiyCard.setCardNumber(carNumber);
						actionMemberEntitiyCard.setChipNumber(cihpNumber);
						actionMemberEntitiyCard.setUsername(CateSerializableManager.getInstance()
								.getStaffAccount().getAccount());// 账户名
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(3008)
										.setData(actionMemberEntitiyCard));
					}
				});

	}

	/**
	 * 合并
	 */
	@FXML
	public void buttonCombineCard() {
		if (item == null) {
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(MergeMemberController.PANE_NAME).show();
		BrilezoController.getController(MergeMemberController.class)
				.setConfirmListener(new MergeMemberController.ConfirmListener() {

					@Override
					public void onConfirm(MemberInfoData member) {// 合并到item内
						ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
						actionMemberEntitiyCard.setMemberId(item.getId());
						actionMemberEntitiyCard.setCardNumber(member.getCardNumber());
						actionMemberEntitiyCard.setChipNumber(member.getChipNumber());
						actionMemberEntitiyCard.setUsername(CateSerializableManager.getInstance()
								.getStaffAccount().getAccount());// 账户名
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(3009)
										.setData(actionMemberEntitiyCard));
					}
				});
	}

	/**
	 * Returns the text that resetPassword appends to the new password before hashing.
	 */
	private String getMD5Key() {
		return "MD5_KEY_PLACEHOLDER";
	}

	/**
	 * 挂失
	 */
	@FXML
	public void buttonrReportLoss() {
		if (item == null) {
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		// Status 3 is set on item before it is sent as 3003; showInfo is not called here, so the
		// buttons keep their state until the next refresh.
		item.setCardStatus(3);// 挂失
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3003).setData(item));
	}

	/**
	 * 补卡
	 */
	@FXML
	public void buttonrRemakeCard() {
		if (item == null) {
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(AddEntityCardController.PANE_NAME).show();
		BrilezoController.getController(AddEntityCardController.class)
				.initData("补卡");// 初始为补卡
		BrilezoController.getController(AddEntityCardController.class)
				.setConfirmListenner(new AddEntityCardController.ConfirmListenner() {

					@Override
					public void onConfirm(String chipNumber, String cardNumber) {
						// The card status becomes 2 and the new chip and card numbers replace the
						// old ones on item, matching the case that showInfo treats as reissued.
						item.setCardStatus(2);// 补卡
						item.setChipNumber(chipNumber);
						item.setCardNumber(cardNumber);

						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(3003).setData(item));
					}
				});
	}
}
