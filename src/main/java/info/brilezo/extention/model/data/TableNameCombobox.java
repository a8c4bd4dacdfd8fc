package info.brilezo.extention.model.data;

/**
 * Item of the counter filter of the printer cache screen: one table name, or every table.
 */
public class TableNameCombobox {
    /**
     * When all is true, tableName serves only as the item's label.
     */
    private final boolean all;
    private final String tableName;

    public TableNameCombobox(boolean all, String tableName) {
        this.all = all;
        this.tableName = tableName;
    }

    public boolean isAll() {
        return all;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        // The combo box text, also for the every-table item, is null if no name was given.
        return tableName;
    }
}
