/*
 * Models one lucky-draw activity: its name, a status code, a free-or-paid type code and a
 * participation limit. The three codes start at 0, so a fresh record is in its initial state, and
 * the setters store any int without checking it.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class MarketLuckyDrawActivityData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketLuckyDrawActivityData.class);

    /**
     * 活动名称(数据唯一标识)
     */
    private String activityName;

    /**
     * 活动当前状态(从初始化等状态变为开始或暂停)
     */
    private int status = 0;

    /**
     * 免费还是收费
     */
    private int activityType = 0;

    /**
     * 活动参加次数限制(0:初始化，1表示限制一次)
     */
    private int activityLimit = 0;

    public MarketLuckyDrawActivityData() {
        super(reflection);
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Raw status code; 0 on a new instance, since the field starts at 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stored without bounds checks; per the field comment 1 means one entry and 0 is the initial
     * value.
     */
    public void setActivityLimit(int activityLimit) {
        this.activityLimit = activityLimit;
    }

    public int getActivityLimit() {
        return activityLimit;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getActivityType() {
        return activityType;
    }
}
