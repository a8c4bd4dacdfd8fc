/*
 * Builds the process-wide crash handler: it takes the BrilezoExceptionHandler instance, wraps the
 * caller's listener, app manager and message in a BrilezoExceptionListenerImpl, and installs the
 * handler as the default for uncaught exceptions.
 */
package info.brilezo.javafx.exception;

import info.brilezo.frame.excetion.BrilezoExceptionHandler;
import info.brilezo.frame.excetion.BrilezoExceptionListener;
import info.brilezo.javafx.manager.BrilezoAppManager;

/**
 * 方便通过异常监听直接创建相应的异常处理实例
 * 而不需要再单独封装一个异常监听类
 * 
 *
 */
public class BrilezoExceptionHandlerFactory {

	/**
	 * 创建异常处理实例，并绑定到异常监听，可以自定义错误提示文字
	 * 
	 * @param exceptionListener
	 *            自定义的异常监听
	 * @param message
	 *            自定义的错误提示文字
	 * 
	 * @return BrilezoExceptionHandler 异常处理实例
	 */
	public static BrilezoExceptionHandler createCrashHandler(final BrilezoAppManager appManager, String message, BrilezoExceptionListener exceptionListener) {
		BrilezoExceptionHandler crashHandler = BrilezoExceptionHandler.getInstance();
		BrilezoExceptionListenerImpl impl = new BrilezoExceptionListenerImpl(appManager, exceptionListener, message);
		crashHandler.setExceptionListener(impl);
		// Only threads without a handler of their own, or of their thread group, fall back to this
		// default.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		return crashHandler;
	}

}
