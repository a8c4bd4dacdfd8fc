/*
 * Base table for rows that carry an id, create and update times, an upload flag and a delete flag,
 * adding id generation and server upload to the inherited table. createStartLong must run before
 * ids are issued: it finds the highest id in the range owned by the configured id head and stores
 * its counter in start, which getIdTail then increments and zero-pads to ten digits. Local edits
 * reset isUpload to 0, while the init and NotUpload paths store rows received from elsewhere
 * without marking them for upload. getUploadDataList collects the rows with isUpload 0, and
 * upLoadData2Server sends them over the "cate" client socket under actionServer.
 */
package info.brilezo.extention.database;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.UploadResultData;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoBaseTable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public class CateBaseTable<E extends CateTableData> extends BrilezoBaseTable<E> {


	
	/**
	 * Counter of the last id tail handed out; createStartLong sets it and only getIdTail advances
	 * it.
	 */
	protected long start = 0;
	/**
	 * -1 means no server action was given, and upLoadData2Server then sends nothing; only the
	 * five-argument constructor sets it.
	 */
	private int actionServer = -1;
	
	public CateBaseTable(BrilezoDatabaseManager databaseManager, String tableName, BrilezoClassReflection reflection) {
		super(databaseManager, tableName, reflection);
	}
	

	
	
	public CateBaseTable(BrilezoDatabaseManager databaseManager, String tableName, 
			BrilezoClassReflection reflection, int actionServer, int actionClient){
		super(databaseManager, tableName, reflection);
		this.actionServer = actionServer; 
	}

	public void createStartLong() {
		String head = CateSerializableManager.getInstance().getIdHead();
		// The head is parsed as decimal, so a non-numeric head throws here; for head "12" the
		// range is "120000000000" to "130000000000", both excluded, and a MAX(id) of
		// "120000000057" leaves start at 57.
		int headInt = Integer.parseInt(head, 10);
		String idStrStart = head+"0000000000";
		String idStrEnd = String.valueOf(headInt+1)+"0000000000";
		ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", "id > ? and id < ?", new String[] {idStrStart, idStrEnd}, null, null, null);
		try {
			if (resultSet == null) {
				start = 0;
			} else {
				// An aggregate MAX query yields exactly one row, holding NULL when no id falls in
				// the range, so the result of next() is not needed.
				resultSet.next();
				String startStr = resultSet.getString(1);
				if(startStr == null) {
					start = 0;
				}else {
					// Drops the id head characters of the stored id and keeps the rest as the
					// counter. On an SQL error start keeps its previous value.
					start = Long.parseLong(startStr.substring(head.length()), 10);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
		// Runs after the catch too, so the result set is closed even when reading it failed.
		databaseManager.closeResult(resultSet);
	}

	@Override
	public void addData(E data) {
		// Takes the next tail from the shared counter before stamping both times, so each call
		// consumes one id.
		data.setId(getIdTail());
		data.setCreateTime();  
		data.setUpdateTime();
		super.addData(data); 
	}
	
	//用于批量数据接收
	public void addDataIncludeIdNotUpload(E data) {
		// The caller's id is kept as received; only the times are refreshed.
		data.setCreateTime();  
		data.setUpdateTime();
		super.addData(data);  
	}
	
	public void addWxOrderData(E data) {
		super.addData(data);
	}
	
	public void addData(E data, boolean isSyncClient) {
		data.setId(getIdTail());
		data.setCreateTime();  
		data.setUpdateTime();
		super.addData(data);  
	}
	@Override
	public void update(E data) {
		data.setUpdateTime();
		data.setIsUpload(0);
		super.update(data);
	}
	
	/**
	 * Saves the row as given with a fresh update time and isUpload 0, so whatever delete flag the
	 * caller set is stored and later uploaded.
	 */
	public void delete(E data) {
		data.setUpdateTime();
		data.setIsUpload(0);
		super.update(data);
	}

	public void update(List<E> dataList) {
		for (E data : dataList) {
			update(data);
		} 
	}
	/**
	 * Writes the row exactly as given: no new update time and isUpload left as the caller set it.
	 */
	public void updateNotUpload(E data) {
		super.update(data);  
	}
	
	public void updateNotSync2Client(E data) {
		data.setUpdateTime();
		data.setIsUpload(0);
		super.update(data);
	}
	
	public void updateNotUpload(List<E> dataList) {
		for (E data : dataList) {
			updateNotUpload(data); 
		} 
	}
	
	/**
	 * Writes only the isUpload column of the row with the given id, taking both values from the
	 * upload result.
	 */
	public void update(UploadResultData data){
		databaseManager.update(tableName, "isUpload = ?", "id=?", new Object[] {data.getIsUpload()}, new Object[] {data.getId()});	
	}

	/**
	 * The lookup skips rows flagged deleted, so a deleted row with the same id falls through to
	 * initData and is inserted again.
	 */
	public void initOrUpdate(E data) {
		E dataTemp = findDataById(data.getId());
		if (dataTemp != null) {
			updateNotUpload(data);
		} else {
			initData(data);
		}
	}
	
	/**
	 * Unlike initOrUpdate, deleted rows count as present here, so they are updated in place.
	 */
	public void initOrUpdateAll(E data) {
		E dataTemp = findDataByIdIncludeDelete(data.getId());
		if (dataTemp != null) {
			updateNotUpload(data);
		} else {
			initData(data);
		}
	}
	
	/**
	 * Keeps the caller's id and times and only marks the row for upload before inserting it.
	 */
	public void initAndUploadData(E data){
		data.setIsUpload(0);
		addWxOrderData(data);
	}

	public ArrayList<E> getAllDataListNotDelete() { 
		return getDataListFromResultSet(databaseManager.select(tableName, null, "isDelete=?", new Object[] { 0 }, null, null, "id")); 
	}

	public HashMap<Long, E> getAllMapDataNotDelete() { 
		return changeDataList2Map(getAllDataListNotDelete());
	} 
	public E findDataById(long value) {
		return findDataByKey("id", String.valueOf(value));
	} 
	public E findDataByIdIncludeDelete(long value) {
		return findDataByKey(new String[]{"id"}, new String[]{String.valueOf(value)}); 	
	}  
	public E findDataByKey(String key, long value) {
		return findDataByKey(key, String.valueOf(value));
	} 
	/**
	 * Every single-key lookup through this method also requires isDelete to equal
	 * CateTableData.FALSE.
	 */
	@Override
	protected E findDataByKey(String key, String value) {
		return findDataByKey(new String[]{key, "isDelete"}, new String[]{value, String.valueOf(CateTableData.FALSE)});
	}
	
	protected ArrayList<E> findDataListByKey(String key, String value) {
		return findDataListByKey(new String[]{key, "isDelete"}, new String[]{value, String.valueOf(CateTableData.FALSE)});
	}

	/**
	 * Received rows are stored with isUpload 1 so they are not sent back to the server.
	 */
	public void initData(E data) {
		data.setValue("isUpload", 1);
		super.addData(data);
	}

	public void initDataList(List<E> dataList) { 
		dataList.forEach(new Consumer<E>() {
			@Override
			public void accept(E t) {
				initData(t);  
			}
		});
	}

	public void initDataList(E[] dataArr) {
		for (E data : dataArr) { 
			initData(data);
		} 
	}
	
	public void upLoadData2Server() {
		upLoadData2Server(getUploadDataList());
	}
	
	public void upLoadData2Server(E uploadData) {
		ArrayList<E> uploadDataList = new ArrayList<E>();
		uploadDataList.add(uploadData);
		upLoadData2Server(uploadDataList);
	}
	
	
	/**
	 * Nothing is sent for an empty list or when the client worker is missing or not running; the
	 * rows keep isUpload 0, so a later call sends them again.
	 */
	public void upLoadData2Server(ArrayList<E> uploadDataList) {
		if (actionServer == -1) {
			return;
		}
		HashMap<String, ArrayList<E>> hashData = new HashMap<>();
		hashData.put("uploadDataList", uploadDataList);
		if (hashData.get("uploadDataList").size() > 0) {
			BrilezoSocketData<HashMap<String, ArrayList<E>>>  fastSocketData = new BrilezoSocketData<>();
			fastSocketData.setAction(actionServer);
			fastSocketData.setData(hashData);
			BrilezoClientWorker clientWorker =  BrilezoSocketMain.getInstance().getClient("cate").getWorker();
			if (clientWorker == null || !clientWorker.isRunning()) {
				return;
			}
			clientWorker.writeJsonData(fastSocketData);
		}
	}
	
	
	/**
	 * Synchronized so two threads never get the same tail; with start at 57 this returns
	 * "0000000058".
	 */
	public synchronized String getIdTail() {  
		return String.format("%010d", ++start);  
	}  
 
	public ArrayList<E> getUploadDataList() { 
		// Rows still waiting for upload, deleted ones excluded by the base key filter.
		return findDataListByKey("isUpload", "0");
	} 
	
	/**
	 * The cutoff counts back from the newest row's createTime, not from the clock; day 7 removes
	 * rows created more than 604,800,000 ms before it, and 24L keeps the product in long
	 * arithmetic.
	 */
	public void deleteDataExceedDays(int day) {
		if (getLastData() == null) {
			return;
		}
		delete("createTime < ? ", new String[]{BrilezoUtilsDateTime.date2String(getLastData().getCreateTime().getTime() - day * 24L * 60 * 60 * 1000, "yyyy-MM-dd HH:mm:ss")});
	}
}
