/*
 * Android service that hosts the SIP stack behind PJSIPManager and keeps itself in the foreground
 * with a status notification. onCreate starts a dedicated HandlerThread. Init, deinit and finish
 * requests travel as messages 1 to 3 to ServiceHandler on that thread. The schedule methods
 * coordinate them: a pending deinit defers an init, and a pending init suppresses the finish.
 * Start commands trigger init unless they carry the notification action, while deinit arrives as a
 * delayed broadcast through SipServiceBroadcastReceiver. Call, messaging and presence methods
 * forward to PJSIPManager, and some of them are posted onto the stack thread.
 */
package unique.packagename.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.service.pjsip.PJSIPException;
import unique.packagename.service.pjsip.PJSIPManager;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.ServiceForegroundController;

public class SipService extends Service {

    /**
     * Handled by SipServiceBroadcastReceiver, which init registers. createDeinitIntent builds an
     * intent for this action with the delay extra.
     */
    final static String INTENT_ACTION_SERVICE_DEINIT = SipService.class.getName() + ".SERVICE_DEINIT";
    private static final String INTENT_ACTION_SERVICE_DEINIT_EXTRA_DELAY = "delay";

    /**
     * These values must match the literal case labels 1, 2 and 3 in ServiceHandler.handleMessage.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_DEINIT = 2;
    private static final int MSG_FINISH = 3;

    /**
     * Extra keys are written by showStatusNotification and read back inside the service by
     * showNotificationFromIntent.
     */
    private static final String EXTRA_NOTIFICATION_ICON_RES_ID = "icon_res_id";
    private static final String EXTRA_NOTIFICATION_TITLE = "title";
    private static final String EXTRA_NOTIFICATION_TEXT = "text";
    private static final String EXTRA_NOTIFICATION_TICKER_TEXT = "ticker_text";
    private static final String EXTRA_NOTIFICATION_ACTIVITY_CLASS_NAME = "activity";
    private static final String EXTRA_NOTIFICATION_ACTIVITY_FLAGS = "activity_flags";
    private static final String EXTRA_NOTIFICATION_ACTIVITY_EXTRAS = "activity_extras";
    private static final String ACTION_NOTIFICATION = SipService.class.getName() + ".SHOW_NOTIFICATION";

    private BroadcastReceiver mSipServiceBroadcastReceiver;
    /**
     * Set when an init request arrives while a deinit is queued. deinit() consumes it to issue the
     * deferred init, and scheduleDeinit clears it.
     */
    private boolean mInitCalledWhileDeinitScheduled;

    private ServiceHandler mHandler;
    private HandlerThread mSipStackThread = null;
    private ServiceForegroundController mForegroundController;
    private IBinder mBinderNew;

    /**
     * Static, so both locks are shared by every service instance in the process. Null means the
     * lock was never created, failed to be created, or was released.
     */
    private static WifiManager.WifiLock mWifiLock;
    private static WifiManager.WifiLock mWifiLockHighPerf;

    private PowerManager.WakeLock mWakeLock;

    /**
     * The delay is in milliseconds and postpones the deinit message. If a deinit is already
     * pending, the new delay is ignored (see scheduleDeinit).
     */
    public static Intent createDeinitIntent(int delayInMiliseconds) {
        Intent intent = new Intent(INTENT_ACTION_SERVICE_DEINIT);
        intent.putExtra(INTENT_ACTION_SERVICE_DEINIT_EXTRA_DELAY, delayInMiliseconds);
        return intent;
    }

    /**
     * Sends the request as a start command, so onStartCommand routes it to
     * showNotificationFromIntent instead of init. Null strings are left out, so the reader gets
     * null for them. The icon and the flags are always written.
     */
    public static void showStatusNotification(final Context context, int iconResId, String title,
        String text, String tickerText, String activityClassName, int activityFlags, Bundle activityExtras) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra(EXTRA_NOTIFICATION_ICON_RES_ID, iconResId);
        if (title != null) {
            intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        }
        if (text != null) {
            intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
        }
        if (tickerText != null) {
            intent.putExtra(EXTRA_NOTIFICATION_TICKER_TEXT, tickerText);
        }
        if (activityClassName != null) {
            intent.putExtra(EXTRA_NOTIFICATION_ACTIVITY_CLASS_NAME, activityClassName);
        }
        intent.putExtra(EXTRA_NOTIFICATION_ACTIVITY_FLAGS, activityFlags);
        if (activityExtras != null) {
            intent.putExtra(EXTRA_NOTIFICATION_ACTIVITY_EXTRAS, activityExtras);
        }
        context.startService(intent);
    }

    private void showNotificationFromIntent(Intent intent) {
        try {
            // The inactive icon is used only when the icon extra is missing.
            final int iconResId = intent.getIntExtra(EXTRA_NOTIFICATION_ICON_RES_ID, R.drawable.icon_inactive);
            final String title = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
            final String text = intent.getStringExtra(EXTRA_NOTIFICATION_TEXT);
            final String tickerText = intent.getStringExtra(EXTRA_NOTIFICATION_TICKER_TEXT);
            // The activity class is resolved by reflection from its name. Any failure while
            // reading the extras or resolving the class is caught below and logged, and
            // startForeground is then not called.
            final Class<?> activityClass = Class.forName(intent.getStringExtra(EXTRA_NOTIFICATION_ACTIVITY_CLASS_NAME));
            final int activityFlags = intent.getIntExtra(EXTRA_NOTIFICATION_ACTIVITY_FLAGS, 0);
            final Bundle activityExtras = intent.getBundleExtra(EXTRA_NOTIFICATION_ACTIVITY_EXTRAS);
            mForegroundController.startForeground(iconResId, title, text, tickerText, activityClass, activityFlags, activityExtras);
        } catch (Throwable e) {
            Log.e("SipService show notification error: " + e, e);
        }
    }

    private void registerBroadcastReceiver() {
        // The null guard means repeated inits register only one receiver. If registration fails,
        // the field is reset so a later init can try again.
        if (mSipServiceBroadcastReceiver == null) {
            try {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(INTENT_ACTION_SERVICE_DEINIT);
                mSipServiceBroadcastReceiver = new SipServiceBroadcastReceiver(this);
                registerReceiver(mSipServiceBroadcastReceiver, intentFilter);
            } catch (Exception e) {
                Log.e("SipService error while registering receiver");
                mSipServiceBroadcastReceiver = null;
            }
        }
    }

    private void unregisterBroadcastReceiver() {
        if (mSipServiceBroadcastReceiver != null) {
            try {
                unregisterReceiver(mSipServiceBroadcastReceiver);
            } catch (Exception e) {
                Log.e("SipService error while unregistering receiver");
            }
            // Cleared even when unregistering threw, so the next init can register a fresh
            // receiver.
            mSipServiceBroadcastReceiver = null;
        }
    }

    @Override
    // Called BEFORE first onStartCommand
    public synchronized void onCreate() {
        Log.i("SipService: onCreate pid: " + Process.myPid());
        super.onCreate();
        // The service goes to the foreground at once with the app name and the inactive icon,
        // before any init has run.
        mForegroundController = new ServiceForegroundController(this);
        final String title = getString(R.string.app_name);
        final String text = "";
        mForegroundController.startForeground(R.drawable.icon_inactive, title, text, null, TabsFragmentActivity.class, 0, null);
        // Installed on every create. Each install wraps whatever default handler is current at
        // that moment.
        setupUncaughtExceptionHandler();
        if (mSipStackThread == null) {
            mSipStackThread = new HandlerThread("SipServiceThread", Process.THREAD_PRIORITY_DEFAULT);
            mSipStackThread.start();
        }
        // The handler and the binder share the stack thread's looper, so all messages and posted
        // runnables run one at a time on that thread.
        mHandler = new ServiceHandler(this, mSipStackThread.getLooper());
        mBinderNew = new SipServiceBinder(this, mHandler);
    }

    private synchronized void scheduleInit() {
        // A pending finish would stop the service right after this init, so it is removed to keep
        // the service alive.
        if (mHandler.hasMessages(MSG_FINISH)) {
            Log.d("SipService removed FINISH requests");
            mHandler.removeMessages(MSG_FINISH);
        }
        // Init must not run before the queued deinit. The flag makes deinit() call scheduleInit
        // again once teardown is done. Example: a deinit is queued with a 3000 ms delay and a
        // start command arrives; the flag is set and nothing is queued; after 3000 ms deinit runs
        // and then queues the init.
        if (mHandler.hasMessages(MSG_DEINIT)) {
            mInitCalledWhileDeinitScheduled = true;
            Log.d("SipService INIT will be scheduled after pending DEINIT will be finished");
        } else {
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    final synchronized void scheduleDeinit(int delay) {
        Log.d("SipService scheduling DEINIT - delay:" + delay);
        // A newer deinit request cancels any init that was waiting on an earlier deinit.
        mInitCalledWhileDeinitScheduled = false;
        // Only the first pending deinit is kept. For example, a 5000 ms request followed by a 1000
        // ms request still fires 5000 ms after the first one.
        if (!mHandler.hasMessages(MSG_DEINIT)) {
            mHandler.sendEmptyMessageDelayed(MSG_DEINIT, delay);
            Log.d("SipService scheduled DEINIT");
        } else {
            Log.e("SipService DEINIT already scheduled");
        }
    }

    final synchronized void scheduleFinish() {
        Log.d("SipService scheduling FINISH");
        // Called from message 2 right after deinit(). If deinit() queued a deferred init, the stop
        // is skipped.
        if (!mHandler.hasMessages(MSG_INIT)) {
            mHandler.sendEmptyMessage(MSG_FINISH);
            Log.d("SipService scheduled finish");
        } else {
            Log.d("SipService FINISH not scheduled because of pending INIT");
        }
    }

    private void setupUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        final SipServiceUncaughtExceptionHandler uncaughtExceptionHandler = new SipServiceUncaughtExceptionHandler(
            this, defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    /**
     * The initialized state lives in PJSIPManager, not in this object.
     */
    private synchronized boolean isInited() {
        return PJSIPManager.isInited();
    }

    @Override
    // Called AFTER last onStartCommand
    public void onDestroy() {
        Log.v("SipService: onDestroy");
        // Runs on the main thread, while the deinit message runs on the stack thread. quit() then
        // discards any messages still queued, including a deferred init.
        deinit();
        mForegroundController.stopForeground();
        mSipStackThread.quit();
        mSipStackThread = null;
        super.onDestroy();
        Log.v("SipService: onDestroy finished");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("SipService: onBind: " + intent);
        // Every client gets the same binder, which onCreate creates.
        return mBinderNew;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("SipService: onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    /**
     * Returns true only for the notification action. Null intents and all other actions return
     * false, and onStartCommand then treats them as init requests.
     */
    private boolean handleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_NOTIFICATION.equals(action)) {
                showNotificationFromIntent(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.v("SipService: onStartCommand: " + intent);
            // A null intent, such as the one the system passes when it restarts a sticky service,
            // also leads to init.
            if (!handleIntent(intent)) {
                scheduleInit();
            }
        } catch (Exception e) {
            Log.e("SipService: onStartCommand error: " + e);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    final void deinit() {
        try {
            // The Wi-Fi locks are released whether or not the stack is initialized.
            releaseWifiLock();
            // The notification is removed only when the settings turn off the registration icon.
            // Otherwise it stays up after deinit.
            if (!VippieApplication.getSettings().getRegisterIconShow()) {
                stopForeground(true);
            }
            Log.d("SipService deiniting...");
            // The receiver is unregistered and the stack released only when PJSIPManager reports
            // that the stack is initialized.
            if (isInited()) {
                unregisterBroadcastReceiver();
                release();
                Log.d("SipService deinited");
            } else {
                Log.w("SipService deinit skipped - service not inited");
            }
            // This is the init deferred by scheduleInit. The flag is cleared first so the init is
            // issued only once. When deinit runs from message 2, that message has already left the
            // queue, so scheduleInit queues the init directly.
            if (mInitCalledWhileDeinitScheduled) {
                Log.d("SipService scheduling waiting INIT");
                mInitCalledWhileDeinitScheduled = false;
                scheduleInit();
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so onDestroy still goes on to stop the
            // foreground state and quit the thread.
            Log.e("SipService: Error while deiniting:" + e);
        }
    }

    /**
     * Runs on the stack thread through message 1. The context is set on every call, before the
     * initialized check.
     */
    final void init() {
        PJSIPManager.setContext(this);
        try {
            if (!isInited()) {
                Log.v("SipService: Initializing...");
                acquireWifiLock();
                // The Wi-Fi locks and the receiver are taken before the stack is created. If
                // create or init throws PJSIPException, they stay in place and no ready broadcast
                // is sent.
                registerBroadcastReceiver();
                PJSIPManager.create();
                PJSIPManager.init(getApplicationContext());
                Log.i("SipService: Initialized");
                // The two different actions let receivers tell a fresh init from a repeated one.
                notifyServiceReady("com.beeptool.beeptool.SERVICE_INITED");
            } else {
                Log.w("SipService: Already inited");
                notifyServiceReady("com.beeptool.beeptool.SERVICE_ALREADY_INITED");
            }
        } catch (PJSIPException e) {
            Log.e(e);
        }
        Log.v("SipService: Initializing - finished");
    }

    private void notifyServiceReady(final String action) {
        // Posted to the stack thread, so the broadcast goes out only after the current message has
        // finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(action);
                sendBroadcast(intent);
            }
        });
    }

    private void release() {
        Log.v("SipService: Releasing...");
        try {
            // A PJSIPException is logged, and the push step below still runs.
            PJSIPManager.release();
        } catch (PJSIPException e) {
            Log.e(e);
        }
        // The push service is unregistered only when push notifications are turned off in the
        // settings.
        if (!VippieApplication.getSettings().isPushNotificationEnabled()) {
            VippieApplication.unregisterPushNotificationService();
        }
        Log.v("SipService: Releasing - finished");
    }

    private synchronized void acquireWifiLock() {
        // Takes two locks, one in full mode and one in high-performance mode. Each is created only
        // when its field is null, and a failure resets that field so the next init retries.
        final WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiLock == null) {
            try {
                Log.d("SipService acquiring WIFI_MODE_FULL wifi lock...");
                // Both locks are tagged with the application class's simple name.
                mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                    Log.d("SipService WIFI_MODE_FULL wifi lock acquired");
                }
            } catch (Exception e) {
                Log.e("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
                mWifiLock = null;
            }
        }
        if (mWifiLockHighPerf == null) {
            try {
                Log.d("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
                mWifiLockHighPerf = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    VippieApplication.class.getSimpleName());
                if (!mWifiLockHighPerf.isHeld()) {
                    mWifiLockHighPerf.acquire();
                    Log.d("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
                }
            } catch (Exception x) {
                Log.e("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + x);
                mWifiLockHighPerf = null;
            }
        }
    }

    private synchronized void releaseWifiLock() {
        if (mWifiLock != null) {
            try {
                if (mWifiLock.isHeld()) {
                    mWifiLock.release();
                    // The field is set to null only after a held lock has been released
                    // successfully.
                    mWifiLock = null;
                    Log.d("SipService WIFI_MODE_FULL wifi lock released");
                }
            } catch (Exception e) {
                Log.e("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
            }
        }
        if (mWifiLockHighPerf != null) {
            try {
                if (mWifiLockHighPerf.isHeld()) {
                    mWifiLockHighPerf.release();
                    mWifiLockHighPerf = null;
                    Log.d("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
                }
            } catch (Exception x) {
                Log.e("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + x);
            }
        }
    }

    /**
     * The call and messaging methods from here on run on the caller's thread. Those that catch
     * exceptions only log them.
     */
    public void acceptCall(int callId, boolean value) {
        try {
            PJSIPManager.acceptCall(callId, value);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public String getCallInfo(int callId) {
        return "";
    }

    /**
     * Returns the value from PJSIPManager, or -1 when it throws PJSIPException. makeCallToParking
     * follows the same rule.
     */
    public int makeCall(SipUri sipUri, boolean value, boolean safeCall) {
        int tmp;
        try {
            tmp = PJSIPManager.makeCall(sipUri, value, safeCall);
        } catch (PJSIPException e) {
            tmp = -1;
            Log.e(e);
        }
        return tmp;
    }

    public int makeCallToParking(SipUri sipUri, boolean value, String str) {
        int tmp;
        try {
            tmp = PJSIPManager.makeCallToParking(sipUri, value, str);
        } catch (PJSIPException e) {
            tmp = -1;
            Log.e(e);
        }
        return tmp;
    }

    public void rejectCall(int callId) {
        PJSIPManager.rejectCall(callId);
    }

    public void releaseCall(int callId) {
        try {
            PJSIPManager.releaseCall(callId);
        } catch (PJSIPException e) {
            Log.e(e);
        }
    }

    /**
     * Posted to the stack thread, so this method returns at once. Failures are only logged.
     * register, setCodecPriority, publishMyPresence and rlmiSubscribeToList work the same way.
     */
    public void createOrModifyAccount() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PJSIPManager.createOrModifyAccount();
                } catch (PJSIPException e) {
                    Log.e(e);
                }
            }
        });
    }

    public void register() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PJSIPManager.register();
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });
    }

    public void unregister() {
        PJSIPManager.unregister();
    }

    public void networkChanged() {
        PJSIPManager.networkChanged();
    }

    public int getAccountID() {
        return PJSIPManager.getAccountID();
    }

    public int getRegistrationStatus() {
        return PJSIPManager.getRegistrationStatus();
    }

    public float getMosCallQuality(int callId) {
        return 0F;
    }

    public void sendDTMF(int callId, String digits, int duration) {
        try {
            PJSIPManager.dialDTMF(callId, digits, duration);
        } catch (PJSIPException e) {
            Log.e(e);
        }
    }

    /**
     * Returns true only when PJSIPManager returned without throwing PJSIPException. sendMessage
     * follows the same rule.
     */
    public boolean sendInfo(String toUri, SipUri fromUri, String sipfragData, String contentType) {
        boolean tmp = false;
        try {
            PJSIPManager.sendInfo(toUri, fromUri, sipfragData, contentType);
            tmp = true;
        } catch (PJSIPException e) {
            Log.e(e);
        }
        return tmp;
    }

    public boolean sendMessage(String toUri, SipUri fromUri, String subject, String message, String callId) {
        boolean tmp = false;
        try {
            PJSIPManager.sendMessage(toUri, fromUri, subject, message, callId);
            tmp = true;
        } catch (PJSIPException e) {
            Log.e(e);
        }
        return tmp;
    }

    public void setCallHold(int callId, boolean value) {
        try {
            PJSIPManager.setCallHold(callId, value);
        } catch (PJSIPException e) {
            Log.e(e);
        }
    }

    public void setCallReinvite(int callId) {
        try {
            PJSIPManager.setCallReinvite(callId);
        } catch (PJSIPException e) {
            Log.e(e);
        }
    }

    public void addToConference(int callId) {
        PJSIPManager.addToConference(callId);
    }

    public void removeFromConference(int callId) {
        PJSIPManager.removeFromConference(callId);
    }

    public void transferCall(int callId, SipUri target) {
        try {
            PJSIPManager.transferCall(callId, target);
        } catch (PJSIPException e) {
            Log.e(e);
        }
    }

    public void transferCalls(int transfereeCallId, int targetCallId) {
        try {
            PJSIPManager.transferCalls(transfereeCallId, targetCallId);
        } catch (PJSIPException e) {
            Log.e(e);
        }
    }

    public void setCodecPriority(final String name, final int priority, final int sampleRate) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PJSIPManager.setCodecPriority(name, priority, sampleRate);
            }
        });
    }

    /**
     * The result code from PJSIPManager is logged with the status and note, not returned.
     */
    public void publishMyPresence(final int status, final String note) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final int retval = PJSIPManager.publishMyPresence(status, note);
                Log.v(String.format("SipService presence published (%d) status: %d text: %s", retval, status, note));
            }
        });
    }

    /**
     * Runs at once on the caller's thread and returns PJSIPManager's result code, unlike the
     * posted subscribe in rlmiSubscribeToList.
     */
    public int subscribeForPresence(SipUri userUri, boolean state) {
        return PJSIPManager.subscribeForPresence(userUri, state);
    }

    public int sendPresenceSubscribeRequestResponse(String userUri, boolean state) {
        return PJSIPManager.sendPresenceSubscribeRequestResponse(userUri, state);
    }

    public void rlmiSubscribeToList(final String eventUri) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final int retVal = PJSIPManager.rlmiSubscribeToList(eventUri);
                Log.d("SipService rlmiSubscribeToList status:" + retVal);
            }
        });
    }

    public int rlmiUnsubscribeFromList(String eventUri) {
        return PJSIPManager.rlmiUnsubscribeFromList(eventUri);
    }

    public void reloadNatTraversal() {
        PJSIPManager.reloadNatTraversal();
    }

}
