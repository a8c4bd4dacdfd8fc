/*
 * Holds one row of counts: a time string, an int count for taking numbers, a dining count with its
 * rate as text, and three per-channel counts.
 */
package info.brilezo.extention.model.data;

public class LineupStatistical {

    private String time;
    private int takeNoCount;

    private int diningCount;
    /**
     * Kept as a String, so nothing here derives it from diningCount and takeNoCount; it holds
     * whatever text the caller passes.
     */
    private String diningRate;

    /**
     * No check ties the three channel counts to takeNoCount; each holds whatever value it is
     * given.
     */
    private int weachatCount;
    private int pcCount;
    private int phoneCount;

    /**
     * The no-argument constructor leaves time and diningRate null and every count at 0, so callers
     * must set them before use.
     */
    public LineupStatistical(){

    }

    /**
     * Assigns arguments in declaration order; since six of them are ints or Strings of the same
     * type, swapped arguments (for example pcCount and phoneCount) compile without error.
     */
    public LineupStatistical(String time, int takeNoCount, int diningCount, String diningRate, int weachatCount, int pcCount, int phoneCount) {
        this.time = time;
        this.takeNoCount = takeNoCount;
        this.diningCount = diningCount;
        this.diningRate = diningRate;
        this.weachatCount = weachatCount;
        this.pcCount = pcCount;
        this.phoneCount = phoneCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTakeNoCount() {
        return takeNoCount;
    }

    public void setTakeNoCount(int takeNoCount) {
        this.takeNoCount = takeNoCount;
    }

    public int getDiningCount() {
        return diningCount;
    }

    public void setDiningCount(int diningCount) {
        this.diningCount = diningCount;
    }

    public String getDiningRate() {
        return diningRate;
    }

    public void setDiningRate(String diningRate) {
        this.diningRate = diningRate;
    }

    public int getWeachatCount() {
        return weachatCount;
    }

    public void setWeachatCount(int weachatCount) {
        this.weachatCount = weachatCount;
    }

    public int getPcCount() {
        return pcCount;
    }

    public void setPcCount(int pcCount) {
        this.pcCount = pcCount;
    }

    public int getPhoneCount() {
        return phoneCount;
    }

    public void setPhoneCount(int phoneCount) {
        this.phoneCount = phoneCount;
    }
}
