/*
 * Table of printer switches looked up by action name; findDataListByActionName goes through the
 * base single-key helper, so rows flagged deleted are left out of the list.
 */
package info.brilezo.extention.database.table;

import info.brilezo.extention.database.CateBaseTable;
import info.brilezo.extention.model.table.PrinterSwitchData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class PrinterSwitchTable extends CateBaseTable<PrinterSwitchData>{

	public PrinterSwitchTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterSwitchData.reflection);
	}

	public static final String TABLE_NAME = "printer_switch"; 
	
	public ArrayList<PrinterSwitchData> findDataListByActionName(String actionName) {
		return findDataListByKey("actionName",actionName);
	}
}
