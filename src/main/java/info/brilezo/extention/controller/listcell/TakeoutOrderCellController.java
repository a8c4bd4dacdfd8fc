/*
 * Draws one takeout order row: its index, booking and creation times, delivery status, total
 * amount, item count, and payment and after-sale state. Status texts are taken from the
 * ApplicationConfig arrays by index. Payment state is read from the trade stored under the order's
 * trade id, and pay method names come from the restaurant worker's pay models.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeoutOrderCellController implements BrilezoListCellController<OrderInfoData> {
	public static final String PANE_NAME = "listcell/takeout_order_list_cell";
	@FXML
	private Label lbTakeoutIndex;
	@FXML
	private Label lbTakeoutArriveTime;
	@FXML
	private Label lbTakeoutOrderStatus;
	@FXML
	private Label lbTakeoutafterStatus;
	@FXML
	private Label lbTakeoutTotal;
	@FXML
	private Label lbTakeoutCount;
	@FXML
	private Label lbTakeoutPayMethod;
	@FXML
	private Label lbTakeoutCreateTime;

	@Override
	public void initView(int index, OrderInfoData data, boolean empty) {
		lbTakeoutIndex.setText(String.valueOf(index + 1));
		// Keeps only the first 16 characters of the time's string form.
		lbTakeoutArriveTime.setText(data.getBookingTime().toString().substring(0, 16));
		// deliverStatus is used directly as the array index.
		lbTakeoutOrderStatus.setText(ApplicationConfig.TAKEOUT_ORDER_STATUS[data.getDeliverStatus()]);
		// Total is the discounted detail amount plus the package amount plus freight, for example
		// 50.00 + (2.00 + 5.00) = 57.00.
		lbTakeoutTotal.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(
				OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas()).add(data.getPackageAmount().add(data.getFreight())))));
		lbTakeoutCount.setText(String.valueOf(data.getProductCount()));
		lbTakeoutCreateTime.setText(data.getCreateTime().toString().substring(0, 16));
		// Cleared first so that a reused cell never shows the previous order's pay methods.
		lbTakeoutPayMethod.setText("");
		// A trade id of 0 means no trade and shows the unpaid text.
		if (data.getTradeId() == 0) {
			lbTakeoutafterStatus.setText("未支付");
		} else {
			OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(data.getTradeId());

			if (tradeData != null) {
				// After-sale status 0 shows the paid text; any other value indexes
				// TAKEOUT_AFTER_ORDER_STATUS.
				lbTakeoutafterStatus
						.setText(tradeData.getAfterSaleStatus() == 0 ? "支付完成" : ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS[tradeData.getAfterSaleStatus()]);
				// The pay-method label stays blank when the list is blank or the trade is
				// missing.
				if (!tradeData.getPayTypeList().trim().isEmpty()) {
					// Each comma-separated pay type is looked up and unknown types are skipped;
					// for example, "1,3" with both found gives "name1,name3".
					String[] list = tradeData.getPayTypeList().split(",");
					StringBuilder payMethod = new StringBuilder();
					for (String type : list) {
						PayModelData payModelData = CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(type);
						if (payModelData != null) {

							payMethod.append(String.format("%s,", payModelData.getPayName()));
						}
					}
					// drop the trailing separator, if any pay model was found
					if (payMethod.length() > 0) {
						payMethod.deleteCharAt(payMethod.length() - 1);
					}
					lbTakeoutPayMethod.setText(payMethod.toString());
				}
			}
		}

	}

	public void initialize(URL location, ResourceBundle resources) {
	}

}
