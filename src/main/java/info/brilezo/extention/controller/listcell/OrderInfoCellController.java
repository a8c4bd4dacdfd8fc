/*
 * Renders one row of the current order list from an OrderDetailData. It sets the name with a
 * pending or submitted icon, tag labels, time-price, weight and per-skewer price lines, method and
 * property lines, and coupon and discount amounts. Price, count and styling then depend on whether
 * the row is a package component. Rendering also writes back into the item: the method and
 * property texts are recomputed and stored, and package items get their property and method
 * surcharges recalculated. initialize caches four FXML texts as format templates and must run
 * before initView.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.order.TakeoutOrderController;
import info.brilezo.extention.controller.order.TakeselfOrderController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;

public class OrderInfoCellController implements BrilezoListCellController<OrderDetailData>{
	
	@FXML
	private Label lbSpace;
	
	@FXML
	private Label lbIsPackageDetail;
	
	@FXML
	private Label labelName;
	
	@FXML
	private Label labelPrice;
	
	@FXML
	private Label labelCount;
	
	@FXML
	private Label lbIsGift;
	
	@FXML
	private Label lbIsHage;
	
	@FXML
	private Label lbIsTemp;
	
	@FXML
	private Label lbIsTimePrice;
	
	@FXML
	private Label lbIsUndo;
	
	@FXML
	private Label lbWeightPrice;
	
	@FXML
	private Label lbWeight;

	@FXML
	private Label lbWeighPre;
	
	@FXML
	private Label lbMothod;

	@FXML
	private Label lbProperty;

	@FXML
	private Label lbCouponAmount;
	
	@FXML
	private Label lbDiscountAmount;
	
	@FXML
	private Label lbRemark;
	
	@FXML
	private Label lbIsBack;
	
	@FXML
	private Separator stBackProduct;

	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;
	
	public static final String PANE_NAME = "listcell/order_info_list_cell";

	public void initialize(URL location, ResourceBundle resources) {
		
		// The four FXML texts are used later as String.format patterns.
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
		
	}
	
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		labelName.setText(item.getProductName());
		
		// 用于区分点餐是否提交
		if ((CateAppManager.getInstance().getRootController() instanceof TakeoutOrderController) 
				|| (CateAppManager.getInstance().getRootController() instanceof TakeselfOrderController) 
				|| item.getPackageId()!=0) {
			// No icon is shown when the root controller is a takeout or takeself order screen, or
			// when the row is a package component.
			labelName.setGraphic(null);
		}else {
			// An orderId of 0 gets the pending icon, and any other id gets the submitted icon. A
			// new ImageView is created on every call.
			if (item.getOrderId()==0){
				//未提交
				labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_pending16_icon.png")));
			}else {
				//已提交
				labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_submitted16_icon.png")));
			}
		}
		
		lbIsPackageDetail.setManaged(item.getPackageId() != 0);
		lbIsPackageDetail.setVisible(item.getPackageId() != 0);
		
		lbIsGift.setManaged(item.getCouponType() == 2);
		lbIsGift.setVisible(item.getCouponType() == 2);
		
		lbIsTemp.setManaged(item.getProductType() == 3);
		lbIsTemp.setVisible(item.getProductType() == 3);
		
		lbIsTimePrice.setManaged(item.getProductType() == 2);
		lbIsTimePrice.setVisible(item.getProductType() == 2);
		
		lbIsHage.setManaged(item.getStatus() == 3);
		lbIsHage.setVisible(item.getStatus() == 3);
		
		lbIsUndo.setManaged(!item.isPrintSplitOrder());
		lbIsUndo.setVisible(!item.isPrintSplitOrder());
		
		lbRemark.setText(String.format("备注：%s", item.getRemark()));
		lbRemark.setVisible(!item.getRemark().isEmpty());
		lbRemark.setManaged(!item.getRemark().isEmpty());
		
		// A count of 0 reveals both lbIsBack and the separator.
		lbIsBack.setManaged(item.getCount() == 0);
		lbIsBack.setVisible(item.getCount() == 0);
		
		stBackProduct.setManaged(item.getCount() == 0);
		stBackProduct.setVisible(item.getCount() == 0);
		
		// 默认隐藏称重信息
		lbWeightPrice.setManaged(false);
		lbWeightPrice.setVisible(false);
		
		lbWeight.setManaged(false);
		lbWeight.setVisible(false);
		
		// 是否是计时
		if (item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			
			// This branch runs only when the time price is strictly positive. It shows, for
			// example, "30元/kg" and "2kg".
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			
			lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
			lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));
		}
		
		// 是否是称菜
		if (item.getIsPickProduct() == 1) {
			
			// For pick products, lbWeight is shown with the approximate text, e.g. "【约2kg】",
			// replacing the text set above.
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			
			lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
		}
		
		// lbWeighPre is hidden by default and only product type 8 reveals it.
		lbWeighPre.setManaged(false);
		lbWeighPre.setVisible(false);
		
		// 串类型
		if (item.getProductType() == 8) {
			
			// The per-skewer price comes from amountWithPrivilege, with negatives shown as "0.00",
			// e.g. "3.50元/串".
			lbWeighPre.setManaged(true);
			lbWeighPre.setVisible(true);
			
			lbWeighPre.setText(String.format("%s元/串", item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" 
					: BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));	
		}
		
		// 计算文本
		item.setMethodText(item.createMethodText());
		// The method text was just recomputed and stored on the item, so later readers of the item
		// see what this row shows.
		if (!item.getMethodText().trim().equals("")) {
			
			String methodText = String.format(lbMothodText, item.getMethodText());
			if (item.getPackageId() != 0) {
				// Package components get four leading spaces, indenting the line under the
				// package.
				methodText = String.format("    %s", methodText);
			}
			lbMothod.setText(methodText);
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}else {
			
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}
		
		// 计算文本
		item.setPropertyText(item.createPropertyText());
		if (!item.getPropertyText().trim().equals("")) {
			
			// This is formatted the same way as the method line, including the indent for package
			// components.
			String propertyText = String.format(lbPropertyText, item.getPropertyText());
			if (item.getPackageId() != 0) {
				propertyText = String.format("    %s", propertyText);
			}
			lbProperty.setText(propertyText);
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}else {
			
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}
		
		// 优惠金额
		if (item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			
			// The coupon line appears only when baseCoupon is strictly positive.
			lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
			lbCouponAmount.setManaged(true);
			lbCouponAmount.setVisible(true);
		}else {
			lbCouponAmount.setManaged(false);
			lbCouponAmount.setVisible(false);
		}
		
		if (item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) != 0) {
			
			// The discount amount is basePrice × (1 − baseDiscount), floored by bigDecimalFloor_2.
			// For example, 25 × (1 − 0.88) = 3.00. compareTo ignores scale, so a discount of 1.00
			// also hides the line.
			lbDiscountAmount.setText(String.format(lbDiscountAmountText, BrilezoUtilsBigDecimal.bigDecimalFloor_2(
					item.getBasePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
			lbDiscountAmount.setManaged(true);
			lbDiscountAmount.setVisible(true);
		}else {
			lbDiscountAmount.setManaged(false);
			lbDiscountAmount.setVisible(false);
		}
		
		// 套餐时计算属性和做法附加费
		if (item.getIsPackage() == CateTableData.TRUE) {
			
			// Package items have their property and method surcharges recalculated and stored on
			// the item during rendering.
			item.setPropertyPrice(item.calculatePropertyPrice());
			item.setMethodPrice(item.calculateMethodPrice());
		}
		
		if (item.getPackageId() == 0) {
			
			lbSpace.setManaged(false);
			
			// A negative amount is shown as "￥0.00".
			labelPrice.setText(String.format("￥%s", item.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" 
					: BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
			
			labelCount.setText(String.valueOf(item.getCount()));
			labelName.setStyle("-fx-text-fill: rgb(0,0,0); ");
			
			// Product type 7 removes the icon set earlier and colours name, price and count
			// orange, with a 16px left padding on the name.
			if (item.getProductType() == 7) {
				labelName.setGraphic(null);
				labelName.setStyle("-fx-text-fill: rgb(244,165,108); -fx-padding: 0.0 0.0 0.0 16.0;");
				labelPrice.setStyle("-fx-text-fill: rgb(244,165,108);");
				labelCount.setStyle("-fx-text-fill: rgb(244,165,108);");
			}else {
				// Padding and colours are reset explicitly so a label previously styled for type 7
				// returns to normal.
				labelName.setStyle("-fx-text-fill: rgb(0,0,0); -fx-padding: 0.0;");
				labelPrice.setStyle("-fx-text-fill: rgb(0,0,0);");
				labelCount.setStyle("-fx-text-fill: rgb(0,0,0);");
			}	
			
			// 串数
			if (item.getProductType() == 8) {
				// Product type 8 shows the count with a suffix, e.g. 5 becomes "5串".
				labelCount.setText(String.format("%d串", item.getCount()));
			}
		}else {
			
			// Package components are indented by lbSpace, leave price and count empty, use a
			// purple name without an icon, and show the package's first name in lbIsPackageDetail.
			lbSpace.setManaged(true);
			
			labelPrice.setText("");
			labelCount.setText("");
			labelName.setStyle("-fx-text-fill: #ac21e0; ");
			labelName.setGraphic(null);
			
			lbIsPackageDetail.setText(item.getPackageFirstName());
		}
	}
}
