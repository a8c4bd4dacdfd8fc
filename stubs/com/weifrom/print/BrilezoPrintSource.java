/* Replacement for the maker's library com.weifrom.print, which is not available: where
 * BrilezoPrintManager takes its jobs from (the program hands one to createInstance). */
package com.weifrom.print;

import com.weifrom.print.data.BrilezoPrintData;

/**
 * The pending jobs of each printer address. BrilezoPrintManager calls these methods one at a time
 * (never two at once), and for every job that nextPrintData returns it calls printed or failed.
 */
public interface BrilezoPrintSource {

	/** The next job waiting for the address, or null when none is left. */
	BrilezoPrintData nextPrintData(String address);

	/** The job's bytes reached the printer. */
	void printed(BrilezoPrintData data);

	/** The job's bytes could not be sent. */
	void failed(BrilezoPrintData data);
}
