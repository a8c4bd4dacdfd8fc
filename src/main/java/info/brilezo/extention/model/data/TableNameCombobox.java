package info.brilezo.extention.model.data;

/**
 * Item of the counter filter of the printer cache screen.
 */
public class TableNameCombobox {
}
