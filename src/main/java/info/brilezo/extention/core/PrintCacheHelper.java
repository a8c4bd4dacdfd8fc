/*
 * Turns a stored print-cache record into a printer translator loaded from the record's XML file,
 * and wraps it with the file's text as print data. Device lookups go by the record's IP and are
 * cached in typeMap. The fallback is the first device set for "business_stats", whose IP is
 * written back to the record and the database. Translators are kept per IP in translatorMap and
 * reused. getInstance returns null until createInstance runs.
 */
package info.brilezo.extention.core;

import com.weifrom.print.BrilezoPrintManager;
import com.weifrom.print.core.BrilezoBaseTranslator;
import com.weifrom.print.core.BrilezoPrintEngine;
import com.weifrom.print.core.BrilezoPrintTranslator;
import com.weifrom.print.data.BrilezoPrintData;
import com.weifrom.print.translator.BrilezoLabelTranslator;
import com.weifrom.print.translator.BrilezoPinTranslator;
import com.weifrom.print.translator.BrilezoPosTranslator;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateDatabaseManager;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.PrinterSettingData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

public class PrintCacheHelper {

	private static PrintCacheHelper instance = null;
	private HashMap<String, PrinterDeviceData> typeMap = new HashMap<String, PrinterDeviceData>();
	private CateDatabaseManager databaseManager;
	private HashMap<String, BrilezoBaseTranslator> translatorMap = new HashMap<String, BrilezoBaseTranslator>();
	private BrilezoPrintEngine engine = BrilezoPrintEngine.createInstance();

	public PrintCacheHelper() {
		databaseManager = CateAppManager.getInstance().getCateTableManager();
	}

	public BrilezoBaseTranslator getCacheBytes(PrinterCacheData printCacheData) throws Exception {
		PrinterDeviceData printDeviceData;
		// A cached null counts as a hit, so once an IP has no device the database is not asked
		// again, and later records for that IP go straight to the toast.
		if (typeMap.containsKey(printCacheData.getIp())) {
			printDeviceData = typeMap.get(printCacheData.getIp());
		} else {
			printDeviceData = databaseManager.getPrinterDeviceTable().findDataByIp(printCacheData.getIp());
			if (printDeviceData == null) {
				ArrayList<PrinterSettingData> printerSettingDatas = databaseManager.getPrinterSettingTable()
						.findDataListByTypeName("business_stats");
				if (printerSettingDatas.size() > 0) {
					printDeviceData = databaseManager.getPrinterDeviceTable()
							.findDataById(printerSettingDatas.get(0).getDeviceId());
					// findDataById may return null here, and then the entry keeps its IP.
					if (printDeviceData != null) {
						printCacheData.setIp(printDeviceData.getIp());
						databaseManager.getPrinterCacheTable().update(printCacheData);
					}
				}
			}
			// Keyed by the IP as it stands now: after a fallback this is the fallback device's IP,
			// so a later record that still carries the old IP repeats the lookup.
			typeMap.put(printCacheData.getIp(), printDeviceData);
		}

		if (printDeviceData == null) {
			// Posted to the JavaFX thread because this method may run off it; the toast is only
			// queued, and null is returned at once.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					CateDialogHelper.getInstance().showToastDialog("您的配置的打印机已经被删除了，请检查后台打印机是否正常？", 1);
				}
			});
			return null;
		}

		// Type 1 selects a POS translator, 2 a label translator, and any other value a pin
		// translator.
		if (printDeviceData.getPrintType() == 1) {
			BrilezoPrintTranslator posTranslator;
			if (translatorMap.containsKey(printCacheData.getIp())) {
				posTranslator = (BrilezoPrintTranslator) translatorMap.get(printCacheData.getIp());
			} else {
				posTranslator = new BrilezoPosTranslator();
				translatorMap.put(printCacheData.getIp(), posTranslator);
			}
			// The record's content is a file path; if the file is gone, a fixed notice is written
			// instead, so a translator is still returned.
			File file = new File(printCacheData.getContent());
			if (file.exists()) {
				engine.printXmlFile(printCacheData.getContent(), posTranslator);
			} else {
				posTranslator.addStringLn("l", 24, "您误删了一个打印缓存文件");
			}
			if (printDeviceData.getPageType() == 2) {
				posTranslator.sing();
			}
			return posTranslator;
		} else if (printDeviceData.getPrintType() == 2) {
			BrilezoLabelTranslator labelTranslator;
			if (translatorMap.containsKey(printCacheData.getIp())) {
				labelTranslator = (BrilezoLabelTranslator) translatorMap.get(printCacheData.getIp());
			} else {
				labelTranslator = new BrilezoLabelTranslator();
				translatorMap.put(printCacheData.getIp(), labelTranslator);
			}
			File file = new File(printCacheData.getContent());
			if (file.exists()) {
				engine.printXmlFile(printCacheData.getContent(), labelTranslator);
			} else {
				labelTranslator.text(0, 0, "TSS24.BF2", 0, "1,1", "您误删了一个打印缓存文件");
			}
			return labelTranslator;
		} else {
			BrilezoPinTranslator translator;
			if (translatorMap.containsKey(printCacheData.getIp())) {
				translator = (BrilezoPinTranslator) translatorMap.get(printCacheData.getIp());
			} else {
				translator = new BrilezoPinTranslator();
				translatorMap.put(printCacheData.getIp(), translator);
			}
			File file = new File(printCacheData.getContent());
			if (file.exists()) {
				engine.printXmlFile(printCacheData.getContent(), translator);
			} else {
				translator.addStringLn("l", 24, "您误删了一个打印缓存文件");
			}
			if (printDeviceData.getPageType() == 2) {
				translator.sing();
			}
			// Pin printers get their content built and the translator is returned.
			return translator;
		}
	}

	public BrilezoPrintData createPrintCacheData(PrinterCacheData data) {
		// Returns null when no print manager exists, when no device was found, or when any
		// exception occurs, after printing its stack trace.
		if (BrilezoPrintManager.getInstance() != null) {
			try {
				BrilezoBaseTranslator result = getCacheBytes(data);
				if (result == null) {
					return null;
				}
				String content = "";
				// Reads the same path the translator was built from; readLine drops line breaks,
				// so a file "a\nb" yields "ab", and a missing file yields "".
				File file = new File(data.getContent());
				if (file.exists()) {
					StringBuilder sb = new StringBuilder();
					InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					while ((lineTxt = bufferedReader.readLine()) != null) {
						sb.append(lineTxt);
					}
					read.close();
					content = sb.toString();
				}
				return new BrilezoPrintData(result, data.getId(), content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Replaces any earlier instance, dropping its device and translator caches.
	 */
	public static PrintCacheHelper createInstance() {
		instance = new PrintCacheHelper();
		return instance;
	}

	public static PrintCacheHelper getInstance() {
		return instance;
	}

}
