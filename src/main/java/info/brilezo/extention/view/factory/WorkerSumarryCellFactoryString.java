/*
 * Wraps the shared string cell factory for worker order summary tables, keeping its cell behaviour
 * and only aligning each cell's content to the centre-left.
 */
package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.data.WorkerOrderSumarry;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryString;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

/**
 * @Description:结账数据单元工厂对齐方式string
 *
 */
public class WorkerSumarryCellFactoryString extends BrilezoTableCellFactoryString<WorkerOrderSumarry>{
	@Override
	public TableCell<WorkerOrderSumarry, String> call(TableColumn<WorkerOrderSumarry, String> param) {
		TableCell<WorkerOrderSumarry, String> cell=super.call(param);
		// Applied after super.call, so the base factory's own alignment, if any, is replaced.
		cell.setAlignment(Pos.CENTER_LEFT);
		return cell;
	}
}
