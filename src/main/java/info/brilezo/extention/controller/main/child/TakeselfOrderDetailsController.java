/*
 * Shows one self-pickup order's details and offers print and re-checkout actions for it. The FXML
 * text of most labels is saved in onCreate and used as a format template each time
 * setOrderInfoData fills them. Payment figures come from OrderTradeData cached in
 * CateSerializableManager under the order's tradeId; without a trade, placeholders are shown. The
 * print buttons write action 24024 to the "cate" socket client with operate code 4 or 5.
 * Re-checkout puts this order alone in the shared current-order list and opens the checkout pane,
 * and refresh redraws the screen when an update carries the same order id.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class TakeselfOrderDetailsController extends BrilezoController {

	public static String PANE_NAME = "main/child/takeself_order_details";
	
	private OrderInfoData orderInfoData;

	@FXML
	private Label lbTakeNum;

	@FXML
	private Label lbOrderAmount;

	@FXML
	private Label lbCouponAmount;

	@FXML
	private Label lbMolingAmount;

	@FXML
	private Label lbShouldAmount;

	@FXML
	private Label lbReceiveAmount;

	@FXML
	private Label lbZhaolingAmount;

	@FXML
	private Label lbPayList;

	@FXML
	private Label lbTakeName;

	@FXML
	private Label lbPhone;

	@FXML
	private Label lbOrderStatus;

	@FXML
	private Label lbCreateTime;

	@FXML
	private Label lbBookingTime;

	@FXML
	private Label lbOrderId;
	
	@FXML
	private Label lbCashTime;

	/**
	 * Templates from the FXML label text; keeping them apart lets each setOrderInfoData call
	 * format from the original pattern rather than from text already filled in.
	 */
	private String lbTakeNumText;
	private String lbOrderAmountText;
	private String lbCouponAmountText;
	private String lbMolingAmountText;
	private String lbShouldAmountText;
	private String lbReceiveAmountText;
	private String lbZhaolingAmountText;
	private String lbPayListText;
	private String lbTakeNameText;
	private String lbPhoneText;
	private String lbCreateTimeText;
	private String lbBookingTimeText;
	private String lbOrderIdText;

	@FXML
	private Button btnSpitOrderCount;

	@FXML
	private ListView<OrderDetailData> lvOrderDetails;

	@Override
	protected void onCreate() {
		// Must run before setOrderInfoData, since every label update formats one of these
		// templates.
		lbTakeNumText = lbTakeNum.getText();
		lbOrderAmountText = lbOrderAmount.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbMolingAmountText = lbMolingAmount.getText();
		lbShouldAmountText = lbShouldAmount.getText();
		lbReceiveAmountText = lbReceiveAmount.getText();
		lbZhaolingAmountText = lbZhaolingAmount.getText();
		lbPayListText = lbPayList.getText();
		lbTakeNameText = lbTakeName.getText();
		lbPhoneText = lbPhone.getText();
		lbCreateTimeText = lbCreateTime.getText();
		lbBookingTimeText = lbBookingTime.getText();
		lbOrderIdText = lbOrderId.getText();
		
		// Detail rows use the same OrderDetailData list cell layout as the eat-in screen's name
		// suggests; only its path is known here.
		lvOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
				"listcell/order_detail_list_cell_eat"));
	}
	
	/**
	 * A null order is ignored and the previous order stays on screen.
	 */
	public void setOrderInfoData(OrderInfoData orderInfoData) {
		if (orderInfoData != null) {
			// The take number needs an id of at least six digits; e.g. id 20240123456 shows
			// "123456".
			this.orderInfoData = orderInfoData;
			//显示取餐号 (订单id后六位)
			lbTakeNum.setText(String.format(lbTakeNumText, String.valueOf(orderInfoData.getId())
					.substring(String.valueOf(orderInfoData.getId()).length()-6, String.valueOf(orderInfoData.getId()).length()) ));
			//显示订单金额
			lbOrderAmount.setText(String.format(lbOrderAmountText, BrilezoUtilsBigDecimal
					.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData
							.getOrderDetailDatas()))));
			// Amount due shows the same total with privilege as the order amount.
			lbShouldAmount.setText(String.format(lbShouldAmountText, BrilezoUtilsBigDecimal
					.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData
							.getOrderDetailDatas()))));
			//显示优惠金额
			lbCouponAmount.setText(String.format(lbCouponAmountText, BrilezoUtilsBigDecimal
					.bigDecimal2String_2(OrderInfoData.getAllPrivilege(orderInfoData.getOrderDetailDatas()))));
			lbTakeName.setText(String.format(lbTakeNameText, orderInfoData.getNickname()));

			lbPhone.setText(String.format(lbPhoneText, orderInfoData.getTelephone()));
			
			// ORDER_STATUS is indexed from zero, so deliver status 1 picks element 0. An order
			// status of 3 then overrides the text with the cancelled label.
			lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1]);
			if(orderInfoData.getOrderStatus() == 3){
				lbOrderStatus.setText("已取消");
			}
			lbCreateTime.setText(String.format(lbCreateTimeText, BrilezoUtilsDateTime.date2String(orderInfoData
					.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
			lbBookingTime.setText(String.format(lbBookingTimeText, BrilezoUtilsDateTime
					.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
			lbOrderId.setText(String.format(lbOrderIdText, orderInfoData.getId()));
			// A tradeId of 0 means no checkout yet, so zero amounts, a dash for payment types and
			// "no checkout time" are shown.
			if(orderInfoData.getTradeId() == 0){
				lbMolingAmount.setText(String.format(lbMolingAmountText, "0.00"));
				lbReceiveAmount.setText(String.format(lbReceiveAmountText, "0.00"));
				lbZhaolingAmount.setText(String.format(lbZhaolingAmountText, "0.00"));
				lbPayList.setText(String.format(lbPayListText, "——"));
				lbCashTime.setText("结账时间:无");
			} else {
				// A tradeId missing from the cache falls back to the same placeholders as an
				// unpaid order.
				OrderTradeData orderTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap()
						.get(orderInfoData.getTradeId());
				if (orderTradeData != null) {
					lbMolingAmount.setText(String.format(lbMolingAmountText, BrilezoUtilsBigDecimal
							.bigDecimal2String_2(orderTradeData.getOrderZeroAmount())));
					lbReceiveAmount.setText(String.format(lbReceiveAmountText, BrilezoUtilsBigDecimal
							.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
					lbZhaolingAmount.setText(String.format(lbZhaolingAmountText, BrilezoUtilsBigDecimal
							.bigDecimal2String_2(orderTradeData.getChangeAmount())));
					lbPayList.setText(String.format(lbPayListText, orderTradeData.getPayTypeList()));
					lbCashTime.setText(String.format("结账时间:%s", BrilezoUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
				} else {
					lbMolingAmount.setText(String.format(lbMolingAmountText, "0.00"));
					lbReceiveAmount.setText(String.format(lbReceiveAmountText, "0.00"));
					lbZhaolingAmount.setText(String.format(lbZhaolingAmountText, "0.00"));
					lbPayList.setText(String.format(lbPayListText, "——"));
					lbCashTime.setText(String.format("结账时间:无"));
				}
			}
			
			// The button label carries how many times split-order printing has run for this order.
			btnSpitOrderCount.setText(String.format("打印拆单(%d次)", orderInfoData.getPrintCount()));
			lvOrderDetails.setItems(FXCollections.observableArrayList(orderInfoData
					.getOrderDetailDatas()));
		}
	}

	@FXML
	public void go2back() {
		// Returns by reloading the search pane, not by going back in history.
		CateAppManager.getInstance().initRootPaneByFxmlName(
				TakeselfFastFoundOrderController.PANE_NAME);
	}

	@FXML
	public void onPrintSpitOrder() {
		if (orderInfoData != null) {
			// Orders with deliver status 3 get a toast instead of a split print request.
			if (orderInfoData.getDeliverStatus() == 3) {
				CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单", 1);
			} else {
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				actionOrderOperate.setOrderInfoData(orderInfoData);
				// Operate code 4 is the split-order print; onPrintCheckout sends code 5 under the
				// same action 24024.
				actionOrderOperate.setActionCode(4);
				BrilezoSocketMain.getInstance()
						.getClient("cate")
						.getWorker()
						.writeJsonData(
								new BrilezoSocketData().setAction(24024)
										.setData(actionOrderOperate));
			}
		}
	}

	@FXML
	public void onPrintCheckout() {
		if (orderInfoData == null)
			return;
		// Deliver status 1 is checked before the trade, so an order that is neither accepted nor
		// paid only reports the first problem.
		if (orderInfoData.getDeliverStatus() == 1) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单!", 1);
		} else if (orderInfoData.getTradeId() == 0) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没结账，请先结账!", 1);
		} else {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(orderInfoData);
			actionOrderOperate
					.setActionCode(5);
			BrilezoSocketMain.getInstance()
					.getClient("cate")
					.getWorker()
					.writeJsonData(
							new BrilezoSocketData().setAction(24024)
									.setData(actionOrderOperate));
		}
	}

	@FXML
	public void onReCheckout() {
		if (orderInfoData == null)
			return;
		// Deliver status 3 or 5 blocks re-checkout; any other status goes to the checkout pane.
		if (orderInfoData.getDeliverStatus() == 3
				|| orderInfoData.getDeliverStatus() == 5) {
			CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);
		} else {
			// The shared current-order list is emptied and then holds only this order; the refresh
			// flag is set before the checkout pane loads.
			ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();

			if (currOrderInfoDataList != null) {
				currOrderInfoDataList.clear();
				CateSerializableManager.getInstance().getCurOrderInfoDatas()
						.clear();
			}
			currOrderInfoDataList.add(orderInfoData);
			CateSerializableManager.getInstance().getCurOrderInfoDatas()
					.addAll(currOrderInfoDataList);
			CateSerializableManager.getInstance().setNeedRefreshCheckout(true);

			CateAppManager.getInstance().initRootPaneByFxmlName(OrderCheckoutNewController.PANE_NAME);
		}
	}

	/**
	 * Needs an order already shown, because this.orderInfoData is dereferenced for every non-null
	 * entry; each entry with the same id redraws the screen.
	 */
	public void refresh(ArrayList<OrderInfoData> orderInfoDatas) {
		for (OrderInfoData orderInfoData : orderInfoDatas) {
			if (orderInfoData != null && this.orderInfoData.getId() == orderInfoData.getId()) {
				setOrderInfoData(orderInfoData);
			}
		}
	}
}
