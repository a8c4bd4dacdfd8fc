/*
 * Renders one settlement (trade) row from an OrderTradeData. It shows the source label, income
 * amount, trade id, ordered item count, eating duration, checkout time, after-sale status, gift
 * tag and payment icons. initialize loads the app resource bundle and both payment images;
 * initView needs that bundle to format the income amount. Per row, initView only toggles the
 * icons' visibility.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class OrderTradeCellController implements BrilezoListCellController<OrderTradeData>{
	
	@FXML
	private Label lbPayableAmount;
	
	@FXML
	private Label lbTradeNumber;
	
	@FXML
	private Label lbProductCount;
	
	@FXML
	private Label lbEatDuration;
	
	@FXML
	private Label lbTableName;
	
	@FXML
	private Label lbCreateTime;
	
	@FXML
	private Label lbIsFree;
	
	@FXML
	private Label lbReFundStatus;
	
	@FXML
	private ImageView imgIsWx;
	
	@FXML
	private ImageView imgIsAli;
	
	private ResourceBundle resourceBundle;
	
	public static final String PANE_NAME = "listcell/order_trade_list_cell";

	@Override
	public void initView(int index, OrderTradeData currOrderTradeData, boolean empty) {

		// The label follows the module key. Any other key leaves the label's current text
		// unchanged, and a null key makes the string switch throw NullPointerException.
		switch (currOrderTradeData.getModuleKey()) {
		
			case "eatIn":
				lbTableName.setText(currOrderTradeData.getTableName());
				break;
			case "takeOut":
				lbTableName.setText("外卖流水");
				break;
			case "selfTake":
				lbTableName.setText("自取流水");
				break;
			case "member":
				lbTableName.setText("钱包流水");
				break;
		}

		lbPayableAmount.setText(currOrderTradeData.getIncomeAmount().toString());
		// The trade number shown is the record's id.
		lbTradeNumber.setText(String.format("流水号:%s", String.valueOf(currOrderTradeData.getId())));
		lbProductCount.setText(String.format("点餐数量:%s", currOrderTradeData.calculateOrderDetailCount()));
		
		// 计算就餐时长
		lbEatDuration.setText(String.format("就餐时长:%s", currOrderTradeData.calculateDurationTime()));
		lbCreateTime.setText(String.format("结账时间:%s", BrilezoUtilsDateTime.date2String(currOrderTradeData.getCreateTime())));
		
		// 退餐状态
		if (currOrderTradeData.getAfterSaleStatus() > 0) {
			
			// A positive after-sale status reveals the label; 0 or a negative value hides it.
			lbReFundStatus.setVisible(true);
			lbReFundStatus.setManaged(true);
			
			// The status is used directly as an index, e.g. status 2 reads AFTER_STATUS[2]; a
			// value past the array's end throws ArrayIndexOutOfBoundsException.
			lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[currOrderTradeData.getAfterSaleStatus()]);
		}else {
			
			lbReFundStatus.setVisible(false);
			lbReFundStatus.setManaged(false);
		}
		
		// 设置收入处理
		lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), BrilezoUtilsBigDecimal.bigDecimal2String_2(currOrderTradeData.getIncomeAmount())));
		
		// 设置是否是赠送
		lbIsFree.setVisible(currOrderTradeData.getOrderCouponType() == 2);
		// The gift tag appears only when the order coupon type is 2.
		lbIsFree.setManaged(currOrderTradeData.getOrderCouponType() == 2);
		
		// 支付类型处理
		String payTypes[] = currOrderTradeData.getPayTypeList().split(",");
		
		// Entries are matched exactly without trimming. So "wx,alipay" shows both icons, " alipay"
		// with a space does not match, and an empty list splits to one empty entry and shows
		// neither.
		boolean isWx = false;
		boolean isAli = false;
		
		for (String payType : payTypes) {
			if (payType.contentEquals("wx")) {
				isWx = true;
			}
			
			if (payType.contentEquals("alipay")) {
				isAli = true;
				
			}
		}
		
		// Hidden icons are also unmanaged so they leave no gap in the row.
		imgIsWx.setVisible(isWx);
		imgIsWx.setManaged(isWx);
		
		imgIsAli.setVisible(isAli);
		imgIsAli.setManaged(isAli);
	}
	
	public void initialize(URL location, ResourceBundle resources) {
		
		// This bundle provides the "format_income_amount" pattern used in initView.
		resourceBundle = CateAppManager.getInstance().getResourceBundle();
		
		// 设置支付图标
		imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
		imgIsAli.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
	}
}
