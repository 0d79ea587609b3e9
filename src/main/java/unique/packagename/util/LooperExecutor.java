/*
 * Serial executor backed by a lazily started HandlerThread: every execute variant posts to one
 * Handler, so tasks run in order on that single thread. Keyed tasks carry the interned key as
 * their message token, which lets clearQueue drop them. Signal tasks wait in a map until
 * triggerState passes them to execute.
 */
package unique.packagename.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time on its own looper thread.
 * <p>
 * Tasks may be delayed, queued under a key (so that {@link #clearQueue(String)} removes the
 * ones still pending), or held until a named signal is given by {@link #triggerState(String)}.
 */
public class LooperExecutor implements Executor {

	private HandlerThread mThread;
	private Handler mHandler;
	/** Tasks waiting for a signal, by signal name */
	private final Map<String, List<Runnable>> mSignalTasks = new HashMap<String, List<Runnable>>();

	/**
	 * Starts the looper thread; does nothing when it already runs.
	 */
	public synchronized void requestStart() {
		// Synchronized together with getHandler, so two first callers cannot start two threads.
		if (mThread == null) {
			mThread = new HandlerThread("LooperExecutor");
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}
	}

	private synchronized Handler getHandler() {
		// Every post goes through here, so the first task posted starts the thread.
		requestStart();
		return mHandler;
	}

	@Override
	public void execute(Runnable task) {
		getHandler().post(task);
	}

	public void execute(long delay, Runnable task) {
		getHandler().postDelayed(task, delay);
	}

	/**
	 * Queues the task after the delay under the given key (interned: the handler matches tokens
	 * by identity).
	 */
	public void execute(String key, long delay, Runnable task) {
		// The absolute time uses uptimeMillis, the clock the Handler schedules on; a delay of 500
		// runs the task about 500 ms from now unless the key is cleared first.
		getHandler().postAtTime(task, key.intern(), SystemClock.uptimeMillis() + delay);
	}

	/**
	 * Removes the pending tasks queued under the key.
	 */
	public void clearQueue(String key) {
		// Only tasks not yet run are removed; a task already running finishes.
		getHandler().removeCallbacksAndMessages(key.intern());
	}

	/**
	 * Holds the task until the signal is triggered; then it is queued once.
	 */
	public void executeOnSignal(String signal, Runnable task) {
		synchronized (mSignalTasks) {
			List<Runnable> tasks = mSignalTasks.get(signal);
			if (tasks == null) {
				tasks = new ArrayList<Runnable>();
				mSignalTasks.put(signal, tasks);
			}
			tasks.add(task);
		}
	}

	/**
	 * Queues every task that waits for the signal.
	 */
	public void triggerState(String signal) {
		List<Runnable> tasks;
		synchronized (mSignalTasks) {
			// Removing the list under the lock means each waiting task is queued only once, and
			// tasks added afterwards wait for the next trigger; posting happens outside the lock.
			tasks = mSignalTasks.remove(signal);
		}
		// A signal that no task waits for does nothing and is not remembered for later
		// executeOnSignal calls.
		if (tasks != null) {
			for (Runnable task : tasks) {
				execute(task);
			}
		}
	}
}
