/*
 * Table of printer settings; findDataListByTypeName returns all settings of one type name that are
 * not deleted, writing the isDelete filter as the literal "0" instead of using the base single-key
 * helper.
 */
package info.brilezo.extention.database.table;

import info.brilezo.extention.database.CateBaseTable;
import info.brilezo.extention.model.table.PrinterSettingData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class PrinterSettingTable extends CateBaseTable<PrinterSettingData>{

	public PrinterSettingTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterSettingData.reflection); 		
	}

	
	public static final String TABLE_NAME = "printer_setting"; 
	
	
	public ArrayList<PrinterSettingData> findDataListByTypeName(String typeName) {
		return findDataListByKey(new String[]{"typeName", "isDelete"}, new String[]{typeName, "0"});
	}
}
