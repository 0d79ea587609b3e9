/*
 * Wall-clock stopwatch: call start, then stop, then show, which logs the milliseconds between the
 * two calls under the given name.
 */
package unique.packagename.util;

import com.jalvatra.util.Log;

/**
 * Measures and logs how long a piece of code runs.
 */
public class ExecutionWatcher {

	private final String mName;
	private long mStart;
	private long mStop;

	public ExecutionWatcher(String name) {
		mName = name;
	}

	public ExecutionWatcher start() {
		mStart = System.currentTimeMillis();
		return this;
	}

	public ExecutionWatcher stop() {
		mStop = System.currentTimeMillis();
		return this;
	}

	public void show() {
		// The duration only means something after start and then stop; an unset field is zero.
		Log.d("ExecutionWatcher " + mName + " took " + (mStop - mStart) + " ms");
	}
}
