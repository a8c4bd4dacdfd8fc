/*
 * Lets staff re-enter the unit price, weight and weight unit of a weighed order line, shows a live
 * total after the line's discount and coupon, and sends the changed line to the "cate" socket
 * client. onCreate groups the four unit radio buttons and loads the resource bundle. onStartRepeat
 * zeroes the running amounts and clears both fields. setOrderDetailData then fills the screen from
 * one OrderDetailData. The text listeners registered in onControl check every edit, whether typed
 * or produced by the on-screen keypad in setButtonClick, and keep basePrice and finalPrice
 * current. onConfirm relies on those values when it writes them back into the order line and sends
 * it.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * The listeners, the keypad handler and onConfirm all share the edited amounts through the fields
 * below, so onConfirm only sees totals that the text listeners have already computed.
 */
public class EditWeighInfoController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/edit_weigh_info";

	private BrilezoDialog BrilezoDialog = null;

	private ResourceBundle rb;

	/**
	 * Holds the text of the selected unit radio button and is written to the order line's weight
	 * unit on confirm; onStartRepeat does not reset it, so it keeps its last value until a radio
	 * button is selected.
	 */
	private String unit = "";

	@FXML
	private RadioButton rbOne;
	@FXML
	private RadioButton rbTwo;
	@FXML
	private RadioButton rbThree;
	@FXML
	private RadioButton rbFour;
	
	@FXML
	private Label lbProductName;

	@FXML
	private Label lbProductUnitPrice;

	@FXML
	private Label lbProductWeighUnit;

	@FXML
	private Label lbFinalPrice;
	
	@FXML
	private BrilezoLabelFieldDecimal lfiNewBasePrice;
	
	@FXML
	private TextField lfiInputWeigh;
	
	@FXML
	private Button productPicture;
	
	@FXML
	private Button btnDel;
	
	@FXML
	private Button btnPoint;
	
	@FXML
	private Button btnClear;

	private ToggleGroup group;

	/**
	 * Keypad buffer: reloaded from the focused field on each key press and emptied whenever focus
	 * moves between the two fields.
	 */
	private String keyboardValue = "";

	/**
	 * Set by the focus listeners so that only one of the two flags is true after a focus change;
	 * while both are false, keypad presses change nothing.
	 */
	private boolean isInputUnitPrice = false;

	private boolean isInputWeight = false;

	private BigDecimal newUnitPrice;

	/**
	 * Price × weight before discount and coupon; finalPrice is basePrice × base discount − base
	 * coupon.
	 */
	private BigDecimal basePrice;

	private BigDecimal finalPrice;

	private OrderDetailData orderDetailData;

	@Override
	protected void onCreate() {
		group = new ToggleGroup();
		rbOne.setToggleGroup(group);
		rbTwo.setToggleGroup(group);
		rbThree.setToggleGroup(group);
		rbFour.setToggleGroup(group);
		rb = CateAppManager.getInstance().getResourceBundle();
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		
		// Zeroing finalPrice means onConfirm rejects the dialog until a listener has recomputed it
		// for the current order line.
		basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

		newUnitPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

		finalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		
		// Clearing fires the text listeners with an empty value, which also resets the total
		// label.
		lfiInputWeigh.clear();
		
		lfiNewBasePrice.getTextField().clear();
		
		lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));

	}

	@Override
	protected void onControl() {
		lfiNewBasePrice.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				if (newValue) {
					isInputUnitPrice = true;
					// Only the focused field carries the highlight class, because removeAll drops
					// every copy from the other field.
					lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
					lfiInputWeigh.getStyleClass().removeAll("text-field-foused");
					isInputWeight = false;
					keyboardValue = "";
				}

			}

		});

		lfiInputWeigh.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				if (newValue) {
					isInputWeight = true;
					lfiInputWeigh.getStyleClass().add("text-field-foused");
					lfiNewBasePrice.getTextField().getStyleClass().removeAll("text-field-foused");
					isInputUnitPrice = false;
					keyboardValue = "";
				}

			}

		});

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					if (newValue == rbOne) {
						unit = rbOne.getText();
					}else if (newValue == rbTwo) {
						unit = rbTwo.getText();
					}else if (newValue == rbThree) {
						unit = rbThree.getText();
					}else if (newValue == rbFour) {
						unit = rbFour.getText();
					}
					// Uses the last accepted unit price, so changing the unit relabels the price
					// without recalculating any amount.
					lbProductUnitPrice.setText(String.format("￥%s/%s",BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),unit));
				}
			}	

		});

		// Each price edit is checked, and a rejected edit is undone by setText(oldValue), which
		// fires this listener again with the old text and recomputes the total from it.
		lfiNewBasePrice.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
				} else {
					if (newValue.equals("-") || newValue.equals(".")) {
						lfiNewBasePrice.getTextField().setText(oldValue);
					} else {
						// Caps the price at 9999999.99 and also caps price × current weight. For
						// example, with weight 2 a price of 6000000 gives 12000000, so the edit is
						// reverted and a toast is shown.
						if (BrilezoUtilsBigDecimal.getBigDecimal(newValue)
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
							lfiNewBasePrice.getTextField().setText(oldValue);
							CateDialogHelper.getInstance().showToastDialog("单价设置不能超过9999999.99元", 1);
						} else if (!lfiInputWeigh.getText().trim().isEmpty() && BrilezoUtilsBigDecimal.getBigDecimal(newValue)
								.multiply(BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim()))
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
							lfiNewBasePrice.getTextField().setText(oldValue);
							CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
						} else {
							newUnitPrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue);
							lbProductUnitPrice.setText(String.format("￥%s/%s",BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice),unit));
							if (lfiInputWeigh.getText().trim().isEmpty()) {
								lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
							} else {
								// Example: price 10, weight 1.5, discount 0.8, coupon 2 gives base
								// 15 and final 15 × 0.8 − 2 = 10.
								basePrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue)
										.multiply(BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText()));
								finalPrice = basePrice.multiply(orderDetailData.getBaseDiscount())
										.subtract(orderDetailData.getBaseCoupon());
								lbFinalPrice.setText(
										String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
							}
						}
					}
				}

			}

		});

		// Works like the price listener, but it also limits the weight's format and range.
		lfiInputWeigh.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// 用来判断非法输入
				if (newValue.isEmpty()) {
					lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
				} else {
					if (newValue.equals("-") || newValue.equals(".")) {
						lfiInputWeigh.setText(oldValue);
					} else {
						// Accepts digits with an optional point and at most three decimals;
						// "1.2345" fails, the field reverts, and the checks below continue on the
						// reverted text.
						if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
							lfiInputWeigh.setText(oldValue);
							newValue = lfiInputWeigh.getText().trim();
						}

						// Caps the weight at 9999.999 and the product of weight and price at
						// 9999999.99.
						if (BrilezoUtilsBigDecimal.getBigDecimal(newValue)
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
							CateDialogHelper.getInstance().showToastDialog("重量设置不能超过9999.999单位值", 1);
							lfiInputWeigh.setText(oldValue);
						} else if (!lfiNewBasePrice.getTextField().getText().trim().isEmpty() && BrilezoUtilsBigDecimal.getBigDecimal(newValue)
								.multiply(BrilezoUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim()))
								.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
							lfiInputWeigh.setText(oldValue);
							CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
						} else {
							if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
								lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
							} else {
								basePrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue)
										.multiply(BrilezoUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText()));
								finalPrice = basePrice.multiply(orderDetailData.getBaseDiscount())
										.subtract(orderDetailData.getBaseCoupon());
								lbFinalPrice.setText(
										String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
							}
						}
					}
				}
			}

		});

	}

	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	@FXML
	public void onConfirm() {
		// Nothing happens until setBrilezoDialog has supplied the dialog.
		if (BrilezoDialog != null) {
			
			if(lfiNewBasePrice.getTextField().getText().trim().isEmpty()){
				CateDialogHelper.getInstance().showToastDialog("最新单价不能为空!", 1);
				return;
			}
			
			if(lfiInputWeigh.getText().trim().isEmpty()){
				CateDialogHelper.getInstance().showToastDialog("菜品重量不能为空!", 1);
				return;
			}
			
			// finalPrice comes from the last listener run, so a discount or coupon that brings the
			// total to zero or below blocks saving.
			if (finalPrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				orderDetailData.setIsPickProduct(0);
				// Stored with three decimals using HALF_UP, so "1.2" becomes 1.200.
				orderDetailData.setWeight(BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim())
						.setScale(3, RoundingMode.HALF_UP));
				orderDetailData.setWeightUnit(unit);
				orderDetailData.setBasePrice(basePrice);
				// timePrice is the typed price times the current discount, passed through
				// bigDecimalFloor_2. It is computed before the coupon-type branch below sets the
				// discount to 1, because it must read the original discount.
				orderDetailData.setTimePrice(BrilezoUtilsBigDecimal.bigDecimalFloor_2(BrilezoUtilsBigDecimal
						.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim()).multiply(orderDetailData.getBaseDiscount())));

				// For coupon type 2 the discount is set back to 1 and the coupon becomes the
				// amount without privilege.
				if (orderDetailData.getCouponType() == 2) {
					orderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1")); // 解除折扣
					orderDetailData.setBaseCoupon(orderDetailData.getAmountWithoutPrivilege());
				}

				// 更新订单
				if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) { // 分桌点单
					// Finds the table whose open order has this line's order id by scanning every
					// table; the first match is used.
					SubbranchTableData tableData = null;

					for (SubbranchTableData table : CateSerializableManager.getInstance().getSubbranchTableMap().values()) {
						if (table.getOrderInfoData() != null) {
							if (table.getOrderInfoData().getId() == orderDetailData.getOrderId()) {
								tableData = table;
								break;
							}
						}
					}

					if (tableData != null) {
						ActionOperateOrder actionOperateDish = new ActionOperateOrder();
						actionOperateDish.getOrderDetailDataList().add(orderDetailData);
						actionOperateDish.setTableData(tableData);
						// Both branches send action 2161 and differ only in the payload: table
						// data in one, the order info in the other.
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2161).setData(actionOperateDish));
					} else {
						CateDialogHelper.getInstance().showToastDialog("修改失败", 1);
					}
				} else { // 快速点单
					OrderInfoData orderInfoData = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(orderDetailData.getOrderId());

					if (orderInfoData != null) {
						ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
						actionFastOperateOrder.getOrderDetailDataList().add(orderDetailData);
						actionFastOperateOrder.setOrderInfoData(orderInfoData);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2161).setData(actionFastOperateOrder));
					} else {
						CateDialogHelper.getInstance().showToastDialog("修改失败", 1);
					}
				}

				// The dialog closes even when no table or order was found and the failure toast
				// was shown.
				BrilezoDialog.close();
			}else{
				CateDialogHelper.getInstance().showToastDialog("商品总额不能为零!", 1);
			}
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	/**
	 * 设置点单数据
	 */
	public void setOrderDetailData(OrderDetailData orderDetailData) {
		// Assigned before any setText below, because those calls fire the text listeners, which
		// read the discount and coupon from this object.
		this.orderDetailData = orderDetailData;
		lbProductName.setText(orderDetailData.getProductName());
		// Shows basePrice ÷ weight to two places with HALF_UP, for example 25 ÷ 3 → 8.33. A zero
		// weight shows 0.00 instead of dividing.
		lbProductUnitPrice.setText(String.format("￥%s/%s",orderDetailData.getWeight().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0?"0.00":BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBasePrice().divide(orderDetailData.getWeight(), 2, RoundingMode.HALF_UP)),orderDetailData.getWeightUnit()));

		// 优惠信息
		StringBuilder sb = new StringBuilder();

		// 折扣
		if (orderDetailData.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == -1) {
			// A discount below 1 is shown as a percentage tag, for example 0.85 → 85.
			sb.append(String.format("【%s折】",
					BrilezoUtilsBigDecimal.bigDecimal2String_0(orderDetailData.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
		}

		// 优惠券
		if (orderDetailData.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			sb.append(String.format("【优惠%s元】", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBaseCoupon())));
		}

		lbProductWeighUnit.setText(sb.toString());

		// The weight is filled before the price, so when the price's listener fires it computes
		// the total with this line's weight.
		lfiInputWeigh.setText(String.valueOf(orderDetailData.getWeight().setScale(3, RoundingMode.HALF_UP)));
		if (orderDetailData.getWeight().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
			// With zero weight the stored base price is put into the price field unchanged.
			lfiNewBasePrice.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBasePrice()));
		} else {
			lfiNewBasePrice.getTextField()
					.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getBasePrice().divide(orderDetailData.getWeight(), 2, RoundingMode.HALF_UP)));
		}

		// Selecting a button fires the group listener, which sets unit. If no button's text
		// matches the stored unit, no selection is made here.
		if(orderDetailData.getWeightUnit().equals(rbOne.getText())){
			rbOne.setSelected(true);
		}else if(orderDetailData.getWeightUnit().equals(rbTwo.getText())){
			rbTwo.setSelected(true);
		}else if(orderDetailData.getWeightUnit().equals(rbThree.getText())){
			rbThree.setSelected(true);
		}else if(orderDetailData.getWeightUnit().equals(rbFour.getText())){
			rbFour.setSelected(true);
		}
		
		// 设置图片
		ProductData productData = CateSerializableManager.getInstance().getProductDataHashMap().get(orderDetailData.getProductId());
		// The thumbnail is used only when it names a file in the local image cache; otherwise the
		// placeholder image from the data resources is used.
		if (productData != null && productData.getThumbnail() != null && !productData.getThumbnail().isEmpty() && !productData.getThumbnail().equals("null")) {
			File sf = new File("data/cache/image//" + productData.getThumbnail());
			if (sf.exists()) {
				// If the thumbnail is named but its file is not in the cache, this branch sets no
				// style, and the button keeps the style it already had.
				productPicture.setStyle(String.format("-fx-background-image: url(%s)",BrilezoResourcesManager.getInstance().getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
			}
		} else {
			productPicture.setStyle(String.format("-fx-background-image: url(%s)",BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
		}
	}

	@FXML
	private void setButtonClick(ActionEvent btn) {
		// The buffer is reloaded from the field so that text typed directly is kept before the key
		// is applied.
		if (isInputUnitPrice) { // 编辑单价
			keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
		} else if (isInputWeight) { // 编辑重量
			keyboardValue = lfiInputWeigh.getText().trim();
		}

		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);

		// A point is appended even when one is already present; the field listener then rejects
		// the result, such as "1..", and restores the previous text.
		if (button == btnPoint) { // 输入小数点
			keyboardValue = sb.append(".").toString();
		}else if (button == btnDel) { // 退格
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}else if (button == btnClear) { // 清除
			keyboardValue = "";
		}else {
			// Any button other than point, delete and clear appends its own label text.
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}

		if (isInputUnitPrice) { // 编辑单价
			// The result goes through the field's text listener, so the limits apply to keypad
			// input as well. For example, weight "1.234" plus "5" is reverted to "1.234".
			lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
		} else if (isInputWeight) { // 编辑重量
			lfiInputWeigh.setText(keyboardValue.trim());
		}
	}

}
