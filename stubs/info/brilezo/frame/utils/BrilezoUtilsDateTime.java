/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsDateTime), which is not
 * available: date text and timestamps over SimpleDateFormat, written from the callers' patterns. */
package info.brilezo.frame.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BrilezoUtilsDateTime {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String date2String(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(millis);
	}

	/** Shown as a create time, "yyyy-MM-dd HH:mm:ss". */
	public static String date2String(Timestamp timestamp) {
		return date2String(timestamp.getTime(), DATE_TIME_PATTERN);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return getCurrentDate(DATE_PATTERN);
	}

	public static String getCurrentDate(String pattern) {
		return date2String(System.currentTimeMillis(), pattern);
	}

	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Parses a leading "yyyy-MM-dd"; text after the date, such as " 00:00:00", is ignored.
	 */
	public static long string2LongDate(String date) {
		return string2LongDate(date, DATE_PATTERN);
	}

	/**
	 * Text that does not match the pattern gives 0 (the epoch).
	 */
	public static long string2LongDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Parses "yyyy-MM-dd HH:mm:ss"; unparseable text gives the epoch. */
	public static Timestamp string2TimeStamp(String dateTime) {
		return new Timestamp(string2LongDate(dateTime, DATE_TIME_PATTERN));
	}
}
