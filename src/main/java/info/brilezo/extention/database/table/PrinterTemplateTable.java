/*
 * Table of printer templates that adds nothing to CateBaseTable, so its ids, upload flags and
 * lookups all follow the base rules.
 */
package info.brilezo.extention.database.table;

import info.brilezo.extention.database.CateBaseTable;
import info.brilezo.extention.model.table.PrinterTemplateData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class PrinterTemplateTable extends CateBaseTable<PrinterTemplateData> {

	public PrinterTemplateTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterTemplateData.reflection);
	}

	public static final String TABLE_NAME = "printer_template";



}
