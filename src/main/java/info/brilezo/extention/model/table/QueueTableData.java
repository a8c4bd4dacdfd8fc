package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Queue table type (e.g. small table); codePrefix starts its queue numbers.
 */
public class QueueTableData extends CateTableData {
    /**
     * Excluded from reflection so this metadata field is not mapped as a column.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(QueueTableData.class);

    private String tableType;
    /**
     * Null until set; used as given, with no length or character check.
     */
    private String codePrefix;

    public QueueTableData() {
        super(reflection);
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }

    /**
     * Shown by the combo boxes that list the table types.
     */
    @Override
    public String toString() {
        // Null until tableType is set, so a new row shows with no text.
        return tableType;
    }
}
