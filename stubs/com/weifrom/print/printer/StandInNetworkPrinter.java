/* Stand-in for a device (a network receipt/label printer): a small program that takes raw TCP
 * print jobs on a loopback port so that what the POS prints can be read. Not part of the POS.
 *
 * Start: java -cp <classes> com.weifrom.print.printer.StandInNetworkPrinter [port] [folder]
 * (port 9100 and folder data/printer by default); the printer address to set is 127.0.0.1, or
 * 127.0.0.1:PORT for another port. Each job is appended to <folder>/received.bin as received and
 * to <folder>/received.txt as text: GBK decoded, ESC/POS commands dropped, a cut shown as a
 * "---- cut ----" line. The status queries DLE EOT n are answered at once with 0x12 (online,
 * paper present) and not recorded. */
package com.weifrom.print.printer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Date;

public class StandInNetworkPrinter {

	private static final Charset GBK = Charset.forName("GBK");
	private static File folder;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		folder = new File(args.length > 1 ? args[1] : "data/printer");
		folder.mkdirs();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Stand-in printer on 127.0.0.1:" + port + ", writing to " + folder.getPath());
		while (true) {
			// one connection at a time, so the jobs are recorded in the order they came
			serve(server.accept());
		}
	}

	private static void serve(Socket socket) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (b == 0x10) { // DLE EOT n: real-time status query
					int c = in.read();
					if (c == 0x04) {
						in.read();
						out.write(0x12);
						out.flush();
						continue;
					}
					raw.write(b);
					if (c >= 0) {
						raw.write(c);
					}
					continue;
				}
				raw.write(b);
				int skip = 0;
				if (b == 0x1B) { // ESC
					int c = next(in, raw);
					skip = c == '@' || c == '2' ? 0 : c == 'B' ? 2 : c == 'p' ? 3 : 1;
				} else if (b == 0x1D) { // GS
					int c = next(in, raw);
					if (c == 'V') {
						int m = next(in, raw);
						skip = m == 65 || m == 66 ? 1 : 0;
						text.write("\n---- cut ----\n".getBytes(GBK));
					} else {
						skip = 1;
					}
				} else if (b == 0x1C) { // FS
					int c = next(in, raw);
					skip = c == '!' ? 1 : 0;
				} else if (b == '\n' || b >= 0x20) {
					text.write(b);
				}
				for (; skip > 0; skip--) {
					next(in, raw);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (raw.size() > 0) {
			save(raw.toByteArray(), new String(text.toByteArray(), GBK), socket);
		}
	}

	private static int next(InputStream in, ByteArrayOutputStream raw) throws IOException {
		int c = in.read();
		if (c >= 0) {
			raw.write(c);
		}
		return c;
	}

	private static void save(byte[] raw, String text, Socket socket) {
		String head = String.format("==== %tF %<tT, %d bytes from %s ====%n", new Date(), raw.length,
				socket.getInetAddress().getHostAddress());
		try (OutputStream bin = new FileOutputStream(new File(folder, "received.bin"), true);
				OutputStream txt = new FileOutputStream(new File(folder, "received.txt"), true)) {
			bin.write(raw);
			txt.write((head + text + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.print(head);
	}
}
