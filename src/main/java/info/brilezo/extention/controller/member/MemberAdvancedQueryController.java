/*
 * Lets staff browse and search members page by page and reissue a member's card. Each query sends
 * a request through the "cate" socket client and does not fill the list itself. The list and the
 * issued/unissued counts come from CateSerializableManager's current member map, and only when
 * onStartRepeat or a page change finds the advance-refresh flag clear. Reissuing takes three steps
 * in order: select a member, read a card into code through the read-card dialog, then confirm a
 * card number in the supplement dialog. The confirm step writes the numbers into the selected
 * member and sends it.
 */
package info.brilezo.extention.controller.member;

import info.brilezo.extention.controller.dialog.MemberSupplementCardController;
import info.brilezo.extention.controller.dialog.ReadCardController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberTimely;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 高级查询界面
 *
 */
public class MemberAdvancedQueryController extends BrilezoController {
	public static String PANE_NAME = "member/member_advanced_query";
	@FXML
	private ListView<MemberInfoData> listViewMemberIssue;
	/**
	 * 存放会员数据
	 */
	private ObservableList<MemberInfoData> memberissueObList;
	/**
	 * 用户名称
	 */
	@FXML
	private BrilezoLabelField textFieldMemberAdvancedName;
	/**
	 * 电话号码
	 */
	@FXML
	private BrilezoLabelFieldInteger textFieldMemberAdvancedPhone;
	/**
	 * 原来卡号
	 */
	@FXML
	private BrilezoLabelFieldInteger textFieldMemberAdvancedOldNumber;
	/**
	 * 当前会员数
	 */
	@FXML
	private Label labelCurrentMembersAdvanced;
	/**
	 * 当前会员数文字
	 */
	private String labelCurrentMembersAdvancedText;
	/**
	 * 存放点击listView后选择的item
	 */
	private MemberInfoData item;
	/**
	 * 读卡
	 */
	@FXML
	private Button buttonRaedCard;
	/**
	 * 读卡文字
	 */
	private String buttonRaedCardString;
	/**
	 * 当前页
	 */
	@FXML
	private Label lbCurPage;
	/**
	 * 当前页码
	 */
	private int curPage = 1;
	/**
	 * 每页显示数量
	 */
	private int PAGENUM = 15;
	/**
	 * 存放读卡器数据
	 */
	private String code = "";

	@Override
	protected void onCreate() {
		// The label's FXML text is kept as a format template, because initData overwrites the
		// label with the formatted counts each time.
		labelCurrentMembersAdvancedText = labelCurrentMembersAdvanced.getText();

		// The original button text is kept so it can be restored after a successful card read
		// replaces it.
		buttonRaedCardString = buttonRaedCard.getText();
	}

	@Override
	protected void onControl() {
		// 初始化会员数据
		listViewMemberIssue.setCellFactory(BrilezoListCell.forListView(MemberInfoData.class, "listcell/member_advanced_query_list_cell"));
		// Keeps each item's select flag in step with the list selection, clearing the old item
		// before marking the new one, so the cell can draw the chosen member.
		listViewMemberIssue.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberInfoData>(){
			@Override
			public void changed(ObservableValue<? extends MemberInfoData> observable, MemberInfoData oldValue, MemberInfoData newValue) {
				if (oldValue != null) {
					oldValue.setSelect(false);
				}
				// A null newValue (selection cleared) changes nothing, so item keeps the last
				// chosen member.
				if (newValue != null) {
					newValue.setSelect(true);
					// 刷新所选项
					listViewMemberIssue.refresh();
					// 自动填写会员信息
					textFieldMemberAdvancedName.getTextField().setText(newValue.getName());
					// The form is filled from the chosen member so buttonQuery can search by those
					// values; the old card number field is emptied.
					textFieldMemberAdvancedPhone.getTextField().setText(newValue.getPhone());
					textFieldMemberAdvancedOldNumber.getTextField().setText("");
					// 保存选中的会员，补卡时使用
					item = newValue;
					// 初始化读卡样式
					buttonRaedCard.getStyleClass().removeAll("button-read-card-info-succeed");
					// A new selection returns the read-card button to its unread look; the code
					// field is not touched here.
					buttonRaedCard.setText(buttonRaedCardString);
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Runs each time the pane is shown again; refreshData decides whether to send a request or
		// show the manager's stored members.
		refreshData();
	}

	/**
	 * 初始化数据(取决于是否刷新来进行数据初始化)
	 */
	private void refreshData() {
		// 是否刷新
		if (CateSerializableManager.getInstance().isNeedRefreshAdvance()) {
			// 发送更改高级查询数据请求
			ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
			// The request asks for page curPage with PAGENUM (15) members per page, so it matches
			// the number shown in lbCurPage.
			queryMemberTimely.getPage().setPageCurrent(curPage);
			queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
			queryMemberTimely.getPage().setPageNum(PAGENUM);
			// The request is only written to the socket; this method does not wait for a reply or
			// update the list. The flag is cleared right after, so the next call takes the
			// initData branch.
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3001).setData(queryMemberTimely));
			// 更改刷新状态
			CateSerializableManager.getInstance().setNeedRefreshAdvance(false);
		} else {
			initData();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 未发卡数量
		int sizeOne = 0;
		// 已发卡数量
		int sizeTwo = 0;
		// 遍历统计已发卡和未发卡数量
		for (MemberInfoData md : CateSerializableManager.getInstance().getCurMemberMap().values()) {
			// Statuses other than 1 or 2 are counted in neither total. For example, statuses 2, 2,
			// 1, 0 give sizeTwo 2 and sizeOne 1, and the template gets the issued count first.
			if (md.getCardStatus() == 2) {
				sizeTwo += 1;
			}
			if (md.getCardStatus() == 1) {
				sizeOne += 1;
			}
		}
		// 行政人员后台已发卡/未发卡数量
		labelCurrentMembersAdvanced.setText(String.format(labelCurrentMembersAdvancedText, sizeTwo, sizeOne));

		// 设置会员列表数据
		memberissueObList = FXCollections.observableArrayList(CateSerializableManager.getInstance().getCurMemberMap().values());
		// The list is rebuilt from the map's values on each call, so its order follows the map's
		// iteration order.
		listViewMemberIssue.setItems(memberissueObList);
	}

	/**
	 * 返回按钮
	 */
	@FXML
	public void advancedBack() {
		// 更改刷新状态，显示主界面的刷新数据
		CateSerializableManager.getInstance().setNeedRefreshMember(true);
		// The member refresh flag is set before leaving, so the main pane reloads its data when
		// shown.
		CateAppManager.getInstance().go2MainPane();
	}

	/**
	 * 已发卡
	 */
	@FXML
	public void memberIssued() {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		// This filter always asks for page 1 with card status "2" (issued); curPage and lbCurPage
		// are left unchanged.
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		queryMemberTimely.getSearch().setCardStatus("2");
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3001).setData(queryMemberTimely));
	}

	/**
	 * 未发卡
	 */
	@FXML
	public void memberUnissue() {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		// Same request as memberIssued, but with card status "1" (not issued).
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		queryMemberTimely.getSearch().setCardStatus("1");
		queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3001).setData(queryMemberTimely));
	}

	/**
	 * 查询结果
	 */
	@FXML
	public void buttonQuery() {
		ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
		queryMemberTimely.getPage().setPageCurrent(1);
		queryMemberTimely.getPage().setPageNum(PAGENUM);
		// Fields are trimmed, and empty ones are sent as empty strings; no card status filter is
		// set, and the request always asks for page 1.
		queryMemberTimely.getSearch().setName(textFieldMemberAdvancedName.getTextField().getText().trim());
		queryMemberTimely.getSearch().setOldCardNumber(textFieldMemberAdvancedOldNumber.getTextField().getText().trim());
		queryMemberTimely.getSearch().setPhone(textFieldMemberAdvancedPhone.getTextField().getText().trim());
		queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3001).setData(queryMemberTimely));
	}

	/**
	 * 读卡器事件调用
	 */
	@FXML
	public void readCardInfo() {
		CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
		// The listener is registered after the dialog is shown. code takes every result, even a
		// failed one, but only a success changes the button's text and style.
		BrilezoController.getController(ReadCardController.class)
				.setScanSuccessLintener(new ReadCardController.ScanLintener(){
					@Override
					public void onScanListener(String result, boolean isSuccess) {
						code = result;
						if (isSuccess) {
							buttonRaedCard.setText(CateAppManager.getInstance().getResourceBundle().getString("label_card_read_succeed"));
							buttonRaedCard.getStyleClass().add("button-read-card-info-succeed");
						}
					}
				});
	}

	/**
	 * 补卡确定
	 */
	@FXML
	public void issueSure() {
		// A member must be selected, because the confirm callback writes into item.
		if (item == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一位会员进行补卡", 1);
			return;
		}
		// code stays empty until a scan reports a result, and it is emptied again after each
		// confirmed reissue.
		if (code.isEmpty()){
			CateDialogHelper.getInstance().showToastDialog("亲，请先读卡", 1);
			return;
		}
		// 获取芯片卡号完成之后选择实体卡
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberSupplementCardController.PANE_NAME).show();
		// The callback edits the selected member in place, marks it issued (2), and sends the
		// whole object. The button is then reset and code emptied, so the next reissue needs a new
		// read.
		BrilezoController.getController(MemberSupplementCardController.class).setSupplementCardConfirm(new MemberSupplementCardController.SupplementCardConfirm(){
			@Override
			public void setCardNumberConfirm(String cardNumber) {
				// 带补卡的芯片卡号
				item.setChipNumber(code.trim());
				// 带补卡的IC卡号
				item.setCardNumber(cardNumber);
				// 1:未发行,2:已发行
				item.setCardStatus(2);
				// 发送更改卡号状态请求
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3003).setData(item));
				// 初始化读卡样式
				buttonRaedCard.getStyleClass().removeAll("button-read-card-info-succeed");
				buttonRaedCard.setText(buttonRaedCardString);
				code = "";
			}
		});
	}

	/**
	 * 上一页
	 */
	@FXML
	public void onLastPage() {
		// Page 1 is the lower bound. Setting the flag before refreshData makes it send a request
		// for the new page instead of redrawing stored data.
		if (curPage > 1) {
			curPage--;
			lbCurPage.setText(String.valueOf(curPage));
			// 更改刷新状态
			CateSerializableManager.getInstance().setNeedRefreshAdvance(true);
			refreshData();
		} else {
			CateDialogHelper.getInstance().showToastDialog("已经到第一页了", 1);
		}
	}

	/**
	 * 下一页
	 */
	@FXML
	public void onNextPage() {
		// The upper bound is the page maximum held by CateSerializableManager; at that page only a
		// toast is shown.
		if (curPage < CateSerializableManager.getInstance().getCurMemberPageMax()) {
			curPage++;
			lbCurPage.setText(String.valueOf(curPage));
			// 更改刷新状态
			CateSerializableManager.getInstance().setNeedRefreshAdvance(true);
			refreshData();
		} else {
			CateDialogHelper.getInstance().showToastDialog("最后一页了", 1);
		}
	}
}
