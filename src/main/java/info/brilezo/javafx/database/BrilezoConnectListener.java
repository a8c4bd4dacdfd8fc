package info.brilezo.javafx.database;

/**
 * Result of BrilezoDatabaseManager.connect, called on the connecting thread.
 */
public interface BrilezoConnectListener {

	/**
	 * Called only after the connection is set, so queries may run from here.
	 */
	void connectDatabaseSucceed();

	/**
	 * errorCode is the vendor code of the failure; 40000 means the embedded database does not
	 * exist yet.
	 */
	void connectDatabaseFailure(int errorCode);
}
