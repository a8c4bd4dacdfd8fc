/*
 * Wraps the shared string cell factory for order trade tables, keeping its cell behaviour and only
 * aligning each cell's content to the centre-left.
 */
package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryString;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

/**
 * @Description:交易详情单元工厂对齐方式string
 *
 */
public class OrderTradeCellFactoryString extends BrilezoTableCellFactoryString<OrderTradeData>{
	@Override
	public TableCell<OrderTradeData, String> call(TableColumn<OrderTradeData, String> param) {
		TableCell<OrderTradeData, String> cell=super.call(param);
		// Applied after super.call, so the base factory's own alignment, if any, is replaced.
		cell.setAlignment(Pos.CENTER_LEFT);
		return cell;
	}
}
