/* Replacement for the maker's library com.weifrom.utils (printer part), which is not available:
 * ready-made printer commands. */
package com.weifrom.utils;

import com.weifrom.print.translator.BrilezoLabelTranslator;

import java.util.ArrayList;

/**
 * ESC/POS commands for receipt printers and a TSPL text label for label printers.
 */
public class BrilezoPrintHelper {

	private static final BrilezoPrintHelper instance = new BrilezoPrintHelper();

	public static BrilezoPrintHelper getInstance() {
		return instance;
	}

	/** ESC J n: feeds n dots (n up to 255). */
	public byte[] goPaper(int n) {
		return new byte[] { 0x1B, 0x4A, (byte) Math.max(0, Math.min(255, n)) };
	}

	/** GS V 1: partial cut. */
	public byte[] cutPaper() {
		return new byte[] { 0x1D, 0x56, 1 };
	}

	/** ESC p 0 t1 t2: opens the cash drawer on pin 2. */
	public byte[] openMoneyTank() {
		return new byte[] { 0x1B, 0x70, 0, 25, (byte) 250 };
	}

	/** A complete TSPL job printing the lines on one label. */
	public byte[] printLabelTextBytes(ArrayList<String> lines) {
		BrilezoLabelTranslator translator = new BrilezoLabelTranslator();
		int y = 8;
		for (String line : lines) {
			translator.text(8, y, "TSS24.BF2", 0, "1,1", line);
			y += 30;
		}
		return translator.takeBytes();
	}
}
