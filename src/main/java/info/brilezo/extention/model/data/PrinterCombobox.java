package info.brilezo.extention.model.data;

/**
 * Item of the printer filter of the printer cache screen: one printer name, or every printer.
 */
public class PrinterCombobox {
    /**
     * When all is true, the item stands for every printer rather than the one named.
     */
    private final boolean all;
    private final String printerName;

    public PrinterCombobox(boolean all, String printerName) {
        this.all = all;
        this.printerName = printerName;
    }

    public boolean isAll() {
        return all;
    }

    public String getPrinterName() {
        return printerName;
    }

    /**
     * Shows printerName in the combo box, so the all item needs a name too.
     */
    @Override
    public String toString() {
        return printerName;
    }
}
