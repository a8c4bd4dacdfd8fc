/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsUuid), which is not
 * available: a random UUID without dashes. */
package info.brilezo.frame.utils;

import java.util.UUID;

public class BrilezoUtilsUuid {

	public static String getUUIDNoLine() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
