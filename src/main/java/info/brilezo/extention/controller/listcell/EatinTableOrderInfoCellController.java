/*
 * Fills one row of the dine-in table's order list with a 1-based index, the last seven characters
 * of the order id, the creation time as month-day hour:minute, an amount and a coloured status.
 * The amount and the status both depend on whether a trade record for the order's tradeId exists
 * in the shared serializable cache. The status label's style classes are cleared and set again on
 * every call, so a reused cell shows only the current row's style.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 堂食：餐桌内订单列表的标签控制器
 */
public class EatinTableOrderInfoCellController implements BrilezoListCellController<OrderInfoData> {

	// --------------------------- 常量定义 ---------------------------

	/**
	 * 样式资源：餐桌内订单
	 */
	public static final String PANE_NAME = "listcell/eatin_table_order_info_list_cell";

	// --------------------------- 属性 ---------------------------

	/**
	 * 标签：序号
	 */
	@FXML
	private Label labelIndex;

	/**
	 * 标签：订单号
	 */
	@FXML
	private Label labelOrderNo;

	/**
	 * 标签：创建时间
	 */
	@FXML
	private Label labelCreateTime;

	/**
	 * 标签：合计金额
	 */
	@FXML
	private Label labelAmount;

	/**
	 * 标签：状态
	 */
	@FXML
	private Label labelStatus;

	// --------------------------- 公开方法 ---------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.cell.BrilezoListCellController#initView(int, java.lang.Object,
	 * boolean)
	 */
	@Override
	public void initView(int index, OrderInfoData item, boolean empty) {

		// 序号
		labelIndex.setText(String.valueOf((index + 1)));

		// 订单号（取后 7 位）
		labelOrderNo
				.setText(String.valueOf(item.getId()).substring(
						String.valueOf(item.getId()).length() - 7,
						String.valueOf(item.getId()).length()));

		// 创建时间
		labelCreateTime.setText(BrilezoUtilsDateTime.date2String(item
				.getCreateTime().getTime(), "MM-dd HH:mm"));

		// 合计金额
		OrderTradeData data = CateSerializableManager.getInstance()
				.getOrderTradeDataHashMap().get(item.getTradeId());

		// A cached trade supplies its incomeAmount as the row amount.
		if (data != null) {
			labelAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount())));
		} else {
			// Without a trade, the amount is the sum over the order's detail list computed by
			// OrderInfoData.getAllAmountWithPrivilege.
			labelAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal
					.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas()))));
		}

		// 状态
		labelStatus.getStyleClass().removeAll("label-status-wait-list");
		// Every status class this method can add is removed first. Otherwise a reused cell would
		// gather several status styles.
		labelStatus.getStyleClass().removeAll("label-status-wait-checkout");
		labelStatus.getStyleClass().removeAll("label-status-refuse");
		labelStatus.getStyleClass().removeAll("label-status-cancel");
		labelStatus.getStyleClass().removeAll("label-status-recheckout");
		labelStatus.getStyleClass().removeAll("label-status-complete");

		// Delivery status doubles as an index into ORDER_STATUS after subtracting 1: status 1
		// reads element 0, 3 reads element 2 and 5 reads element 4.
		switch (item.getDeliverStatus()) {
		case 1:
			labelStatus.setText(ApplicationConfig.ORDER_STATUS[item
					.getDeliverStatus() - 1]);
			labelStatus.getStyleClass().add("label-status-wait-list");
			break;
		case 3:
			labelStatus.setText(ApplicationConfig.ORDER_STATUS[item
					.getDeliverStatus() - 1]);
			labelStatus.getStyleClass().add("label-status-refuse");
			break;
		case 5:
			labelStatus.setText(ApplicationConfig.ORDER_STATUS[item
					.getDeliverStatus() - 1]);
			labelStatus.getStyleClass().add("label-status-cancel");
			break;
		// Any other delivery status is judged by the trade record instead.
		default:
			if (data != null) {
				// A trade with status 4 is shown with the re-checkout text and style.
				if (data.getTradeStatus() == 4) {
					labelStatus.setText("待重新结账");
					labelStatus.getStyleClass().add("label-status-recheckout");
				} else {
					// Any other trade status counts as completed.
					labelStatus.setText("已完成");
					labelStatus.getStyleClass().add("label-status-complete");
				}
			} else {
				// With no cached trade, the order is shown as waiting for checkout.
				labelStatus.setText("待收银");
				labelStatus.getStyleClass().add("label-status-wait-checkout");
			}
			break;
		}

	}

}
