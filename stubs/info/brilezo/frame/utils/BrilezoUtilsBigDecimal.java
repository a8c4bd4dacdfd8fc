/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsBigDecimal), which is not
 * available: money helpers written from their callers. */
package info.brilezo.frame.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BrilezoUtilsBigDecimal {

	public static final BigDecimal BIG_DECIMAL_ZERO = BigDecimal.ZERO;

	/**
	 * Empty or null text gives zero; other text that is no number throws NumberFormatException.
	 */
	public static BigDecimal getBigDecimal(String value) {
		if (value == null || value.trim().isEmpty()) {
			return BIG_DECIMAL_ZERO;
		}
		return new BigDecimal(value.trim());
	}

	/** Money text with 2 places, e.g. 37.5 gives "37.50". */
	public static String bigDecimal2String_2(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 1 place, e.g. a discount 0.85 x 10 gives "8.5". */
	public static String bigDecimal2String_1(BigDecimal value) {
		return value.setScale(1, RoundingMode.HALF_UP).toPlainString();
	}

	/** No places, e.g. a discount 0.85 x 100 gives "85". */
	public static String bigDecimal2String_0(BigDecimal value) {
		return value.setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	/** Rounds down to 2 places: 12.345 becomes 12.34. */
	public static BigDecimal bigDecimalFloor_2(BigDecimal value) {
		return value.setScale(2, RoundingMode.FLOOR);
	}
}
