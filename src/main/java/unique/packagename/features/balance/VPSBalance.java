/*
 * Adapts a SIP manager's account-state callbacks into balance updates for this feature's
 * listeners. The first registered listener hooks an internal callback into the manager, and
 * removing the last one unhooks it. A REFRESH check asks the manager for account state; the reply
 * arrives later through onAccountState, which stores it as the current balance and passes it to
 * every listener.
 */
package unique.packagename.features.balance;

import android.content.Context;

import com.jalvatra.sip.ISiplinkManager;
import com.jalvatra.sip.ISiplinkManager.RateInfo;
import com.jalvatra.sip.ISiplinkManager.SiplinkException;
import com.jalvatra.sip.ISiplinkManager.SiplinkManagerListener;
import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.features.balance.bonus.BonusItem;

public class VPSBalance implements IBalanceHandler {
	private SiplinkManagerListener mSiplinkListener = new SiplinkManagerListener() {
		public void onRate(ISiplinkManager sender, RateInfo info) {
			// silence
		}

		public void onCallCost(ISiplinkManager sender, String result) {
			// silence
		}

		public void onAccountState(ISiplinkManager sender, String state) {
			// The state string becomes the display text; -1 and an empty currency mean that no
			// numeric amount or currency comes with it.
			Balance b = new Balance(state, -1, "");
			currentValue = b;
			for (IBalanceListener l : mListeners) {
				l.onBalance(currentValue);
			}
		}
	};

	private ISiplinkManager mSiplinkManager;
	CopyOnWriteArraySet<IBalanceListener> mListeners = new CopyOnWriteArraySet<IBalanceListener>();
	private boolean mListenerRegistered = false;
	Balance currentValue = null;

	public VPSBalance(ISiplinkManager siplinkManager) {
		Log.d("VPSBalance: <init>");
		mSiplinkManager = siplinkManager;
	}

	public void registerListener(IBalanceListener l) {
		if (l != null) {
			mListeners.add(l);
			// Registered once however many listeners join, so the manager never gets the same
			// callback twice.
			if (mSiplinkManager != null && !mListenerRegistered) {
				mSiplinkManager.registerListener(mSiplinkListener);
				mListenerRegistered = true;
			}
		}
	}

	public void unregisterListener(IBalanceListener l) {
		if (l != null) {
			mListeners.remove(l);
			// Unhooked only when the set is empty, so removing one of several listeners keeps
			// updates flowing to the rest.
			if (mSiplinkManager != null && mListenerRegistered && mListeners.size() == 0) {
				mSiplinkManager.unregisterListener(mSiplinkListener);
				mListenerRegistered = false;
			}
		}
	}

	public void check(Context context, OnAction action, String... params) {
		switch (action) {
		case REFRESH:
			Log.d("VPSBalance check(): ask VPS for balance after call end");
			try {
				// The answer reaches listeners through onAccountState, and only while the callback
				// is registered.
				mSiplinkManager.getAccountState();
			} catch (SiplinkException e) {
				Log.e("VPSBalance.check Problem with retrieving account state", e);
			}

			break;
		}
	}

	public Balance getCurrentBalance() {
		return currentValue;
	}

	@Override
	public void updateBalance(double callCost) {}

	/**
	 * Returns null; this handler keeps no bonus data.
	 */
	@Override
	public CopyOnWriteArrayList<BonusItem> getBonusList() {
		return null;
	}
	
}
