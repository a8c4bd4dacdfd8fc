/* Replacement for the maker's library info.brilezo.frame (BrilezoExceptionListener), which is not
 * available: the callback of BrilezoExceptionHandler. */
package info.brilezo.frame.excetion;

import java.util.HashMap;

public interface BrilezoExceptionListener {

	/** information holds "exception" (the stack trace), "buildData" and "buildVersion". */
	void doWithException(HashMap<String, String> information);

	/** True swallows the throwable, so it is not reported. */
	boolean interceptException(Thread thread, Throwable throwable);
}
