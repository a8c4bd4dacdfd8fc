package info.brilezo.extention.model.data;

/**
 * Item of the printer filter of the printer cache screen.
 */
public class PrinterCombobox {
}
