/*
 * Builds a new cell on each call; every cell renders its BigDecimal through bigDecimal2String_2.
 */
package info.brilezo.javafx.view.table;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory for money columns, shown with 2 places.
 */
public class BrilezoTableCellFactoryBigDecimal<S> implements Callback<TableColumn<S, BigDecimal>, TableCell<S, BigDecimal>> {

	@Override
	public TableCell<S, BigDecimal> call(TableColumn<S, BigDecimal> param) {
		return new TableCell<S, BigDecimal>() {
			@Override
			protected void updateItem(BigDecimal item, boolean empty) {
				super.updateItem(item, empty);
				// The text is cleared for empty or null because cells are reused as rows scroll,
				// and a stale amount would otherwise stay visible.
				setText(empty || item == null ? null : BrilezoUtilsBigDecimal.bigDecimal2String_2(item));
			}
		};
	}
}
