package info.brilezo.javafx.database;

import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.reflection.BrilezoClassReflection;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One table of a BrilezoDatabaseManager whose rows are E; the columns are the fields of E's
 * reflection, and id is the key.
 */
public class BrilezoBaseTable<E extends BrilezoTableData> {

	protected BrilezoDatabaseManager databaseManager;
	protected String tableName;
	protected BrilezoClassReflection reflection;
	/**
	 * Observers hear only of rows added through addData; update and delete notify no one.
	 */
	private final BrilezoDataObservable<E> tableObservable = new BrilezoDataObservable<>();

	public BrilezoBaseTable(BrilezoDatabaseManager databaseManager, String tableName, BrilezoClassReflection reflection) {
		this.databaseManager = databaseManager;
		this.tableName = tableName;
		this.reflection = reflection;
	}

	/** Inserts the row with all its columns and hands it to the observers. */
	public void addData(E data) {
		try {
			// The values follow the reflection's field list, which must match the order of
			// getFieldNameString. When the insert fails, the error is only printed and no observer
			// is told.
			databaseManager.insert(tableName, reflection.getFieldNameString(), data.getFieldValueList());
			tableObservable.dataAdded(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Writes every column but id to the row with data's id. */
	public void update(E data) {
		ArrayList<String> columns = new ArrayList<>();
		for (Field field : reflection.getFieldList()) {
			// id is kept out of SET because it is the key in the WHERE.
			if (!field.getName().equals("id")) {
				columns.add(field.getName());
			}
		}
		update(data, columns.toArray(new String[0]));
	}

	/** Writes only the named columns to the row with data's id. */
	public void update(E data, String[] columns) {
		Object[] values = new Object[columns.length];
		try {
			for (int i = 0; i < columns.length; i++) {
				// Each name must be a field of the reflection.
				values[i] = reflection.getField(columns[i]).get(data);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// For example, columns {"name","sort"} give "name=?, sort=?"; the values bind first, then
		// the id.
		databaseManager.update(tableName, String.join("=?, ", columns) + "=?", "id=?", values, new Object[] { data.getId() });
	}

	/** Removes the rows that match where. */
	public void delete(String where, String[] args) {
		databaseManager.delete(tableName, where, args);
	}

	protected E findDataByKey(String key, String value) {
		return findDataByKey(new String[] { key }, new String[] { value });
	}

	/** The first row (lowest id) whose columns equal the values, or null. */
	protected E findDataByKey(String[] keys, String[] values) {
		ArrayList<E> list = findDataListByKey(keys, values);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The rows whose columns all equal the values, by id. */
	protected ArrayList<E> findDataListByKey(String[] keys, String[] values) {
		// keys and values pair by index, e.g. {"num","floorId"} gives "num=? AND floorId=?".
		return getDataListFromResultSet(databaseManager.select(tableName, null, String.join("=? AND ", keys) + "=?", values, null, null, "id"));
	}

	/**
	 * The rows that meet all conditions (e.g. "createTime>=?"), each with its value; a condition
	 * given as "" is left out together with its value.
	 */
	protected ArrayList<E> findDataListByKeyAndOperator(String[] conditions, String[] values) {
		ArrayList<String> where = new ArrayList<>();
		ArrayList<String> args = new ArrayList<>();
		// conditions and values must have the same length. If every condition is empty, the WHERE
		// is dropped and all rows come back.
		for (int i = 0; i < conditions.length; i++) {
			if (!conditions[i].isEmpty()) {
				where.add(conditions[i]);
				args.add(values[i]);
			}
		}
		return getDataListFromResultSet(databaseManager.select(tableName, null, String.join(" AND ", where), args.toArray(), null, null, "id"));
	}

	/** Reads every row of the result (null gives an empty list) and closes it. */
	protected ArrayList<E> getDataListFromResultSet(ResultSet resultSet) {
		ArrayList<E> list = new ArrayList<>();
		try {
			// A null result from a failed select gives an empty list.
			while (resultSet != null && resultSet.next()) {
				list.add(readRow(resultSet));
			}
		} catch (SQLException e) {
			// Rows read before the error are kept.
			e.printStackTrace();
		}
		// Runs after an error too; closeResult ignores null.
		databaseManager.closeResult(resultSet);
		return list;
	}

	public HashMap<Long, E> changeDataList2Map(ArrayList<E> list) {
		HashMap<Long, E> map = new HashMap<>();
		for (E data : list) {
			// When two rows share an id, the later one wins.
			map.put(data.getId(), data);
		}
		return map;
	}

	/** The row with the highest id, or null when the table is empty. */
	public E getLastData() {
		// Only the first row is read before the result is closed.
		ResultSet resultSet = databaseManager.select(tableName, null, null, null, null, null, "id DESC");
		E data = null;
		try {
			if (resultSet != null && resultSet.next()) {
				data = readRow(resultSet);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
		return data;
	}

	/**
	 * A null or empty order leaves out ORDER BY, and the database picks the row order.
	 */
	public ArrayList<E> getAllDataList(String orderByColumn) {
		return getDataListFromResultSet(databaseManager.select(tableName, null, null, null, null, null, orderByColumn));
	}

	public BrilezoDataObservable<E> getTableObservable() {
		return tableObservable;
	}

	@SuppressWarnings("unchecked")
	private E readRow(ResultSet resultSet) throws SQLException {
		E data;
		try {
			// The row class needs an accessible no-argument constructor.
			data = (E) reflection.getReflectionClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ResultSetMetaData metaData = resultSet.getMetaData();
		// setValue matches labels ignoring case and skips unknown ones, so Derby's upper-case
		// names still find their fields.
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			data.setValue(metaData.getColumnLabel(i), resultSet.getObject(i));
		}
		return data;
	}
}
