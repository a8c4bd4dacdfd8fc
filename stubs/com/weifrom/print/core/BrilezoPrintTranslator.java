/* Replacement for the maker's library com.weifrom.print, which is not available: the base of the
 * receipt translators (text lines, buzzer). */
package com.weifrom.print.core;

/**
 * A receipt printer language: each line of the print file becomes addStringLn.
 */
public abstract class BrilezoPrintTranslator extends BrilezoBaseTranslator {

	/** Appends one line; align is "l", "c" or "r", size the font height in dots (24 = normal). */
	public abstract void addStringLn(String align, int size, String text);

	/** Appends a beep of the printer's buzzer. */
	public abstract void sing();

	@Override
	protected void line(String align, int size, String text) {
		addStringLn(align, size, text);
	}
}
