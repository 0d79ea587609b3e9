/*
 * Central application object that holds the process's shared state in static fields and is the
 * entry point for SIP registration, network and screen tracking, push handling, contact actions
 * and app exit. onCreate runs once to build the shared helpers, create the NetHandler thread and
 * bind an external messenger service. Registration flows from register, registerIfPossible or the
 * scheduler into NetHandler's single thread, where openSipManagerBlocking and registerBlocking run
 * in order. Results come back through VippieSipManagerListener, which retries or shows an error
 * dialog. Foreground state combines a delayed activity-reported flag with the screen state, and
 * exitApp tears everything down through deinit so that init can run again.
 */
package unique.packagename;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Looper;
import android.os.Messenger;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.beeptool.beeptool.mockup.beeptool.ssg.com.beeptoolmockup.ChatelliteService;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalvatra.callslog.CallsLog;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact.Phone;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.jni.NativeLibrariesLoader;
import com.jalvatra.logstorage.DummyLogStorage;
import com.jalvatra.logstorage.FileLogStorage;
import com.jalvatra.logstorage.ILogStorage;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipManager.SipManagerException;
import com.jalvatra.sip.ISipMediaManager;
import com.jalvatra.sip.SipUri;
import unique.packagename.util.AndroidLogger;
import com.jalvatra.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import unique.packagename.calling.CallActivity;
import unique.packagename.callslog.CallsLogImpl;
import unique.packagename.contacts.ContactNumbers;
import unique.packagename.contacts.ContactsRepositoryImpl;
import unique.packagename.contacts.auth.AccountAuthenticatorService;
import unique.packagename.dialer.NativeCallmodeActivity;
import unique.packagename.fabric.FabricAdd;
import unique.packagename.features.FeaturesManager;
import unique.packagename.features.IFeaturesManager;
import unique.packagename.features.voicemail.VoicemailManager;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.MessagesRepository;
import unique.packagename.push.VippiePushNotification;
import unique.packagename.push.VippiePushNotification$CallInfoPushNotification;
import unique.packagename.push.widget.PushGroupChatInviteContent;
import unique.packagename.push.widget.PushGrupChatMessageContent;
import unique.packagename.push.widget.PushMessageContent;
import unique.packagename.service.CpuWakeLock;
import unique.packagename.service.ServiceExecutorFactory;
import unique.packagename.service.ServiceExecutorProvider;
import unique.packagename.service.cloud.CloudMessagingUtil;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.settings.SettingsManagerImpl;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.IWebApiServersProvider;
import unique.packagename.util.NotificationHelper;
import unique.packagename.util.RegistrationScheduler;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.WebApiServersProvider;

public class VippieApplication extends Application {
    /**
     * Set in the constructor, before onCreate, so every static helper that reads it works as soon
     * as the process creates the application object.
     */
    static Context sContext;
    /**
     * Lazily filled by getVippiePackageName; it stays null while the package lookup keeps failing,
     * so each call tries again.
     */
    private static String sPackageName;

    /**
     * App fully initialized.
     */
    private static boolean sInited;
    /**
     * Read by registerIfPossible: while false, no registration is started or scheduled. exitApp
     * sets it false.
     */
    private static boolean sRunning;
    /**
     * Only ever cleared here, by nativeCallCancel.
     */
    private static String sLastNativeNumber;

    /**
     * Set by createLogStorage and closed and cleared by destroyLogger; guarded by the class lock.
     */
    private static ILogStorage sLogStorage;
    private static AndroidLogger sLogger;
    /**
     * One shared listener instance, so registerListener and unregisterListener on the SIP manager
     * always refer to the same object.
     */
    protected final static VippieSipManagerListener sSipManagerListener = new VippieSipManagerListener();
    /**
     * Bound to the main looper, so toasts and the foreground status message run on the UI thread
     * whatever thread posts them.
     */
    protected static ApplicationHandler sHandler = new ApplicationHandler();

    /**
     * Created once by init and dropped by deinit; every caller checks it for null, so scheduling
     * calls after exit do nothing.
     */
    static RegistrationScheduler sRegistrationScheduler;
    /**
     * Built by init and released down to a zero reference count by deinit.
     */
    static CpuWakeLock sCpuWakelock;
    /**
     * The registration error dialog on screen, or null. showRegistrationErrorMessage opens a new
     * one only while this is null, so at most one shows at a time.
     */
    static AlertDialog sAlertDialog;
    // the activity in front: an application context has no window to show a dialog on
    static WeakReference<Activity> sResumedActivity = new WeakReference<Activity>(null);
    /**
     * Counts SIP registration refusals in a row; reset to 0 by a 200 result and whenever the limit
     * is reached.
     */
    static int mInvalidRegistrationAttempts = 0;
    private static boolean mCallVoip = false;
    private static String mCallThruNumber = "number!@#";
    /**
     * A single worker thread; onTerminate shuts it down with shutdownNow and ignores any error.
     */
    static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static boolean mHelloChecked = false;
    /**
     * One-shot flags consumed by deinit: each is reset to false before its action (drop database
     * data, or restart Main) runs.
     */
    private static boolean sDropDBonExit = false;
    private static boolean sRestartOnExit = false;

	/**
	 * Non-null only while a connectivity receiver is registered; guarded by the synchronized
	 * register and unregister methods.
	 */
	private static ConnectionReceiver sConnectionReceiver;
	
    /**
     * Message ids added and removed under the class lock; the getter hands out this same list.
     */
    private static ArrayList<String> sLastRecievedMessageIDs = new ArrayList<>();
    /**
     * When false, a refused registration below the error limit is not retried and the scheduler is
     * cancelled.
     */
    static boolean mAutoReregisterEnabled;

    /**
     * Messenger to the bound external service; set in onServiceConnected and cleared in
     * onServiceDisconnected, so it is null until the bind completes.
     */
    static Messenger mService;

    /**
     * Stored by initService.
     */
    static Message msg;
    private boolean mBound;

    /**
     * Created in onCreate after init. register, unregister, networkChanged, registerDelayed and
     * registerFromPushNotification all dereference it, so none of them may run before onCreate has
     * reached that line.
     */
    static NetHandler sNetHandler;

    /**
     * Screen state fed by screenStateReceiver and forced to true by
     * setApplicationForeground(true); the app counts as foreground only while this is true.
     */
    static boolean sScreenOn;

    /**
     * Delay in milliseconds before a reported foreground change is applied; newer reports within
     * it replace the pending one.
     */
    private final static int MSG_DELAY = 3000;

    private final static int MSG_APP_STATUS = 7;

    /**
     * A push intent waiting until the SIP registration is done; checkForPendingPushMessages takes
     * it and clears it.
     */
    private static Intent sPendingPushIntent;

    /**
     * Makes the read and clear of the pending push intent in checkForPendingPushMessages one step,
     * so a pending intent is handed to one caller only.
     */
    private static Object pushLock = new Object();

    /**
     * Mirror of mService, set and cleared together with it.
     */
    private static Messenger serv;

    /**
     * Created in onCreate and reset by exitApp.
     */
    private static IWebApiServersProvider mWAServersProvider;

    /**
     * Follows the screen through screen on, screen off and user present broadcasts. It updates
     * sScreenOn, and it recomputes foreground only when the state really changes.
     */
    private static BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            boolean screenOn = false;
            // Unlocking (user present) counts as screen on just like ACTION_SCREEN_ON. Any other
            // action leaves screenOn false.
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
            }
            // Repeated broadcasts, such as screen on followed by user present, stop here, so the
            // foreground check runs once per real change.
            if (screenOn == sScreenOn) {
                return;
            }
            sScreenOn = screenOn;
            Log.v(String.format("VippieApplication screen state found screenOn:%b (before:%b)", sScreenOn, screenOn));
            updateApplicationForeground();
        }
    };

    /**
     * A single listener slot; setting a new one replaces the old one.
     */
    private static ApplicationForegroundListener sForegroundListener;
    /**
     * Current foreground state. It changes only in updateApplicationForeground and in
     * ApplicationHandler's status message, and it is true only while the screen is on.
     */
    static boolean sForeground;

    /**
     * Fallback image cache size in MB, used when the memory class cannot be read.
     */
    private static final int MAX_NORMAL_CACHE_SIZE_IN_MB = 10;

    /**
     * Bytes per megabyte; getImageCacheMaxSize multiplies the MB size by it.
     */
    private static final int MAX_NORMAL_CACHE_MEGA = 1024 * 1024;

    /**
     * Message codes for ApplicationHandler; MSG_APP_STATUS (7) shares the same what space and must
     * stay distinct from these.
     */
    private static final int MSG_SHOW_TOAST = 5;
    private static final int MSG_SHOW_TOAST_RES = 6;

    /**
     * Action codes passed to handleNumber and handleContact.
     */
    public static final int ACTION_DEFAULT = 0;
    public static final int ACTION_CALL = 1;
    public static final int ACTION_SEND_MESSAGE = 2;

    /**
     * Retry delays in milliseconds: 30 s when no network is up, 5 s after a refused registration.
     */
    public static final int LONG_REREGISTER_DELAY = 30000;
    public static final int SHORT_REREGISTER_DELAY = 5000;
    /**
     * Number of refusals in a row that shows the error dialog instead of retrying.
     */
    public static final int MAX_INVALID_REGISTRATION_ATTEMPTS = 5;

    private static AssetManager assetManager;

    private static Tracker tracker;


    /**
     * Takes effect at the next deinit, which clears the database data and resets the flag.
     */
    public static void setDropDBonExit(boolean dropDBonExit) {
        sDropDBonExit = dropDBonExit;
    }

    /**
     * Takes effect at the next deinit, which starts Main in a new task and resets the flag.
     */
    public static void setRestartOnExit(boolean restartOnExit) {
        sRestartOnExit = restartOnExit;
    }


    /**
     * Returns null until the service connection has been made or after it drops.
     */
    public static Messenger getSASService() {
        return mService;
    }
    /**
     * Keeps mService and serv in step with the external service binding; both are null while
     * disconnected.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            serv = mService;
            Log.d("SAS service Jb started:  " + (serv != null));
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.d("SAS service disconnected");
            mService = null;
            serv = null;
        }
    };

    /**
     * Binds through the given service object, using the same explicit component and action as
     * onCreate, and reuses the shared connection so the same fields are updated. The message is
     * only stored.
     */
    public static void initService(Message m, ChatelliteService sas) {
        msg = m;
        Intent i=new Intent();
        i.setComponent(new ComponentName("com.ssg.android.chatellite",
                "com.ssg.android.chatellite.utils.service.BeepToolService"));
        i.setAction("com.ssg.android.chatellite.beeptool.action");
        sas.bindService(i,
                mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Both user name and password must contain more than whitespace; for example a password of
     * only spaces makes this false.
     */
    public static boolean isRegisterPossible() {
        AndroidSettings settings = getSettings();
        String user = settings.getUserName();
        String password = settings.getPassword();
        boolean userValid = !StringUtils.isNullOrEmptyWhenTrimmed(user);
        boolean passwordValid = !StringUtils.isNullOrEmptyWhenTrimmed(password);
        boolean registerPossible = userValid && passwordValid;
        Log.d(String.format("registerPossible: %b userValid: %b passwordValid: %b", registerPossible, userValid, passwordValid));
        return registerPossible;
    }

    /**
     * Relies only on the stored flag that a registration once succeeded; credentials are not
     * checked here.
     */
    public static boolean isAutoRegisterPossible() {
        boolean res = getSettings().getWasRegistered();
        Log.d(String.format("autoRegisterPossible: %b", res));
        return res;
    }

    /**
     * Disabling also cancels any scheduled registration, so no retry fires afterwards.
     */
    public static void setAutoReregisterEnabled(boolean enabled) {
        Log.v("Auto reregister set to : " + enabled);
        mAutoReregisterEnabled = enabled;
        if (!enabled) {
            if (sRegistrationScheduler != null) {
                cancelRegistrationScheduler();
            }
        }
    }

    /**
     * @return true if internet connection is available
     */
    public static boolean internetConnectionAvailable() {
        // The whole lookup sits in a try, so any error while querying connectivity counts as no
        // connection.
        try {
            Context ctx = getContext();
            ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();
                boolean connected = networkInfo.isConnected();
                boolean available = networkInfo.isAvailable();
                Log.d(String.format("Internet connection state: %s connected: %b available: %b", state, connected, available));
                // All three must agree: the state CONNECTED, isConnected and isAvailable. Any
                // other combination reports no connection.
                return (state == NetworkInfo.State.CONNECTED) && connected && available;
            }
        } catch (Exception e) {
            Log.w("Error while checking internet connection availability: " + e);
        }
        return false;
    }

    /**
     * True only for a connected active network of mobile type; Wi‑Fi or no network gives false.
     */
    public static boolean isMobileConnectionActive() {
        ConnectivityManager conManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConectionActive() {
        // With no active network, getType fails inside the try and the method ends in false.
        try {
            Context ctx = getContext();
            ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
            Log.w("Error while checking internet connection availability: " + e);
        }
        return false;
    }

    /**
     * Does nothing while the app is not running. With no network it asks the scheduler for another
     * try in LONG_REREGISTER_DELAY (30 s). When forced, the network change is posted to the net
     * thread before register posts its open and register task, so the stack sees the change first.
     */
    static void registerIfPossible(boolean forceUnregistration) {
        boolean appRunning = isApplicationRunning();
        boolean network = VippieApplication.internetConnectionAvailable();
        Log.d(String.format("Register if possible appRunning:%b internetConnectionAvailable:%b", appRunning, network));
        if (appRunning) {
            if (VippieApplication.internetConnectionAvailable()) {
                if (forceUnregistration) {
                    Log.d("Forced unregister before registering");
                    networkChanged();
                }
                register();
            } else {
                registerAfter(LONG_REREGISTER_DELAY, false);
            }
        }
    }

    /**
     * The logger is installed before anything else so the log calls made during startup have a
     * target.
     */
    public VippieApplication() {
        Log.setLogger(new AndroidLogger());
        sContext = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes from the secondary dex files can be loaded
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Native libraries load first because later SIP and media setup may need them.
        NativeLibrariesLoader.loadLibraries(getContext());

        mWAServersProvider = new WebApiServersProvider();

        new FabricAdd(this).init();

        Log.v("VippieApplication.onCreate()");

        // Runs the one-time static setup; deinit clears its guard, so exitApp followed by init
        // sets it up again.
        init();
        // Tracks the resumed activity so the registration error dialog can use an activity window.
        registerActivityLifecycleCallbacks(new ResumedActivityTracker());

        StorageUtils.init(this);

        // Enables retries after refused registrations from the start; init has already created the
        // scheduler this may cancel.
        setAutoReregisterEnabled(true);


        initAnalytics();
        VippieDatabase.open(this);

        // The net thread starts here. Calls that post to it must come after this line.
        sNetHandler = new NetHandler();

        Intent i=new Intent();
        i.setComponent(new ComponentName("com.ssg.android.chatellite",
                "com.ssg.android.chatellite.utils.service.BeepToolService"));
        i.setAction("com.ssg.android.chatellite.beeptool.action");
        // Binds with BIND_AUTO_CREATE so the external service is started if needed; mConnection
        // fills mService once connected.
        bindService(i,
                mConnection, Context.BIND_AUTO_CREATE);

    }

    private void initAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are sent every 1800 seconds (30 × 60).
        analytics.setLocalDispatchPeriod(30 * 60);

        tracker = analytics.newTracker(getString(R.string.ga_trackingId));
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * Throws if initAnalytics has not run, so callers must not use analytics before onCreate.
     */
    public static Tracker getTracker() {
        if (tracker == null) {
            throw new NullPointerException("Analytics tracker is null, analytics seems not enabled here");
        }
        return tracker;
    }

    /**
     * Synchronized and guarded by sInited, so concurrent or repeated calls set things up only once
     * until deinit. The flag is set before the helpers are built, so a call during setup does not
     * start a second round.
     */
    public synchronized static void init() {
        if (!sInited) {
            registerContactAccountAndroidIfNoExist(getContext());
            sInited = true;
            initRegistrationScheduler();
            initCpuWakelock();
            initImageLoader();
            initFactories(getContext());
            initEventBus();
        }
    }

    /**
     * Installs a process-wide factory for service executors, built on the given context.
     */
    private static void initFactories(Context context) {
        ServiceExecutorProvider.setFactory(new ServiceExecutorFactory(context));
    }

    /**
     * Caps the image loader's in-memory LRU cache at the size derived from the device memory
     * class.
     */
    private static void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sContext)
                .memoryCache(new LRULimitedMemoryCache(getImageCacheMaxSize()))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Converts MB to bytes. For example, a 64 MB memory class gives (64 − 25) / 2 = 19 MB, so 19 ×
     * 1 048 576 = 19 922 944 bytes.
     */
    private static int getImageCacheMaxSize() {
        return getImageCacheMaxSizeMB() * (MAX_NORMAL_CACHE_MEGA);
    }

    private static int getImageCacheMaxSizeMB() {
        int cacheSize = MAX_NORMAL_CACHE_SIZE_IN_MB;
        try {
            // Any failure while reading the memory class, caught as Throwable, falls back to
            // MAX_NORMAL_CACHE_SIZE_IN_MB (10 MB).
            ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass();
            Log.e("VippieApplication memoryClass: " + Integer.toString(memoryClass));
            cacheSize = applyHeapSizeStrategy(memoryClass);
            Log.e("VippieApplication memoryClass using custom heap size: " + Integer.toString(cacheSize));
        } catch (Throwable t) {
            cacheSize = MAX_NORMAL_CACHE_SIZE_IN_MB;
            Log.e("Main memoryClass: error using default size " + MAX_NORMAL_CACHE_SIZE_IN_MB);
        }
        return cacheSize;
    }

    /**
     * Calls getInstance(Context) on a platform class looked up by name, passing the application
     * context. When the class or method is absent, the Throwable is logged and nothing else
     * happens.
     */
    private void preventMemoryLeakInClipboardUIManager() {
        try {
            // fix memory leak in clipboard ui manager
            Class<?> clipboardUIManagerClass = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method method = clipboardUIManagerClass.getDeclaredMethod("getInstance", new Class[]{Context.class});
            method.invoke(null, this);
        } catch (Throwable t) {
            Log.e("VippieApplication ", t);
        }
    }

    // memory class in MB -> image cache size in MB
    private static int applyHeapSizeStrategy(int heapSize) {
        // Integer division truncates: a memory class of 128 gives (128 − 25) / 2 = 51 MB.
        return (heapSize - 25) / 2;
    }

    /**
     * Undoes init in reverse order under the same lock and clears sInited so init can run again.
     * The one-shot database drop and restart flags are acted on at the end.
     */
    public synchronized static void deinit() {
        if (sInited) {
            sInited = false;
            unregisterScreenStateReceiver();
            destroyLogger();
            destroyRegistrationScheduler();
            releaseCpuWakelock();

            if (sDropDBonExit) {
                sDropDBonExit = false;
                VippieDatabase.dropData();
            }
            if (sRestartOnExit) {
                sRestartOnExit = false;
                Intent mStartActivity = new Intent(sContext, Main.class);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // sContext is the application context, so the restart needs FLAG_ACTIVITY_NEW_TASK
                // to start an activity.
                sContext.startActivity(mStartActivity);
            }

        }
    }

    /**
     * Idempotent: an existing wake lock is kept.
     */
    private static void initCpuWakelock() {
        if (null == sCpuWakelock) {
            sCpuWakelock = new CpuWakeLock(getContext());
        }
    }

    private static void releaseCpuWakelock() {
        if (null != sCpuWakelock) {
            // Drops every hold taken on the lock before the reference is cleared, so no partial
            // hold is left when the object goes.
            sCpuWakelock.releaseUntilRefCountIsZero();
            sCpuWakelock = null;
        }
    }

    /**
     * Idempotent; the scheduler's register requests are routed through RegisterExecutor to
     * registerIfPossible.
     */
    private static void initRegistrationScheduler() {
        if (null == sRegistrationScheduler) {
            sRegistrationScheduler = new RegistrationScheduler(getContext());
            sRegistrationScheduler.setListener(new RegisterExecutor());
        }
    }

    /**
     * Pending requests are cancelled before the reference goes, so a scheduled registration cannot
     * fire after exit.
     */
    private static void destroyRegistrationScheduler() {
        if (null != sRegistrationScheduler) {
            cancelRegistrationScheduler();
            sRegistrationScheduler = null;
        }
    }

    /**
     * Changes only the analytics crash reporter: crash descriptions then come from
     * ReleaseExceptionParser. Any other default handler is left alone.
     */
    private void setupDefaultUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof ExceptionReporter) {
            ExceptionReporter exceptionReporter = (ExceptionReporter) defaultHandler;
            exceptionReporter.setExceptionParser(new ReleaseExceptionParser());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("VippieApplication.onLowMemory()");
        // Only the image memory cache is freed, and only if the loader was initialized; calling
        // the loader before init would fail.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.v("VippieApplication.onTerminate()");

        // Marks the app as not running first, so a registration request arriving during teardown
        // is ignored by registerIfPossible.
        setApplicationRunning(false);
        unregisterConnectionReceiver();

        ISipManager sipManager = getSipManager();
        // The SIP manager is closed before its listener is removed, so the close callback can
        // still reach the listener.
        sipManager.close();
        sipManager.unregisterListener(sSipManagerListener);

        VippieDatabase.release();

        IFeaturesManager featuresManager = getFeaturesManager();
        featuresManager.getGeolocationManager().release();

        try {
            sExecutor.shutdownNow();
        } catch (Exception e) {

        }
        // Quits the net thread's looper last; tasks still queued there are dropped.
        if (sNetHandler != null) {
            sNetHandler.close();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Reads the name from the package info once and caches it; a lookup failure is logged and null
     * is returned.
     */
    public static String getVippiePackageName() {
        if (sPackageName == null) {
            PackageManager packageManager = sContext.getPackageManager();
            try {
                sPackageName = packageManager.getPackageInfo(sContext.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("VippieApplication: cannot generate package name", e);
            }
        }
        return sPackageName;
    }

    /**
     * These accessors return process-wide singletons and do no setup of their own.
     */
    public static ISipManager getSipManager() {
        return SipManager.getInstance();
    }

    public static IFeaturesManager getFeaturesManager() {
        return FeaturesManager.getInstance();
    }

    public static AndroidSettings getSettings() {
        return SettingsManagerImpl.getInstance();
    }

    public static void releaseSettings() {
        SettingsManagerImpl.release();
    }

    public static ContentResolver getContentResolverStatic() {
        return sContext.getContentResolver();
    }


    public static ContactsRepository getContactsRepository() {
        return ContactsRepositoryImpl.getInstance();
    }

    public static IMessagesRepository getMessagesRepository() {
        return MessagesRepository.getInstance();
    }

    public static CallsLog getCallLog() {
        return CallsLogImpl.getInstance();
    }

    public static VoicemailManager getVoicemailManager() {
        return VoicemailManager.getInstance();
    }

    /**
     * Starts a system call for the number. The intent targets the telecom package when the SDK
     * level is above 19 (for example 21), or the phone package otherwise. If that package has no
     * matching activity, it falls back to an unpinned intent.
     */
    public static void nativeCall(final String number) {
        Log.d("VippieApplication nativeCall: " + number);
        // The number is URI-decoded and wrapped as a tel: URI; FLAG_ACTIVITY_NEW_TASK is needed
        // because sContext is not an activity.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(number), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (19 < Build.VERSION.SDK_INT) {
            intent.setPackage("com.android.server.telecom");
        } else {
            intent.setPackage("com.android.phone");
        }
        try {
            sContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            nativeCallChoosenDialog(number);
        }
    }


    /**
     * Same call intent without a target package, so the system picks the handler; an
     * ActivityNotFoundException here is not caught.
     */
    public static void nativeCallChoosenDialog(final String number) {
        Log.d("VippieApplication nativeCallchooseDialog: " + number);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(number), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    public static void nativeCallCancel() {
        sLastNativeNumber = null;
    }

    /**
     * Returns the contact's display name when the contact has an id of 0 or more and a non-blank
     * name. Otherwise it returns the number. Only when the number is null does it fall back to the
     * user part of the contact's current phone URI, or null if there is none.
     */
    public static String getDisplayName(Contact contact, String number) {
        String displayName = number;
        if (contact != null
                && contact.getId() >= 0
                && contact.getDisplayName() != null
                && !contact.getDisplayName().trim().equals("")) {
            displayName = contact.getDisplayName();
        } else if (number == null) {
            Phone contactNumber = contact.getCurrentPhone();
            if (contactNumber != null) {
                displayName = contactNumber.getUri().getUser();
            } else {
                displayName = null;
            }
        }
        return displayName;
    }

    /**
     * Returns the telephony device id; the caller needs the matching phone-state permission for
     * the call to succeed.
     */
    public static String getDeviceId_2() {
        TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * A null or empty URI gives the default contact name string; otherwise the contact is looked
     * up by the full URI string and named by getDisplayName(contact, number).
     */
    public static String getDisplayName(String sipUri) {
        String displayName;
        if (isNullOrEmpty(sipUri)) {
            displayName = sContext.getString(R.string.contact_name_default);
        } else {
            Contact contact = getContactsRepository().fetch(sipUri, true);
            displayName = getDisplayName(contact, sipUri);
        }
        return displayName;
    }

    /**
     * Keeps only digits and '+': for example "+48 (12) 345-67" becomes "+481234567".
     */
    public static String normalizeNumber(String number) {
        return number.replaceAll("[^+0-9]", "");
    }

    /**
     * Only ACTION_SEND_MESSAGE goes on to the messages screen; ACTION_DEFAULT and ACTION_CALL just
     * show a toast, and any other code does nothing. An invalid URI shows the empty number error
     * instead.
     */
    public static void handleNumber(Context context, SipUri uri, int action) {
        if (uri.isValid()) {
            switch (action) {
                case ACTION_DEFAULT:
                case ACTION_CALL:
                    Log.e("Action is not supported:" + action);
                    Toast.makeText(VippieApplication.sContext, "Action is not supported:" + action, Toast.LENGTH_LONG).show();
                    break;
                case ACTION_SEND_MESSAGE:
                    handleMessageWithLogin(context, uri);
                    break;
            }
        } else {
            Toast.makeText(VippieApplication.sContext, R.string.empty_number_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the destination host (proxy) to the uri: the configured SIP server for
     * 950msg and 750 users, the server for the login otherwise.
     */
    @Deprecated
    public static SipUri getProperDestinationHost(SipUri sipUri) {
        String domain;
        // The user string is checked twice: the 950msg prefix, or exactly 750, selects the
        // configured SIP server.
        if (sipUri.getUser().startsWith("950msg") || sipUri.getUser().equals("750")) {
            domain = getSettings().getSipServer();
        } else {
            domain = SipServersManager.getServerForLogin(sipUri.getUser());
        }

        Log.d("VippieAplication added host:" + domain + "for number: " + sipUri.getDisplayName() + "for user: " + sipUri.getUser());

        return SipUri.create(sipUri, domain);
    }

    /**
     * Same as {@link #changeToVippieCall(SipUri, boolean)} without the "int" prefix.
     */
    @Deprecated
    public static SipUri changeToVippieCall(SipUri sipUri) {
        return changeToVippieCall(sipUri, false);

    }

    /**
     * Replaces the user with the vippie login if the number belongs to a vippie user,
     * otherwise adds the "int" prefix when addIntPrefix is set (not for 950msg and 750 users).
     */
    @Deprecated
    public static SipUri changeToVippieCall(SipUri sipUri, boolean addIntPrefix) {
        SipContactsSynchronizationManager contactsSynchronizationManager = getSipManager().getSipContactsSynchronizationManager();
        String number = sipUri.getUser();

        // A known number is replaced by its login, which takes priority over the prefix rule. For
        // example, user "123" that is not known, with addIntPrefix set, becomes "int123".
        if (contactsSynchronizationManager.isVippieNumber(number)) {
            number = contactsSynchronizationManager.getVippieLoginForNumber(number);
            sipUri = SipUri.create(number, sipUri.getHost(), sipUri.getDisplayName(), sipUri.getParams());
        } else if (!sipUri.getUser().startsWith("950msg") && !sipUri.getUser().equals("750") && addIntPrefix) {
            number = "int" + number;
            sipUri = SipUri.create(number, sipUri.getHost(), sipUri.getDisplayName(), sipUri.getParams());
        }

        return sipUri;
    }

    /**
     * Uses the contact's display name only for a contact with an id of 0 or more; otherwise the
     * URI is returned unchanged.
     */
    public static SipUri changeDisplayNameIfContactFound(SipUri sipUri) {
        SipUri newSipUri = sipUri;
        ContactsRepository contactsRepository = ContactsRepositoryImpl.getInstance();
        Contact contact = contactsRepository.fetch(sipUri.getUser(), true);
        if (contact != null && contact.getId() >= 0) {
            newSipUri = SipUri.create(sipUri.getUser(), sipUri.getHost(), contact.getDisplayName(), sipUri.getParams());
        }
        return newSipUri;
    }

    /**
     * Always true; callers get no registration check from it.
     */
    public static boolean checkRegisterForCall() {
        return true;
    }

    /**
     * Opens the messages screen without a login or the new task flag, so it needs an activity
     * context.
     */
    private static void sendMessage(Context context, SipUri sipUri) {
        Intent messagesIntent = new Intent(context, MessagesFragmentActivity.class);
        messagesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseMessagesFragment.setReceiverAddress(messagesIntent, sipUri.getDisplayName());
        BaseMessagesFragment.setMessageType(messagesIntent, com.jalvatra.messages.Message.determineMessageTypeFromUriScheme(sipUri));
        context.startActivity(messagesIntent);
    }

    /**
     * The user is rewritten first and the host is chosen afterwards, because
     * getProperDestinationHost picks the server from the rewritten user.
     */
    private static void handleMessageWithLogin(Context context, SipUri sipUri) {
        sipUri = changeToVippieCall(sipUri);
        sipUri = getProperDestinationHost(sipUri);
        sendMessageWithLogin(context, sipUri);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; CLEAR_TOP brings back an
     * existing messages screen instead of stacking a new one.
     */
    public static void sendMessageWithLogin(Context context, SipUri sipUri) {
        Intent messagesIntent = new Intent(context, MessagesFragmentActivity.class);
        messagesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseMessagesFragment.setReceiverAddress(messagesIntent, sipUri.getDisplayName());
        BaseMessagesFragment.setMessageType(messagesIntent, com.jalvatra.messages.Message.determineMessageTypeFromUriScheme(sipUri));
        BaseMessagesFragment.setLogin(messagesIntent, sipUri.getUser());
        context.startActivity(messagesIntent);
    }


    /**
     * A null contact is only logged; otherwise the number types for the action are looked up and
     * the four-argument form does the work.
     */
    public static void handleContact(Context context, Contact contact, int action) {
        if (contact == null) {
            Log.w("VippieApplication handleContact error: no contact");
        } else {
            int contactTypes = getContactNumbersContactTypesForAction(action);
            handleContact(context, contact, action, contactTypes);
        }
    }

    /**
     * With more than one matching number the user picks one from a dialog. Otherwise the current
     * URI is used directly, and when there is none nothing happens.
     */
    public static void handleContact(Context context, Contact contact, int action, int contactTypes) {
        int numbersCount = ContactNumbers.getNumbersCount(contact, contactTypes);
        if (numbersCount > 1) {
            selectAndHandleNumber(context, contact, action);
        } else {
            SipUri sipUri = ContactNumbers.getCurrentUri(contact, contactTypes);
            if (sipUri != null) {
                handleNumber(context, sipUri, action);
            }
        }
    }

    /**
     * The dialog lists the numbers of the types given for the action; the clicked index selects
     * the URI at the same position as its label, and that URI then goes to handleNumber.
     */
    private static void selectAndHandleNumber(Context context, Contact contact, int action) {
        final ContactNumbers contactNumbers = new ContactNumbers();
        contactNumbers.init(context, contact, getContactNumbersContactTypesForAction(action));
        showContactNumbersDialog(context, contact.getDisplayName(),
                contactNumbers.getLabels(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SipUri sipUri = contactNumbers.getUri()[item];
                        handleNumber(context, sipUri, action);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Every action currently yields type mask 1; the switch cases change nothing.
     */
    public static int getContactNumbersContactTypesForAction(int action) {
        int contactTypes = 1;
        switch (action) {
            case ACTION_CALL:
                break;
            case ACTION_SEND_MESSAGE:
                break;
            case ACTION_DEFAULT:
                break;
        }
        return contactTypes;
    }

    private static void initEventBus() {
        try {
            EventBus.builder()
                    .logNoSubscriberMessages(false)
                    .installDefaultEventBus();
        } catch (org.greenrobot.eventbus.EventBusException e) {
            // init again after deinit (exit, logout restart) in the same process: the bus is installed
            Log.d("VippieApplication: event bus already installed");
        }
    }

    /**
     * Builds and shows a plain list dialog; the context must be able to host a window, which means
     * an activity.
     */
    public static void showContactNumbersDialog(Context context, String name, String[] items, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setItems(items, onClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receivers are registered, pending scheduled tries are cancelled, and open plus register are
     * posted to the net thread. Repeated calls keep one connection receiver and always return
     * true.
     */
    public static boolean register() {
        Log.i("Sip trigering register");
        registerConnectionReceiver();
        registerScreenStateReceiver();
        cancelRegistrationScheduler();
        sNetHandler.register( false);
        return true;
    }

    static void cancelRegistrationScheduler() {
        if (null != sRegistrationScheduler) {
            sRegistrationScheduler.cancel();
        }
    }

    /**
     * Ignored once deinit has dropped the scheduler.
     */
    static void registerAfter(long delay, boolean longDelay) {
        if (null != sRegistrationScheduler) {
            sRegistrationScheduler.registerAfter(delay, longDelay);
        }
    }

    /**
     * Lighter than register: the screen receiver is not registered and scheduled tries are not
     * cancelled; the net task is marked as coming from a push.
     */
    public static boolean registerFromPushNotification() {
        registerConnectionReceiver();


        sNetHandler.register(true);
        return true;
    }

    /**
     * Creates the receiver only when none exists; if registering fails, the field is reset so the
     * next call tries again.
     */
    private synchronized static void registerConnectionReceiver() {
        try {
            if (null == sConnectionReceiver) {
                Log.d("VippieApplication connection receiver registering");
                sConnectionReceiver = new ConnectionReceiver(getContext());
                IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                sContext.registerReceiver(sConnectionReceiver, intentfilter);
                Log.d("VippieApplication connection receiver registered");
            }
        } catch (Exception e) {
            sConnectionReceiver = null;
            Log.w("VippieApplication error registering connection receiver: " + e);
        }
    }

    /**
     * The field is cleared even when unregistering throws, so the next registerConnectionReceiver
     * always creates a fresh receiver.
     */
    private synchronized static void unregisterConnectionReceiver() {
        try {
            if (null != sConnectionReceiver) {
                sContext.unregisterReceiver(sConnectionReceiver);
                Log.d("VippieApplication connection receiver unregistered");
            }
        } catch (Exception e) {
            Log.w("VippieApplication error unregistering connection receiver: " + e);
        }
        sConnectionReceiver = null;
    }

    /**
     * Runs on the net thread. The server list is initialized before the listener is attached and
     * the stack opened, so opening can use the servers. Failures are logged and registration may
     * follow anyway.
     */
    static synchronized void openSipManagerBlocking(boolean forceRestart) {
        Log.d("Handling sipManager open...");
        try {

            ISipManager sipManager = getSipManager();
            sipManager.getSipServersManager().init(forceRestart);
            sipManager.registerListener(sSipManagerListener);
            sipManager.open(forceRestart);
        } catch (SipManagerException e) {
            Log.w("Opening sip manager error: " + e);
        }
    }

    /**
     * Closes before removing the listener, as onTerminate does.
     */
    private static void handleSipManagerClose() {
        Log.v("Handling sipManger close...");
        ISipManager sipManager = getSipManager();
        sipManager.close();
        sipManager.unregisterListener(sSipManagerListener);
    }

    /**
     * Proceeds only with a non-empty user, password and proxy and a port above 0; otherwise it
     * only logs. After a register call that did not throw, pending push messages are handled, so a
     * push waiting for a registered stack gets processed.
     */
    static synchronized void registerBlocking() {
        Log.d("Handling sipManager registration...");
        Settings settings = getSettings();
        String user = settings.getUserName();
        String pass = settings.getPassword();
        String proxy = settings.getSipServer();
        int proxyPort = settings.getSipPort();

        boolean userProvided = !isNullOrEmpty(user);
        boolean passProvided = !isNullOrEmpty(pass);
        boolean proxyProvided = !isNullOrEmpty(proxy);
        boolean portProvided = isPortCorrect(proxyPort);

        if (userProvided && passProvided && proxyProvided && portProvided) {
            Log.v(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration proceed", userProvided, passProvided, proxyProvided, portProvided));
            try {
                if (getSipManager() != null)
                    getSipManager().register();
                checkForPendingPushMessages();
            } catch (SipManagerException e) {
                Log.w("Error while registering", e);
            }


        } else {
            Log.v(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration aborted", userProvided, passProvided, proxyProvided, portProvided));
        }
    }

    /**
     * The pending intent is read and cleared under pushLock, and dispatched outside it. Incoming
     * calls open the call screen, missed calls broadcast a cancel, and anything else shows a bar
     * notification. For missed calls and other pushes the intent itself is started too when pop-up
     * notifications are enabled.
     */
    public static void checkForPendingPushMessages() {

        Intent pendingPushIntent = null;

        Log.d("VippieApplication: checkForPendingPushMessages()");
        synchronized (pushLock) {
            if (VippieApplication.hasPendingPushIntent()) {
                Log.d("VippieApplication: starting pending push intent.");
                pendingPushIntent = VippieApplication.getPendingPushIntent();
                VippieApplication.setPendingPushIntent(null);
            }
        }
        if (pendingPushIntent != null) {
            String pushNotificationTypeTagFromIntent = VippiePushNotification.getPushNotificationTypeTagFromIntent(pendingPushIntent);
            if (VippiePushNotification$CallInfoPushNotification.isIncomingCallInfo(pushNotificationTypeTagFromIntent)) {
                handleIncomingCallPushMessage(pendingPushIntent);
            } else if (VippiePushNotification$CallInfoPushNotification.isMissedCallInfo(pushNotificationTypeTagFromIntent)) {
                handleMissedCallPushMessage(pendingPushIntent);
                if (VippieApplication.getSettings().isPopUpNotificationEnabled()) {
                    VippieApplication.getContext().startActivity(pendingPushIntent);
                }
            } else {
                handleNotificationBarNotification(pendingPushIntent);
                if (VippieApplication.getSettings().isPopUpNotificationEnabled()) {
                    VippieApplication.getContext().startActivity(pendingPushIntent);
                }
            }
        }
    }

    /**
     * Type 1 (the default when the extra is missing) is a chat message, and type 6 is a group chat
     * invite or message depending on the "key" extra. Only these two types play the notification
     * sound; any other type returns early.
     */
    private static void handleNotificationBarNotification(Intent pushIntent) {
        int notificationType = pushIntent.getIntExtra("push_notification_type", 1);
        switch (notificationType) {
            case 1:
                PushMessageContent.showMessageNotification(pushIntent);
                break;
            case 6:
                if ("gc_ng".equals(pushIntent.getStringExtra("key"))) {
                    PushGroupChatInviteContent.showInviteNotification(pushIntent);
                } else {
                    PushGrupChatMessageContent.showGcMessageNotification(pushIntent);
                }
                break;
            default:
                return;
        }
        pingOnce(pushIntent.getStringExtra("cl"));
    }

    /**
     * Plays the notification sound only when the SIP manager has a media manager.
     */
    private static void pingOnce(String clientLine) {
        ISipMediaManager mediaManager = getSipManager().getMediaManager();
        if (mediaManager != null) {
            mediaManager.playNotification(clientLine);
        }
    }

    /**
     * Opens the call screen from a push. The caller URI is built from the push data, and the
     * replace header and video flag go along as extras; the flags start a new task without
     * animation and clear anything above an existing call screen.
     */
    private static void handleIncomingCallPushMessage(Intent intent) {
        String callerReplaceHeader = VippiePushNotification.getPushNotificationCallerReplaceHeaderFromIntent(intent);
        SipUri callUri = prepareSipUriFromPushIntent(intent);
        boolean isVideo = VippiePushNotification$CallInfoPushNotification.isVideoCallType(VippiePushNotification.getPushNotificationCallerCallTypeFromIntent(intent));

        Intent i = new Intent(VippieApplication.getContext(), CallActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        i.putExtra("EXTRA_CALL_URI", callUri);
        i.putExtra("EXTRA_CALL_TYPE", 2);
        i.putExtra("calling.push.header", callerReplaceHeader);
        i.putExtra("EXTRA_CALL_VIDEO", isVideo);
        VippieApplication.getContext().startActivity(i);
    }

    /**
     * Only broadcasts the call cancel action; the intent's own data is not used.
     */
    private static void handleMissedCallPushMessage(Intent intent) {
        Context context = VippieApplication.getContext();
        context.sendBroadcast(new Intent("push.on_call_canceled"));
    }

    /**
     * Builds the caller URI from the push sender address on the configured SIP server, with the
     * display name passed through fixIncomingCallPlusDisplayname and empty params.
     */
    private static SipUri prepareSipUriFromPushIntent(Intent intent) {
        String address = VippiePushNotification.getPushNotificationSenderAddressFromIntent(intent);
        String callerDispName = VippiePushNotification.getPushNotificationCallerDisplayNameFromIntent(intent);
        callerDispName = SipServersManager.fixIncomingCallPlusDisplayname(callerDispName);
        SipUri uri = SipUri.create(address,
                VippieApplication.getSettings().getSipServer(),
                callerDispName,
                "");
        Log.d(String.format("VippieApplication call push info address:%s callerDispName:%s uri:%s", address, callerDispName, uri));
        return uri;
    }

    /**
     * These accessors lock the class, a different lock from pushLock; checkForPendingPushMessages
     * takes pushLock first and the class lock inside it.
     */
    private synchronized static boolean hasPendingPushIntent() {
        return sPendingPushIntent != null;
    }

    public synchronized static Intent getPendingPushIntent() {
        return sPendingPushIntent;
    }

    public synchronized static void setPendingPushIntent(Intent intent) {
        sPendingPushIntent = intent;
    }

    /**
     * These methods post to the net thread and return at once, so work runs in the order posted.
     */
    public static void unregister() {
        sNetHandler.unregister();
    }

    public static void networkChanged() {
        sNetHandler.networkChanged();
    }

    public static void registerDelayed() {
        sNetHandler.registerDelayed();
    }

    /**
     * Any positive value passes; there is no upper bound check.
     */
    private static boolean isPortCorrect(int port) {
        return port > 0;
    }

    /**
     * Does nothing while another error dialog is open. Status 403 maps to the authentication
     * message, 408 and 502 to the server message, and any other code to the unknown error.
     */
    public static void showRegistrationErrorMessage(final Context context, int statusCode) {
        if (sAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.regstate_error_title);
            int messageId;
            switch (statusCode) {
                case 403:
                    messageId = R.string.regstate_authentification_error;
                    break;
                case 408:
                case 502:
                    messageId = R.string.regstate_server_error;
                    break;
                default:
                    messageId = R.string.regstate_unknown_error;
                    break;
            }
            builder.setMessage(messageId);
            // Clears the shared reference only if it still points at this dialog, so cancelling an
            // old dialog cannot drop a newer one.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (sAlertDialog == dialog) {
                        sAlertDialog = null;
                    }
                }
            });
            builder.setNeutralButton(R.string.regstate_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sAlertDialog = null;
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.regstate_settings_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sAlertDialog = null;
                    dialog.dismiss();
                    Intent intent = new Intent(context, Main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            try {
                sAlertDialog = builder.create();
                // An owning activity lets ResumedActivityTracker cancel the dialog when that
                // activity is destroyed. With the application context, show may throw, and the
                // reference is then cleared.
                if (context instanceof Activity) {
                    sAlertDialog.setOwnerActivity((Activity) context);
                }
                sAlertDialog.show();
            } catch (Exception e) {
                sAlertDialog = null;
                Log.w("Error while displaying registration alert dialog: " + e);
            }
        }
    }

    /**
     * Cancelling runs the cancel listener, and the reference is cleared here too, since an already
     * removed dialog may throw instead.
     */
    public static void cancelRegistrationErrorMessage() {
        if (sAlertDialog != null) {
            try {
                sAlertDialog.cancel();
            } catch (IllegalArgumentException e) {
                Log.d("Alert dialog was canceled before");
            }
            sAlertDialog = null;
        }
    }

    /**
     * Starts the native call mode screen in a new task with the number as an extra.
     */
    public static void showNativeCallModeDialog(Context context, String number) {
        Intent intent = new Intent(context, NativeCallmodeActivity.class);
        intent.putExtra("EXTRA_NUMBER", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No trimming here: a value of spaces counts as present, unlike isRegisterPossible.
     */
    private static boolean isNullOrEmpty(String text) {
        return text == null || text.equals("");
    }

    /**
     * Posts to the main thread handler, so this is callable from any thread.
     */
    public static void showToast(String text) {
        Message message = sHandler.obtainMessage(MSG_SHOW_TOAST, text);
        sHandler.sendMessage(message);
    }

    /**
     * The resource id travels in arg1 and the format arguments in obj; the handler formats the
     * string on the main thread.
     */
    public static void showToast(int resId, Object... formatArgs) {
        Message message = sHandler.obtainMessage(MSG_SHOW_TOAST_RES, resId, 0, formatArgs);
        sHandler.sendMessage(message);
    }

    public static void exitApp() {
        exitApp(false);
    }

    /**
     * Teardown order matters. Marking the app as not running stops new registrations, the SIP
     * stack closes on the calling thread before activities are told to finish, and deinit runs
     * last. Notifications are hidden unless silentExit is set, but the status notification is
     * always removed.
     */
    public static void exitApp(boolean silentExit) {
        Log.d("VippieApplication.Application exit");
        unregisterConnectionReceiver();
        setHelloCheck(false);
        if (VippieApplication.hasPendingPushIntent()) {
            VippieApplication.setPendingPushIntent(null);
        }
        VippieApplication.setApplicationRunning(false);
        VippieApplication.releaseAllNetworkServicesBlocking();
        if (!silentExit) {
            NotificationHelper.hideAllNotifications(sContext);
        }
        NotificationHelper.hideStatusNotification(sContext);
        closeAllActivities();
        VippieApplication.deinit();
        mWAServersProvider.reset();
    }

    /**
     * Sent as a local broadcast, so only receivers registered in this process through
     * LocalBroadcastManager for this action are reached.
     */
    public static void closeAllActivities() {
        Log.d("Closing all activities");
        Intent broadcast = new Intent("unique.packagename.FINISH");
        LocalBroadcastManager.getInstance(sContext).sendBroadcast(broadcast);
    }

    /**
     * Posted version: the close runs on the net thread after any task already queued there.
     */
    public static void releaseAllNetworkServices() {

        VippieApplication.sNetHandler.releaseAllNetworkServices();
    }

    /**
     * Runs on the caller's thread at once, bypassing the net thread's queue.
     */
    static void releaseAllNetworkServicesBlocking() {
        handleSipManagerClose();
    }

    /**
     * Guarded by the class lock, as are the other synchronized static members.
     */
    public synchronized static void setApplicationRunning(boolean b) {
        sRunning = b;
    }

    public synchronized static boolean isApplicationRunning() {
        return sRunning;
    }

    public static void setCallVoip(boolean callVoip) {
        mCallVoip = callVoip;
    }

    public static void setCallThruNumber(String callThruNumber) {
        mCallThruNumber = callThruNumber;
    }

    /**
     * Returns the version name, or an empty string if the package info cannot be read.
     */
    public static String getAppVersion() {
        String version = "";
        try {
            Context context = getContext();
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(e);
        }
        return version;
    }

    public static void setHelloCheck(boolean checked) {
        mHelloChecked = checked;
    }

    public static boolean wasHelloChecked() {
        return mHelloChecked;
    }

    /**
     * These push token methods differ only in the boolean sent with the token: true on register,
     * false on unregister.
     */
    public static void registerPushNotificationService() {
        CloudMessagingUtil.sendCloudTokenToAPIServer(true);
    }

    public static void unregisterPushNotificationService() {
        CloudMessagingUtil.sendCloudTokenToAPIServer(false);
    }

    /**
     * Both steps post to the same net thread, so the close runs before the new open and register.
     */
    public static void restartSipManager() {
        releaseAllNetworkServices();
        register();
    }

    /**
     * Returns the live list itself.
     */
    public static ArrayList<String> getLastRecievedMessageIDs() {
        return sLastRecievedMessageIDs;
    }

    public synchronized static void addLastRecievedMessageID(String messageId) {
        sLastRecievedMessageIDs.add(messageId);
    }

    public synchronized static void removeLastRecievedMessageID(String messageId) {
        sLastRecievedMessageIDs.remove(messageId);
    }

    /**
     * Returns the stored flag; it is never recomputed here.
     */
    public static boolean isApplicationInForeground() {
        return sForeground;

    }

    /**
     * Looks at the single top task and returns true when its top activity belongs to another
     * package; an empty list gives false.
     */
    public static boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(sContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reporting foreground also marks the screen as on. The change is applied after MSG_DELAY (3
     * s), and an earlier pending report is removed first. For example, true followed by false
     * within one second applies only false.
     */
    public static void setApplicationForeground(boolean foreground) {
        if (foreground) {
            sScreenOn = true;
        }
        sHandler.removeMessages(MSG_APP_STATUS);
        Message message = sHandler.obtainMessage(MSG_APP_STATUS);
        message.obj = foreground;
        sHandler.sendMessageDelayed(message, MSG_DELAY);
        Log.v(String.format("Application set foreground scheduled: %b", foreground));
    }

    /**
     * Recomputed from the current sForeground and the screen state. It can only keep or clear the
     * flag, since a false base stays false; an actual change registers, when becoming foreground,
     * and tells the listener.
     */
    public static void updateApplicationForeground() {
        boolean foreground = checkFullApplicationForegroundCondition(sForeground);
        Log.v(String.format("VippieApplication update foreground:%b prevForeground:%b", foreground, sForeground));
        if (sForeground != foreground) {
            sForeground = foreground;
            notifyApplicationForeground(foreground);
        }
    }

    /**
     * Foreground needs both the base state and the screen on: a true base with the screen off
     * gives false.
     */
    private static boolean checkFullApplicationForegroundCondition(boolean baseForegroundState) {
        boolean result = baseForegroundState && sScreenOn;
        Log.v(String.format("VippieApplication check foreground:%b (baseForegroundState:%b screenOn:%b)", result, baseForegroundState, sScreenOn));
        return result;
    }

    /**
     * Becoming foreground triggers a SIP registration. The listener is copied to a local first, so
     * a concurrent replacement cannot change it between the null check and the call.
     */
    static void notifyApplicationForeground(boolean foreground) {
        if (foreground) {
            register();
        }
        ApplicationForegroundListener listener = sForegroundListener;
        if (listener != null) {
            listener.onApplicationInForeground(foreground);
        }
    }

    public static void setApplicationForegroundListener(ApplicationForegroundListener listener) {
        sForegroundListener = listener;
    }

    /**
     * The filter covers all three actions the screen receiver handles. A failure to register is
     * only logged.
     */
    private static void registerScreenStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            sContext.registerReceiver(screenStateReceiver, filter);
        } catch (Exception e) {
            Log.w("VippieApplication error registering screen state receiver: " + e);
        }
    }

    /**
     * Errors, such as a receiver that was never registered, are logged and ignored.
     */
    private static void unregisterScreenStateReceiver() {
        try {
            sContext.unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
            Log.w("VippieApplication error unregistering screen state receiver: " + e);
        }
    }

    private void initLogger() {
    }

    /**
     * Returns false, and does nothing, when a logger is already set; otherwise it installs a new
     * one and returns true.
     */
    private synchronized static boolean createLogger() {
        if (sLogger != null) {
            return false;
        }
        sLogger = new AndroidLogger();
        Log.setLogger(sLogger);
        return true;
    }

    /**
     * The fields are cleared before the storage is closed, and a failing close is only logged.
     */
    public synchronized static void destroyLogger() {
        ILogStorage storage = sLogStorage;
        sLogStorage = null;
        sLogger = null;
        if (storage != null) {
            try {
                storage.close();
            } catch (Exception e) {
                Log.w("VippieApplication error closing log storage : " + e);
            }
        }
    }

    /**
     * Never returns null. An existing storage is reused, otherwise a file storage is tried in the
     * logs directory, and a dummy storage stands in if that fails.
     */
    private ILogStorage createLogStorage(Context context) {
        synchronized (VippieApplication.class) {
            if (sLogStorage != null) {
                return sLogStorage;
            }
            try {
                String dir = getLogDir(context);
                Log.i("Logs will be written to " + dir);
                sLogStorage = new FileLogStorage(dir);
            } catch (Exception e) {
                Log.e("Can't initialize file log storage: " + e);
            }
            if (sLogStorage == null) {
                sLogStorage = new DummyLogStorage();
            }
        }
        return sLogStorage;
    }

    /**
     * Appends "logs" under the cache directory, adding a separator only when the path lacks one at
     * the end.
     */
    private static String getLogDir(Context context) {
        StringBuilder sb = new StringBuilder(100);
        String path = context.getCacheDir().getAbsolutePath();
        sb.append(path);
        if (!path.endsWith(File.separator)) {
            sb.append(File.separator);
        }
        sb.append("logs");
        return sb.toString();
    }

    public synchronized static ILogStorage getLogStorage() {
        return sLogStorage;
    }

    /**
     * Caches the asset manager from the application context on first use.
     */
    public static AssetManager getAssetsManager() {
        if (assetManager == null) {
            assetManager = sContext.getAssets();
        }
        return assetManager;
    }

    public static IWebApiServersProvider getWAServersProvider() {
        return mWAServersProvider;
    }

    /**
     * Adds a system account named after the app name, with the account type from resources and the
     * MD5 of the app name as password, but only when no such account exists yet; the add result is
     * logged.
     */
    public static void registerContactAccountAndroidIfNoExist(Context context) {
        String accountName = context.getString(R.string.app_name);
        String accountNameHash = context.getString(R.string.app_name);

        final boolean accountAdded = AccountAuthenticatorService.hasAccount(context, accountName);
        Log.v("VippieApplication vippieId account added: " + accountAdded);

        if (!accountAdded) {
            final Account account = new Account(accountName, context.getString(R.string.account_type));
            final AccountManager manager = AccountManager.get(context);
            final boolean result = manager.addAccountExplicitly(account, StringUtils.md5(accountNameHash), null);

            Log.d("VippieApplication vippieId account " + result);
        }
    }

    /**
     * Told when the application comes to the foreground (an activity shown, screen on) or leaves it.
     */
    public interface ApplicationForegroundListener {
        /**
         * Called with true on becoming foreground and false on leaving it; the call happens on the
         * thread that applied the change.
         */
        void onApplicationInForeground(boolean isInForeground);
    }

    /**
     * Follows the SIP registration: a success clears the refusal count and its dialog; a refusal
     * is counted, shown once MAX_INVALID_REGISTRATION_ATTEMPTS are reached, and registration is
     * tried again later while auto re-registration is on.
     */
    static class VippieSipManagerListener implements ISipManager.SipManagerListener {

        @Override
        public void onOpen(ISipManager manager) {
            Log.d("VippieApplication sip manager opened");
        }

        @Override
        public void onClose(ISipManager manager) {
            Log.d("VippieApplication sip manager closed");
        }

        @Override
        public void onAccounts(ISipManager manager) {
            // The account was set on the stack (first bind, or a new SIP server): it registers now.
            sNetHandler.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerBlocking();
                }
            });
        }

        @Override
        public void onRegistrationStarted(ISipManager manager) {
            Log.d("VippieApplication registration started");
        }

        @Override
        public void onRegistrationResult(ISipManager manager, int statusCode, int lastStatus, String reason) {
            Log.d(String.format("VippieApplication registration result status:%d last:%d reason:%s", statusCode, lastStatus, reason));
            // Status 200 is success. Values of 0 or below are ignored. For example, with the limit
            // 5, refusals 1 to 4 each schedule a retry in 5 s when auto re-registration is on, and
            // the 5th resets the count and posts the dialog.
            if (statusCode == 200) {
                mInvalidRegistrationAttempts = 0;
                cancelRegistrationErrorMessage();
            } else if (statusCode > 0) {
                mInvalidRegistrationAttempts++;
                if (mInvalidRegistrationAttempts >= MAX_INVALID_REGISTRATION_ATTEMPTS) {
                    mInvalidRegistrationAttempts = 0;
                    // Posted to the main thread handler, because dialogs must be created on the UI
                    // thread.
                    sHandler.post(new ShowRegistrationError(statusCode));
                } else if (mAutoReregisterEnabled) {
                    registerAfter(SHORT_REREGISTER_DELAY, false);
                }
            }
        }

        @Override
        public void onReady(ISipManager manager) {
            Log.d("VippieApplication sip manager ready");
        }
    }

    /**
     * Runs on the main thread and shows the error dialog on the resumed activity, or on the
     * application context when none is resumed.
     */
    static class ShowRegistrationError implements Runnable {
        private final int mStatusCode;

        ShowRegistrationError(int statusCode) {
            mStatusCode = statusCode;
        }

        @Override
        public void run() {
            Activity activity = sResumedActivity.get();
            showRegistrationErrorMessage(activity != null ? activity : sContext, mStatusCode);
        }
    }

    /**
     * Keeps the resumed activity for the registration error dialog, and cancels that dialog when
     * its activity is destroyed, so a later error can show a new one.
     */
    static class ResumedActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // A weak reference, so the stored activity can still be garbage collected.
            sResumedActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if the paused activity is the stored one, so a later resume is not lost
            // through an earlier pause.
            if (sResumedActivity.get() == activity) {
                sResumedActivity.clear();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A dialog owned by a destroyed activity is cancelled so its window does not outlive
            // the activity and a later error can show again.
            if (sAlertDialog != null && sAlertDialog.getOwnerActivity() == activity) {
                cancelRegistrationErrorMessage();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Runs on the main thread: toasts and the delayed foreground state.
     */
    static class ApplicationHandler extends Handler {

        /**
         * The main looper ties every message to the UI thread, whichever thread created the
         * handler.
         */
        ApplicationHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    Toast.makeText(sContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case MSG_SHOW_TOAST_RES:
                    Toast.makeText(sContext, sContext.getString(msg.arg1, (Object[]) msg.obj), Toast.LENGTH_LONG).show();
                    break;
                case MSG_APP_STATUS:
                    // Same rule as updateApplicationForeground, but the base comes from the
                    // delayed report, so this is the path that can turn foreground on.
                    boolean foreground = checkFullApplicationForegroundCondition((Boolean) msg.obj);
                    Log.v(String.format("VippieApplication set foreground:%b prevForeground:%b", foreground, sForeground));
                    if (sForeground != foreground) {
                        sForeground = foreground;
                        notifyApplicationForeground(foreground);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the blocking SIP work (open, register, unregister, network change, close) one task at a
     * time on its own thread.
     */
    static class NetHandler {
        /**
         * A dedicated looper thread: tasks posted to mHandler run one at a time in post order,
         * never on the UI thread.
         */
        private final HandlerThread mThread;
        private final Handler mHandler;

        NetHandler() {
            mThread = new HandlerThread("VippieNetHandler");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }

        /**
         * Opening the stack and registering run in the same task, so the register call always
         * follows a completed open attempt.
         */
        void register(final boolean fromPushNotification) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("VippieApplication net handler register, from push: " + fromPushNotification);
                    openSipManagerBlocking(false);
                    registerBlocking();
                }
            });
        }

        /**
         * After SHORT_REREGISTER_DELAY (5 s), re-checks running state and network on the net
         * thread before registering.
         */
        void registerDelayed() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerIfPossible(false);
                }
            }, SHORT_REREGISTER_DELAY);
        }

        void unregister() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSipManager().unregister();
                    } catch (SipManagerException e) {
                        Log.w("Error while unregistering", e);
                    }
                }
            });
        }

        void networkChanged() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSipManager().networkChanged();
                    } catch (SipManagerException e) {
                        Log.w("Error while handling network change", e);
                    }
                }
            });
        }

        /**
         * Posted rather than run directly, so the close waits behind any queued open or register.
         */
        void releaseAllNetworkServices() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseAllNetworkServicesBlocking();
                }
            });
        }

        /**
         * Quits the looper; posts made afterwards are not run.
         */
        void close() {
            mThread.quit();
        }
    }

    /**
     * On a change of network (a new connection type, or connected again) the SIP registration is
     * renewed; the state delivered at registration of the receiver is only noted.
     */
    static class ConnectionReceiver extends BroadcastReceiver {
        private final Context mContext;
        /**
         * Last seen connected network type, or -1 for none; it starts at -1, so the first
         * connected broadcast counts as a change.
         */
        private int mLastNetworkType = -1;

        ConnectionReceiver(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            // A network that is present but not connected counts as -1, the same as no network.
            int networkType = (networkInfo != null && networkInfo.isConnected()) ? networkInfo.getType() : -1;
            boolean changed = networkType != mLastNetworkType;
            Log.d(String.format("VippieApplication connection changed type:%d previous:%d", networkType, mLastNetworkType));
            // The new type is stored before the early return, so the sticky broadcast delivered at
            // registration sets the starting point without triggering a registration.
            mLastNetworkType = networkType;
            if (isInitialStickyBroadcast() || !changed) {
                return;
            }
            // Losing the network only updates the stored type; a connected type, for example
            // moving from Wi‑Fi to mobile, forces a network change followed by registration.
            if (networkType != -1) {
                registerIfPossible(true);
            }
        }
    }

    /**
     * Registers when the registration scheduler asks for it.
     */
    static class RegisterExecutor implements RegistrationScheduler.IListener {

        @Override
        public void onRegisterRequest(boolean forceUnregister) {
            registerIfPossible(forceUnregister);
        }
    }

    /**
     * Describes a crash for the analytics report: app version, thread, and the stack trace.
     */
    static class ReleaseExceptionParser implements ExceptionParser {

        /**
         * Builds "<version> (<thread>) <exception>", followed by one "\n at <frame>" line for each
         * stack frame.
         */
        @Override
        public String getDescription(String threadName, Throwable t) {
            StringBuilder sb = new StringBuilder();
            sb.append(getAppVersion()).append(" (").append(threadName).append(") ");
            sb.append(t.toString());
            for (StackTraceElement element : t.getStackTrace()) {
                sb.append("\n at ").append(element.toString());
            }
            return sb.toString();
        }
    }
}
