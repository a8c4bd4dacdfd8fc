/*
 * Declares a printer switch row that holds only an action name, on the CateTableData base built
 * with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Printer switch, stored one row per action name.
 */
public class PrinterSwitchData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PrinterSwitchData.class);

    /**
     * One row per action name is not enforced here; keeping names unique is left to whatever
     * stores the rows.
     */
    private String actionName;

    public PrinterSwitchData() {
        super(reflection);
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
