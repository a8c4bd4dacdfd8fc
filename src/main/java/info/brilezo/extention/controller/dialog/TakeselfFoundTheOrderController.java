/*
 * Shows one self-pickup order in a dialog and sends the cashier's actions on it over the "cate"
 * socket client. onCreate must run before setOrderInfo, because it saves each label's initial text
 * as a format template. setOrderInfo fills the labels and the detail list and picks the button
 * captions from the deliver and pay status. refresh calls it again when updated orders arrive.
 * Each button handler checks the same two status fields, then either shows a toast or sends an
 * ActionOrderOperate with an action code; re-checkout instead hands the order to the checkout
 * pane.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 查找外带订单
 * 
 */
public class TakeselfFoundTheOrderController extends BrilezoDialogController {

	/**
	 * fx布局文件对应java对象 path
	 */
	public static String PANE_NAME = "dialog/takeself_found_the_order";

	
	/**
	 * Set from outside through setBrilezoDialog; the handlers close it after actions that finish
	 * with this order.
	 */
	private BrilezoDialog dialog;
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;

    @FXML // fx:id="labelTakeName"
    private Label labelTakeName; // Value injected by FXMLLoader

    @FXML // fx:id="labelTelPhone"
    private Label labelTelPhone; // Value injected by FXMLLoader

    @FXML // fx:id="labelOrderNumber"
    private Label labelOrderNumber; // Value injected by FXMLLoader

    @FXML // fx:id="labelAmount"
    private Label labelAmount; // Value injected by FXMLLoader

    @FXML // fx:id="labelCreateTime"
    private Label labelCreateTime; // Value injected by FXMLLoader

    @FXML // fx:id="labelBookingTime"
    private Label labelBookingTime;//Value injected by FXMLLoader

	/**
	 * These hold the labels' original FXML text, used as String.format templates, so each refresh
	 * formats from the template rather than from an already filled-in label.
	 */
	private String labelTakeNameText;
	private String labelTelPhoneText;
	private String labelOrderNumberText;
	private String labelAmountText;
	private String labelCreateTimeText;
	private String labelBookingTimeText;
	@FXML
	private Label labelStatus;
	@FXML
	private Label labelCheckOutStatus;
	
	@FXML
	private Button buttonCheckOut;
	@FXML
	private Button buttonTakeOrder;
	private OrderInfoData orderInfoData;
	@FXML
	private Button buttonPrint;
	@FXML
	private Button buttonExtension;
	

	@Override
	protected void onCreate() {
		labelTakeNameText = labelTakeName.getText();
		labelTelPhoneText = labelTelPhone.getText();
		labelOrderNumberText = labelOrderNumber.getText();
		labelAmountText = labelAmount.getText();
		labelCreateTimeText = labelCreateTime.getText();
		labelBookingTimeText = labelBookingTime.getText();
		// Each detail row is rendered by the list-cell layout loaded for OrderDetailData.
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,"listcell/takeself_found_order_details_list_cell"));
	}

	/**
	 * 订单详情，传递进来的数据
	 * @param orderInfoData
	 */
	public void setOrderInfo(OrderInfoData orderInfoData) {
		// Kept so the button handlers and refresh can read the order's id, status, pay status and
		// trade id.
		this.orderInfoData = orderInfoData;
		/* 订单状态*/
		labelStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus()-1]);
		/* 取餐人*/
		labelTakeName.setText(String.format(labelTakeNameText, orderInfoData.getNickname()));
		/* 联系方式*/
		labelTelPhone.setText(String.format(labelTelPhoneText, orderInfoData.getTelephone()));
		/* 订单号*/
		labelOrderNumber.setText(String.format(labelOrderNumberText, String.valueOf(orderInfoData.getId()).substring(String.valueOf(orderInfoData.getId()).length()-7, String.valueOf(orderInfoData.getId()).length())));
		/* 合计*/
		labelAmount.setText(String.format(labelAmountText, BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
		/* 下单时间*/
		labelCreateTime.setText(String.format(labelCreateTimeText, BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(),"yyyy-MM-dd HH:mm")));
		/* 取餐时间*/
		labelBookingTime.setText(String.format(labelBookingTimeText, BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(),"yyyy-MM-dd HH:mm")));
		/* 取餐按钮和 结账按钮*/
		if(orderInfoData.getDeliverStatus() == 1){
			// In status 1 the print and extension buttons are hidden, and setManaged(false) also
			// takes them out of layout so they leave no gap. The other two buttons become accept
			// and reject.
			buttonPrint.setManaged(false);
			buttonExtension.setManaged(false);
			buttonPrint.setVisible(false);
			buttonExtension.setVisible(false);
			buttonTakeOrder.setText("确定接单");
			buttonCheckOut.setText("拒绝接单");
		}else{
			//打印预定单和延期按钮
			buttonPrint.setManaged(true);
			buttonExtension.setManaged(true);
			buttonPrint.setVisible(true);
			buttonExtension.setVisible(true);
			buttonTakeOrder.setText("确认取餐");
			// Status 4 reads as already picked up; every other non-1 status shows the plain
			// pick-up caption.
			if(orderInfoData.getDeliverStatus() == 4){
				buttonTakeOrder.setText("已取餐");
			}else{
				buttonTakeOrder.setText("取餐");
			}
		}
		/* 是否付款*/
		switch(orderInfoData.getPayStatus()){
		case 3:
			labelCheckOutStatus.setText("已收银");
			/*设置样式*/
			labelCheckOutStatus.getStyleClass().add("label-check-out-no");
			labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
			// In status 1 the check-out button keeps its reject caption from above, whatever the
			// pay status.
			if(orderInfoData.getDeliverStatus() != 1){
				buttonCheckOut.setText("重新结账");
			}
			break;
		default:
			labelCheckOutStatus.setText("未收银");
			/*设置样式*/
			labelCheckOutStatus.getStyleClass().add("label-check-out-no");
			labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
			if(orderInfoData.getDeliverStatus() != 1){
				buttonCheckOut.setText("收银");
			}
			break;
		}
		/* 详细单内容*/
		listViewOrderInfo.setItems(FXCollections.observableArrayList(orderInfoData.getOrderDetailDatas()));
	}
	
	/**
	 * Exposes the dialog that was set with setBrilezoDialog.
	 */
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		
	}

	@FXML
	public void onConfirmTake(){
		//接单
		if(orderInfoData.getDeliverStatus() == 1){
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(orderInfoData);
			actionOrderOperate.setActionCode(6);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
					setAction(24024).setData(actionOrderOperate));
			
		}else{
			// Pick-up needs payment first (pay status 3), so the payment check comes before the
			// cancelled (5) and already-picked-up (4) checks.
			if(orderInfoData.getPayStatus() != 3){
				CateDialogHelper.getInstance().showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
				
			}else if(orderInfoData.getDeliverStatus() == 5){
				CateDialogHelper.getInstance().showToastDialog("已取消的订单不能进行取餐操作", 1);
				
			}else if(orderInfoData.getDeliverStatus() == 4){
				CateDialogHelper.getInstance().showToastDialog("该订单已做取餐处理了", 1);
			}else{
				// Pick-up sends code 7 and closes the dialog.
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				actionOrderOperate.setOrderInfoData(orderInfoData);
				actionOrderOperate.setActionCode(7);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
						setAction(24024).setData(actionOrderOperate));
				dialog.close();
			}
		}
		// Runs on every path, including the toast-only ones.
		CateAppManager.getInstance().syncCurrentControl();
	}

	@FXML
	public void onCheckOut(){
		// In status 1 this button rejects the order rather than checking out. The confirmation
		// text depends on whether the order has a non-zero trade id.
		if(orderInfoData.getDeliverStatus() == 1){
			//拒绝接单
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(orderInfoData);
			String message;
			if(orderInfoData.getTradeId() != 0){
				message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
			}else{
				message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
			}
			CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
				@Override
				public void accept( ButtonType t) {
					// Only OK sends the reject (code 2), and it goes under socket action 2115, not
					// 24024 as the other operations do.
					if(t == ButtonType.OK){
						actionOrderOperate.setActionCode(2);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
								setAction(2115).setData(actionOrderOperate));
					}
				}
				
			});
		}else{
			// Unpaid orders are sent for checkout (code 1), tagged with the current work record
			// id.
			if(orderInfoData.getPayStatus() != 3){
				//结账
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				actionOrderOperate.setOrderInfoData(orderInfoData);
				actionOrderOperate.setActionCode(1);
				actionOrderOperate.setWorkRecordId(CateSerializableManager.getInstance().getCurWorkRecordData().getId());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
						setAction(24024).setData(actionOrderOperate));	
			
			}else{
				//重新结账
				if(orderInfoData.getDeliverStatus() == 3 ||
						orderInfoData.getDeliverStatus() == 5){
					CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);
					
				}else{
					// Re-checkout replaces the shared current-order list with just this order. It
					// sets the refresh flag before switching the root pane to checkout, so that
					// pane reloads from the list.
					ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<OrderInfoData>();
					if(currOrderInfoDataList != null){
						currOrderInfoDataList.clear();
						CateSerializableManager.getInstance().getCurOrderInfoDatas().clear();						
					}
					currOrderInfoDataList.add(orderInfoData);
					CateSerializableManager.getInstance().getCurOrderInfoDatas().addAll(currOrderInfoDataList);
					CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
					CateAppManager.getInstance().initRootPaneByFxmlName(OrderCheckoutNewController.PANE_NAME);
					dialog.close();
				}
			}
		}
	}

	@FXML
	public void onPrint(){
		// Printing is refused in deliver status 3; any other status sends code 4.
		if(orderInfoData.getDeliverStatus() == 3){
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单", 1);
			
		}else{
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(orderInfoData);
			actionOrderOperate.setActionCode(4);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
					setAction(24024).setData(actionOrderOperate));
		}
	}
	
	@FXML
	public void onExtension(){
		if(orderInfoData.getDeliverStatus() == 3){
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单", 1);
		}else if(orderInfoData.getDeliverStatus() == 4){
			CateDialogHelper.getInstance().showToastDialog("该订单已取餐，不能做延期操作", 1);
		}else if(orderInfoData.getDeliverStatus() == 5){
			CateDialogHelper.getInstance().showToastDialog("该订单已取消，不能做延期操作", 1);
		}else{
			// The picker controller is looked up only after its dialog is loaded and shown, so the
			// listener is attached to that instance.
			CateDialogHelper.getInstance().loadDialogDataUrl(DateTimePickerController.PANE_NAME).show();
			BrilezoController.getController(DateTimePickerController.class).setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
				
				@Override
				public void onGetTime(Calendar calendar) {
					// The chosen time is formatted to seconds and parsed back into a timestamp, so
					// any milliseconds are dropped. The local order object is updated before code
					// 3 is sent with it.
					orderInfoData.setBookingTime(BrilezoUtilsDateTime.string2TimeStamp(BrilezoUtilsDateTime.date2String(calendar.getTime().getTime(),"yyyy-MM-dd HH:mm:ss")));
					ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
					actionOrderOperate.setOrderInfoData(orderInfoData);
					actionOrderOperate.setActionCode(3);
					BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
							setAction(24024).setData(actionOrderOperate));
				}
			});
		}
	}
	
	@FXML
	public void onCancel(){
		//取消
		if(dialog != null){
			// Does nothing if no dialog was set.
			dialog.close();
		}
	}

	/**
	 * Re-renders only when an incoming order has the same id as the displayed one; null entries
	 * are skipped. setOrderInfo must have been called first, since this.orderInfoData is read.
	 */
	public void refresh(ArrayList<OrderInfoData> orderInfoDatas) {
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			if(orderInfoData != null){
				if(this.orderInfoData.getId() == orderInfoData.getId()){
					setOrderInfo(orderInfoData);
				}
			}
		}
		
	}
}
