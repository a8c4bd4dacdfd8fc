/* Replacement for the maker's library info.brilezo.frame (BrilezoThreadManager), which is not
 * available: a registry of named thread pools over java.util.concurrent. */
package info.brilezo.frame.threads;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrilezoThreadManager {

	private static final String DEFAULT_CACHED = "default_cached";
	private static final String DEFAULT_SINGLE = "default_single";

	private static final BrilezoThreadManager instance = new BrilezoThreadManager();

	private final ConcurrentHashMap<String, ExecutorService> pools = new ConcurrentHashMap<>();

	public static BrilezoThreadManager getInstance() {
		return instance;
	}

	/** Stops every pool, interrupting running work; used at exit. */
	public static void release() {
		for (ExecutorService pool : instance.pools.values()) {
			pool.shutdownNow();
		}
		instance.pools.clear();
	}

	public void createNewCachedPool() {
		createNewCachedPool(DEFAULT_CACHED);
	}

	public void createNewCachedPool(String name) {
		pools.put(name, Executors.newCachedThreadPool());
	}

	/** The single pool runs its work one job at a time, in order. */
	public void createNewSinglePool() {
		pools.put(DEFAULT_SINGLE, Executors.newSingleThreadExecutor());
	}

	public void executeCached(Runnable runnable) {
		executeCached(DEFAULT_CACHED, runnable);
	}

	/** A pool that was not created yet is created on first use. */
	public void executeCached(String name, Runnable runnable) {
		pools.computeIfAbsent(name, key -> Executors.newCachedThreadPool()).execute(runnable);
	}

	public void executeSingle(Runnable runnable) {
		pools.computeIfAbsent(DEFAULT_SINGLE, key -> Executors.newSingleThreadExecutor()).execute(runnable);
	}
}
