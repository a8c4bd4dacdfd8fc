/*
 * Wraps the shared string cell factory for order detail tables, keeping its cell behaviour and
 * only aligning each cell's content to the centre-left.
 */
package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryString;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

/**
 * @Description:订单详情单元工厂string类型
 *
 */
public class OrderDetailCellFactoryString extends BrilezoTableCellFactoryString<OrderDetailData>{
	@Override
	public TableCell<OrderDetailData, String> call(TableColumn<OrderDetailData, String> param) {
		TableCell<OrderDetailData, String> cell=super.call(param);
		// Applied after super.call, so the base factory's own alignment, if any, is replaced.
		cell.setAlignment(Pos.CENTER_LEFT);
		return cell;
	}
}
