package unique.packagename;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalvatra.util.Log;

/**
 * Class designed to handle {@link Activity} finish requests sent as a broadcast with {@link #FINISH_ACTION}. This class should be used in {@link Activity}
 * classes which need to be finished on such a request. See {@link #init(Activity)} and {@link #destroy()} for details.
 */
public class ActivityFinishRequestHandler {

	/**
	 * Any broadcast with this action sent from within this app finishes every activity whose
	 * handler is currently registered.
	 */
	public static final String FINISH_ACTION = "unique.packagename.FINISH";

	private final FinishRequestReceiver mFinishRequestReceiver;
	/**
	 * Set by init; the receiver dereferences it, so init must run before any broadcast can arrive.
	 */
	Activity mActivity;

	public ActivityFinishRequestHandler() {
		mFinishRequestReceiver =new FinishRequestReceiver();
	}

	/**
	 * Must be paired with destroy on the same activity, otherwise the registered receiver outlives
	 * the activity.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		if (needFinishOnExit()) {
			registerFinishRequestReceiver();
		}
	}

	public void destroy() {
		// Uses the same condition as init so that a receiver is only unregistered when it was
		// registered.
		if (needFinishOnExit()) {
			unregisterFinishRequestReceiver();
		}
	}

	/**
	 * Method registers broadcast receiver which will call Activity.finish() when instructed.
	 */
	private void registerFinishRequestReceiver() {
		// Registration failures are logged and swallowed, so the activity still starts but will
		// not react to finish requests.
		try {
			final IntentFilter finishRequest = new IntentFilter(FINISH_ACTION);
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFinishRequestReceiver, finishRequest);
		} catch (Exception e) {
			Log.w("Error registering finish request receiver");
		}
	}

	private void unregisterFinishRequestReceiver() {
		// Any error while unregistering is swallowed here so destroy never fails.
		try {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFinishRequestReceiver);
		} catch (Exception e) {
			Log.w("Error unregistering finish request receiver");
		}
	}

	/**
	 * Subclasses return false to opt out of both registration and unregistration.
	 */
	protected boolean needFinishOnExit() {
		return true;
	}

	/**
	 * Receiver used to finish {@link Activity} when a finish request is received.
	 */
	private class FinishRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			mActivity.finish();  // Activity.finish();
		}
	}
}
