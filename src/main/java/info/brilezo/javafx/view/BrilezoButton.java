package info.brilezo.javafx.view;

import javafx.scene.control.Button;

/**
 * The framework's button, as used by the dialogs.
 */
public class BrilezoButton extends Button {

	/**
	 * Behaves as a plain Button showing the given text.
	 */
	public BrilezoButton(String text) {
		super(text);
	}
}
