/* Replacement for the maker's library com.weifrom.print, which is not available: printers installed
 * in the operating system, reached through javax.print. */
package com.weifrom.print.printer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Driver printers by their OS printer name; the bytes are passed to the driver as they are.
 */
public class BrilezoDriverPrinter {

	private static final BrilezoDriverPrinter instance = new BrilezoDriverPrinter();

	public static BrilezoDriverPrinter getInstance() {
		return instance;
	}

	/** The installed printers by name, looked up on each call. */
	public Map<String, PrintService> getPrinterMap() {
		Map<String, PrintService> map = new LinkedHashMap<String, PrintService>();
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			map.put(service.getName(), service);
		}
		return map;
	}

	public void send2Printer(String printerName, byte[] data) throws PrintException {
		PrintService service = getPrinterMap().get(printerName);
		if (service == null) {
			throw new PrintException("No printer named " + printerName);
		}
		service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
	}

	public boolean isPrinterConnect(String printerName) {
		return getPrinterMap().containsKey(printerName);
	}
}
