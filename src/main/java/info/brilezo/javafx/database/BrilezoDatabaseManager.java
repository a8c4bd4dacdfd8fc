package info.brilezo.javafx.database;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One embedded Derby database over JDBC. The database named in connect lives in the directory of
 * that name, relative to the working directory unless the name is absolute. Statements take their
 * values as parameters.
 */
public class BrilezoDatabaseManager {

	protected int databaseVertion;

	private BrilezoConnectListener connectListener;
	/**
	 * volatile, so a connection opened on one thread is seen by the others.
	 */
	private volatile Connection connection;
	private String databaseName;

	public BrilezoDatabaseManager(int currentVersion) {
		this.databaseVertion = currentVersion;
	}

	public void setOnConnectListener(BrilezoConnectListener connectListener) {
		this.connectListener = connectListener;
	}

	/**
	 * Opens jdbc:derby:NAME, adding ";params" when params is not empty (e.g. "create=true"), and
	 * reports the result to the listener. A database that does not exist fails with 40000.
	 */
	public void connect(String name, String params) {
		try {
			// For example, ("data/db", "create=true") opens "jdbc:derby:data/db;create=true". A
			// null or empty params adds nothing.
			connection = DriverManager.getConnection("jdbc:derby:" + name + (params == null || params.isEmpty() ? "" : ";" + params));
			// Kept only on success; close needs it for the shutdown URL.
			databaseName = name;
			if (connectListener != null) {
				connectListener.connectDatabaseSucceed();
			}
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			if (connectListener != null) {
				connectListener.connectDatabaseFailure(e.getErrorCode());
			}
		}
	}

	/**
	 * Closes the connection and shuts the database down, so its files are released.
	 */
	public void close() {
		// Nothing is open, so a second close returns here.
		if (connection == null) {
			return;
		}
		try {
			connection.close();
			DriverManager.getConnection("jdbc:derby:" + databaseName + ";shutdown=true");
		} catch (SQLException e) {
			// A shutdown always ends with an SQLException (08006).
		}
		// Cleared even when closing failed, so a later close returns at once.
		connection = null;
	}

	/**
	 * Runs the statements of a classpath SQL file (e.g. "/table/printerCache.sql"), split at ";".
	 * Lines starting with "--" are comments.
	 */
	public void createTablesFromFile(String sqlFile) {
		try (InputStream in = BrilezoDatabaseManager.class.getResourceAsStream(sqlFile)) {
			if (in == null) {
				System.err.println("SQL file not found: " + sqlFile);
				return;
			}
			StringBuilder sql = new StringBuilder();
			// \R matches any line break, so LF and CRLF files both split.
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
				// Only whole comment lines are dropped; a "--" after code stays in the statement.
				if (!line.trim().startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			ArrayList<String> statements = new ArrayList<>();
			// Every ";" splits, including one inside a string literal, so a file must not contain
			// one there.
			for (String statement : sql.toString().split(";")) {
				// Blank pieces, such as the one after the last ";", are skipped.
				if (!statement.trim().isEmpty()) {
					statements.add(statement.trim());
				}
			}
			// A failing statement stops the rest of the file, and the error is only printed.
			execute(statements.toArray(new String[0]));
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}
	}

	/** Runs each statement in turn; the first failure stops the rest. */
	public void execute(String... sqls) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	/**
	 * SELECT columns (all when null) FROM table with the optional clauses; args fill the "?" of
	 * where and having. The caller closes the result with closeResult. Null on an error.
	 */
	public ResultSet select(String table, String columns, String where, Object[] args, String groupBy, String having, String orderBy) {
		// For example, ("t", null, "id=?", {5}, null, null, "id") gives "SELECT * FROM t WHERE
		// id=? ORDER BY id".
		StringBuilder sql = new StringBuilder("SELECT ").append(columns == null ? "*" : columns).append(" FROM ").append(table);
		appendClause(sql, " WHERE ", where);
		appendClause(sql, " GROUP BY ", groupBy);
		appendClause(sql, " HAVING ", having);
		appendClause(sql, " ORDER BY ", orderBy);
		try {
			// The statement stays open with the result, and closeResult closes both.
			return prepare(sql.toString(), args).executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Closes a result of select together with its statement; null is ignored. */
	public void closeResult(ResultSet resultSet) {
		if (resultSet == null) {
			return;
		}
		try {
			// The statement is taken before the result closes, since a closed result can no longer
			// give it.
			Statement statement = resultSet.getStatement();
			resultSet.close();
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** INSERT INTO table (fieldNames) with one value per name, in the same order. */
	public void insert(String table, String fieldNames, List<Object> values) throws SQLException {
		// Three values give "?,?,?", so fieldNames must list exactly three names.
		String marks = String.join(",", Collections.nCopies(values.size(), "?"));
		executeUpdate("INSERT INTO " + table + " (" + fieldNames + ") VALUES (" + marks + ")", values.toArray());
	}

	/** UPDATE table SET setClause WHERE where, with setArgs and then whereArgs as values. */
	public void update(String table, String setClause, String where, Object[] setArgs, Object[] whereArgs) {
		ArrayList<Object> args = new ArrayList<>();
		// SET arguments come first, then WHERE arguments, matching the order of "?" in the
		// statement.
		Collections.addAll(args, setArgs);
		Collections.addAll(args, whereArgs);
		try {
			executeUpdate("UPDATE " + table + " SET " + setClause + " WHERE " + where, args.toArray());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** DELETE FROM table WHERE where. */
	public void delete(String table, String where, Object[] args) {
		try {
			executeUpdate("DELETE FROM " + table + " WHERE " + where, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void executeUpdate(String sql, Object[] args) throws SQLException {
		try (PreparedStatement statement = prepare(sql, args)) {
			statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			// Null args means a statement with no parameters.
			for (int i = 0; args != null && i < args.length; i++) {
				// Derby takes no BigInteger, so it goes in as a whole BigDecimal.
				statement.setObject(i + 1, args[i] instanceof BigInteger ? new BigDecimal((BigInteger) args[i]) : args[i]);
			}
		} catch (SQLException e) {
			// Closed here so a statement that fails to bind is not left open.
			statement.close();
			throw e;
		}
		return statement;
	}

	private static void appendClause(StringBuilder sql, String keyword, String clause) {
		// A null or empty clause leaves its keyword out entirely.
		if (clause != null && !clause.isEmpty()) {
			sql.append(keyword).append(clause);
		}
	}
}
