/* Replacement for the maker's library info.brilezo.frame (BrilezoRunnableTask), which is not
 * available: a looping worker that runs doWork until all tasks are shut down. */
package info.brilezo.frame.threads;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BrilezoRunnableTask implements Runnable {

	private static final Set<BrilezoRunnableTask> runningTasks = ConcurrentHashMap.newKeySet();

	private volatile boolean running;

	/** Stops the loop of every running task after its current doWork. */
	public static void shutDownAllTask() {
		for (BrilezoRunnableTask task : runningTasks) {
			task.running = false;
		}
		runningTasks.clear();
	}

	/** Runs once before the first doWork. */
	public void onPreExecute() {
	}

	/** Called again and again; each call does one pass of the work and may sleep. */
	protected abstract void doWork();

	@Override
	public void run() {
		running = true;
		runningTasks.add(this);
		try {
			onPreExecute();
			while (running) {
				doWork();
			}
		} finally {
			runningTasks.remove(this);
		}
	}
}
