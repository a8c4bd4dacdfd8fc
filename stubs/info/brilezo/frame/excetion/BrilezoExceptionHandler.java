/* Replacement for the maker's library info.brilezo.frame (BrilezoExceptionHandler), which is not
 * available: an uncaught-exception handler that reports to a BrilezoExceptionListener. */
package info.brilezo.frame.excetion;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class BrilezoExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final BrilezoExceptionHandler instance = new BrilezoExceptionHandler();

	private volatile BrilezoExceptionListener exceptionListener;

	public static BrilezoExceptionHandler getInstance() {
		return instance;
	}

	public void setExceptionListener(BrilezoExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}

	/**
	 * Runs on the thread that threw. The listener may intercept the throwable; otherwise it gets
	 * the stack trace and the platform the program runs on.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		BrilezoExceptionListener listener = exceptionListener;
		if (listener == null) {
			throwable.printStackTrace();
			return;
		}
		if (listener.interceptException(thread, throwable)) {
			return;
		}
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		HashMap<String, String> information = new HashMap<>();
		information.put("exception", writer.toString());
		information.put("buildData", System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		information.put("buildVersion", System.getProperty("java.version"));
		listener.doWithException(information);
	}
}
