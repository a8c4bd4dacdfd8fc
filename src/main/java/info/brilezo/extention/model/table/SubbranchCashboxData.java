/*
 * Plain record linking a cashbox name to a device id and IP and to a user id and real name, with
 * getters and setters only. The constructor passes the class-wide reflection descriptor to
 * CateTableData.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class SubbranchCashboxData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(SubbranchCashboxData.class);

    private long deviceId;
    private long userId;
    /**
     * The string fields start empty rather than null, so a new record's getters return empty text
     * until a setter changes them.
     */
    private String cashboxName = "";
    private String deviceIp = "";
    private String realName = "";

    public SubbranchCashboxData() {
        super(reflection);
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCashboxName() {
        return cashboxName;
    }

    public void setCashboxName(String cashboxName) {
        this.cashboxName = cashboxName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
