/* Replacement for the maker's library com.weifrom.print, which is not available: dot-matrix
 * ("pin") receipt output. */
package com.weifrom.print.translator;

/**
 * Dot-matrix receipt printers take the same ESC/POS text as BrilezoPosTranslator; they have no
 * cutter, so a cut feeds the paper out to the tear bar instead.
 */
public class BrilezoPinTranslator extends BrilezoPosTranslator {

	@Override
	protected void cut() {
		feed(6);
	}
}
