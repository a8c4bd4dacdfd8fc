/* Replacement for the maker's library com.weifrom.print, which is not available: network (raw TCP)
 * receipt and label printers. The printer is a device: StandInNetworkPrinter stands in for one. */
package com.weifrom.print.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends bytes over raw TCP to the printer address of the printer settings: "host" or "host:port",
 * port 9100 when none is given.
 */
public class BrilezoNetworkPrinter {

	private static final BrilezoNetworkPrinter instance = new BrilezoNetworkPrinter();
	private static final int TIMEOUT = 3000;

	public static BrilezoNetworkPrinter getInstance() {
		return instance;
	}

	/** Connects, writes the bytes and closes. */
	public void newSend2Printer(String ip, byte[] data) throws IOException {
		try (Socket socket = connect(ip)) {
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
		}
	}

	/**
	 * Sends the ESC/POS real-time status queries DLE EOT 1, 2 and 4 (printer, offline cause, paper)
	 * and returns the three reply bytes; null when the printer cannot be reached or does not answer.
	 */
	public byte[] getPrinterStatus(String ip) {
		try (Socket socket = connect(ip)) {
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(new byte[] { 0x10, 0x04, 1, 0x10, 0x04, 2, 0x10, 0x04, 4 });
			out.flush();
			InputStream in = socket.getInputStream();
			byte[] reply = new byte[3];
			for (int n = 0; n < reply.length;) {
				int read = in.read(reply, n, reply.length - n);
				if (read < 0) {
					return null;
				}
				n += read;
			}
			return reply;
		} catch (IOException e) {
			return null;
		}
	}

	private Socket connect(String address) throws IOException {
		String host = address.trim();
		int port = 9100;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			try {
				port = Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new IOException("Bad printer address " + address);
			}
			host = host.substring(0, colon);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}
}
