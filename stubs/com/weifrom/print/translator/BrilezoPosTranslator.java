/* Replacement for the maker's library com.weifrom.print, which is not available: ESC/POS receipt
 * output (thermal receipt printers), text in GBK. */
package com.weifrom.print.translator;

import com.weifrom.print.core.BrilezoPrintTranslator;

/**
 * ESC/POS: ESC @ and FS & (Chinese mode) start a job; ESC a aligns, GS ! sizes (below 32 dots
 * normal, below 48 double height, else double width and height), ESC d feeds, GS V 66 cuts and
 * ESC B beeps.
 */
public class BrilezoPosTranslator extends BrilezoPrintTranslator {

	@Override
	protected void begin() {
		write((byte) 0x1B, (byte) 0x40, (byte) 0x1C, (byte) 0x26);
	}

	@Override
	public void addStringLn(String align, int size, String text) {
		byte a = (byte) ("c".equals(align) ? 1 : "r".equals(align) ? 2 : 0);
		byte s = (byte) (size < 32 ? 0x00 : size < 48 ? 0x01 : 0x11);
		write((byte) 0x1B, (byte) 0x61, a, (byte) 0x1D, (byte) 0x21, s);
		write(text);
		write((byte) 0x0A, (byte) 0x1D, (byte) 0x21, (byte) 0x00, (byte) 0x1B, (byte) 0x61, (byte) 0x00);
	}

	@Override
	public void sing() {
		write((byte) 0x1B, (byte) 0x42, (byte) 3, (byte) 2);
	}

	@Override
	protected void feed(int lines) {
		write((byte) 0x1B, (byte) 0x64, (byte) Math.max(0, Math.min(255, lines)));
	}

	@Override
	protected void cut() {
		write((byte) 0x1D, (byte) 0x56, (byte) 66, (byte) 0);
	}
}
