package info.brilezo.javafx.view.labelfield;

import javafx.scene.control.PasswordField;

/**
 * A label followed by a password field.
 */
public class BrilezoLabelFieldPassword extends BrilezoLabelField {

	public BrilezoLabelFieldPassword() {
		super(new PasswordField());
	}

	@Override
	public PasswordField getTextField() {
		// The cast holds because the constructor always passes a PasswordField.
		return (PasswordField) super.getTextField();
	}
}
