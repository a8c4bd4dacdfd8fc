/*
 * Stores print jobs per printer ip, with printed 0 for waiting, 1 for printed and 2 for failed, as
 * the update methods set them. Ids here are plain counters taken from MAX(id) of the whole table,
 * with no id-head range. addData drops jobs when the user's switch_un_print option is on;
 * otherwise it inserts the job, notifies the table observable and asks the print manager to start
 * printing for that ip. The other methods filter non-deleted jobs by state, ip, type and cache
 * key, or by one day's time span, count them, and update only the printed column.
 */
package info.brilezo.extention.database.table;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.extention.core.PrintCacheHelper;
import info.brilezo.extention.database.CateBaseTable;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PrinterCacheTable extends CateBaseTable<PrinterCacheData> {

	public PrinterCacheTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterCacheData.reflection);
	}

	public static final String TABLE_NAME = "printer_cache";
	
	@Override
	public void addData(PrinterCacheData data) {
		boolean disablePrint = CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false);
		if (disablePrint) {return;} // 是否禁止打印
		// The ten-digit tail is parsed back to a number, so "0000000058" becomes id 58.
		data.setId(Long.parseLong(getIdTail(), 10)); 
		data.setCreateTime();  
		data.setUpdateTime();
		try {
			// Inserted directly rather than through the inherited addData, which would assign a
			// second id and overwrite this one.
			databaseManager.insert(tableName, data.getReflection().getFieldNameString(), data.getFieldValueList());
			if (getTableObservable() != null) {
				getTableObservable().dataAdded(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Printing starts only once the helper instance exists, and it is requested even when the
		// insert above failed.
		if (PrintCacheHelper.getInstance() != null) {
			BrilezoPrintManager.getInstance().startPrint(data.getIp()); 
		}   
	}
	
	@Override
	public void createStartLong() {
		ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", null, null, null, null, null);
		try {
			if (resultSet == null) {
				start = 0;
			} else {
				resultSet.next();
				String startStr = resultSet.getString(1);
				if(startStr == null) {
					start = 0;
				}else {
					start = Long.parseLong(startStr, 10);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		databaseManager.closeResult(resultSet);		
	}
	
	public ArrayList<PrinterCacheData> getAllPrintingCacheList() {
		return findDataListByKey(new String[] {"printed", "isDelete"}, new String[] {"0", "0"});
	}

	
	public ArrayList<PrinterCacheData> findPrintingCacheListByIp(String ip) {
		return findDataListByKey(new String[] {"printed", "ip", "isDelete"}, new String[]{"0", ip, "0"});
	}
	
	public ArrayList<PrinterCacheData> findPrintFailureCacheListByIp(String ip) {
		return findDataListByKey(new String[] {"printed", "ip", "isDelete"}, new String[]{"2", ip, "0"});
	}
	
	public PrinterCacheData findFirstPrintingCacheByIp(String ip) {
		return findDataByKey(new String[] {"printed", "ip", "isDelete"}, new String[]{"0", ip, "0"});
	}

	public PrinterCacheData findFirstFailureCacheByIp(String ip) {
		return findDataByKey(new String[] {"printed", "ip", "isDelete"}, new String[]{"2", ip, "0"});
	}
	
	public PrinterCacheData findDataByTypeNameKey(String typeName, String cacheKey) {
		return findDataByKey(new String[] {"typeName", "cacheKey", "isDelete"}, new String[]{typeName, cacheKey, String.valueOf(CateTableData.FALSE)});
	}	
	/**
	 * Each filter turned off becomes an empty condition paired with an empty value at the same
	 * position, keeping both arrays aligned; here printed 2 means any state, not failed, and the
	 * date date string D limits rows to "D 00:00:00" through "D 23:59:59".
	 */
	public ArrayList<PrinterCacheData> findDataByChooice(boolean isAllTableName, String tableName, int printed, boolean isAllPrinter,  
			String printerName, String createTime) { 
		return findDataListByKeyAndOperator(new String[]{ isAllTableName ? "" : "tableName=?", printed == 2 ? "" : "printed=?",
				isAllPrinter ? "" : "printerName=?", "createTime>=?", "createTime<=?", "isDelete = ? "}, 
				new String[]{ isAllTableName ? "" : tableName, printed == 2 ? "" : String.valueOf(printed), 
				isAllPrinter ? "" : printerName, String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime),
				String.valueOf(CateTableData.FALSE)});
	}	
	
	/**
	 * Returns 0 when the query yields no result set or no row, or when reading it fails.
	 */
	public int findPrintedCountByIp(String ip) {
		ResultSet resultSet = databaseManager.select(PrinterCacheTable.TABLE_NAME, 
				"count(*)", "printed=1 and isDelete=0 and ip=?", new String[] { ip }, null, null, null);
		int count = 0; 
		try {
			if (resultSet != null && resultSet.next()) {
				count = resultSet.getInt(1); 
			}
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		databaseManager.closeResult(resultSet);
		return count;
	}
	
	/**
	 * Counts waiting jobs the same way, with printed=0 instead of 1.
	 */
	public int findPrintingCountByIp(String ip) {
		ResultSet resultSet = databaseManager.select(PrinterCacheTable.TABLE_NAME, 
				"count(*)", "printed=0 and isDelete=0 and ip=?", new String[] { ip }, null, null, null);
		int count = 0; 
		try {
			if (resultSet != null && resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		databaseManager.closeResult(resultSet);
		return count;
	}
	
	/**
	 * Updates only the printed column of the row with this id; false resets it to 0, so the job
	 * counts as waiting again.
	 */
	public void updatePrinted(Long id, boolean printed) {
		PrinterCacheData data = new PrinterCacheData();
		data.setId(id);
		data.setPrinted(printed ? 1 : 0);
		update(data, new String[] { "printed" });
	}
	
	public void updatePrintedFailure(Long id) {
		PrinterCacheData data = new PrinterCacheData();
		data.setId(id);
		data.setPrinted(2);
		update(data, new String[] { "printed" });
	}

	/**
	 * Assigns the next id without inserting anything, which still advances the shared counter.
	 */
	public void setId(PrinterCacheData data) {
		data.setId(Long.valueOf(getIdTail()));
	}  
}
