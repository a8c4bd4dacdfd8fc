/*
 * Table of printer devices looked up by ip; getAllDeviceIp collects the ip of each row that
 * getAllDataList("ip") returns, in that order.
 */
package info.brilezo.extention.database.table;

import info.brilezo.extention.database.CateBaseTable;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;
import java.util.function.Consumer;

public class PrinterDeviceTable extends CateBaseTable<PrinterDeviceData>{

	public PrinterDeviceTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, PrinterDeviceData.reflection); 
	}

	public static final String TABLE_NAME = "printer_device"; 
	
	
	public ArrayList<String> getAllDeviceIp() {
		ArrayList<String> ips = new ArrayList<String>();
		ArrayList<PrinterDeviceData> datas = getAllDataList("ip");
		datas.forEach(new Consumer<PrinterDeviceData>() {
			@Override
			public void accept(PrinterDeviceData t) {
				ips.add(t.getIp());
			}
		});
		return ips;
	}
		
	
	/**
	 * Only a device not flagged deleted is returned, through the isDelete filter in
	 * CateBaseTable.findDataByKey.
	 */
	public PrinterDeviceData findDataByIp(String ip) {
		return findDataByKey("ip", ip);
	}
}
