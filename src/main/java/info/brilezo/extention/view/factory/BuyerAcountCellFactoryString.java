/*
 * Reuses the shared string cell factory for buyer account tables and changes only the alignment of
 * each produced cell to centre-left.
 */
package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.BuyerAccountData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryString;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class BuyerAcountCellFactoryString extends BrilezoTableCellFactoryString<BuyerAccountData>{
	@Override
	public TableCell<BuyerAccountData, String> call(TableColumn<BuyerAccountData, String> param) {
		TableCell<BuyerAccountData, String> cell=super.call(param);
		// Set after the base cell is built, so this alignment replaces any the base factory
		// applied.
		cell.setAlignment(Pos.CENTER_LEFT);
		return cell;
	}
}
