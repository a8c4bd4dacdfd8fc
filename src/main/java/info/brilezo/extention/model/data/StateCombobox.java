package info.brilezo.extention.model.data;

/**
 * Item of the print state filter of the printer cache screen: printed 0 waiting, 1 printed, 2 any
 * state (PrinterCacheTable.findDataByChooice).
 */
public class StateCombobox {
    /**
     * 0 waiting, 1 printed, 2 any state; no other value is checked here.
     */
    private final int printed;
    private final String name;

    public StateCombobox(int printed, String name) {
        this.printed = printed;
        this.name = name;
    }

    public int getPrinted() {
        return printed;
    }

    @Override
    public String toString() {
        return name;
    }
}
