package info.brilezo.javafx.view.field;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

import javafx.scene.control.TextField;

/**
 * Text field that takes a decimal number; a lone "-" or "." is let through while typing, any
 * other edit that is no number is undone.
 */
public class BrilezoFieldDecimal extends TextField {

	public BrilezoFieldDecimal() {
		textProperty().addListener((observable, oldValue, newValue) -> {
			// Accepts "", "-", ".", "1." and ".5" while typing. Rejects "1.2.3" and "--1".
			if (newValue != null && !newValue.matches("-?\\d*\\.?\\d*")) {
				// Setting the old text fires the listener again, and it passes because the old
				// text was already accepted.
				setText(oldValue);
			}
		});
	}

	/** The value of the text; zero when it is empty. */
	public BigDecimal getBigDecimal() {
		return BrilezoUtilsBigDecimal.getBigDecimal(getText());
	}
}
