/* Replacement for the maker's library com.weifrom.print, which is not available: the print queue.
 * The printers themselves are devices (see printer.StandInNetworkPrinter). */
package com.weifrom.print;

import com.weifrom.print.data.BrilezoPrintData;
import com.weifrom.print.printer.BrilezoDriverPrinter;
import com.weifrom.print.printer.BrilezoNetworkPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * One worker thread per printer address. An address that is an IPv4 address, optionally with
 * ":port", is a network printer (BrilezoNetworkPrinter); any other is the name of a driver printer
 * (BrilezoDriverPrinter). A worker sends the raw bytes given to printData first, then takes the
 * jobs of its address from the source until none is left and marks each printed or failed; then it
 * sleeps until startPrint or printData wakes it. getInstance is null until createInstance.
 */
public class BrilezoPrintManager {

	private static final Pattern NETWORK = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?");
	private static BrilezoPrintManager instance;

	private final BrilezoPrintSource source;
	private final Object sourceLock = new Object();
	private final Map<String, Worker> workers = new HashMap<String, Worker>();
	private boolean stopped;

	private BrilezoPrintManager(BrilezoPrintSource source) {
		this.source = source;
	}

	/** Creates the manager that getInstance returns from then on; an earlier one is stopped. */
	public static synchronized BrilezoPrintManager createInstance(BrilezoPrintSource source) {
		if (instance != null) {
			instance.stop();
		}
		instance = new BrilezoPrintManager(source);
		return instance;
	}

	public static synchronized BrilezoPrintManager getInstance() {
		return instance;
	}

	/** Wakes the worker of the address, starting it when there is none, to print its pending jobs. */
	public synchronized void startPrint(String address) {
		Worker worker = worker(address);
		if (worker != null) {
			worker.wake();
		}
	}

	/** Keeps the workers of the given addresses, stops the others and wakes each of the given ones. */
	public synchronized void restart(ArrayList<String> addresses) {
		for (Iterator<Map.Entry<String, Worker>> it = workers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Worker> entry = it.next();
			if (!addresses.contains(entry.getKey())) {
				entry.getValue().finish();
				it.remove();
			}
		}
		for (String address : addresses) {
			startPrint(address);
		}
	}

	/** Sends raw bytes to the address, ahead of its pending jobs. */
	public synchronized void printData(String address, byte[] data) {
		Worker worker = worker(address);
		if (worker != null) {
			worker.raw.add(data);
			worker.wake();
		}
	}

	/** Stops every worker; a job being sent is finished first. */
	public synchronized void stop() {
		stopped = true;
		for (Worker worker : workers.values()) {
			worker.finish();
		}
		workers.clear();
	}

	private Worker worker(String address) {
		if (stopped || address == null || address.trim().isEmpty()) {
			return null;
		}
		Worker worker = workers.get(address);
		if (worker == null) {
			worker = new Worker(address);
			workers.put(address, worker);
			worker.start();
		}
		return worker;
	}

	private static void send(String address, byte[] data) throws Exception {
		if (NETWORK.matcher(address.trim()).matches()) {
			BrilezoNetworkPrinter.getInstance().newSend2Printer(address, data);
		} else {
			BrilezoDriverPrinter.getInstance().send2Printer(address, data);
		}
	}

	private class Worker extends Thread {

		private final String address;
		private final ConcurrentLinkedQueue<byte[]> raw = new ConcurrentLinkedQueue<byte[]>();
		private boolean woken;
		private volatile boolean running = true;

		Worker(String address) {
			super("print-" + address);
			this.address = address;
			setDaemon(true);
		}

		synchronized void wake() {
			woken = true;
			notifyAll();
		}

		synchronized void finish() {
			running = false;
			notifyAll();
		}

		private synchronized boolean waitForWork() {
			while (running && !woken) {
				try {
					wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			woken = false;
			return running;
		}

		@Override
		public void run() {
			while (waitForWork()) {
				sendRaw();
				while (running && printNext()) {
					sendRaw();
				}
			}
		}

		private void sendRaw() {
			for (byte[] data = raw.poll(); data != null; data = raw.poll()) {
				try {
					send(address, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/** Prints the next job of the source; false when there was none. */
		private boolean printNext() {
			BrilezoPrintData job;
			byte[] bytes;
			synchronized (sourceLock) {
				job = source.nextPrintData(address);
				if (job == null) {
					return false;
				}
				bytes = job.getBytes();
			}
			boolean sent;
			try {
				send(address, bytes);
				sent = true;
			} catch (Exception e) {
				e.printStackTrace();
				sent = false;
			}
			synchronized (sourceLock) {
				if (sent) {
					source.printed(job);
				} else {
					source.failed(job);
				}
			}
			return true;
		}
	}
}
