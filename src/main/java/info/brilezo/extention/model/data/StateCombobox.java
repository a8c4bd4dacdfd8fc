package info.brilezo.extention.model.data;

/**
 * Item of the print state filter of the printer cache screen.
 */
public class StateCombobox {
}
