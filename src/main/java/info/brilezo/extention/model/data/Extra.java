package info.brilezo.extention.model.data;

/**
 * Extras of an order (OrderInfoData.extras as JSON).
 */
public class Extra {
    /** Serial number of the order in its day */
    private int daySeq;

    public int getDaySeq() {
        return daySeq;
    }

    /**
     * Zero when not set, as an int defaults to zero.
     */
    public void setDaySeq(int daySeq) {
        this.daySeq = daySeq;
    }
}
