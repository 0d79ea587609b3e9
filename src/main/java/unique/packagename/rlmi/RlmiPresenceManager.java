/*
 * Tracks contact presence received through an RLMI list subscription and publishes the user's own
 * presence. Broadcast notifies reach handleReceivedNotify and are parsed on a single-thread
 * scheduled executor. Partial updates collect in mPresencesForFlush until a StorePresenceTask,
 * rescheduled on each update, stores them, tells listeners and moves them into mCachedPresences,
 * which getPresenceInfo reads. Subscription follows SIP registration results and contact-sync
 * events, and resubscribes are debounced through a Handler. open must run before anything is
 * submitted, since it creates the executor; close unsubscribes, publishes status 3 and shuts the
 * executor down.
 */
package unique.packagename.rlmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.IMyProfile;
import unique.packagename.features.profile.IMyProfileEditor;
import unique.packagename.features.profile.MyProfileProvider;
import unique.packagename.sip.IOnSyncContactsListener;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipManager;
import unique.packagename.util.VersionManager;

public class RlmiPresenceManager implements ISipManager.SipManagerListener, ISipPresenceManager, IOnSyncContactsListener {

	public static final String TAG = "Rlmi";

	//PresenceInfo presence status cannot be null status
	public static final PresenceInfo NULL_PRESENCE_INFO = new RlmiSinglePresenceInfo(3);
	
	/**
	 * Debounce window in milliseconds. Each update restarts the wait, so a burst of notifies leads
	 * to a single store.
	 */
	private static final int STORE_PRESENCES_DELAY = 4000;
	
	/**
	 * The copy-on-write set lets listeners be added or removed while another thread is iterating
	 * it to deliver events.
	 */
	private CopyOnWriteArraySet<ISipPresenceManager.ISipPresenceListener> mListeners = new CopyOnWriteArraySet<ISipPresenceManager.ISipPresenceListener>();
	/** map pending to flush presences */
	final HashMap<String, PresenceInfo> mPresencesForFlush = new HashMap<String,PresenceInfo>();
	/**
	 * Presences that have already been flushed. getPresenceInfo looks them up by the user part of
	 * a SipUri.
	 */
	final HashMap<String, PresenceInfo> mCachedPresences = new HashMap<String,PresenceInfo>();
	private ScheduledExecutorService mExecutor;
	/**
	 * Kept so that the next update can cancel this flush and replace it.
	 */
	private ScheduledFuture<?> mScheduledStorePresenceFuture;
	private boolean mIsInited;
	private boolean mIsSubscribed = false;
	private boolean mIsPublished = false;
	/**
	 * Set back to 0 on each new subscription and on release.
	 */
	int mVersionCounter;
	/** status of my presence */
	PresenceInfo mMyCurrentPresence;
	/** last receieved notification */
	RlmiPresenceInfo mLastFullRlmiPresenceInfo;
	/** handler for subscribing next */
	private Handler mHandler = new RlmiPresenceManagerHandler(this);
	/** for subscription */
	public static final int RESUBSCRIBE_DELAY = 5000;
	public static final int SUBSCRIBE_DELAY = 5000;
	public static final int INIT_BACKGROUND_SUBSCRIBER_DELAY = 5000;
	/**
	 * Message codes for mHandler. The delays above are in milliseconds, as sendMessageDelayed
	 * expects.
	 */
	public static final int MSG_RESUBSCRIBE = 0;
	public static final int MSG_SUBSCRIBE = 1;
	public static final int MSG_INIT_BACKGROUND_SUBSCRIBER = 2;
	
	/** receiver to capture RLMI notifies */
	private BroadcastReceiver mPresenceReceiver = new RlmiPresenceManagerReceiver(this);
	private Context mContext;
	private ApplicationBackgroundSubscribeHandler mApplicationBackgroundSubscribeHandler;
	
	/** interface to storage for presences */
	private static IRlmiPresenceStorage sPresenceStorage;
	
	/**
	 * The storage is static, so every manager instance shares it. Setting it before construction
	 * stops initPresenceStorage from creating the phonebook-backed default.
	 */
	public static void setStorageInstance(IRlmiPresenceStorage storage) {
		sPresenceStorage = storage;
	}
	
	private static IRlmiPresenceStorage sPresenceStorageOverride;
	
	public static IRlmiPresenceStorage getPresenceStorageOverride() {
		return sPresenceStorageOverride;
	}

	public static void setPresenceStorageOverride(IRlmiPresenceStorage presenceStorageOverride) {
		sPresenceStorageOverride = presenceStorageOverride;
	}

	public RlmiPresenceManager(Context context) {
		mContext = context;
		initPresenceStorage();
		mApplicationBackgroundSubscribeHandler = new ApplicationBackgroundSubscribeHandler(context,this);
	}

	@Override
	public void onContacsChanged(){
		
	}
	
	@Override
	public void addPresenceListener(ISipPresenceListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	public PresenceInfo getPresenceInfo(SipUri uri) {
		// A null uri, a blocked user and a user missing from the cache all get NULL_PRESENCE_INFO,
		// so callers never receive null.
		PresenceInfo presenceInfo = NULL_PRESENCE_INFO;
		if(uri != null && !isNotAllowed(uri.getUser())){
			presenceInfo = mCachedPresences.get(uri.getUser());
			if(presenceInfo == null){
				presenceInfo = getNullPresenceInfo();
			}
		}
		return presenceInfo;
	}

	final void updatePresenceInfo(Map<String, PresenceInfo> presences) {
		synchronized (mPresencesForFlush) {
			mPresencesForFlush.putAll(presences);
		}
		
		// A new flush is scheduled when there is none, the previous one has finished, or it can
		// still be cancelled. For example, updates at 0 s and 3 s cancel the first flush and store
		// both batches at 7 s. If cancel(false) fails because the task is already running, no new
		// flush is scheduled.
		if (mScheduledStorePresenceFuture == null || mScheduledStorePresenceFuture.isDone() || mScheduledStorePresenceFuture.cancel(false)) {
			mScheduledStorePresenceFuture = mExecutor.schedule(new StorePresenceTask(this), STORE_PRESENCES_DELAY, TimeUnit.MILLISECONDS);
		}
		
		// The user's own entry, found by the settings user name, also drives handleMyPresence. It
		// still goes through the flush with the others.
		String myName = VippieApplication.getSettings().getUserName();
		if (presences.get(myName) != null) {
			handleMyPresence(presences.get(myName));
		}
	}

	/*
	 * Updating presence via RLMI is done asynchronously. Presence manager does not wait for notification if it was updated,
	 * it was reported back to client as published. 
	 */
	private void handleMyPresence(PresenceInfo fromServerMine) {
		// Status 3 from the server, the same status NULL_PRESENCE_INFO carries, makes the local
		// profile be republished instead of overwritten.
		if(fromServerMine.getPresenceStatus() == 3){
			publishMyPresence();
			mIsPublished = true;
		} else {
			mMyCurrentPresence = fromServerMine;
			// Otherwise the server's status, text and avatar time overwrite the local profile. The
			// first such update after a registration change also publishes once, guarded by
			// mIsPublished.
			IMyProfileEditor profileEditor = MyProfileProvider.getProfile().edit();
			profileEditor.setPresenceStatus(fromServerMine.getPresenceStatus());
			profileEditor.setPresenceText(fromServerMine.getPresenceText());
			profileEditor.setAvatarTimestamp(fromServerMine.getAvatarLastChange());
			profileEditor.commit();
			
			notifyMyPresenceChanged(fromServerMine);
			
			if(!mIsPublished){
				publishMyPresence();
				mIsPublished = true;
			}
		}
	}

	private void notifyMyPresenceChanged(PresenceInfo presenceInfoExternal) {
	}
	
	
	@Override
	public void refreshAllPresences() {
	}

	@Override
	public void removePresenceListener(ISipPresenceListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}
	
	@Override
	public void publishMyPresence() {
		// -1 means the status is taken from the local profile.
		publishMyPresence(-1);
	}
	
	@Override
	public void open(ISipManager sipManager) {
		init();
		VippieApplication.getSipManager().getSipContactsSynchronizationManager().addContactListener(this);
	}

	@Override
	public void publishMyPresence(boolean onable) {
		publishMyPresence(-1);
	}
	
	private void publishMyPresence(int publishStatus){
		IMyProfile myProfile = MyProfileProvider.getProfile();
		
		// Builds a small XML fragment: the SDF-formatted avatar timestamp inside alc and the
		// XML-escaped profile text inside text, so characters such as < in the text cannot break
		// the markup.
		String presenceText = String.format("<alc>%s</alc><text>%s</text>"
				, VersionManager.SDF.format(myProfile.getAvatarTimestamp())
				, StringEscapeUtils.escapeXml(myProfile.getPresenceText()));
		
		// Any status other than -1, such as the 3 sent on release, is published exactly as given.
		if (publishStatus == -1) {
			submit(new PublishMyPresenceTask(myProfile.getPresenceStatus(), presenceText));
		} else {
		    submit(new PublishMyPresenceTask(publishStatus, presenceText));
		}
	}
	
	static void publishMyPresenceBlocking(int publishStatus, String presenceText){
		try {
			// Runs on the calling thread. Failures are logged and swallowed, so callers cannot
			// tell whether the publish reached the server.
			SipManager.getService().publishMyPresence(publishStatus, presenceText);
		} catch (Exception e) {
			android.util.Log.e(TAG, "", e);
		}
	}
	
	
	@Override
	public void close() {
		release();
	}

	final void setSubscribed(boolean isSubscribed) {
		mIsSubscribed = isSubscribed;
	}
	
	final boolean isSubscribed() {
		return mIsSubscribed;
	}
    
	
	
	final void notifyPresence(HashMap<String, PresenceInfo> presences) {
		for (PresenceInfo presenceInfo : presences.values()) {
			
			notifyPresenceChange(presenceInfo.getUri(), presenceInfo.getPresenceStatus(), presenceInfo.getPresenceText());
		}
	}

	private void notifyPresenceChange(SipUri uri, int presenceStatus, String presenceText) {
		for (ISipPresenceManager.ISipPresenceListener listener : mListeners) {
			listener.onPresenceChanged(uri, presenceStatus, presenceText);
		}
	}
	
	private void notifyPresenceChanged() {
		for (ISipPresenceManager.ISipPresenceListener listener : mListeners) {
			listener.onAllPresencesChanged();
		}
	}
	
	
	private void notifyAlcChange(SipUri uri, long externalAlc) {
	}

    
    /**
     * These three methods share the object lock so mExecutor is read and replaced consistently.
     * submit needs open to have created the executor and close not to have cleared it.
     */
    private synchronized void createExecutorIfNeeded() {
    	if(mExecutor == null){
    		mExecutor = Executors.newSingleThreadScheduledExecutor();
    	}
    }
    
    private synchronized void submit(Runnable task){
    	mExecutor.submit(task);
    }
    
    private synchronized void closeExecutor(){
    	if(mExecutor != null){
    		mExecutor.shutdown();
    		mExecutor = null;
    	}
    }
    
    private static void validatePresenceStatus(int status) {
    	switch (status) {
    	case 2 : 
    	case 3 : 
    	case 4 : 
    	case 5 : 
    		
    		break;
    	default :
    		throw new IllegalArgumentException();
    	}
    }

	@Override
	public void onOpen(ISipManager sipManager) {
		
		// register for received PresenceNotify requests
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.beeptool.beeptool.SIP_PRESENCE");
		filter.addAction("com.beeptool.beeptool.SIP_PRESENCE_NOTIFY");
		try{
			// A registration failure, such as one from a repeated onOpen, is logged and ignored.
			mContext.registerReceiver(mPresenceReceiver, new IntentFilter(filter));
		} catch (Exception e) {
			android.util.Log.w(TAG, "Error registering presenceReceiver for presences- already registered?" + e);
		}
	}
	
	@Override
	public void onClose(ISipManager sipManager) {
	}

	@Override
	public void onReady(ISipManager sipManager) {
	}

	@Override
	public void onRegistrationStarted(ISipManager sipManager) {
	}

	@Override
	public void onRegistrationResult(ISipManager sipManager, int result, int lastStatus, String reason) {
		// Acts only when the result changes. Both flags reset so the next success resubscribes and
		// republishes. For example, 200 after 408 subscribes if the app is in the foreground,
		// while 403 after 200 clears the cache.
		if (lastStatus != result) {
			setSubscribed(false);
			mIsPublished = false;

			switch (result) {
			case 200: {
				if(VippieApplication.isApplicationInForeground() && !isSubscribed()){
					subscribeToResourceList();
				}
				break;
			}
			default:
				setAllPresencesToOffline();
			}
		}
	}

	private void setAllPresencesToOffline() {
		// With the cache empty, getPresenceInfo returns NULL_PRESENCE_INFO for everyone. Listeners
		// get one onAllPresencesChanged call instead of one event per contact.
		mCachedPresences.clear();
		notifyPresenceChanged();
	}

	void subscribeToResourceList() {
		// When the background subscribe handler refuses, the request is dropped, not deferred.
		if (mApplicationBackgroundSubscribeHandler.isSubscribeAllowed()) {
			submit(new SubscribeForPresenceTask(this, true));
		}
	}

	private void refreshSubscription(String targetUri) {
		// sync implementation (stop subscription, start new one)
		submit(new SubscribeForPresenceTask(this, false));
		submit(new SubscribeForPresenceTask(this, true));
	}
	
	void unsubscribeFromResourceList() {
		submit(new SubscribeForPresenceTask(this, false));
	}
	
	private void unsubscribeFromResourceListBlocking() {
		// Runs on the calling thread so that release can unsubscribe before the executor shuts
		// down.
		new SubscribeForPresenceTask(this, false).run();
	}

	final void handleReceivedNotify(Intent intent) {
		// A notify broadcast without EXTRA_CONTENT is ignored.
		String notify = intent.getStringExtra("EXTRA_CONTENT");
		
		if (notify != null) {
			submit(new HandleNotifyTask(this, notify));
		}
	}

    private synchronized void initPresenceStorage() {
        if (sPresenceStorage == null) {
            sPresenceStorage = new RlmiPhonebookPresenceStorage(mContext);
        }
    }
    
    private synchronized void releasePresenceStorage() {
        if (sPresenceStorage != null) {
            sPresenceStorage.release();
            sPresenceStorage = null;
        }
    }

	/**
	 * Shares the lock with storage setup, so the storage is not replaced mid-call. When no storage
	 * exists, the batch is dropped.
	 */
	final synchronized void storePresence(Map<String, PresenceInfo> presences) {
	    if (sPresenceStorage != null) {
	        sPresenceStorage.storePresenceInfo(presences);
	    }
	}
    
    private synchronized PresenceInfo getStoredPresenceInfo(String uri) {
        PresenceInfo presenceInfo;
        if (sPresenceStorage != null) {
            presenceInfo = sPresenceStorage.getPresenceInfo(uri);
        } else {
        	presenceInfo = getNullPresenceInfo();
        }
        
        return presenceInfo;
    }
    
    private synchronized void init(){
    	createExecutorIfNeeded();
    	mIsInited = true;
    	// Starts unsubscribed. A later 200 registration result or contact-sync message triggers
    	// the subscribe.
    	setSubscribed(false);
    }
    
    private synchronized void release(){
    	
    	// The guard makes close idempotent: a second call finds mIsInited false and does nothing.
    	if (mIsInited) {
    		mIsInited = false;
    		mVersionCounter = 0;
    		mHandler.removeMessages(MSG_RESUBSCRIBE);
    		if (mIsSubscribed) {
    			// publishMyPresence(3) only submits a task. The shutdown that follows still lets
    			// already submitted tasks run, so the publish goes out.
    			unsubscribeFromResourceListBlocking();
    			publishMyPresence(3);
    		}
    		
    		closeExecutor();
    		mListeners.clear();
    		try{
    			mContext.unregisterReceiver(mPresenceReceiver);
    		}catch (Exception e) {
    			android.util.Log.w(TAG, "Unregistering presence receiver");
    		}
    		mApplicationBackgroundSubscribeHandler.release();
    	}
    }

	@Override
	public void onSynchronizedContactsChanged(String uri) {
		Log.d("RlmiPresenceManager: on new vippie contact");
		refreshSubscription();
	}
	
	private PresenceInfo getNullPresenceInfo(){
		return NULL_PRESENCE_INFO;
	}
	
	private void refreshSubscription(){
		// Removing the pending message before posting debounces refreshes. Several contact changes
		// within 5 s produce one refresh, 5 s after the last change.
		mHandler.removeMessages(MSG_RESUBSCRIBE);
		Message message = mHandler.obtainMessage(MSG_RESUBSCRIBE);
		mHandler.sendMessageDelayed(message, RESUBSCRIBE_DELAY);
	}

	final void doRefreshSubscription() {
		// The cast selects the overload that submits the unsubscribe and subscribe pair, not the
		// delayed one.
		refreshSubscription((String) null);
		
	}

	@Override
	public void onSipContactsSyncInited() {
		// Each sync init replaces any pending subscribe and background-subscriber messages, so
		// only the latest pair fires, 5 s later.
		Message message = mHandler.obtainMessage(MSG_SUBSCRIBE);
		Log.d("RlmiPresenceManager: Removing all pending subscribe if any and asigning new one with delay of " + SUBSCRIBE_DELAY);
		mHandler.removeMessages(MSG_SUBSCRIBE);
		mHandler.sendMessageDelayed(message, SUBSCRIBE_DELAY);
		//init subscriber for background
		mHandler.removeMessages(MSG_INIT_BACKGROUND_SUBSCRIBER);
		mHandler.sendEmptyMessageDelayed(MSG_INIT_BACKGROUND_SUBSCRIBER, INIT_BACKGROUND_SUBSCRIBER_DELAY);	
	}
    private boolean isNotAllowed(String user) {
    	// A blocked user is logged at error level on every lookup.
    	boolean isBlocked = VippieApplication.getSipManager().getSipContactsSynchronizationManager().isBlockedForAction(user);
    	if(isBlocked){
    		Log.e("RlmiPresenceManager blocked presence for " + user);
    	}
    	return isBlocked;
	}

	@Override
	public void registerPresenceChangedReceiver(Context context, SipUri uri, BroadcastReceiver broadcastReceiver) {
		
	}

	@Override
	public void unRegisterPresenceChangedReceiver(Context context, SipUri uri, BroadcastReceiver broadcastReceiver) {
		
	}

	@Override
	public void onAccounts(ISipManager sipManager) {
		
	}

	@Override
	public void publishMyPresence(int status, String presenceText, String imageB64) {
		// Unlike the other overloads, this one publishes synchronously on the caller's thread.
		publishMyPresenceBlocking(status, presenceText);
	}

	@Override
	public void onBlockedListChange() {
		
	}
}
