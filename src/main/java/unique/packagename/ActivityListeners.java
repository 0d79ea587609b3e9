/*
 * Keeps a set of activity listeners and tells each of them when an activity finishes. The
 * copy-on-write set lets listeners add or remove themselves during notifyOnFinish without
 * disturbing the loop.
 */
package unique.packagename;

import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class ActivityListeners {
	/**
	 * Adding the same listener twice keeps one entry, so it is notified once.
	 */
	private CopyOnWriteArraySet<IActivityListener> mActivityListeners = new CopyOnWriteArraySet<>();

	public void notifyOnFinish(IActivity activity) {
		for (IActivity.IActivityListener listener: mActivityListeners) {
			listener.onFinish(activity);
		}
	}

	public void add(IActivity.IActivityListener listener) {
		// Null listeners are dropped here, so notifyOnFinish never calls a null listener.
		if (listener != null) {
			mActivityListeners.add(listener);
		}
	}

	public void remove(IActivity.IActivityListener listener) {
		mActivityListeners.remove(listener);
	}
}
