/* Replacement for the maker's library com.weifrom.print, which is not available: the common base of
 * the translators that turn a print file into printer bytes. */
package com.weifrom.print.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects the bytes of one job. BrilezoPrintEngine.printXmlFile clears it and then calls line,
 * feed and cut for the elements of the print file; takeBytes hands the job over and clears it, so
 * a translator can be reused for the next job of the same printer.
 */
public abstract class BrilezoBaseTranslator {

	public static final Charset GBK = Charset.forName("GBK");

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	protected BrilezoBaseTranslator() {
		clear();
	}

	/** Drops what was collected and starts a new job. */
	public synchronized void clear() {
		out.reset();
		begin();
	}

	/** Ends the job, returns its bytes and clears the translator. */
	public synchronized byte[] takeBytes() {
		finish();
		byte[] bytes = out.toByteArray();
		clear();
		return bytes;
	}

	protected synchronized void write(byte... bytes) {
		out.write(bytes, 0, bytes.length);
	}

	protected void write(String text) {
		write(text.getBytes(GBK));
	}

	/** Written at the start of every job. */
	protected void begin() {
	}

	/** Written at the end of every job, before its bytes are taken. */
	protected void finish() {
	}

	/** Page size from the print file's root (label printers use it), in mm. */
	protected void page(int width, int height) {
	}

	/** One line of text; align is "l", "c" or "r", size the font height in dots (24 = normal). */
	protected abstract void line(String align, int size, String text);

	protected abstract void feed(int lines);

	protected abstract void cut();
}
