/*
 * Starts a HandlerThread when constructed, so callers can bind Handlers to its Looper right away.
 */
package unique.packagename.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Starts a new background thread with a {@link Looper}.
 */
public class LooperCreator {

	private final HandlerThread mThread;

	public LooperCreator() {
		mThread = new HandlerThread("LooperCreator");
		mThread.start();
	}

	public Looper getLooper() {
		// HandlerThread.getLooper blocks until the started thread has prepared its Looper.
		return mThread.getLooper();
	}
}
