/*
 * Declares the presence service: publishing the local user's status, reading a contact's
 * PresenceInfo by SipUri, refreshing all presences, and telling the app about changes through
 * per-contact broadcast receivers or the deprecated listener. It also extends the contacts-change
 * and SIP-manager listener types, so an implementation receives those callbacks as well. open
 * hands it the ISipManager to work through, and close is its counterpart.
 */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.jalvatra.contacts.ContactsRepository;

import unique.packagename.sip.PresenceInfo;

public interface ISipPresenceManager extends ContactsRepository.ContactsChangeListener, ISipManager.SipManagerListener {

	/**
	 * Action name for presence-change broadcasts; the two keys below are the extra names paired
	 * with it.
	 */
	static final String ON_PRESENCE_CHANGED = "onPresenceChanged";
	static final String ON_PRESENCE_CHANGED_TIMESTAMP_EXTRA = "onPresenceChangedTimestampExtra";
	static final String ON_PRESENCE_CHANGED_STATUS_EXTRA = "onPresenceChangedStatusExtra";
	/**
	 * Status values start at 2, while the subscribe-permission codes below use 0 to 3, so an int
	 * alone does not tell which set it belongs to.
	 */
	static final int PRESENCE_STATUS_ONLINE = 2;
	static final int PRESENCE_STATUS_OFFLINE = 3;
	static final int PRESENCE_STATUS_AWAY = 4;
	static final int PRESENCE_STATUS_BUSY = 5;
	static final int PRESENCE_STATUS_PUSH = 6;
	static final int PRESENCE_SUBSCRIBE_PERMISSION_UNDEFINED = 0;
	static final int PRESENCE_SUBSCRIBE_PERMISSION_PENDING = 1;
	static final int PRESENCE_SUBSCRIBE_PERMISSION_ALLOWED = 2;
	static final int PRESENCE_SUBSCRIBE_PERMISSION_DENIED = 3;

	void publishMyPresence();

	void publishMyPresence(boolean isTerminated);

	void publishMyPresence(int status, String statusText, String statusIcon);

	void refreshAllPresences();

	PresenceInfo getPresenceInfo(final SipUri contactUri);

	void open(ISipManager connection);

	void close();

	void addPresenceListener(ISipPresenceListener listener);

	void removePresenceListener(ISipPresenceListener listener);

    void registerPresenceChangedReceiver(Context context, SipUri contact, BroadcastReceiver broadcastReceiver);

	void unRegisterPresenceChangedReceiver(Context context, SipUri contact, BroadcastReceiver broadcastReceiver);

	/**
	 * @deprecated This listener is deprecated, use instead {@link #ON_PRESENCE_CHANGED} action broadcasts to get notified about presence change
	 */
	@Deprecated
	static interface ISipPresenceListener {
		void onPresenceChanged(SipUri contact, int status, String statusText);

		void onPresenceHasAlc(SipUri contact, String alc);

		void onPresenceSubscriptionRequestPermissionChanged(SipUri contact, int permission);

		void onAllPresencesChanged();
	}
}
