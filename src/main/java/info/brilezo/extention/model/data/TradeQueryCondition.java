/*
 * Holds the filter values for a trade query: start time, end time, delivery status, work record id
 * and table name, all kept as strings. Every field has an initializer, so a getter returns null
 * only after a setter stored null.
 */
package info.brilezo.extention.model.data;

public class TradeQueryCondition {
    /**
     * Times are raw strings; nothing here checks their format or that the start comes before the
     * end.
     */
    private String startTime="";
    private String endTime="";
    /**
     * This field and tableName start as "%", while the other three start empty.
     */
    private String delieverStatus="%";
    private String workReocrdId="";
   private String tableName = "%";

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDelieverStatus() {
        return delieverStatus;
    }

    public void setDelieverStatus(String delieverStatus) {
        this.delieverStatus = delieverStatus;
    }

    public String getWorkReocrdId() {
        return workReocrdId;
    }

    public void setWorkRecordId(String workReocrdId) {
        this.workReocrdId = workReocrdId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
