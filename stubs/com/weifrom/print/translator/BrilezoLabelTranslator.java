/* Replacement for the maker's library com.weifrom.print, which is not available: TSPL output for
 * label printers, text in GBK. */
package com.weifrom.print.translator;

import com.weifrom.print.core.BrilezoBaseTranslator;

/**
 * TSPL at 203 dpi (8 dots a mm). Each label starts with SIZE, GAP and CLS and ends with PRINT;
 * a cut in the print file ends the label and the next line starts a new one. Lines go down the
 * label in the built-in font TSS24.BF2 (12 dots a half-width character, 24 a GBK character).
 */
public class BrilezoLabelTranslator extends BrilezoBaseTranslator {

	private int width = 40;
	private int height = 30;
	private int y;
	private boolean open;

	/** Appends a TSPL TEXT command, opening a label when none is open. */
	public void text(int x, int y, String font, int rotation, String xyMultiplier, String content) {
		open();
		write(String.format("TEXT %d,%d,\"%s\",%d,%s,\"%s\"\r\n", x, y, font, rotation, xyMultiplier,
				content.replace("\"", "\\[\"]")));
	}

	private void open() {
		if (!open) {
			open = true;
			y = 8;
			write(String.format("SIZE %d mm,%d mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n", width, height));
		}
	}

	@Override
	protected void begin() {
		open = false;
	}

	@Override
	protected void finish() {
		if (open) {
			write("PRINT 1,1\r\n");
			open = false;
		}
	}

	@Override
	protected void page(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected void line(String align, int size, String text) {
		int mul = size < 48 ? 1 : 2;
		int textWidth = text.getBytes(GBK).length * 12 * mul;
		int x = "c".equals(align) ? (width * 8 - textWidth) / 2 : "r".equals(align) ? width * 8 - 8 - textWidth : 8;
		open();
		text(Math.max(0, x), y, "TSS24.BF2", 0, mul + "," + mul, text);
		y += 24 * mul + 6;
	}

	@Override
	protected void feed(int lines) {
		y += lines * 30;
	}

	@Override
	protected void cut() {
		finish();
	}
}
