/*
 * Pairs a label with a decimal-only field and exposes that field with its own type.
 */
package info.brilezo.javafx.view.labelfield;

import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

/**
 * A label followed by a BrilezoFieldDecimal.
 */
public class BrilezoLabelFieldDecimal extends BrilezoLabelField {

	public BrilezoLabelFieldDecimal() {
		super(new BrilezoFieldDecimal());
	}

	/**
	 * The cast always holds, because the constructor stored a BrilezoFieldDecimal in the parent's
	 * final field.
	 */
	@Override
	public BrilezoFieldDecimal getTextField() {
		return (BrilezoFieldDecimal) super.getTextField();
	}
}
