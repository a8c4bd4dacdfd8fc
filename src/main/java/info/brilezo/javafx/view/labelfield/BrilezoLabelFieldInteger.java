/*
 * Pairs a label with a digits-only field and exposes that field with its own type.
 */
package info.brilezo.javafx.view.labelfield;

import info.brilezo.javafx.view.field.BrilezoFieldInteger;

/**
 * A label followed by a BrilezoFieldInteger.
 */
public class BrilezoLabelFieldInteger extends BrilezoLabelField {

	public BrilezoLabelFieldInteger() {
		super(new BrilezoFieldInteger());
	}

	/**
	 * The cast always holds, because the constructor stored a BrilezoFieldInteger in the parent's
	 * final field.
	 */
	@Override
	public BrilezoFieldInteger getTextField() {
		return (BrilezoFieldInteger) super.getTextField();
	}
}
