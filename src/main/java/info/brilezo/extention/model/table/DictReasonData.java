/*
 * Declares one dictionary reason row: the reason text plus an int group key, on top of the
 * CateTableData base, which is built with this class's reflection created once at class
 * initialisation.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Reason from the dictionary (cancel, free order, ...), grouped by reasonType.
 */
public class DictReasonData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(DictReasonData.class);

    private String reason;
    /**
     * A new row starts at 0 until set; the values that name each group are not defined in this
     * class.
     */
    private int reasonType;

    public DictReasonData() {
        super(reflection);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getReasonType() {
        return reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }
}
