/*
 * Keeps the user's presence and their contacts' presence in sync through a web presence service
 * and the SIP service. Each web call is an HTTP POST to the "/presence" path that carries a method
 * name and, optionally, JSON parameters, and it runs on a LooperExecutor. Buddy-list results are
 * merged into an in-memory map, written to RLMI file storage and announced to registered
 * listeners. Single-user last-active results are stored and broadcast as
 * "onPresenceChanged:<login>" intents. Receivers for those intents are reference-counted per
 * SipUri, so SIP subscribe and unsubscribe requests are sent only on the first and the last
 * registration.
 */
package unique.packagename.features.presence;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.ISipPresenceManager.ISipPresenceListener;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.features.presence.data.LastActive;
import unique.packagename.features.presence.data.Status;
import unique.packagename.features.profile.IMyProfile;
import unique.packagename.features.profile.IMyProfileEditor;
import unique.packagename.features.profile.MyProfileProvider;
import unique.packagename.http.FastPostHttp.FullResponse;
import unique.packagename.http.FastPostHttpHeader;
import unique.packagename.http.FastPostHttpUserAuth;
import unique.packagename.rlmi.IRlmiPresenceStorage;
import unique.packagename.rlmi.RlmiFilePresenceStorage;
import unique.packagename.rlmi.RlmiPresenceManager;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipManager;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.LooperExecutor;
import unique.packagename.util.StringUtils;

/**
 * Implements the SIP presence-manager callbacks. Web requests and SIP publish or subscribe calls
 * are queued on mExecutor rather than run on the caller's thread.
 */
public class WebPresenceManager implements ISipPresenceManager {

	private static final String TAG = "WebPresenceManager";
	
	private LooperExecutor mExecutor = new LooperExecutor();
	
	private static final String SUFIX_URL = "/presence";
	private static final String GET_LAST_ACTIVE = "getLastActive";
	private static final String SET_LAST_ACTIVE = "setLastActive";
	private static final String SET_TEXT_STATUS = "setTextStatus";
	private static final String GET_BUDDY_STATUS = "getBuddyStatus";
	private static final String METHOD = "m";
	private static final String LOGIN = "l";
	private static final String TEXT_STATUS = "ts";
	private static final String PARAMETERS = "pm";
	
	/** Account data - gives last modified date */
	private static final String ACC_PRESENCE_LAST_MODIFIED = "pres_last_modified";
	/** Account data - gives last checked date */
	private static final String ACC_PRESENCE_LAST_DATE = "pres_last_date";
	/** Account data - gives date when this test will be expired and then we need to send another request */
	private static final String ACC_PRESENCE_EXPIRE = "pres_expire";
	/** Account data - gives last modified hash */
	private static final String PRESENCE_LAST_MD5_HASH = "presence_hash";

	/**
	 * Buddy statuses keyed by login. Each buddy-list response adds or replaces entries, and the
	 * whole map, including entries from earlier fetches, is persisted every time.
	 */
	Map<String, Status> statusList = new HashMap<String, Status>();
	private Map<String, LastActive> lastActiveList = new HashMap<String, LastActive>();
	Context context;
	/**
	 * Number of registered change receivers for each URI. An entry is present only while its count
	 * is at least 1.
	 */
	private Map<SipUri, Integer> mSubscribers = new HashMap<SipUri, Integer>();
	/**
	 * A copy-on-write set lets notifyPresenceChanged iterate while listeners are added or removed,
	 * and adding the same listener twice has no effect.
	 */
	private CopyOnWriteArraySet<ISipPresenceListener> mListeners = new CopyOnWriteArraySet<ISipPresenceListener>();
	IRlmiPresenceStorage mPresenceStorage;
	
	private BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is handled here, so the second action that onOpen also registers
			// reaches this receiver and is ignored.
			if ("com.beeptool.beeptool.SIP_PRESENCE".equals(intent.getAction())) {
				try {
					String uri = intent.getStringExtra("EXTRA_URI");
					// The user part of the broadcast URI is the login that the last-active query
					// asks about.
					String user = SipUri.parse(uri).getUser();
					WebPresenceManager.this.sendGetLastActive(user);
				} catch (JSONException e) {
					Log.e(TAG, "Problem sending web presence refresh action", e);
				}
			}
		}
	};
	
	public WebPresenceManager(Context context){
		this.context = context;
		mPresenceStorage = new RlmiFilePresenceStorage(context);
	}
	

	final FullResponse sendRequest(String method, JSONObject parameters){
		return sendRequest(method, parameters, null);
	}
	
	/**
	 * Builds form fields where "m" always holds the method name and "pm" is added only when
	 * parameters are non-null, holding their JSON text. The fields are posted to the server URI
	 * built for "/presence".
	 */
	final FullResponse sendRequest(String method, JSONObject parameters, List<FastPostHttpHeader> httpHeaders){
		FastPostHttpUserAuth postHttp = new FastPostHttpUserAuth();
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(METHOD,method));
		if(parameters != null){
			params.add(new BasicNameValuePair(PARAMETERS,parameters.toString()));
		}
		// Any exception other than the one handled below leaves this empty response in place, so
		// callers get an empty result instead of an error.
		FullResponse response = FullResponse.getEmptyResponse();
		try {
			response = postHttp.requestFullResponse(params, VippieApplication.getWAServersProvider().createUri(SUFIX_URL), httpHeaders, null);
		} catch(Exception e){
			// A not-modified reply surfaces as an exception whose message contains "304". It is
			// turned into an empty response with code 304 so it can be told apart from other
			// failures.
			if(e.getMessage() != null && e.getMessage().contains("304")){
				return FullResponse.getEmptyResponse(304);
			}
		}
		return response;
	}
	
	/**
	 * Sends the method name with no parameters. The response is not inspected.
	 */
	private void sendSetLastActive(){
		mExecutor.execute(SET_LAST_ACTIVE, 4000, new Runnable(){
			public void run() {
				FullResponse response = sendRequest(SET_LAST_ACTIVE, null);
				new StringBuilder("method:").append(SET_LAST_ACTIVE).append(" response:").append(response.response);
			}
		});
	}
	
	final void sendGetLastActive(String login) throws JSONException{
		sendGetLastActive(login, null);
	}
	
	private void sendGetLastActive(final String login, final List<FastPostHttpHeader> httpHeaders) throws JSONException{
		// The request body is {"l": login}. It is built before queuing so that a JSON error
		// reaches the caller synchronously.
		final JSONObject who = new JSONObject();
		who.put(LOGIN, login);
		try{
			mExecutor.execute(GET_LAST_ACTIVE, 1000, new Runnable(){
				public void run() {
					FullResponse response = sendRequest(GET_LAST_ACTIVE, who, httpHeaders);
					new StringBuilder("method:").append(GET_LAST_ACTIVE).append(" response:").append(response.response);
					JSONObject json;
					try {
						json = new JSONObject(response.response);
						LastActive active = new LastActive(json);
						// Uses a fresh one-entry map so only this login is written to storage and
						// statusList is left untouched.
						Map<String, LastActive> collection = new HashMap<String, LastActive>();
						collection.put(login, active);
						mPresenceStorage.storePresenceInfo(collection);
						notifyActiveChanged(login, active.getPresenceStatus(), active.getPresenceTimestamp());
					} catch (JSONException e) {
					} catch (ParseException e) {
					}
				}
			});
		}catch(Exception e){
			Log.w("WebPresence", e);
		}
	}
	
	final void notifyActiveChanged(String login, int status, long timestamp) {
		new StringBuilder("notifyActiveChanged:").append(login).append(" status:").append(status).append(" timestamp:").append(timestamp);
		// The action embeds the login, which is the same form registerPresenceChangedReceiver
		// builds from uri.getUser(). A broadcast reaches only receivers registered for that user.
		// For login "42" the action is "onPresenceChanged:42".
		String uri = "onPresenceChanged:" + login;
		Intent intent = new Intent(uri);
		intent.putExtra("onPresenceChangedStatusExtra", status);
		// The timestamp extra is added only when it is positive. With timestamp 0 the intent
		// carries just the status, so receivers must treat a missing extra as "no timestamp".
		if(timestamp > 0){
			intent.putExtra("onPresenceChangedTimestampExtra", timestamp);
		}
		context.sendBroadcast(intent);
	}
	
	private void sendSetTextStatus(final String text){
		try{
			final JSONObject newStatus = new JSONObject();
			// The body is {"ts": text}. This task is queued without a name or delay, unlike the
			// other web requests.
			newStatus.put(TEXT_STATUS, text);
			mExecutor.execute(new Runnable(){
				public void run() {
					FullResponse response = sendRequest(SET_TEXT_STATUS, newStatus);
					new StringBuilder("method:").append(SET_TEXT_STATUS).append(" response:").append(response.response);
				}
			});
		}catch(Exception e){
			Log.w("WebPresence", e);
		}
	}
	
	private void sendGetBuddyListStatus(){
		mExecutor.execute(GET_BUDDY_STATUS, 3000, new Runnable(){
			public void run() {
				AccountManager am = AccountManager.get(context);
				Account account = Authenticator.getAccount(context);
				//check if we should send
				if(isLastCheckExpired(am, account)){
					List<FastPostHttpHeader> headers = new ArrayList<FastPostHttpHeader>();
					String lastModifiedDate = am.getUserData(account, ACC_PRESENCE_LAST_MODIFIED);
					// When a last-modified value is stored, it is sent back as If-Modified-Since
					// to make the request conditional.
					if(!TextUtils.isEmpty(lastModifiedDate)){
						headers.add(new FastPostHttpHeader("If-Modified-Since", lastModifiedDate));
					}
					FullResponse response = sendRequest(GET_BUDDY_STATUS, null, headers);
					// Any status other than 200 is only logged. Stored dates, the status map and
					// listeners are left as they were.
					if(response.httpResponse != 200){
						Log.w(TAG, "get buddy list wrong response status:" + response.httpResponse);
					} else if(response.httpResponse == 304){
						Log.w(TAG, "get buddy list response 304, not modified:" + response.httpResponse);
					} else {
						new StringBuilder("get buddy list lastModifiedDate:").append(lastModifiedDate).append("|date:").append(response.date).append("|expires:").append(response.expires);
						if(!TextUtils.isEmpty(response.date)){
							am.setUserData(account, ACC_PRESENCE_LAST_DATE, response.date);
						}
						// An expires value of "-1" or an empty one leaves the previously stored
						// expiry in place.
						if(!TextUtils.isEmpty(response.expires) && !"-1".equals(response.expires)){
							am.setUserData(account, ACC_PRESENCE_EXPIRE, response.expires);
						}
						if(!TextUtils.isEmpty(response.response)){
							String hashPresence = am.getUserData(account, PRESENCE_LAST_MD5_HASH);
							// The body is parsed only when nothing is stored under the hash key or
							// the stored value differs from the raw body.
							if(StringUtils.isNullOrEmpty(hashPresence) || !hashPresence.equals(response.response)){
								new StringBuilder("get buddy response: ").append(response.response);
								try{
									// The body is a JSON array of status objects. If a login
									// appears twice, the later entry overwrites the earlier one in
									// statusList.
									JSONArray json = new JSONArray(response.response);
									String login = MyProfileProvider.getProfile().getLogin();
									for(int i=0;i<json.length(); i++){
										JSONObject obj = json.getJSONObject(i);
										Status status = new Status(obj);
										statusList.put(status.login, status);
										// The entry for the user's own login also updates the
										// local profile's presence text and avatar timestamp, then
										// commits and notifies.
										if(login.equals(status.login)){
											IMyProfileEditor editor = MyProfileProvider.getProfile().edit();
											editor.setPresenceText(status.getPresenceText());
											editor.setAvatarTimestamp(status.avatarLastChange);
											editor.commitAndNotify(context);
										}
									}
									mPresenceStorage.storePresenceInfo(statusList);
									notifyPresenceChanged();
								}catch(JSONException e){
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Returns false only when a stored expiry parses and is after the current time. A missing,
	 * empty, unparseable or past expiry returns true. For example, an expiry one hour ahead
	 * returns false, so no request is sent.
	 */
	final boolean isLastCheckExpired(AccountManager am, Account account){
		String expireString = am.getUserData(account, ACC_PRESENCE_EXPIRE);
		if(!TextUtils.isEmpty(expireString)){
			try {
				Date expireDate = DateAndTimeFormater.parseToDateFromUTC(expireString);
				Date now = Calendar.getInstance().getTime();
				if(expireDate.after(now)){
					return false;
				}
			} catch (ParseException e) {
				Log.e(TAG, "ParseException", e);
			}
		}
		return true;
	}
	
	final void notifyPresenceChanged(){
		for(ISipPresenceListener listener :mListeners){
			listener.onAllPresencesChanged();
		}
	}
	
	@Override
	public void onRegistrationResult(ISipManager sipManager, int statusCode, int regId, String reason) {
		// Publishes only when statusCode is 200 and regId differs from it.
		if(regId != statusCode && statusCode == 200){
			publishMyPresence();
		}
	}
	
	/**
	 * Runs inside PublishMyPresenceTask on the executor. Errors from the SIP service are logged
	 * and swallowed.
	 */
	static void publishMyPresenceBlocking(int presenceStatus, String presenceText){
		try {
			SipManager.getService().publishMyPresence(presenceStatus, presenceText);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	@Override
	public void close() {
		// Queues a final last-active update before unregistering the broadcast receiver.
		sendSetLastActive();
		release();
	}

	@Override
	public void onOpen(ISipManager sipManager) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.beeptool.beeptool.SIP_PRESENCE");
		intentFilter.addAction("com.beeptool.beeptool.SIP_PRESENCE_NOTIFY");
		
		try{
			// init also registers this same receiver for one action. A failed registration is
			// logged and otherwise ignored.
			context.registerReceiver(mPresenceReceiver, new IntentFilter(intentFilter));
		}catch(Exception e){
			Log.w(TAG, "Error registering presenceReceiver for presences- already registered?" + e);
		}
	}

	@Override
	public void onReady(ISipManager sipManager) {
	}

	@Override
	public void onClose(ISipManager sipManager) {
		release();
	}

	@Override
	public void onContacsChanged() {
		sendGetBuddyListStatus();
	}

	@Override
	public void onAccounts(ISipManager sipManager) {
	}
	
	@Override
	public void onRegistrationStarted(ISipManager sipManager) {
	}

	@Override
	public void addPresenceListener(ISipPresenceListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
	}

	@Override
	public PresenceInfo getPresenceInfo(SipUri uri) {
		PresenceInfo presenceInfo = null;
        if (uri != null) {
        	// The lookup uses only the user part of the URI. A null URI or a missing entry falls
        	// back to the shared RLMI null presence object.
        	presenceInfo = mPresenceStorage.getPresenceInfo(uri.getUser());
        }
        return (presenceInfo == null) ? getNullPresenceInfo() : presenceInfo;
	}
	
	private boolean isNotAllowed(String uri){
		return VippieApplication.getSipManager().getSipContactsSynchronizationManager().isBlockedForAction(uri);
	}

	@Override
	public void refreshAllPresences() {
		sendGetBuddyListStatus();
	}

	@Override
	public void registerPresenceChangedReceiver(Context context, SipUri uri, BroadcastReceiver receiver) {
		new StringBuilder("registerPresenceChangedReceiver on uri:").append(uri);
        // This action string must match the one notifyActiveChanged builds, otherwise the receiver
        // never fires.
        String action = new StringBuilder("onPresenceChanged:").append(uri.getUser()).toString();
        context.registerReceiver(receiver, new IntentFilter(action));
		subscribe(uri);
	}
	
	@Override
	public void unRegisterPresenceChangedReceiver(Context context, SipUri uri, BroadcastReceiver receiver) {
		new StringBuilder("unregisterPresenceChangedReceiver from uri:").append(uri);
		// The receiver is unregistered before the subscription count is decremented.
		context.unregisterReceiver(receiver);
		unSubscribe(uri);
	}

	@Override
	public void removePresenceListener(ISipPresenceListener listener) {
		if (listener != null) {
            mListeners.remove(listener);
        }
	}

	@Override
	public void publishMyPresence() {
		publishMyPresence(false/*signalChanges*/);
	}

	@Override
	public void open(ISipManager sipManager) {
		// The executor is started before any task is queued. Then the last-active update and the
		// buddy-list fetch are queued, and finally the broadcast receiver is registered.
		mExecutor.requestStart();
		// send SetLastActive after open
		sendSetLastActive();
		//and also fetch
		sendGetBuddyListStatus();

		init();
	}

	@Override
	public void publishMyPresence(boolean signalChanges) {
		IMyProfile myProfile = MyProfileProvider.getProfile();
			// With signalChanges set, the profile's text is also sent to the web service. The SIP
			// publish with the current status and text is queued in either case.
			if(signalChanges){
				sendSetTextStatus(myProfile.getPresenceText());
			}
			mExecutor.execute(new PublishMyPresenceTask(myProfile.getPresenceStatus(), myProfile.getPresenceText()));
	}
	
	@Override
	public void publishMyPresence(int presenceStatus, String presenceNote, String presenceText) {
		try {
			// Only the text is sent, through the web service.
			sendSetTextStatus(presenceText);
		}catch(Exception e) {
			com.jalvatra.util.Log.e("Problem sending web presence publish presence", e);
		}
	}
	
	private PresenceInfo getNullPresenceInfo() {
		return RlmiPresenceManager.NULL_PRESENCE_INFO;
	}
	

	private synchronized void init() {
		try{
			context.registerReceiver(mPresenceReceiver, new IntentFilter("com.beeptool.beeptool.SIP_PRESENCE"));
		}catch(Exception e){
			Log.w(TAG, "Error registering presenceReceiver for presences- already registered?" + e);
		}
	}

	private void subscribe(SipUri uri) {
		Integer subscribers = mSubscribers.get(uri);
		int subs = (subscribers != null) ? subscribers.intValue() : 0;
		// The first registration for a URI queues a SIP subscribe and sets the count to 1.
		if (subs == 0) {
			mExecutor.execute(new SubscribeForUserPresenceTask(this, uri, true));
			mSubscribers.put(uri, 1);
		}
		else {
			// Later registrations only raise the count and immediately broadcast the stored
			// presence, so a new receiver gets the current state without waiting. For example, a
			// second registration for a URI moves its count from 1 to 2 and sends one broadcast.
			mSubscribers.put(uri, ++subs);
			PresenceInfo presenceInfo = getPresenceInfo(uri);
			notifyActiveChanged(uri.getUser(), presenceInfo.getPresenceStatus(), presenceInfo.getPresenceTimestamp());
		}
	}

	private void unSubscribe(SipUri uri) {
		Integer subscribers = mSubscribers.get(uri);
		int subs = (subscribers != null) ? subscribers.intValue() : 0;
		// With more than one receiver left, the count is only decremented. The last one queues a
		// SIP unsubscribe and removes the entry. An unknown URI or a count of 0 does nothing.
		if (subs > 1){
			mSubscribers.put(uri, subs - 1);
		}
		else if(subs == 1) {
			mExecutor.execute(new SubscribeForUserPresenceTask(this, uri, false));
			mSubscribers.remove(uri);
		}
	}
	
	private synchronized void release() {
		try{
			// Unregistering a receiver that is not registered throws, so the exception is caught
			// and logged.
			context.unregisterReceiver(mPresenceReceiver);
		}catch(Exception e){
			Log.w(TAG, "Unregistering presence receiver");
		}
	}

	/**
	 * Queues a buddy-list fetch, a last-active update, a last-active query and a text-status
	 * update, in that order.
	 */
	public void test() {
		//send get user status
		sendGetBuddyListStatus();
		
		//send set last action
		sendSetLastActive();
		
		//send get last 
		try {
			sendGetLastActive("1000005");
			sendSetTextStatus("test anna nowak teraz dziala");
		} catch (JSONException e) {
			Log.e(TAG, "Problem sending w pweb presence action", e);
		}
	}

	/**
	 * Captures the status and text when the task is queued, so later profile edits do not change
	 * what is published.
	 */
	static class PublishMyPresenceTask implements Runnable {

		private int mPresenceStatus;
		private String mPresenceText;
		
		public PublishMyPresenceTask(int presenceStatus, String presenceText) {
			mPresenceStatus = presenceStatus;
			mPresenceText = presenceText;
		}
		
		@Override
		public void run() {
			WebPresenceManager.publishMyPresenceBlocking(mPresenceStatus, mPresenceText);
		}
	}

	/**
	 * The flag selects subscribe or unsubscribe on the SIP service. A null URI is skipped, and
	 * service errors are logged without being retried.
	 */
	static class SubscribeForUserPresenceTask implements Runnable {
		
		final WebPresenceManager manager;
		
		private SipUri mUri;
		private boolean mSubscribe;
		
		public SubscribeForUserPresenceTask(WebPresenceManager manager, SipUri uri, boolean subscribe) {
			this.manager= manager;
			mUri = uri;
			mSubscribe = subscribe;
		}

		@Override
		public void run() {
			if (mUri != null) {
				subscribe(mUri);
			}
		}

		private void subscribe(SipUri uri) {
			if (mSubscribe) {
				String.format("subscribing presence for uri: %s", uri);
			}
			else {
				String.format("unSubscribing presence from uri: %s", uri);
			}
			try {
				SipManager.getService().subscribeForPresence(uri, mSubscribe);
			} catch (Exception e) {
				Log.w("WebPresenceManager", "Error while subscribing for presence: ", e);
			}
		}
	}

	/**
	 * Extends PresenceInfo with an optional web last-active record and a web status. The two
	 * setter overrides only delegate to the superclass.
	 */
	public static class WebPresence extends PresenceInfo {

		private LastActive lastActive;
		private Status webStatus;

		@Override
		public void setPresenceStatus(int presenceStatus) {
			super.setPresenceStatus(presenceStatus);
		}
		
		@Override
		public void setPresenceText(String presenceText) {
			super.setPresenceText(presenceText);
		}
		
		public void setLastActive(LastActive lastActive){
			this.lastActive = lastActive;
		}
		
		public LastActive getLastActive(){
			return lastActive;
		}

		public void setWebStatus(Status webStatus){
			this.webStatus = webStatus;
		}
		
		public Status getWebStatus(){
			return webStatus;
		}
	}

}
