/*
 * Gives each column a new cell that shows its Integer as plain decimal digits.
 */
package info.brilezo.javafx.view.table;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory for whole-number columns.
 */
public class BrilezoTableCellFactoryInteger<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>> {

	@Override
	public TableCell<S, Integer> call(TableColumn<S, Integer> param) {
		return new TableCell<S, Integer>() {
			@Override
			protected void updateItem(Integer item, boolean empty) {
				super.updateItem(item, empty);
				// Empty or null clears the text so that a reused cell shows nothing stale; 42 is
				// shown as "42".
				setText(empty || item == null ? null : String.valueOf(item));
			}
		};
	}
}
