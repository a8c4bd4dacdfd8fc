/*
 * Tests BrilezoDatabaseManager and BrilezoBaseTable on an embedded Derby database created in a
 * JUnit temporary directory. Each test gets a new manager, which is closed after it. RowData maps
 * its fields by reflection onto columns of the same names in a test table. One test follows the
 * connect listener through a failed and then a created connection. The other inserts a row,
 * selects it by keys and operator conditions, and updates it both fully and by chosen columns.
 */
package info.brilezo.javafx.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BrilezoDatabaseManagerTest {

	/** Derby's log goes here instead of derby.log in the working directory. */
	public static final OutputStream DERBY_LOG = OutputStream.nullOutputStream();

	static {
		// Runs when the class is loaded, before any manager exists, so Derby takes the field named
		// here as its error stream.
		System.setProperty("derby.stream.error.field", BrilezoDatabaseManagerTest.class.getName() + ".DERBY_LOG");
	}

	/**
	 * Row type whose reflected fields are the table's columns; the id is set through
	 * BrilezoTableData.
	 */
	public static class RowData extends BrilezoTableData {
		@BrilezoNotReflection
		public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(RowData.class);

		private String name;
		private String ip;
		private BigDecimal price = BigDecimal.ZERO;
		private int printed;
		private Timestamp createTime;
		// Not a column: the insert fails if it is mapped.
		@BrilezoNotReflection
		private String shownOnly = "";

		public RowData() {
			// Hands the parsed field map to the base class.
			super(reflection);
		}
	}

	@TempDir
	Path dir;

	private final BrilezoDatabaseManager manager = new BrilezoDatabaseManager(1);

	@AfterEach
	void close() {
		manager.close();
	}

	@Test
	void missingDatabaseReports40000AndCreateTrueCreatesIt() {
		List<String> results = new ArrayList<>();
		manager.setOnConnectListener(new BrilezoConnectListener() {
			@Override
			public void connectDatabaseSucceed() {
				results.add("succeed");
			}

			@Override
			public void connectDatabaseFailure(int errorCode) {
				results.add("failure " + errorCode);
			}
		});
		String name = dir.resolve("db").toString();
		// Without create=true the missing database fails with code 40000; the same path with
		// create=true then succeeds. The listener has already been called when connect returns,
		// since the list is checked right after.
		manager.connect(name, "");
		manager.connect(name, "create=true");
		assertEquals(List.of("failure 40000", "succeed"), results);
	}

	@Test
	void rowIsInsertedSelectedAndUpdated() throws SQLException {
		manager.connect(dir.resolve("db").toString(), "create=true");
		// The column names match RowData's field names; shownOnly has no column.
		manager.execute("CREATE TABLE test_row (id BIGINT PRIMARY KEY, name VARCHAR(32), ip VARCHAR(32), price DECIMAL(10,2), printed INT, createTime TIMESTAMP)");
		BrilezoBaseTable<RowData> table = new BrilezoBaseTable<>(manager, "test_row", RowData.reflection);
		RowData row = new RowData();
		row.setId(7);
		row.name = "kitchen";
		row.price = new BigDecimal("12.50");
		row.createTime = Timestamp.valueOf("2024-01-05 10:00:00");
		table.addData(row);

		// Values are given as strings; printed was never set, so it was stored as 0.
		RowData found = table.findDataByKey(new String[] { "name", "printed" }, new String[] { "kitchen", "0" });
		assertEquals(7, found.getId());
		assertEquals(new BigDecimal("12.50"), found.price);
		assertEquals(row.createTime, found.createTime);
		// ip was never set and comes back null.
		assertNull(found.ip);
		// Blank conditions are skipped; the day's bounds are compared as timestamps.
		assertEquals(1, table.findDataListByKeyAndOperator(new String[] { "", "createTime>=?", "createTime<=?" },
				new String[] { "", "2024-01-05 00:00:00", "2024-01-05 23:59:59" }).size());

		found.name = "bar";
		table.update(found);
		RowData printed = new RowData();
		printed.setId(7);
		printed.printed = 1;
		// Only the printed column is written, so this row's null name and zero price do not
		// overwrite the stored ones, as the checks below show.
		table.update(printed, new String[] { "printed" });

		RowData updated = table.findDataByKey("id", "7");
		assertEquals("bar", updated.name);
		assertEquals(1, updated.printed);
		assertEquals(new BigDecimal("12.50"), updated.price);
		// No row has printed 0 any more, so the lookup gives null.
		assertNull(table.findDataByKey(new String[] { "printed" }, new String[] { "0" }));
	}
}
