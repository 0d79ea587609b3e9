/*
 * Tracks whether the SIP account is registered or registering, and passes lifecycle and
 * registration events to a set of listeners. register() clears the last status and announces the
 * start. Subclasses report the server's answer through onRegistrationResult. That method clears
 * the pending flag and marks the account registered only on 200. It then gives listeners both the
 * new code and the previous one, and only afterwards stores the new code as the last status.
 * unregister, networkChanged and onClose only clear the pending flag here.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.VippieApplication;

public abstract class AbstractSipManager implements ISipManager {

	/**
	 * Copy-on-write set, so a listener added or removed during a notification loop does not
	 * disturb that loop, and a listener added twice is held once.
	 */
	private CopyOnWriteArraySet<SipManagerListener>	mListeners;
	private boolean									mRegistered;
	private boolean									mRegistractionPending;
	/**
	 * Status code of the previous registration result, or 0 once register() starts a new attempt;
	 * listeners receive it as the last status.
	 */
	private int										mLastRestStatus;

	public AbstractSipManager() {
		mListeners = new CopyOnWriteArraySet<ISipManager.SipManagerListener>();
	}

	public void registerListener(SipManagerListener listener) {
		if (null != listener) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(SipManagerListener listener) {
		if (null != listener) {
			mListeners.remove(listener);
		}
	}

	public void open(boolean aEnabled) {
	}

	public void close() {

	}

	public synchronized boolean isRegistered() {
		return mRegistered;
	}

	protected synchronized void setRegistered(boolean aRegistered) {
		this.mRegistered = aRegistered;
	}

	public synchronized boolean isRegistering() {
		return mRegistractionPending;
	}

	public synchronized void setRegistering(boolean aRegistrationPending) {
		this.mRegistractionPending = aRegistrationPending;
	}

	@Override
	public int getLastRegistrationStatus() {
		return mLastRestStatus;
	}

	public abstract ISipMediaManager getMediaManager();

	public void register() throws SipManagerException {
		// After this reset, the first result of the new attempt reaches listeners with 0 as its
		// previous status.
		mLastRestStatus = 0;
		for (SipManagerListener l : mListeners) {
			l.onRegistrationStarted(this);
		}
	}

	public void unregister() throws SipManagerException {
		setRegistering(false);
	}

	@Override
	public void networkChanged() throws SipManagerException {
		setRegistering(false);
	}

	/**
	 * Example: with a last status of 0, a 401 answer leaves the account unregistered, listeners
	 * get (401, 0), and the last status becomes 401; a following 200 with no register() in between
	 * gives (200, 401).
	 */
	public void onRegistrationResult(int statusCode, String extraInfo) {

		Log.d(String.format("SipManager - onRegistrationResult: %d |Extra info: %s, last status: %d ", statusCode, extraInfo, mLastRestStatus));

		// Both flags change in one hold of the monitor, so no other synchronized method of this
		// object runs between the two updates.
		synchronized (this) {
			setRegistering(false);
			setRegistered(statusCode == 200);
		}

		// Only a successful registration is written to the stored settings; a failure leaves that
		// stored flag as it was.
		if (mRegistered) {
			VippieApplication.getSettings().setWasRegistered(true);
		}

		for (SipManagerListener l : mListeners) {
			l.onRegistrationResult(this, statusCode, mLastRestStatus, extraInfo);
		}

		// Stored only after the listeners run, so each listener sees the code from before this
		// result.
		mLastRestStatus = statusCode;
	}

	public void onRegistrationResult(int statusCode) {
		onRegistrationResult(statusCode, null);
	}

	public void onOpen() {
		for (SipManagerListener l : mListeners) {
			l.onOpen(this);
		}
	}

	public void onReady() {
		for (SipManagerListener l : mListeners) {
			l.onReady(this);
		}
	}

	public void onAccounts() {
		for (SipManagerListener l : mListeners) {
			l.onAccounts(this);
		}
	}

	public void onClose() {
		// Cleared before notifying, so listeners already see isRegistering() as false.
		setRegistering(false);

		for (SipManagerListener l : mListeners) {
			l.onClose(this);
		}
	}

}
