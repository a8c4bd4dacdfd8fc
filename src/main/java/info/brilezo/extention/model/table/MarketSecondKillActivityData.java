/*
 * Declares a flash sale activity row holding its name and an int status on top of CateTableData,
 * whose constructor receives this class's reflection, built once when the class is initialised.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Second-kill (flash sale) activity.
 */
public class MarketSecondKillActivityData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketSecondKillActivityData.class);

    private String activityName;
    /**
     * Starts at 0 on a new row; the meaning of each status value is not defined here.
     */
    private int status;

    public MarketSecondKillActivityData() {
        super(reflection);
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
