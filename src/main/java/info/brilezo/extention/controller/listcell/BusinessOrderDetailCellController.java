/*
 * Fills one row of an order-detail list with a 1-based position, the ordered and cancelled counts,
 * the creation time, the privilege amount, the full name and a line total. The line total is the
 * per-unit amount with privilege multiplied by the count.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class BusinessOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

	/**
	 * Layout path for this row; BusinessOrderInfoCellController passes it to the cell factory of
	 * its nested detail list.
	 */
	public static final String PANE_NAME = "listcell/business_order_detail_list_cell_eat";

	@FXML
	private Label productIndex;
	@FXML
	private Label productName;
	@FXML
	private Label productCount;
	@FXML
	private Label privilage;
	@FXML
	private Label cancelCount;
	@FXML
	private Label totalAmount;
	@FXML
	private Label createTime;

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		// The index arrives zero-based, so the first row (index 0) shows "1".
		productIndex.setText(String.valueOf(index + 1));
		productCount.setText(String.valueOf(data.getCount()));
		cancelCount.setText(String.valueOf(data.getCancelCount()));
		createTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
		privilage.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege()));
		// The int count is turned into a String and then into a BigDecimal before multiplying; for
		// example, 12.50 with count 3 gives 37.50, which is then passed to bigDecimal2String_2.
		totalAmount.setText(
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege()
						.multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
		productName.setText(data.getAllName());
	}

}
