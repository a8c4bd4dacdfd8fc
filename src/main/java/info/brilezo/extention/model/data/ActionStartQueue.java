/*
 * Carries a queue request: the table type, a phone, a count, an ip and a print flag, each passed
 * through unchanged.
 */
package info.brilezo.extention.model.data;

/**
 * Request to take a queue number for a table type.
 */
public class ActionStartQueue {
    private String curTableType;
    private String phone;
    /**
     * Defaults to 0 when never set; no range is enforced here.
     */
    private int count;
    private String ip;
    /**
     * Defaults to false, so a request built without setPrint asks for no printing.
     */
    private boolean print;

    public String getCurTableType() {
        return curTableType;
    }

    public void setCurTableType(String curTableType) {
        this.curTableType = curTableType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }
}
