/*
 * Shows one flash-sale purchase record as a row and handles the verify and refund buttons for it.
 * initView sets the status text, style classes and button text from isVerify and status, with
 * status 3 taking priority. It also shows the buy time, the verify time and the refund amount.
 * Verifying checks that the record is not refunded or already verified and that its order exists
 * in the shared order map, then opens the verify dialog. Refunding needs the "eat_anti_checkout"
 * permission, from the staff account or from the permission dialog; checkRefund then opens the
 * refund-method dialog.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.ChooseRefundMethod;
import info.brilezo.extention.controller.dialog.MarketingVerifyOrderController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketSecondKillRecordData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MarketingProductDetailsCellController implements BrilezoListCellController<MarketSecondKillRecordData>
{

	public static final String PANE_NAME = "listcell/marketing_product_details_list_cell";

	@FXML
	private Label labelCode;

	@FXML
	private Label labelOrderNumber;

	@FXML
	private Label labelProductName;

	@FXML
	private Label labelStatus;

	@FXML
	private Label labelBuyTime;

	@FXML
	private Label labelDestroyTime;

	@FXML
	private Label labelRefundAccount;

	/**
	 * Template taken from the label's FXML text in initialize; it is formatted with the kill price
	 * only for refunded records.
	 */
	private String labelRefundAccountText;

	@FXML
	private Button buttonRefund;

	private MarketSecondKillRecordData item;

	/**
	 * Created in initialize and cleared on each refund attempt.
	 */
	private ArrayList<OrderInfoData> currOrderInfoDataList;

	public void initialize(URL location, ResourceBundle resources)
	{
		currOrderInfoDataList = new ArrayList<>();
		labelRefundAccountText = labelRefundAccount.getText();
	}

	@Override
	public void initView(int index, MarketSecondKillRecordData item, boolean empty)
	{
		this.item = item;
		labelCode.setText(String.valueOf((index + 1)));
		// Shows the last seven characters of the order id: 12345678901 gives "5678901". An id
		// shorter than seven digits makes the start index negative and substring throws.
		labelOrderNumber.setText(String.valueOf(item.getOrderId()).substring(String.valueOf(item.getOrderId()).length() - 7, String.valueOf(item.getOrderId()).length()));
		labelProductName.setText(item.getProductName());
		// isVerify 0 means unverified with a dash for the time. Any other value means verified,
		// and getVerifyTime must then be non-null.
		if (item.getIsVerify() == 0){
			labelStatus.setText("未核销");
			labelStatus.getStyleClass().add("label-status-undestory");
			labelStatus.getStyleClass().removeAll("label-status-destoryed");
			labelStatus.getStyleClass().removeAll("label-status-refund");
			labelDestroyTime.setText("——");
		}else{
			labelStatus.setText("已核销");
			labelStatus.getStyleClass().add("label-status-destoryed");
			labelStatus.getStyleClass().removeAll("label-status-undestory");
			labelStatus.getStyleClass().removeAll("label-status-refund");
			labelDestroyTime.setText(BrilezoUtilsDateTime.date2String(item.getVerifyTime().getTime(), "yyyy-MM-dd HH:mm"));
		}
		// This block runs after the verify block and overwrites its status text and classes, so a
		// refunded record shows as refunded whatever its verify state.
		if (item.getStatus() == 3){
			labelStatus.setText("已退款");
			labelStatus.getStyleClass().add("label-status-refund");
			labelStatus.getStyleClass().removeAll("label-status-destoryed");
			labelStatus.getStyleClass().removeAll("label-status-undestory");
			buttonRefund.setText("已退款");
			buttonRefund.getStyleClass().add("button-refound-no");
			buttonRefund.getStyleClass().removeAll("button-refound-yes");
		}else{
			buttonRefund.setText("退款");
			buttonRefund.getStyleClass().add("button-refound-yes");
			buttonRefund.getStyleClass().removeAll("button-refound-no");
		}
		labelBuyTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
		// Only status 3 shows an amount; every other status shows a dash.
		labelRefundAccount.setText(item.getStatus() != 3 ? "——" : String.format(labelRefundAccountText, item.getKillPrice()));
	}

	/**
	 * 核销处理
	 */
	@FXML
	public void buttonDestory()
	{
		// The checks run in this order: refunded, then already verified, then missing order; the
		// first match shows its toast and stops.
		if (item.getStatus() == 3){
			CateDialogHelper.getInstance().showToastDialog("已经退款的不能核销", 1);
			return;
		}
		if (item.getIsVerify() == 1){
			CateDialogHelper.getInstance().showToastDialog("您已经做过核销处理了!", 1);
			return;
		}
		//订单不存在
		if (CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(item.getOrderId()) == null){
			CateDialogHelper.getInstance().showToastDialog("数据异常，请查看数据是否正确", 1);
			return;
		}
		
		CateDialogHelper.getInstance().loadDialogDataUrl(MarketingVerifyOrderController.PANE_NAME).show();
		BrilezoController.getController(MarketingVerifyOrderController.class).setOnVerifyListener(new MarketingVerifyOrderController.OnVerifyListener()
		{

			@Override
			public void setComfirmVerify(boolean isPrint, boolean isNeedTable, long floorId, SubbranchTableData tableData)
			{

			}
		});
	}

	@FXML
	public void buttonRefund()
	{
		// The key is checked in the logged-in staff account's permission list first; without it, a
		// toast appears and the permission dialog opens.
		if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_anti_checkout"))
		{
			checkRefund();
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener()
			{

				@Override
				public void onConfirm(String permissionList)
				{
					// The confirmed permissions come back as one String, so contains is a
					// substring match on the key.
					if (permissionList.contains("eat_anti_checkout"))
					{
						checkRefund();
					}
					else
					{
						CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
					}
				}
			});

		}
	}

	/**
	 * A record with status 3 is rejected with a toast before the list is cleared and the
	 * refund-method dialog opens.
	 */
	private void checkRefund()
	{
		if (item.getStatus() == 3){
			CateDialogHelper.getInstance().showToastDialog("你已退款", 1);
			return;
		}
		if (currOrderInfoDataList != null)
			currOrderInfoDataList.clear();

		// 选择退款方式回调
		CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
		BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener(){

			@Override
			public void onListening(PayModelData payModelData)
			{
				
			}});
	}
}
