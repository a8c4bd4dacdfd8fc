/*
 * Draws one takeout order detail line with the item count, full name, and line price, which is the
 * discounted amount multiplied by the count.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeoutOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/takeout_order_detail_list_cell";
	@FXML
	private Label lbTakeoutDetailCount;
	@FXML
	private Label lbTakeoutDetailName;
	@FXML
	private Label lbTakeoutDetailPrice;

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
		lbTakeoutDetailName.setText(data.getAllName());
		// The count passes through its string form into a BigDecimal before multiplying; for
		// example, 12.50 × 2 = 25.00, formatted with bigDecimal2String_2.
		lbTakeoutDetailPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
	}

	public void initialize(URL location, ResourceBundle resources) {
	}

}
