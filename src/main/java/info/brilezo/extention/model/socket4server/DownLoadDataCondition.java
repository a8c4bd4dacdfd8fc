/*
 * Carries an id and a start and end time as conditions for a data download. Each setter returns
 * this for chaining, e.g. new DownLoadDataCondition().setId(5).setStartTime(start); the times stay
 * null and the id 0 until set.
 */
package info.brilezo.extention.model.socket4server;

public class DownLoadDataCondition {
    private long id;
    private String startTime;
    private String endTime;

    public long getId() {
        return id;
    }

    public DownLoadDataCondition setId(long id) {
        this.id = id;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public DownLoadDataCondition setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public DownLoadDataCondition setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }
}
