/* Stand-in for a device (serial scale, the Aclas scale): reports the weight in a file instead of
 * reading the serial port; see FileScale for the file. */
package com.weifrom.display;

import java.io.File;

public class BrilezoScaleAclas extends FileScale {

	private BrilezoScaleAclas(File file, BrilezoScaleCallBack callBack) {
		super(file, callBack);
	}

	/** Opens the scale on the port; null when the port cannot be opened. */
	public static BrilezoScaleAclas getNewIntance(String comName, BrilezoScaleCallBack callBack) {
		File file = file(comName);
		return file == null ? null : new BrilezoScaleAclas(file, callBack);
	}
}
