/*
 * Shows the current takeout order held by CateSerializableManager for a last check and, on
 * confirmation, submits it over the "cate" socket client. onCreate keeps the amount label's
 * initial text as a format template, onStartRepeat fills the labels and detail list from the
 * shared order and its details, and onConfirm sends order, details, configured main printer IP and
 * logged-in account as action 2110, then closes. setBrilezoDialog must be called before confirming
 * or cancelling, since both close the dialog without a null check.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionTakeoutOrderDish;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class ConfirmTakeoutOrderDialog extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/confirm_takeout_order";

	private BrilezoDialog BrilezoDialog;
	
	@FXML
	ListView<OrderDetailData> lvTakeoutOrderDetail;
	
	@FXML
	Label lbCreateTime;
	@FXML
	Label lbDeliveryTime;
	@FXML
	Label OrderAmount;
	@FXML
	Label lbTel;
	@FXML
	Label lbRemark;
	@FXML
	Label lbAddress;
	
	
	private String OrderAmountText;
	private ObservableList<OrderDetailData> orderDetailDataList;
	private OrderInfoData orderInfoData;
	
	@Override
	protected void onCreate() {
		super.onCreate();
		// Read once here because onStartRepeat overwrites the label; a later read would get an
		// already filled-in amount instead of the template.
		OrderAmountText=OrderAmount.getText();
		lvTakeoutOrderDetail.setCellFactory(
				BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		
		orderInfoData=CateSerializableManager.getInstance().getCurTakeoutOrderData();
		// With no current order, or a null or empty detail list, the labels and list keep whatever
		// they showed before.
		if (orderInfoData!=null) {
			ArrayList<OrderDetailData> currOrderDetailList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
			if (currOrderDetailList != null && currOrderDetailList.size() > 0) {
				// The creation time shown is the current clock time, not a value taken from the
				// order.
				lbCreateTime.setText(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// Keeps the first 16 characters of the booking time's text, so that text must be
				// at least 16 characters long or substring throws.
				lbDeliveryTime.setText(orderInfoData.getBookingTime().toString().substring(0,16));
				// Phone number followed by the nickname in parentheses.
				lbTel.setText(String.format("%s(%s)", orderInfoData.getTelephone(),orderInfoData.getNickname()));
				// Total is the detail amount with privileges plus freight plus packaging, e.g. 50
				// + 5 + 2 gives 57, inserted into the saved template.
				OrderAmount.setText(String.format(OrderAmountText, BrilezoUtilsBigDecimal.bigDecimal2String_2(
						OrderInfoData.getAllAmountWithPrivilege(currOrderDetailList).add(orderInfoData.getFreight()).add(orderInfoData.getPackageAmount()))));
				lbRemark.setText(orderInfoData.getRemark());
				lbAddress.setText(orderInfoData.getAddress());
				
				orderDetailDataList = FXCollections.observableArrayList(currOrderDetailList);
				lvTakeoutOrderDetail.setItems(orderDetailDataList);
			}
		}
	}
	
	@FXML
	public void onConfirm() {
		// With no current order nothing is sent and the dialog stays open.
		if (orderInfoData!=null) {
			// Details are read again from the shared manager, so what is sent is its current list
			// rather than the copy shown.
			ArrayList<OrderDetailData> orderDetailDataArrayList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
			// In multi-shift mode the shared order object itself is tagged with the current work
			// record id before sending.
			if(CateSerializableManager.getInstance().isMultiShif()) {
				orderInfoData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
			}

			ActionTakeoutOrderDish actionTakeoutOrderDish = new ActionTakeoutOrderDish();
			// An unset printer IP key is sent as an empty string.
			actionTakeoutOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip",""));
			actionTakeoutOrderDish.setOrderDetailDataList(orderDetailDataArrayList).setOrderInfoData(orderInfoData)
				.setAccount(CateSerializableManager.getInstance().getActionMessageLogin().getUsername());
			
			// The dialog closes right after sending; this method does not wait for the server's
			// answer.
			CateAppManager.getInstance().showMessageDialog("提交外卖订单中...");
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(2110).setData(actionTakeoutOrderDish));

			BrilezoDialog.close();
		}
	}
	
	@FXML
	public void onCancel() {
		BrilezoDialog.close();
	}
	
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}
	
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}
}
