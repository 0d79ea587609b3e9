/*
 * Gets rates through the SIP link manager rather than HTTP: check asks the manager to look up the
 * number, and the manager's rate callback becomes a RateInfo sent to each listener. Registration
 * methods are synchronized so that attaching and detaching the one internal manager listener stays
 * in step with the listener set.
 */
package unique.packagename.features.checkrate;

import android.content.Context;

import com.jalvatra.sip.ISiplinkManager;
import com.jalvatra.sip.ISiplinkManager.SiplinkManagerListener;
import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

public class VPSCheckRate implements ICheckRateHandler {

	
	private ISiplinkManager mSiplinkManager;
	CopyOnWriteArraySet<ICheckRateListener> mListeners = new CopyOnWriteArraySet<ICheckRateListener>();
	
	public VPSCheckRate(ISiplinkManager mSiplinkManager) {
		super();
		Log.d("VPSCheckRate: <init>");
		this.mSiplinkManager = mSiplinkManager;
	}

	@Override
	public synchronized void registerListener(ICheckRateListener listener) {
		if (listener != null) {
			mListeners.add(listener);
			// Runs on every registration; the manager listener is detached only when the set
			// becomes empty.
			if (mSiplinkManager != null) {
				mSiplinkManager.registerListener(mSiplinkListener);
			}
		}
	}

	@Override
	public synchronized void unregisterListener(ICheckRateListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
			if (mSiplinkManager != null && mListeners.size() == 0) {
				mSiplinkManager.unregisterListener(mSiplinkListener);
			}
		}
	}
	
	@Override
	public void check(Context context, String callerId, String callerName, String calledNumber) {
		try {
			// A null manager or any failure here is logged and swallowed, so no callback follows.
			mSiplinkManager.checkRate(calledNumber);
		} catch (Exception e) {
			Log.e(e);
		}
	}
	

	private SiplinkManagerListener mSiplinkListener = new SiplinkManagerListener() {
		
		@Override
		public void onAccountState(ISiplinkManager handler, String state) {
			// do nothing here
		}

		@Override
		public void onRate(ISiplinkManager handler, ISiplinkManager.RateInfo rate) {
			// The SIP call ID goes into the prefix slot, and the SMS rate takes the constructor
			// default of "-1".
			RateInfo info = new RateInfo(rate.mDestination, rate.mRate, rate.mDuration, rate.mCallID);
			for (ICheckRateListener l : mListeners) {
				l.onCheckRate(info);
			}
		}

		@Override
		public void onCallCost(ISiplinkManager handler, String cost) {
			// do nothing here
		}
	};

}
