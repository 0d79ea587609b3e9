/*
 * Runs a single SIP manager that starts and binds to SipService, opens its sub-managers, and turns
 * service broadcasts into AbstractSipManager callbacks. open() opens the components and starts the
 * service. A SipService broadcast then reaches SipServiceReceiver, whose static handler binds to
 * the service. Once connected, onOpen registers the state and account receivers and pushes the
 * account config, then onReady fires. close() reverses this: it reports state 0, closes the
 * components, unregisters, unbinds and broadcasts a deinit intent. The bound service sits in the
 * static mService, which stays null until the connection arrives, so most service calls check it
 * first.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvatra.sip.AbstractSipManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipMediaManager;
import com.jalvatra.sip.ISipMessagesManager;
import com.jalvatra.sip.ISipMwiManager;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.ISiplinkManager;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.presence.WebPresenceManager;
import unique.packagename.service.SipService;
import unique.packagename.service.SipServiceBinder;

public class SipManager extends AbstractSipManager {

    private static SipManager sInstance = null;

    /**
     * Static, so it is shared by every instance. bindToService reads it to detect an existing
     * binding, and stopSipService clears it so a later open can bind again.
     */
    static SipService mService = null;
    protected final Context mContext;
    private SipMediaManager mMediaManager;
    private SipMessagesManager mMessagesManager;
    private SiplinkManager mSiplinkManager;
    private SipMwiManager mMwiManager;
    private ISipPresenceManager mPresenceManager;
    private SipServersManager mSipServersManager;
    private SipContactsSynchronizationManager mSipContactsSynchronizationManager;
    private AttachmentManager mAttachmentManager;

    /**
     * When true, register() skips setRegistering(true), so a registration started from a push does
     * not show the registering state.
     */
    private boolean mIsTriggeredFromPushNotification;
    /**
     * Cleared on every open(); otherwise changed only through setMissedCallPushDisplayed.
     */
    private boolean mIsMissedCallPushDisplayed;

    public SipManager(Context context) {
        Log.i("SipManager.create()");
        mContext = context;
        mMediaManager = new SipMediaManager(mContext);
        mMessagesManager = new SipMessagesManager();
        mSiplinkManager = new SiplinkManager();
        // The MWI manager is built here but opened only after a successful register(), unlike the
        // components opened in initSipManagerComponents.
        mMwiManager = new SipMwiManager(mContext);
        mPresenceManager = new WebPresenceManager(mContext);
        // Presence, contacts synchronization and the shared AvatarManager are attached as
        // listeners of this manager, so they receive its callbacks.
        registerListener(mPresenceManager);
        mSipServersManager = new SipServersManager(mContext);
        mSipContactsSynchronizationManager = SipContactsSynchronizationManager.getInstance(mContext);
        registerListener(mSipContactsSynchronizationManager);
        registerListener(AvatarManager.getInstance());
        mAttachmentManager = new AttachmentManager(mContext);
    }

    public static ISipManager getInstance() {
        synchronized (SipManager.class) {
			// Synchronized prevents multiple instances in multiple threads
			// environment.
            if (sInstance == null) {
                // The singleton is built from VippieApplication's context, not from a caller's
                // context.
                sInstance = new SipManager(VippieApplication.getContext());
            }
        }
        return sInstance;
    }

    public static SipService getService() {
        return mService;
    }

    @Override
    public synchronized void open(boolean isTriggeredFromPushNotification) {
        Log.d("SipManager opening...");
        // Both flags are set before the service starts, so any callbacks that follow see this
        // session's values.
        mIsTriggeredFromPushNotification = isTriggeredFromPushNotification;
        mIsMissedCallPushDisplayed = false;
        initSipManagerComponents();
        startSipService();
    }

    private void initSipManagerComponents() {
        mMediaManager.open(this);
        mMessagesManager.open(this);
        mSiplinkManager.open(this);
        mPresenceManager.open(this);
        mSipContactsSynchronizationManager.open();
    }

    /**
     * Each close sits in its own try block, so one component that throws does not stop the rest
     * from closing. mMwiManager is closed here even if register() never opened it.
     */
    private void destroySipManagerComponents() {
        try {
            mMediaManager.close();
        } catch (Exception e) {
            Log.e(e);
        }
        try {
            mMessagesManager.close();
        } catch (Exception e) {
            Log.e(e);
        }
        try {
            mSiplinkManager.close();
        } catch (Exception e) {
            Log.e(e);
        }
        try {
            mPresenceManager.close();
        } catch (Exception e) {
            Log.e(e);
        }
        try {
            mMwiManager.close();
        } catch (Exception e) {
            Log.e(e);
        }
        try {
            mSipContactsSynchronizationManager.close();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    private void registerSipManagerReceivers() {
        try {
            registerAppReceiver(mRegStateReceiver,
                    new IntentFilter("com.beeptool.beeptool.REGSTATE_CHANGED"));
            Log.d("SipManager registered regStateReceiver");
        } catch (Exception ex) {
            Log.w("SipManager regStateReceiver registration error: " + ex);
        }
        try {
            registerAppReceiver(mAccountsReceiver,
                    new IntentFilter("com.beeptool.beeptool.SIP_ACOUNTS_MSG"));
            Log.d("SipManager registered regStateReceiver");
        } catch (Exception ex) {
            Log.w("SipManager accountsReceiver registration error: " + ex);
        }
    }

    /**
     * From Android 13 (TIRAMISU) a runtime receiver must say whether it is exported.
     * RECEIVER_NOT_EXPORTED keeps these receivers from getting broadcasts sent by other apps.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, as when
     * close() runs before onOpen. That case is only logged at debug level.
     */
    private void unregisterSipManagerReceivers() {

        try {
            mContext.unregisterReceiver(mRegStateReceiver);

        } catch (IllegalArgumentException e) {
            Log.d("Reciver was not registered");

        } catch (Exception e) {
            Log.e(e);
        }
        try {
            mContext.unregisterReceiver(mAccountsReceiver);

        } catch (IllegalArgumentException e) {
            Log.d("Reciver was not registered");

        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Manifest-level receiver for SipService broadcasts. It forwards the intent action as msg.obj
     * with what 0 to the static handler, which startSipService sets to mServiceBindHandler. With
     * no handler set, the broadcast is only logged.
     */
    public static class SipServiceReceiver extends BroadcastReceiver {
        public static Handler handler;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SipManager service broadcast received: " + intent);
            if (handler != null) {
                Message message = handler.obtainMessage(0, intent.getAction());
                handler.sendMessage(message);
            } else
                Log.w("SipManager: no bind handler set");
        }
    }

    private void startSipService() {
        // The handler is installed before startService, so a broadcast sent by the starting
        // service already finds it.
        SipServiceReceiver.handler = mServiceBindHandler;
        try {
            Log.d("SipManager starting service...");
            mContext.startService(new Intent(mContext, SipService.class));
        } catch (Exception ex) {
            Log.e(ex);
        }
    }

    /**
     * Throws instead of binding twice. mServiceBindHandler treats that exception as "already
     * connected" and reports readiness without a new binding.
     */
    final synchronized void bindToService() {
        Log.i("SipManager service initialized, binding to service...");
        if (mService != null) {
            throw new IllegalStateException("SipManager already bound");
        }
        mContext.bindService(new Intent(mContext, SipService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromService() {
        try {
            mContext.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.d("SipManager Unbinding is not possible");
        } catch (Exception e) {
            Log.e(e);
        }
    }

    private void stopSipService() {
        unregisterSipManagerReceivers();
        unbindFromService();
        // The service's deinit is requested by broadcast with a 1000 ms value, after the receivers
        // are removed and the connection unbound.
        Log.d(String.format("SipManager deinit service in %d ms",
                Integer.valueOf(1000)));
        Intent intent = SipService.createDeinitIntent(1000);
        mContext.sendBroadcast(intent);
        mService = null;
    }

    /**
     * onOpen runs only for the SERVICE_INITED action, but onReady runs for every action. For
     * example, any other action from an already bound service triggers onReady alone.
     */
    final void notifyServiceReady(String action) {
        if ("com.beeptool.beeptool.SERVICE_INITED".equals(action)) {
            onOpen();
        }
        onReady();
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructed this SipManager, and handleMessage runs on that thread.
     */
    private Handler mServiceBindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                bindToService();
            } catch (IllegalStateException ex) {
                Log.w("SipManager bind interrupted: " + ex);
                // The already-bound path gets no onServiceConnected call, so readiness is reported
                // here from the broadcast action.
                String action = (String) msg.obj;
                notifyServiceReady(action);
            } catch (Exception ex) {
                Log.e("SipManager bind error: " + ex);
            }
        }
    };

    /**
     * Closes service
     */
    @Override
    public void close() {
        // Registration state 0 is reported before anything is torn down. onClose and super.close
        // run last, after the service is stopped and mService is null.
        onRegistrationResult(0);
        destroySipManagerComponents();
        stopSipService();
        onClose();
        super.close();
    }

    @Override
    public void createOrModifyAccount() {
        if (mService != null) {
            mService.createOrModifyAccount();
        }
    }

    @Override
    public void register() throws ISipManager.SipManagerException {
        // Only the connectivity check and the registering flag are guarded. The service calls
        // below run outside this lock.
        synchronized (this) {
            if (VippieApplication.internetConnectionAvailable() == false) {
                Log.w("SipManager - register call ignored, internet connection not available");
                return;
            }

            if (mIsTriggeredFromPushNotification == false) {
                setRegistering(true);
            }
        }
        try {
            Log.d("SipManager calling sip stack registration...");
            // Any exception from super.register, from mService.register (including when mService
            // is still null) or from opening MWI reports result -1 and is rethrown wrapped in
            // SipManagerException.
            super.register();

            mService.register();
            Log.d("SipManager sip stack registered");
            mMwiManager.open(this);
        } catch (Exception ex) {
            onRegistrationResult(-1);
            throw new SipManagerException(ex);
        }
    }

    @Override
    public synchronized void unregister() throws ISipManager.SipManagerException {
        // Does nothing when not registered. In both the success and failure paths the state is
        // reset to 0, and a failure is then rethrown wrapped.
        if (isRegistered()) {
            Log.d("SipManager - unregistering...");
            try {
                if (mService != null) {
                    mService.unregister();
                }
                super.unregister();
                Log.d("SipManager - unregistered");
            } catch (Exception ex) {
                onRegistrationResult(0);
                throw new SipManagerException(ex);
            }
            onRegistrationResult(0);
        }
    }

    @Override
    public synchronized void networkChanged() throws ISipManager.SipManagerException {
        Log.d("SipManager - networkChanged...");
        try {
            if (mService != null) {
                mService.networkChanged();
            }
            super.networkChanged();
        } catch (Exception ex) {
            onRegistrationResult(0);
            throw new SipManagerException(ex);
        }
        onRegistrationResult(0);
    }

    @Override
    public ISipMediaManager getMediaManager() {
        return mMediaManager;
    }

    @Override
    public ISipMessagesManager getMassagesManager() {
        return mMessagesManager;
    }

    @Override
    public ISiplinkManager getSiplinkManager() {
        return mSiplinkManager;
    }

    @Override
    public ISipMwiManager getMwiManager() {
        return mMwiManager;
    }

    @Override
    public ISipPresenceManager getPresenceManager() {
        return mPresenceManager;
    }

    @Override
    public SipServersManager getSipServersManager() {
        return mSipServersManager;
    }

    @Override
    public SipContactsSynchronizationManager getSipContactsSynchronizationManager() {
        return mSipContactsSynchronizationManager;

    }

    @Override
    public AvatarManager getAvatarsManager() {

        return AvatarManager.getInstance();

    }

    @Override
    public AttachmentManager getAttachmentManager() {
        return mAttachmentManager;
    }

    /**
     * Reads the int state and info string from the REGSTATE_CHANGED broadcast extras and hands
     * them to onRegistrationResult.
     */
    private BroadcastReceiver mRegStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int state = intent.getExtras().getInt(
                    "EXTRA_REGSTATE");
            String info = intent.getExtras().getString(
                    "EXTRA_REGSTATE_INFO");
            onRegistrationResult(state, info);
        }
    };

    private BroadcastReceiver mAccountsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onAccounts();
        }
    };

    /**
     * Runs from onServiceConnected or from notifyServiceReady, and it needs mService already set,
     * because createOrModifyAccount does nothing while mService is null.
     */
    @Override
    public void onOpen() {
        Log.d("SipManager onOpen");
        registerSipManagerReceivers();
        createOrModifyAccount();
        super.onOpen();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("ISipService: Connected");
            // The binder is cast to SipServiceBinder, so this connection expects SipService to run
            // in the same process. mService is assigned before onOpen, which relies on it.
            mService = ((SipServiceBinder) service).getSipService();
            onOpen();
            onReady();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.w("ISipService: Disconnected");
            // A lost service connection triggers a full close(), which also nulls mService and
            // sends the deinit broadcast.
            close();
        }
    };

    @Override
    public boolean isStartedFromPushNotification() {

        return mIsTriggeredFromPushNotification;
    }

    @Override
    public boolean isMissedCallPushDisplayed() {
        return mIsMissedCallPushDisplayed;
    }

    @Override
    public void setMissedCallPushDisplayed(boolean value) {
        mIsMissedCallPushDisplayed = value;
    }

    @Override
    public void reloadNatTraversal() {
        if (mService != null) {
            mService.reloadNatTraversal();
        }
    }

}
