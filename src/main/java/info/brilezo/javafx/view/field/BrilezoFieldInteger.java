package info.brilezo.javafx.view.field;

import info.brilezo.frame.utils.BrilezoUtilsMath;

import javafx.scene.control.TextField;

/**
 * Text field that takes digits only; any other edit is undone.
 */
public class BrilezoFieldInteger extends TextField {

	public BrilezoFieldInteger() {
		textProperty().addListener((observable, oldValue, newValue) -> {
			// Both texts go to the check. Restoring oldValue fires the listener again with text
			// that was already accepted.
			if (BrilezoUtilsMath.isNotInteger(oldValue, newValue)) {
				setText(oldValue);
			}
		});
	}
}
