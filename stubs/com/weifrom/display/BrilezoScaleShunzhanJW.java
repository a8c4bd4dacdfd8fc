/* Stand-in for a device (serial scale, the Shunzhan JW platform scale): reports the weight in a file instead of
 * reading the serial port; see FileScale for the file. */
package com.weifrom.display;

import java.io.File;

public class BrilezoScaleShunzhanJW extends FileScale {

	private BrilezoScaleShunzhanJW(File file, BrilezoScaleCallBack callBack) {
		super(file, callBack);
	}

	/** Opens the scale on the port; null when the port cannot be opened. */
	public static BrilezoScaleShunzhanJW getNewIntance(String comName, BrilezoScaleCallBack callBack) {
		File file = file(comName);
		return file == null ? null : new BrilezoScaleShunzhanJW(file, callBack);
	}
}
