/*
 * Holds one queue table type row; all four values are fixed by the constructor, and with no
 * setters they cannot change afterwards.
 */
package info.brilezo.extention.model.data;

/**
 * Queue table type row: its prefix, name, waiting count and current number.
 */
public class LineupTableType {
    private String codePrefix;
    private String tableName;
    /**
     * The waiting count is an int, while the current number is kept as a string.
     */
    private int count;
    private String currentNo;

    public LineupTableType(String codePrefix, String tableName, int count, String currentNo) {
        this.codePrefix = codePrefix;
        this.tableName = tableName;
        this.count = count;
        this.currentNo = currentNo;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public String getTableName() {
        return tableName;
    }

    public int getCount() {
        return count;
    }

    public String getCurrentNo() {
        return currentNo;
    }
}
