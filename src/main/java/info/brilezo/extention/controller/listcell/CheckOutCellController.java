/*
 * Binds one order-detail row in the checkout screen, with minus and plus buttons that move single
 * units between the ordered count and the pending return count. Each click updates the bound
 * record and shifts the product count of its owning order, looked up by order id in
 * CateSerializableManager's map, by the opposite amount. It then recomputes the record's true
 * amount and calls CateAppManager.syncCurrentControl. The row's labels are written only in
 * initView, so clicks never touch them directly. initialize must run before initView because the
 * money labels use the stored bundle.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 结账中可退菜品的Cell。
 */
public class CheckOutCellController implements BrilezoListCellController<OrderDetailData> {

	public static final String PANE_NAME = "listcell/check_out_list_cell";

	@FXML
	private Label lbIndex;
	@FXML
	private Label lbProductName;
	@FXML
	private Label lbCount;
	@FXML
	private Label lbDelivery;
	@FXML
	private Label lbReturn;
	@FXML
	private Label lbCoupon;
	@FXML
	private Label lbTotalAmount;
	@FXML
	private Button buttonMinus;
	@FXML
	private Button buttonAdd;
	/**
	 * Kept from initialize for the "label_rmb_" format pattern; if it is still null, initView
	 * throws when formatting money.
	 */
	private ResourceBundle resources;

	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
	}

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		lbIndex.setText(String.valueOf(index + 1));
		// 大致菜品数据
		lbProductName.setText(data.getProductName());
		lbCount.setText(String.valueOf(data.getCount()));
		lbDelivery.setText(String.valueOf(data.getDeliverCount()));
		// 菜品优惠价格和总价
		lbReturn.setText(String.valueOf(data.getCancelCount() + data.getApplyCancelCount()));
		// Coupon total is the per-unit privilege times the count; for example, 2.00 with count 3
		// gives 6.00 inside the bundle's money pattern.
		lbCoupon.setText(String.format(resources.getString("label_rmb_"), BrilezoUtilsBigDecimal.bigDecimal2String_2(data
				.getPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
		lbTotalAmount
				.setText(String.format(resources.getString("label_rmb_"), BrilezoUtilsBigDecimal.bigDecimal2String_2(data
						.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
		// 退菜数量减少
		buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Only a pending return can be undone; at 0 a toast shows instead and nothing
				// changes.
				if (data.getApplyCancelCount() != 0) {
					// The owning order must be in the map under this record's orderId, since get's
					// result is used directly.
					CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(data.getOrderId())
							.plusProductCount(1);
					// One unit moves back from pending to ordered; for example, count 2 and
					// pending 1 become count 3 and pending 0.
					data.plusCount();
					data.setApplyCancelCount(data.getApplyCancelCount() - 1);
					// 刷新菜品总价
					data.setTrueAmount(data.getAmountWithPrivilege()
							.multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
					CateAppManager.getInstance().syncCurrentControl();
				} else {
					CateDialogHelper.getInstance()
							.showToastDialog(
									CateAppManager.getInstance().getResourceBundle().getString("dialog_current_food_count_zero"),
									1);
				}
			}
		});
		// 退菜数量增加
		buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A unit can be marked for return only while the ordered count is above 0;
				// otherwise the same zero-count toast appears.
				if (data.getCount() != 0) {
					// The order's product count drops by one to match the unit leaving this
					// record.
					CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(data.getOrderId())
							.plusProductCount(-1);
					data.minusCount();
					data.setApplyCancelCount(data.getApplyCancelCount() + 1);
					// 刷新菜品总价
					data.setTrueAmount(data.getAmountWithPrivilege()
							.multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))));
					CateAppManager.getInstance().syncCurrentControl();
				} else {
					CateDialogHelper.getInstance()
							.showToastDialog(
									CateAppManager.getInstance().getResourceBundle().getString("dialog_current_food_count_zero"),
									1);
				}
			}
		});
	}

}
