/*
 * Shows one order line in a member's consumption details: the row number index + 1, product name,
 * count and cancelled count. It also shows the discount total and the base unit price. A zero
 * cancelled count and a zero discount both show as "--".
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberConsumptionDetailCellController implements BrilezoListCellController<OrderDetailData>
{
	public static final String PANE_NAME = "listcell/member_consumption_detail_list_cell";

	@FXML
	private Label labelCode;

	@FXML
	private Label labelProductName;

	@FXML
	private Label labelCount;

	@FXML
	private Label labelBackCount;

	@FXML
	private Label labelCoupon;

	@FXML
	private Label labelUnit;

	public void initialize(URL location, ResourceBundle resources)
	{
		
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty)
	{
		labelCode.setText(String.valueOf((index + 1)));
		labelProductName.setText(item.getProductName());
		labelCount.setText(String.valueOf(item.getCount()));
		// Only a cancel count of exactly 0 becomes "--"; any other value, negative included, is
		// shown as a number.
		labelBackCount.setText(item.getCancelCount() == 0 ? "--" : String.valueOf(item.getCancelCount()));
		// The discount is (base price - true price) × count, shown as an exact decimal; base 10.00, true
		// 8.00, count 3 gives 6.00. A total of exactly zero shows "--".
		labelCoupon.setText((item.getBasePrice().subtract(item.getTruePrice())).multiply(BigDecimal.valueOf(item.getCount())).signum() == 0 ? "--" : (item
				.getBasePrice().subtract(item.getTruePrice())).multiply(BigDecimal.valueOf(item.getCount())).toPlainString());
		// Prefixes the fullwidth yen sign. %s uses BigDecimal.toString, not toPlainString as the
		// discount does, so the shown scale follows the stored value.
		labelUnit.setText(String.format("\uffe5%s", item.getBasePrice()));
	}

}
