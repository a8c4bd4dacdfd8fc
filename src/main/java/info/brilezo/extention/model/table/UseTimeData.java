/*
 * Plain value object, not a table row, holding the weekdays and the HHmm start and end of one
 * usable window; for example, startTime 930 with endTime 2130 stands for 09:30 to 21:30.
 */
package info.brilezo.extention.model.table;

import java.util.List;

/**
 * Usable time window: weekdays and a start and end time as HHmm.
 */
public class UseTimeData {
    private List<Integer> date;
    private int startTime;
    private int endTime;

    public List<Integer> getDate() {
        return date;
    }

    public void setDate(List<Integer> date) {
        this.date = date;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
