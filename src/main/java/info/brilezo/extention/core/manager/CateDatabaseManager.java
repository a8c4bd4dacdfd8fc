/*
 * Manages the embedded database for the printing data. The constructor binds five table wrappers
 * to itself, createTables builds their schemas from bundled SQL scripts when the database is first
 * set up, and checkVersion compares the version stored in the user config with the current one.
 * execute ignores SQLException, so a failing statement does not interrupt the caller.
 */
package info.brilezo.extention.core.manager;

import info.brilezo.extention.database.table.PrinterCacheTable;
import info.brilezo.extention.database.table.PrinterDeviceTable;
import info.brilezo.extention.database.table.PrinterSettingTable;
import info.brilezo.extention.database.table.PrinterSwitchTable;
import info.brilezo.extention.database.table.PrinterTemplateTable;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.config.BrilezoXmlConfig;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.SQLException;

/**
 * @describe：餐厅服务表格管理
 */
public class CateDatabaseManager extends BrilezoDatabaseManager {

    private BrilezoXmlConfig userconfig;

    private PrinterCacheTable printerCacheTable;
    private PrinterDeviceTable printerDeviceTable;
    private PrinterSettingTable printerSettingTable;
    private PrinterSwitchTable printerSwitchTable;
    private PrinterTemplateTable printerTemplateTable;

    public CateDatabaseManager(int currentVersion) {
        super(currentVersion);

        userconfig = CateXmlConfig.getUserConfig();

        printerCacheTable = new PrinterCacheTable(this);
        printerDeviceTable = new PrinterDeviceTable(this);
        printerSettingTable = new PrinterSettingTable(this);
        printerSwitchTable = new PrinterSwitchTable(this);
        printerTemplateTable = new PrinterTemplateTable(this);


    }

    public void createTables() {
        // The scripts run in this fixed order, and any failure inside them goes through the
        // overridden execute, where SQLException is ignored.
        createTablesFromFile("/table/printerCache.sql");
        createTablesFromFile("/table/printerDevice.sql");
        createTablesFromFile("/table/printerSetting.sql");
        createTablesFromFile("/table/printerSwitch.sql");
        createTablesFromFile("/table/printerTemplate.sql");
    }


    public void checkVersion() {
        // A missing key gives "0", meaning no version was recorded; a value that is not a number
        // throws NumberFormatException.
        int oldVersion = Integer.parseInt(userconfig.getString("database_version", "0"), 10);

        // Example: a stored 1 with a current version of 2 runs onUpdateTables(1) and saves "2". A
        // stored 0, or a version already up to date, skips both steps.
        if (oldVersion != 0 && oldVersion < databaseVertion) {
            onUpdateTables(oldVersion);
            userconfig.setValue("database_version", String.valueOf(databaseVertion)).saveConfig();
        }
    }

    @Override
    public void execute(String... sqls) {
        // Every SQLException from the batch is dropped, so callers cannot tell whether a statement
        // failed.
        try {
            super.execute(sqls);
        } catch (SQLException e) {
            //忽略执行异常
        }
    }

    /**
     * onUpdateTables：如果需要由旧版本上直接更新到新的版本，这里可能就需要写一大堆case进去了。
     */
    private void onUpdateTables(int oldVersion) {
        // At present this only logs the old version to standard error.
        System.err.println("oldVersion>>" + oldVersion);
    }

    public void initialize() {
        printerCacheTable.createStartLong();
        printerDeviceTable.createStartLong();
        printerSettingTable.createStartLong();
        printerSwitchTable.createStartLong();
        printerTemplateTable.createStartLong();
    }

    // 打印的Table
    public PrinterCacheTable getPrinterCacheTable() {
        return printerCacheTable;
    }

    public PrinterDeviceTable getPrinterDeviceTable() {
        return printerDeviceTable;
    }

    public PrinterSettingTable getPrinterSettingTable() {
        return printerSettingTable;
    }

    public PrinterSwitchTable getPrinterSwitchTable() {
        return printerSwitchTable;
    }

    public PrinterTemplateTable getPrinterTemplateTable() {
        return printerTemplateTable;
    }

}
