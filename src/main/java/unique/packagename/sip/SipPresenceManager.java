/*
 * Keeps an in-memory cache of presence info per URI, passes changes to registered listeners, and
 * runs subscription work on a single-thread executor that is created on first use. Incoming
 * broadcast intents are routed by action: presence updates go through updatePresence(uri, ...),
 * which tells listeners only when something changed, and subscription requests look up the stored
 * permission in SipPresenceSubscriptions and may queue an automatic reply. When contacts change, a
 * subscription task for all contacts is queued; on ready or refresh this happens only when
 * PRESENCE_SUPPORTED is set. mPresences is guarded by its own monitor, and the executor by this.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipManager.SipManagerListener;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.ISipPresenceManager.ISipPresenceListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unique.packagename.VippieApplication;

public class SipPresenceManager implements
		SipManagerListener, ISipPresenceManager {

	/**
	 * Compile-time switch checked by onReady and refreshAllPresences; with false, neither of them
	 * calls updatePresence.
	 */
	public static final boolean PRESENCE_SUPPORTED = false;

	/**
	 * Copy-on-write lets the notify loops iterate while listeners are added or removed on other
	 * threads; adding the same listener twice keeps a single entry.
	 */
	private final CopyOnWriteArraySet<ISipPresenceListener> mListeners = new CopyOnWriteArraySet<ISipPresenceListener>();
	final SipPresenceSubscriptions mPresenceSubscriptions;
	/**
	 * Every read and write of this map happens while holding its monitor, including the removal
	 * done on the executor thread by SubscribeForUserPresenceTask.
	 */
	final HashMap<SipUri, PresenceInfo> mPresences = new HashMap<SipUri, PresenceInfo>();

	/**
	 * Touched only under synchronized(this); close nulls it, so a later submit creates a fresh
	 * executor.
	 */
	private ExecutorService mExecutor;

	private Context mContext;

	public SipPresenceManager(Context context) {
		mContext = context;
		mPresenceSubscriptions = new SipPresenceSubscriptions(context);
		// Registering here is what makes onContacsChanged queue a resubscription over all
		// contacts.
		VippieApplication.getContactsRepository().registerListener(this);
	}

	private static String getDefaultHost() {
		return VippieApplication.getSettings().getSipServer();
	}

	@Override
	public void addPresenceListener(ISipPresenceListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removePresenceListener(ISipPresenceListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void open(ISipManager manager) {
	}

	@Override
	public void onOpen(ISipManager manager) {
		Log.d("SipPresenceManager SipManager onOpen");
	}

	@Override
	public void onAccounts(ISipManager manager) {
	}

	@Override
	public void onRegistrationStarted(ISipManager manager) {
	}

	@Override
	public void onRegistrationResult(ISipManager manager,
			int result, int code, String description) {
	}

	@Override
	public void publishMyPresence() {
	}

	@Override
	public void publishMyPresence(int presenceStatus, String presenceText, String presenceNote) {
	}

	@Override
	public void publishMyPresence(boolean presenceStatus)
	{
	}	
	@Override
	public void close() {
		// Uses the same lock as the submit methods, so no submit can interleave with shutdown;
		// shutdownNow interrupts the running task and drops queued ones.
		synchronized (this) {
			if (mExecutor != null) {
				mExecutor.shutdownNow();
				mExecutor = null;
			}
		}
		// Unregistering can throw, for example when the receiver was never registered; the
		// exception is logged and swallowed so the caches are still cleared.
		try {
			mContext.unregisterReceiver(this.mPresenceReceiver);
		} catch (Exception ex) {
			Log.w("Unregistering presence receiver");
		}

		clearCachedData();
	}

	private void createExecutorIfNeeded() {
		// The caller must hold this object's monitor, because the null check and the assignment
		// are not atomic on their own.
		if (mExecutor == null)
			mExecutor = Executors.newSingleThreadExecutor();
	}

	@Override
	public PresenceInfo getPresenceInfo(SipUri uri) {
		// Goes through requestPresenceInfo, which inserts an empty PresenceInfo for an unknown
		// URI, so the result is never null and the URI stays cached until close or an unsubscribe.
		synchronized (mPresences) {
			PresenceInfo presenceInfo = requestPresenceInfo(uri);
			Log.d(String.format("PRESENCE: %s info: %s", uri, presenceInfo));
			return presenceInfo;
		}
	}

	@Override
	public void refreshAllPresences() {
		if (SipPresenceManager.PRESENCE_SUPPORTED)
			updatePresence();
	}

	@Override
	public void registerPresenceChangedReceiver(Context context, SipUri uri,
			BroadcastReceiver receiver) {
	}

	@Override
	public void unRegisterPresenceChangedReceiver(Context context,
			SipUri uri, BroadcastReceiver receiver) {
	}

	/**
	 * The caller must hold the mPresences monitor.
	 */
	private void putToPresences(SipUri sipUri, PresenceInfo info) {
		mPresences.put(sipUri, info);
	}

	@Override
	public void onClose(ISipManager manager) {
	}

	@Override
	public void onReady(ISipManager manager) {
		if (SipPresenceManager.PRESENCE_SUPPORTED)
			updatePresence();
	}

	@Override
	public void onContacsChanged() {
		subscribeForAllUsersPresence();
	}

	/**
	 * Intents with any other action are ignored.
	 */
	private BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.beeptool.beeptool.SIP_PRESENCE".equals(action))
				handlePresenceReceived(intent);
			else if ("com.beeptool.beeptool.SIP_PRESENCE_SUBSCRIPTION_REQUEST".equals(action))
				handlePresenceSubscriptionRequestReceived(intent);
		}

	};

	private void clearCachedData() {
		synchronized (mPresences) {
			mPresences.clear();
		}
		mPresenceSubscriptions.clear();
	}

	/**
	 * Accepts 2 through 5 inclusive; any other value throws IllegalArgumentException.
	 */
	private static void validatePresenceStatus(int presenceStatus) {
		switch (presenceStatus) {
		case 2:
		case 3:
		case 4:
		case 5: {
			break;
		}
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Any exception from either step is logged and swallowed, so onReady and refreshAllPresences
	 * return normally.
	 */
	private void updatePresence() {
		try {
			publishMyPresence();
			subscribeForAllUsersPresence();
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	/**
	 * A null URI makes the task walk every contact and subscribe only those enabled in
	 * mPresenceSubscriptions.
	 */
	private void subscribeForAllUsersPresence() {
		synchronized (this) {
			createExecutorIfNeeded();
			mExecutor.submit(new SubscribeForUserPresenceTask(
					SipPresenceManager.this, null, true));
		}
	}

	@SuppressWarnings("unused")
	private void subscribeForUserPresence(SipUri uri) {
		synchronized (this) {
			createExecutorIfNeeded();
			mExecutor.submit(new SubscribeForUserPresenceTask(
					SipPresenceManager.this, uri, true));
		}
	}

	/**
	 * A false flag makes the task unsubscribe, then drop the cached entry and notify listeners
	 * with status 3 and empty text.
	 */
	@SuppressWarnings("unused")
	private void unsubscribeFromUserPresence(SipUri uri) {
		synchronized (this) {
			createExecutorIfNeeded();
			mExecutor.submit(new SubscribeForUserPresenceTask(
					SipPresenceManager.this, uri, false));
		}
	}

	private void sendPresenceSubscribeRequestResponse(String uri, boolean allow) {
		synchronized (this) {
			createExecutorIfNeeded();
			mExecutor.submit(new SendPresenceSubscribeRequestResponse(uri,
				allow));
		}
	}

	final void handlePresenceReceived(Intent intent) {
		String uriString = intent.getStringExtra("EXTRA_URI");
		// A missing status extra defaults to 3, the same value that is sent to listeners after an
		// unsubscribe.
		int presenceStatus = intent.getIntExtra("EXTRA_STATUS",
			3);
		String statusText = intent.getStringExtra("EXTRA_STATUS_INFO");

		SipUri uri = SipUri.parse(uriString);
		Log.i(String.format(
			"SipPresenceManager - presence received uri: %s"
			+ " presence: %d status: %s", uri.getUriString(),
			presenceStatus, statusText));
		// Listeners hear only real changes; repeating the same status and text updates the cache
		// silently.
		if (updatePresence(uri, presenceStatus, statusText))
			notifyPresenceChange(uri, presenceStatus, statusText);
	}

	final void handlePresenceSubscriptionRequestReceived(Intent intent) {
		// extract uri from packet
		String uriString = intent.getStringExtra("EXTRA_URI");
		// find if this uri is allowed or denied or pending
		SipUri uri = SipUri.parse(uriString);
		// Read from the in-memory sets; permission 0 (none) and 1 (pending) get no automatic reply
		// here.
		int permission = mPresenceSubscriptions
			.getPresenceSubscribeRequestPermission(uri);
		// if state is allowed or denied automatically respond
		if (SipPresenceSubscriptions.canBeSentAsResponse(permission)) {
			boolean allow = SipPresenceSubscriptions
				.getPermissionResponseValue(permission);
			sendPresenceSubscribeRequestResponse(
				uri.getUriStringWithScheme(), allow);
			// A subscriber who is allowed then gets presence published again.
			if (allow)
				publishMyPresence();
		}
	}

	private boolean updatePresence(SipUri uri, int presenceStatus,
			String statusText) {
		synchronized (mPresences) {
			PresenceInfo presenceInfo = requestPresenceInfo(uri);
			// Example: cached (3, "busy") and incoming (3, "away") give true because the text
			// differs, while incoming (3, "busy") gives false.
			boolean presenceChanged = presenceInfo.getPresenceStatus() != presenceStatus
				|| !presenceInfo.getPresenceText().equals(statusText);
			presenceInfo.setPresenceStatus(presenceStatus);
			presenceInfo.setPresenceText(statusText);
			return presenceChanged;
		}
	}

	final void notifyPresenceChange(SipUri uri, int presenceStatus,
		String statusText) {
		for (ISipPresenceListener l : mListeners) {
			l.onPresenceChanged(uri, presenceStatus, statusText);
		}
	}

	private void notifyPresenceSubscriptionRequestPermissionChange(SipUri uri,
		int permission) {
		for (ISipPresenceListener l : mListeners)
			l.onPresenceSubscriptionRequestPermissionChanged(uri, permission);
	}

	/**
	 * The caller must hold the mPresences monitor; on a miss it stores and returns an empty
	 * PresenceInfo, so callers can use the result without a null check.
	 */
	private PresenceInfo requestPresenceInfo(SipUri uri) {
		PresenceInfo presenceInfo = mPresences.get(uri);
		if (null == presenceInfo) {
			SipUri sipUri = new SipUri(uri);
			presenceInfo = new PresenceInfo();
			putToPresences(sipUri, presenceInfo);
		}
		return presenceInfo;
	}

	/**
	 * Runs on the manager's executor; a non-null URI acts on that URI alone, a null one iterates
	 * all contacts, and mSubscribe selects subscribe or unsubscribe.
	 */
	private static final class SubscribeForUserPresenceTask implements Runnable {

		final SipPresenceManager presenceManager;
		private SipUri mUri;
		private boolean mSubscribe;

		public SubscribeForUserPresenceTask(SipPresenceManager manager,
				SipUri uri, boolean subscribe) {
			this.presenceManager = manager;
			mUri = uri;
			mSubscribe = subscribe;
		}

		@Override
		public void run() {
			if (mUri != null)
				subscribe(mUri);
			else
				subscribeForAllContactPresences();
		}

		/**
		 * Contacts with no SIP URI, and those whose presence subscription is disabled, are
		 * skipped.
		 */
		private void subscribeForAllContactPresences() {
			Contact[] contacts = VippieApplication.getContactsRepository()
					.fetch();

			for (Contact contact : contacts) {
				SipUri sipUri = contact.getSipUri();
				if (sipUri != null) {
					if (presenceManager.mPresenceSubscriptions
							.isPresenceSubscriptionEnabled(sipUri)) {
						subscribe(sipUri);
					}
				}
			}
		}

		private void subscribe(SipUri uri) {
			Log.v(String.format(
					"SipPresenceManager - subscribing for presence, uri: %s",
					uri));
			try {
				SipManager.getService().subscribeForPresence(uri, mSubscribe);
				// After an unsubscribe, the cache entry is removed and listeners are notified
				// while holding mPresences, so those callbacks run under that lock on the executor
				// thread.
				if (!mSubscribe) {
					synchronized (presenceManager.mPresences) {
						presenceManager.mPresences.remove(uri);
						presenceManager.notifyPresenceChange(uri,
								3, "");
					}
				}

			} catch (Exception ex) {
				// Failures are caught for each URI, so one failing contact does not stop the loop
				// over the rest.
				Log.w(ex);
				Log.w("Error while subscribing for presence: " + ex);
			}
		}

	}

	/**
	 * Sends the stored status and text through the service; any exception is only logged.
	 */
	static class PublishMyPresenceTask implements Runnable {

		private int mPresenceStatus;
		private String mPresenceText;

		public PublishMyPresenceTask(int presenceStatus, String statusText) {
			mPresenceStatus = presenceStatus;
			mPresenceText = statusText;
		}

		@Override
		public void run() {
			try {
				SipManager.getService().publishMyPresence(mPresenceStatus,
						mPresenceText);

			} catch (Exception ex) {
				Log.e(ex);
			}
		}
	}

	/**
	 * Sends the allow or deny answer to an inbound presence subscription request.
	 */
	static class SendPresenceSubscribeRequestResponse implements Runnable {

		private String mUri;
		private boolean mAllowed;

		public SendPresenceSubscribeRequestResponse(String uri, boolean allow) {
			mUri = uri;
			mAllowed = allow;
		}

		@Override
		public void run() {
			try {
				Log.v(String
						.format("SipPresenceManager sending presence subscription response: %s allow: %b",
								mUri, mAllowed));
				// The URI is wrapped in angle brackets, so "sip:a@h" is sent as "<sip:a@h>"; the
				// returned status is only logged.
				int status = SipManager
						.getService()
						.sendPresenceSubscribeRequestResponse(
								String.format("<%s>", mUri), mAllowed);
				Log.v(String.format(
						"SipPresenceManager response send status: %d", status));

			} catch (Exception ex) {
				Log.e(ex);
			}
		}
	}
}
