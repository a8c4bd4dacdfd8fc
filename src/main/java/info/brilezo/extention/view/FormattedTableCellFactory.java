/*
 * Table cell factory giving String columns of ProductData an editable text-field cell with a
 * pass-through string converter.
 */
package info.brilezo.extention.view;

import info.brilezo.extention.model.table.ProductData;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class FormattedTableCellFactory implements Callback<TableColumn<ProductData, String>, TableCell<ProductData, String>> {

	@Override
	public TableCell<ProductData, String> call(TableColumn<ProductData, String> param) {
		// TextFieldTableCell is built through its raw constructor and then cast to the typed cell.
		return (TableCell<ProductData, String>) new TextFieldTableCell(new DefaultStringConverter());
    }
}
