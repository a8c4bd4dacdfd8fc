/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsResources), which is not
 * available: holds the application's default resource bundle, base name "application" on the
 * classpath (src/main/resources/application.properties, read as UTF-8). */
package info.brilezo.frame.utils;

import java.util.Locale;
import java.util.ResourceBundle;

public class BrilezoUtilsResources {

	private static final BrilezoUtilsResources instance = new BrilezoUtilsResources();

	private ResourceBundle defaultResourceBundle;

	public static BrilezoUtilsResources getInstance() {
		return instance;
	}

	/**
	 * Loaded on first use; since Java 9 property bundles are read as UTF-8.
	 */
	public synchronized ResourceBundle getDefaultResourceBundle() {
		if (defaultResourceBundle == null) {
			defaultResourceBundle = ResourceBundle.getBundle("application", Locale.getDefault());
		}
		return defaultResourceBundle;
	}
}
