/*
 * Fills a condition-order cell with the MoreOrderData name and its record count, and keeps the
 * bound item for getItem.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ConditionOrderCellController implements BrilezoFlowCellController<MoreOrderData> {

	public static final String PANE_NAME = "flowcell/condition_order_flow_cell";
	
	
	@FXML
	private Label lbName,lbCount;
	
	private MoreOrderData item;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, MoreOrderData item, Object... args) {
		this.item = item;
		lbName.setText(item.getName());
		
		// %d needs an integral count; any other type makes String.format throw
		// IllegalFormatConversionException.
		lbCount.setText(String.format("%d条数据", item.getCount()));
	}

	public MoreOrderData getItem() {
		return item;
	}

}
