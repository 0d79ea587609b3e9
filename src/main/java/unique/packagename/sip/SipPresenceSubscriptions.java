/*
 * Tracks two kinds of per-URI presence state, both persisted in SharedPreferences. Whether to
 * subscribe to a URI's presence is cached in a map; it is read from preferences on first use with
 * a default of true, and only values other than the default are stored. Inbound subscription
 * permissions 1, 2 and 3 live in the pending, allowed and denied sets; these are loaded from
 * preferences at construction and written back on each change, and any other value counts as none.
 * Static helpers tell the manager whether a permission gets an automatic reply and whether that
 * reply allows.
 */
package unique.packagename.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unique.packagename.util.StringUtils;

public class SipPresenceSubscriptions {

	private static final String SUBSCRIPTIONS_SHARED_PREFERENCES_NAME = "SubscriptionsSharedPreferences";
	private static final String SUBSCRIPTION_PERMISSIONS_SHARED_PREFERENCES_NAME = "SubscriptionPermissionsSharedPreferences";

	// default presence subscription state
	private static final Boolean DEFAULT_PRESENCE_SUBSCRIPTION_STATE = Boolean.TRUE;

	/**
	 * Guarded by its own monitor; clear() empties only this map, not the permission sets.
	 */
	private Map<SipUri, Boolean> mPresenceSubscriptions = new HashMap<SipUri, Boolean>();

	/**
	 * A URI sits in at most one of these sets, because setPresenceSubscribeRequestPermission
	 * removes it from its current set before adding it.
	 */
	private final Set<SipUri> mPending = new HashSet<SipUri>();
	private final Set<SipUri> mAllowed = new HashSet<SipUri>();
	private final Set<SipUri> mDenied = new HashSet<SipUri>();

	private Context mContext;

	private String mDefaultHost;

	public SipPresenceSubscriptions(Context context) {
		mContext = context;
		loadPresenceSubscribePermissions();
	}

	public void setDefaultHost(String defaultHost) {
		mDefaultHost = defaultHost;
	}

	/**
	 * Each stored key is parsed back into a URI and replayed through
	 * setPresenceSubscribeRequestPermission, which also writes it back to preferences.
	 */
	public void loadPresenceSubscribePermissions() {
		int permission = 0;
		// iterate over all and load from preferences
		SharedPreferences prefs = getPresenceSubscriptionPermissionsPrefs();
		Map<String, ?> s = prefs.getAll();
		for (String key : s.keySet()) {
			try {
				permission = prefs.getInt(key, 0);
			} catch (Exception ex) {
				Log.w("Error while loading presence subscribe permission: "
						+ ex);
			}
			SipUri uri = SipUri.parse(key);

			setPresenceSubscribeRequestPermission(uri, permission);
		}
	}

	public void setPresenceSubscribeRequestPermission(SipUri uri,
			int permission) {
		// unset current permission if set
		unsetCurrentPresenceSubscribePermission(uri);
		// add to set based on permission
		Set<SipUri> set = getSetForPermission(permission);
		// An unknown permission removes the URI from every set and stores that permission, which
		// loads back as none.
		if (set != null) {
			set.add(uri);
		}
		// save into preferences
		savePresenceSubscribePermission(uri, permission);
	}

	private void unsetCurrentPresenceSubscribePermission(SipUri uri) {
		// The short-circuit stops at the first set that held the URI, which is enough because a
		// URI is in at most one set.
		if (mPending.remove(uri) || mAllowed.remove(uri) || mDenied.remove(uri))
			return;
	}

	/**
	 * Checks pending, then allowed, then denied; a URI in none of them gives 0.
	 */
	public int getPresenceSubscribeRequestPermission(SipUri uri) {
		return mPending.contains(uri) ? 1
				: mAllowed.contains(uri) ? 2
						: mDenied.contains(uri) ? 3
								: 0;
	}

	private void savePresenceSubscribePermission(SipUri uri, int permission) {
		SharedPreferences prefs = getPresenceSubscriptionPermissionsPrefs();
		// save preference
		Editor edit = prefs.edit();
		// Keyed by getUriString(), the same form loadPresenceSubscribePermissions parses back;
		// commit writes synchronously.
		edit.putInt(uri.getUriString(), permission);
		edit.commit();
	}

	/**
	 * Returns a new array copied from the set; an unknown permission gives an empty array, never
	 * null.
	 */
	public SipUri[] getPresenceSubcribePermissionsList(int permission) {
		SipUri[] list = new SipUri[0];
		// get set of uris based on permission
		Set<SipUri> set = getSetForPermission(permission);
		if (set != null)
			list = createArray(set);
		return list;
	}

	private Set<SipUri> getSetForPermission(int permission) {
		switch (permission) {
		case 1:
			return mPending;
		case 2:
			return mAllowed;
		case 3:
			return mDenied;
		default:
			return null;
		}
	}

	/**
	 * Memory and preferences are updated under the same lock that isPresenceSubscriptionEnabled
	 * takes, so a reader cannot see the cache populated before the preferences are written.
	 */
	public void setPresenceSubscriptionEnabled(SipUri uri, boolean enabled) {
		Log.d(String.format("Setting presence subsc for: %s enabled: %b",
				uri, enabled));
		synchronized (mPresenceSubscriptions) {
			// put to memory
			putToPresenceSubscriptions(uri, enabled);
			// put to shared preferences
			savePresenceSubscriptionEnabled(uri, enabled);
		}
	}

	/**
	 * On a miss, reads preferences (default true) and caches the result; a URI with a blank host
	 * is not cached, so it is read from preferences on every call.
	 */
	public boolean isPresenceSubscriptionEnabled(SipUri uri) {
		synchronized (mPresenceSubscriptions) {
			Boolean value = mPresenceSubscriptions.get(uri);
			if (value == null) {
				// lookup for value
				SharedPreferences prefs = getPresenceSubscriptionPrefs();
				value = loadPresenceSubsriptionState(prefs, uri);
				// cache in memory for later lookups
				putToPresenceSubscriptions(uri, value);
			}
			return value;
		}
	}

	private SharedPreferences getPresenceSubscriptionPrefs() {
		return mContext.getSharedPreferences(
				SUBSCRIPTIONS_SHARED_PREFERENCES_NAME, 0);
	}

	private SharedPreferences getPresenceSubscriptionPermissionsPrefs() {
		return mContext.getSharedPreferences(
				SUBSCRIPTION_PERMISSIONS_SHARED_PREFERENCES_NAME, 0);
	}

	private boolean loadPresenceSubsriptionState(
			SharedPreferences preferences, SipUri uri) {
		return preferences
				.getBoolean(uri.getUriString(),
						SipPresenceSubscriptions.DEFAULT_PRESENCE_SUBSCRIPTION_STATE);
	}

	private void savePresenceSubscriptionEnabled(SipUri uri, boolean enabled) {
		// open shared prefs
		SharedPreferences preferences = getPresenceSubscriptionPrefs();
		Editor editor = preferences.edit();
		// Only values that differ from the default are stored: setting true removes the key, and
		// the load default then gives true again.
		if (SipPresenceSubscriptions.DEFAULT_PRESENCE_SUBSCRIPTION_STATE
				.booleanValue() == enabled)
			// remove form preferences - no need to store value explicitly if
			// it is the same as default ...
			editor.remove(uri.getUriString());
		else
			editor.putBoolean(uri.getUriString(), enabled);
		editor.commit();
	}

	private void putToPresenceSubscriptions(SipUri uri, Boolean enabled) {
		// A URI whose host is null or blank is logged and left out of the cache, but
		// setPresenceSubscriptionEnabled still writes it to preferences.
		if (StringUtils.isNullOrEmptyWhenTrimmed(uri.getHost()))
			Log.w(String
					.format("SipPresenceManager - adding invalid uri to subscriptions: %s",
							uri));
		else
			mPresenceSubscriptions.put(uri, enabled);
	}

	private SipUri[] createArray(Set<SipUri> set) {
		SipUri[] list = new SipUri[set.size()];
		set.toArray(list);
		return list;
	}

	public void clear() {
		synchronized (mPresenceSubscriptions) {
			mPresenceSubscriptions.clear();
		}
	}

	/**
	 * Only 2 (allowed) and 3 (denied) get an automatic reply; 0 and 1 do not.
	 */
	public static boolean canBeSentAsResponse(int permission) {
		switch (permission) {
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}

	public static boolean getPermissionResponseValue(int permission) {
		// only an allowed permission yields a positive response
		return permission == 2;
	}

	/**
	 * An unknown permission counts as 0.
	 */
	public int getPermissionsCount(int permission) {
		Set<SipUri> set = getSetForPermission(permission);
		int count = 0;
		if (set != null)
			count = set.size();
		return count;
	}
}
