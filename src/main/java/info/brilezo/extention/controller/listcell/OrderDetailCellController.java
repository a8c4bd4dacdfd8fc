/*
 * Fills one row of an order-detail list from an OrderDetailData. Each field is shown, blanked or
 * hidden depending on whether the row is a standalone item (packageId 0) or part of a package. Tag
 * labels are shown or hidden by setting managed and visible together. initialize caches the FXML
 * texts of lbMothod and lbProperty as format templates, so it must run before initView. initView
 * overwrites those labels' texts, so the templates could not be re-read from the labels later.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OrderDetailCellController implements BrilezoListCellController<OrderDetailData>{
	
	@FXML
	private Label lbSpace;
	
	@FXML
	private Label lbIsPackageDetail;
	
	@FXML
	private Label productName;
	
	@FXML
	private Label waiterName;
	
	@FXML
	private Label productCount;
	
	@FXML
	private Label cancelCount;
	
	@FXML
	private Label unitPricce;
	
	@FXML
	private Label totalAmount;
	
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
	private Label lbMothod;
	
	@FXML
	private Label lbProperty;
	
	@FXML
	private Label lbRemark;
	
	private String lbMothodText;
	private String lbPropertyText;
	
	public static final String PANE_NAME = "listcell/order_detail_list_cell_eat";
	
	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		
		// The count is shown for every row, including package components.
		productCount.setText(String.valueOf(data.getCount()));
		// A packageId of 0 marks a standalone item; any other value marks a package component,
		// whose waiter and money columns are cleared in the else branch.
		if (data.getPackageId() == 0) {
			
			// The waiter name is resolved from the app-wide restaurant worker lookup using the
			// row's user id.
			waiterName.setText(CateAppManager.getInstance().getRestaurantWorker().findWaterNameById(data.getUserId()));
			
			cancelCount.setText(String.valueOf(data.getCancelCount()));
			// A negative amount is displayed as "0.00"; zero and positive amounts go through
			// bigDecimal2String_2.
			unitPricce.setText(data.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" 
					: BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege()));
			// The total is the unit amount times the count, e.g. 12.50 × 3 = 37.50. The negative
			// check looks at the unit amount, so a negative unit amount also shows a total of
			// "0.00".
			totalAmount.setText(data.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" 
					: 
					BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
		}else {
			// Package components leave these four columns empty.
			cancelCount.setText("");
			waiterName.setText("");
			unitPricce.setText("");
			totalAmount.setText("");
		}
		
		// productName始终显示
		productName.setText(data.getProductName());
		
		// 套餐的productName显示
		if (data.getPackageId() == 0) {
			// The colour is set on both branches because a style set for one row stays on the
			// label until it is overwritten.
			productName.setStyle("-fx-text-fill: rgb(0,0,0); ");	
			// lbSpace is only made managed or unmanaged, never hidden, so it reserves layout space
			// just for package components.
			lbSpace.setManaged(false);
		}else {
			lbIsPackageDetail.setText(data.getPackageFirstName());
			productName.setStyle("-fx-text-fill: #ac21e0; ");
			lbSpace.setManaged(true);
		}
		
		// 是否赠送
		lbIsGift.setManaged(data.getCouponType() == 2);
		// Setting visible alone would leave an empty gap; unmanaged also removes the label from
		// layout.
		lbIsGift.setVisible(data.getCouponType() == 2);
		
		// 是否是套餐详情
		lbIsPackageDetail.setManaged(data.getPackageId() != 0);
		lbIsPackageDetail.setVisible(data.getPackageId() != 0);
		
		// 是否是临时菜
		lbIsTemp.setManaged(data.getProductType() == 3);
		lbIsTemp.setVisible(data.getProductType() == 3);
		
		// 是否是计时
		lbIsTimePrice.setManaged(data.getProductType() == 2);
		lbIsTimePrice.setVisible(data.getProductType() == 2);
		
		// 是否是划单
		lbIsHage.setManaged(data.getStatus() == 3);
		lbIsHage.setVisible(data.getStatus() == 3);
		
		// 是否未上传服务器
		lbIsUndo.setManaged(!data.isPrintSplitOrder());
		// lbIsUndo appears whenever isPrintSplitOrder is false.
		lbIsUndo.setVisible(!data.isPrintSplitOrder());
		
		// 默认隐藏称重信息
		lbWeightPrice.setManaged(false);
		lbWeightPrice.setVisible(false);
		lbWeight.setManaged(false);
		lbWeight.setVisible(false);
		
		// 是否是计时
		if (data.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			
			// compareTo == 1 means the time price is strictly positive. For example, a time price
			// of 30, unit "kg" and weight 2 give "30元/kg" and "2kg".
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			
			lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
			lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
		}
		
		// 是否是称菜
		if (data.getIsPickProduct() == 1) {
			// For pick products, lbWeight is forced visible and its text replaces any set above,
			// e.g. "【约2kg】". lbWeightPrice is left as it was.
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			
			lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
		}
		
		// An empty or whitespace-only method text hides the label. getMethodText must not return
		// null here.
		if (!data.getMethodText().trim().equals("")) {
			
			// The cached FXML text is used as the format pattern, with the method text as its
			// argument.
			String methodText = String.format(lbMothodText, data.getMethodText());
			lbMothod.setText(methodText);
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		}else {
			
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}
		
		if (!data.getPropertyText().trim().equals("")) {
			
			String propertyText = String.format(lbPropertyText, data.getPropertyText());
			lbProperty.setText(propertyText);
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		}else {
			
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}
		
		// The remark is hidden only when it is exactly empty, so a whitespace-only remark still
		// shows "备注：".
		lbRemark.setText(String.format("备注：%s", data.getRemark()));
		lbRemark.setVisible(!data.getRemark().isEmpty());
		lbRemark.setManaged(!data.getRemark().isEmpty());
	}
	
	public void initialize(URL location, ResourceBundle resources) {
		
		// The FXML texts are cached before initView replaces them.
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
	}
}
