/*
 * Polls screen bounds through JavaFX's Screen API on tasks handed to the BrilezoThreadManager
 * cached executor, and calls a listener when they change. Each task keeps the last-seen size in
 * its own fields. onPreExecute snapshots that size. doWork compares the current bounds with the
 * snapshot, re-snapshots and reports the new values when they differ, then sleeps for one second.
 * Three variants cover one indexed screen, the primary screen, and all screens at once.
 */
package info.brilezo.javafx.screen;

import info.brilezo.frame.threads.BrilezoRunnableTask;
import info.brilezo.frame.threads.BrilezoThreadManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * 监听屏幕分辨率变化
 * 
 * 思路：
 * 分析屏幕分辨率大小，建立一个子线程来循环监听分辨率的变换，根据用户定义的监听类，来执行分辨率变化时的执行代码段。
 * 
 */
public final class BrilezoScreenListener {

	/**
	 * 单分辨率监听器
	 * 
	 * 指定某一屏幕的分辨率变化时的监听接口
	 */
	public interface ResolutionListener {
		/**
		 * 监听到屏幕变化时的执行方法
		 * 
		 * @param newWidth 屏幕分辨率宽度
		 * @param newHeight 屏幕分辨率高度
		 */
		public void onResolutionListen(double newWidth, double newHeight);
	}

	/**
	 * 多分辨率监听器
	 * 
	 * 当屏幕分辨率变化时的监听接口
	 */
	public interface AnyResolutionListener {

		/**
		 * 监听到当前的分辨率个数
		 * 
		 * 监听到屏幕分辨率发生变化时，执行的函数
		 * 
		 * @param screenSum 当前屏幕分辨率个数
		 * @param screenSizes 当前的各屏幕分辨率
		 */
		public void onAnyResolutionListen(int screenSum, ArrayList<BrilezoScreenSize> screenSizes);
	}

	/**
	 * 对某一屏幕分辨率的监听器
	 * 
	 * @param resolutionListener 分辨率监听器
	 * @param index 指定屏幕序号
	 */
	public static void addResolutionListener(final ResolutionListener resolutionListener, final int index) {
		// The anonymous task owns the snapshot fields, so each registered listener has its own
		// last-seen size and nothing is shared between listeners.
		BrilezoThreadManager.getInstance().executeCached(new BrilezoRunnableTask() {

			// Both fields stay 0.0 until onPreExecute runs, so a doWork call before any snapshot
			// sees a difference and fires the listener with the real size.
			private double width;
			private double height;

			public void onPreExecute() {
				// The caller's index goes straight into Screen.getScreens(), so an index outside
				// the current screen list throws IndexOutOfBoundsException, including after a
				// screen is removed.
				Rectangle2D dimension2d = Screen.getScreens().get(index).getBounds();
				width = dimension2d.getWidth();
				height = dimension2d.getHeight();
			}

			@Override
			protected void doWork() {
				Rectangle2D dimension2d = Screen.getScreens().get(index).getBounds();
				// Sizes are compared with exact double equality, and a change in either dimension
				// counts: going from 1920x1080 to 1920x1200 fires with (1920, 1200).
				if (width != dimension2d.getWidth() || height != dimension2d.getHeight()) {
					// Re-snapshotting before the callback hands the listener the new size and
					// keeps the same change from being reported again on the next check.
					onPreExecute();
					resolutionListener.onResolutionListen(width, height);
				}
				try {
					// The one-second pause limits how often the bounds are read and how late a
					// change can be noticed.
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 对主屏幕的监听
	 * 
	 * @param resolutionListener 分辨率监听器
	 */
	public static void addPrimaryResolutionListener(final ResolutionListener resolutionListener) {
		BrilezoThreadManager.getInstance().executeCached(new BrilezoRunnableTask() {

			private double width;
			private double height;

			public void onPreExecute() {
				// Works like the indexed variant but always reads Screen.getPrimary(), so if a
				// different screen becomes primary, that screen's size is what gets compared.
				Rectangle2D dimension2d = Screen.getPrimary().getBounds();
				width = dimension2d.getWidth();
				height = dimension2d.getHeight();
			}

			@Override
			protected void doWork() {
				Rectangle2D dimension2d = Screen.getPrimary().getBounds();
				if (width != dimension2d.getWidth() || height != dimension2d.getHeight()) {
					onPreExecute();
					resolutionListener.onResolutionListen(width, height);
				}
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 对多屏的分辨率监听器
	 * 
	 * @param anyResolutionListener 多分辨率监听器
	 */
	public static void addAnyResolutionListener(final AnyResolutionListener anyResolutionListener) {
		BrilezoThreadManager.getInstance().executeCached(new BrilezoRunnableTask() {

			private int count;
			private ArrayList<BrilezoScreenSize> brilezoScreenSizes;

			@Override
			public void onPreExecute() {
				// The count and the size list are rebuilt together, so list position i matches
				// Screen.getScreens().get(i) as of the last snapshot.
				count = Screen.getScreens().size();
				// A new list is built on every snapshot, so a list already passed to the listener
				// is not changed afterwards by this task.
				brilezoScreenSizes = new ArrayList<>();
				for (int i = 0; i < Screen.getScreens().size(); i++) {
					Rectangle2D dimension2d = Screen.getScreens().get(i).getBounds();
					brilezoScreenSizes.add(new BrilezoScreenSize(dimension2d.getWidth(), dimension2d.getHeight()));
				}
			}

			@Override
			protected void doWork() {
				// A change in screen count alone fires the listener: going from 2 screens to 1
				// reports count 1 with one size. The early return skips the sleep for that call.
				if (count != Screen.getScreens().size()) {
					onPreExecute();
					anyResolutionListener.onAnyResolutionListen(count, brilezoScreenSizes);
					return;
				} else {
					// When the count is unchanged, the first screen whose width or height differs
					// triggers one re-snapshot and one callback. The break then stops the
					// comparison against the freshly rebuilt list.
					for (int i = 0; i < brilezoScreenSizes.size(); i++) {
						BrilezoScreenSize brilezoScreenSize = brilezoScreenSizes.get(i);
						Screen screen = Screen.getScreens().get(i);
						if (brilezoScreenSize.getWidth() != screen.getBounds().getWidth() || brilezoScreenSize.getHeight() != screen.getBounds().getHeight()) {
							onPreExecute();
							anyResolutionListener.onAnyResolutionListen(count, brilezoScreenSizes);
							break;
						}
					}
				}
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
