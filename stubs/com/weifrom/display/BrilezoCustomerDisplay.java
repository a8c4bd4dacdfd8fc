/* Stand-in for a device (serial customer display); only its port list is used: the ports offered
 * are the scale stand-ins' files, see FileScale. */
package com.weifrom.display;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrilezoCustomerDisplay {

	/** The serial port names: one per data/scale/NAME.txt file, sorted. */
	public static List<String> getComNames() {
		List<String> names = new ArrayList<String>();
		String[] files = new File(FileScale.FOLDER).list((dir, name) -> name.endsWith(".txt"));
		if (files != null) {
			Arrays.sort(files);
			for (String name : files) {
				names.add(name.substring(0, name.length() - 4));
			}
		}
		return names;
	}
}
