/*
 * Renders one returned-item line at checkout. It shows a name (the package detail name or the
 * product name, plus a time-price suffix), the returned quantity and the unit price, clamped so a
 * negative value shows "0.00". Optional tags for gift, order discount, method, property, coupon
 * and discount are each toggled managed and visible together, so hidden labels take no layout
 * space. initialize reads the texts the layout gives several labels and keeps them as format
 * patterns that initView fills on every bind.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutBackDetailsCellController implements BrilezoListCellController<OrderDetailData> {

	public static final String PANE_NAME = "listcell/checkout_back_details_list_cell";

	@FXML
	private Label lbCode;
	@FXML
	private Label lbName;
	@FXML
	private Label lbIsPaclage;
	@FXML
	private Label lbIsGift;
	@FXML
	private Label lbIsHage;
	@FXML
	private Label lbIsTemp;
	@FXML
	private Label lbIsOrderDiscount;
	@FXML
	private Label lbCount;
	@FXML
	private Label lbPrice;
	@FXML
	private Label lbMothod;
	@FXML
	private Label lbProperty;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbDiscountAmount;

	/**
	 * Patterns captured once, because each initView overwrites the label text and the original
	 * pattern would otherwise be lost after the first bind.
	 */
	private String lbPriceText;
	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;

	public void initialize(URL location, ResourceBundle resources) {
		// This must run before any initView call, while the labels still hold their layout-defined
		// text.
		lbPriceText = lbPrice.getText();
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		lbCode.setText(String.valueOf(index + 1));
		StringBuilder stringBuilder = new StringBuilder();
		// Package rows show the package detail name instead of the product name.
		if (item.getIsPackage() == ProductData.TRUE) {
			stringBuilder.append(item.getPackageDetailName());
		} else {
			stringBuilder.append(item.getProductName());
		}
		// compareTo returning 1 means the time price is above zero; only then is the unit price
		// per weight unit and the total weight appended to the name.
		if (item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			stringBuilder.append(String.format("【%s元/%s】【共%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getTimePrice()),
					item.getWeightUnit(),
					BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getWeight()), item.getWeightUnit()));
		}
		lbName.setText(stringBuilder.toString());
		// The quantity shown is pending plus already cancelled units; for example, 2 pending and 1
		// cancelled show 3.
		lbCount.setText(String.valueOf(item.getApplyCancelCount() + item.getCancelCount()));
		// A negative amount with privilege is shown as "0.00"; zero and positive amounts are
		// formatted as they are.
		lbPrice.setText(String.format(lbPriceText,
				item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		// The gift tag appears only when the coupon type equals 2.
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);
		// The order-discount tag appears when isOrderDiscount equals CateTableData.FALSE.
		lbIsOrderDiscount.setManaged(item.getIsOrderDiscount() == CateTableData.FALSE);
		lbIsOrderDiscount.setVisible(item.getIsOrderDiscount() == CateTableData.FALSE);
		// Blank text or the literal word "null" hides the method label; getMethodText must not
		// return null, since trim is called on it.
		if (item.getMethodText().trim().isEmpty() || item.getMethodText().trim().equals("null")) {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		} else {
			lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}
		// Uses the same rule as the method label, applied to the property text.
		if (item.getPropertyText().trim().isEmpty() || item.getPropertyText().trim().equals("null")) {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		} else {
			lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}
		// The coupon label appears only for a base coupon above zero, and the raw BigDecimal is
		// passed to the pattern.
		if (item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		} else {
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		// 显示的是打折的钱
		if (item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) != 0) {
			// The amount is base price times (1 − discount); for example, 50 at 0.8 gives 50 × 0.2
			// = 10, which is then passed through bigDecimalFloor_2.
			lbDiscountAmount.setText(String.format(lbDiscountAmountText, BrilezoUtilsBigDecimal
					.bigDecimalFloor_2(item.getBasePrice()
							.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		} else {
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
	}

}
