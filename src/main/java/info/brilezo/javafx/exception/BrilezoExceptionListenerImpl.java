/*
 * Decides which uncaught exceptions to swallow and how to report the rest in a JavaFX app.
 * interceptException first asks the wrapped listener, then ignores known touch-input failures
 * raised inside JavaFX. For other exceptions, doWithException adds version and package details to
 * the report and passes it to the wrapped listener. It then shows an error dialog on the FX
 * thread, and confirming that dialog calls onSubmit, which closes the main stage after a
 * one-second delay on a background thread.
 */
package info.brilezo.javafx.exception;

import info.brilezo.frame.excetion.BrilezoExceptionListener;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.view.dialog.BrilezoDialogHelper;

import java.util.HashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

/**
 * javafx方式实现异常的监听，包括自定义异常和系统异常，并且处理系统的多点触控BUG
 * 
 *
 */
public class BrilezoExceptionListenerImpl implements BrilezoExceptionListener {

	private BrilezoExceptionListener exceptionListener;

	private String message;

	public BrilezoExceptionListenerImpl(BrilezoAppManager appManager, BrilezoExceptionListener exceptionListener, String message) {
		this.appManager = appManager;
		this.exceptionListener = exceptionListener;
		this.message = message;
	}

	private BrilezoAppManager appManager;

	public void onSubmit() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					// The wait happens off the FX thread; the close itself is posted with runLater
					// because JavaFX stages may only be changed on the FX application thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						appManager.getMainStage().close();
					}
				});
			}
		};

		thread.start();
	}

	public void doWithException(HashMap<String, String> information) {

		// These entries are added before the wrapped listener sees the map, so they appear in its
		// report and overwrite any keys with the same name.
		information.put("versionName", BrilezoAppManager.VERSION_NAME);
		information.put("versionCode", String.valueOf(BrilezoAppManager.VERSION_CODE));
		information.put("packageName", BrilezoAppManager.PACKAGE_NAME);

		exceptionListener.doWithException(information);

		Platform.runLater(new Runnable() {

			public void run() {
				BrilezoDialogHelper.showErrorDialog(appManager.getMainStage(), message, new Consumer<ButtonType>() {

					@Override
					public void accept(ButtonType t) {
						onSubmit();
					}
				});
			}
		});

	}

	public boolean interceptException(Thread t, Throwable e) {

		// A true from the wrapped listener takes priority and skips the built-in touch filters
		// below.
		if (exceptionListener.interceptException(t, e)) {
			return true;
		}

		StackTraceElement[] traceElements = e.getStackTrace();

		if (e.getClass() == NullPointerException.class || e.getClass() == NegativeArraySizeException.class) {

			// com.sun.glass.ui.TouchInputSupport 内部点击事件发生空指针，应该不做处理

			if (traceElements[0].getClassName().contains("com.sun.glass.ui.TouchInputSupport")) { // pad触摸屏点出现的空指针，不做处理
				return true;
			}

			if (traceElements[0].getClassName().contains("javafx.scene.Scene")) { // 同上
				return true;
			}

		}

		if (e.getMessage() != null) {

			if (e.getMessage().equals("Platform reported wrong touch point ID")) {
				return true;

			}

			if (e.getMessage().equals("Wrong number of touch points reported")) {
				return true;

			}

			if (e.getMessage().equals("Too many touch points reported")) {
				return true;

			}

		}

		return false;
	}

}
