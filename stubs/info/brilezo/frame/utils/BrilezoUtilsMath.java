/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsMath), which is not
 * available: the input checks that text-field listeners use. */
package info.brilezo.frame.utils;

public class BrilezoUtilsMath {

	/** Digits only, at least one. */
	public static boolean isInteger(String text) {
		return text != null && text.matches("\\d+");
	}

	/**
	 * True when an edit to newValue must be undone: the new text is neither empty nor an integer.
	 */
	public static boolean isNotInteger(String oldValue, String newValue) {
		return newValue != null && !newValue.isEmpty() && !isInteger(newValue);
	}

	/** Empty text or a decimal number such as "12", "12.5" or "-0.5". */
	public static boolean isNumericOrEmpty(String text) {
		return text == null || text.isEmpty() || text.matches("-?\\d+(\\.\\d+)?");
	}
}
