package info.brilezo.javafx.view.table;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory for text columns; subclasses adjust the cell, e.g. its alignment.
 */
public class BrilezoTableCellFactoryString<S> implements Callback<TableColumn<S, String>, TableCell<S, String>> {

	@Override
	public TableCell<S, String> call(TableColumn<S, String> param) {
		return new TableCell<S, String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				// A null item also shows no text.
				setText(empty ? null : item);
			}
		};
	}
}
