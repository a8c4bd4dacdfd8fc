package info.brilezo.extention.model.data;

/**
 * Filter of the eat-in process order list; -1 is any deliver status.
 */
public class orderQueryCondition {
    /**
     * Starts at -1, so a new condition leaves deliver status unfiltered.
     */
    private int delieverStatus = -1;

    public int getDelieverStatus() {
        return delieverStatus;
    }

    public void setDelieverStatus(int delieverStatus) {
        this.delieverStatus = delieverStatus;
    }
}
