/* Stand-in for a device (serial scale): the scale "on" a port is a text file, see below. */
package com.weifrom.display;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The shared part of the scale stand-ins. The scale on port COM is the text file named by the
 * system property scale.file, else data/scale/COM.txt. It holds the weight in kg and, optionally
 * after a space, the unit price per kg (price-computing scales report it; 0 when absent). The file
 * is read every 300 ms and each reading goes to the callback, with total price = weight x unit
 * price. Opening a port whose file does not exist fails (getNewIntance returns null).
 */
abstract class FileScale {

	static final String FOLDER = "data/scale";

	private final File file;
	private final BrilezoScaleCallBack callBack;
	private volatile boolean running;

	FileScale(File file, BrilezoScaleCallBack callBack) {
		this.file = file;
		this.callBack = callBack;
	}

	static File file(String comName) {
		File file = new File(System.getProperty("scale.file", FOLDER + "/" + comName + ".txt"));
		return comName != null && !comName.isEmpty() && file.isFile() ? file : null;
	}

	public void startListener() {
		running = true;
		Thread thread = new Thread(() -> {
			while (running) {
				read();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "scale-" + file.getName());
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		running = false;
	}

	private void read() {
		try {
			String[] parts = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
			BigDecimal weight = new BigDecimal(parts[0]).setScale(3, RoundingMode.HALF_UP);
			BigDecimal unitPrice = new BigDecimal(parts.length > 1 ? parts[1] : "0").setScale(2, RoundingMode.HALF_UP);
			BigDecimal total = weight.multiply(unitPrice).setScale(2, RoundingMode.HALF_UP);
			if (running) {
				callBack.onCallBack(weight, unitPrice, total);
			}
		} catch (IOException | NumberFormatException e) {
			// no reading this time, as when a frame from the port cannot be parsed
		}
	}
}
