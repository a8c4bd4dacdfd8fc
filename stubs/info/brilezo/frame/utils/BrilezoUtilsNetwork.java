/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsNetwork), which is not
 * available: this host's address and an IPv4 check. */
package info.brilezo.frame.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class BrilezoUtilsNetwork {

	/**
	 * The host's own address as InetAddress.getLocalHost() reports it, or the loopback address
	 * when the host name does not resolve.
	 */
	public static String getAreaIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/** True for a dotted-quad IPv4 address such as "192.168.1.20". */
	public static boolean isIp(String text) {
		return text != null && text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}
}
