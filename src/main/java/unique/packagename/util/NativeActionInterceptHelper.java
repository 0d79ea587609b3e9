/*
 * Detects native dial and SMS-send intents and, for calls, routes the dialed number into an in-app
 * call. A call intent's decoded data is stored in mCallInterceptUri and a handler message is
 * posted. The handler either places the call at once when the SIP manager is registered, or
 * attaches a registration listener and waits for it. clean() clears the stored URI and detaches
 * the listener, so each intercept leads to at most one call. The static helpers copy a call or SMS
 * action, data and body from a launching intent onto another intent, and skip launches from the
 * recent-apps history.
 */
package unique.packagename.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;

/**
 * Helper class for intercepting native calls and sms sending actions
 */
public class NativeActionInterceptHelper
{
    /**
     *  Actions for call interception, Intent.ACTION_CALL_PRIVILEGED
     *  is included too
     * */
    public static final String[] CALL_INTERCEPT_ACTIONS = {
        "android.intent.action.CALL_PRIVILEGED",
        "android.intent.action.CALL_DIAL",
        "android.intent.action.CALL", 
        "android.intent.action.NEW_OUTGOING_CALL", 
        "android.intent.action.DIAL" 
    };
    
    /** sms sending actions */
    public static final String[] SMS_INTERCEPT_ACTIONS = {
        "android.intent.action.SENDTO",
        "android.intent.action.SEND"
    };
    
    /**
     * Extra read from the SMS start intent and copied under the same key onto the destination
     * intent.
     */
    public static final String KEY_SMS_BODY = "sms_body";
    
    /**
     * Code for the first attempt; the next code is the single retry after registration, which
     * always ends with clean().
     */
    private static final int MSG_MAKE_INTERCEPTED_CALL = 7;
    private static final int MSG_MAKE_INTERCEPTED_CALL_AFTER_REGISTER = 8;
    
    private Context mContext;
    
    /**
     * Number waiting to be called; null means nothing is pending, so both handler branches do
     * nothing once it has been cleared.
     */
    String mCallInterceptUri;
    
    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that constructs this helper, which must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MAKE_INTERCEPTED_CALL:
                try {
                    String uri = mCallInterceptUri;
                    Log.d("NativeActionInterceptHelper making call registration: " + uri);
                    if (uri != null) {
                        if (VippieApplication.getSipManager().isRegistered()) {
                            makeInterceptedCall(uri);
                        } else {
                            // Not registered yet: the URI is kept and the listener decides later
                            // whether to call or cancel.
                            waitUntilRegistered();
                        }
                    }
                } catch (Exception e) {
                    Log.w("NativeActionInterceptHelper Error while handling call interception: " + e);
                    // Clearing on failure stops a later message or callback from placing a stale
                    // call.
                    clean();
                }
                break;
            case MSG_MAKE_INTERCEPTED_CALL_AFTER_REGISTER:
                try {
                    String uri = mCallInterceptUri;
                    Log.d("NativeActionInterceptHelper making call after registration: " + uri);
                    if (uri != null) {
                        if (VippieApplication.getSipManager().isRegistered()) {
                            makeInterceptedCall(uri);
                        }
                    } 
                } catch (Exception e) {
                    Log.w("NativeActionInterceptHelper Error while handling call interception: " + e, e);
                }
                // Runs whether the call was made, skipped or threw, so the pending URI is consumed
                // by this one retry.
                clean();
                break;
            }
        }
    };
    
    private void scheduleInterceptedCallMake() {
        handler.sendEmptyMessage(MSG_MAKE_INTERCEPTED_CALL);
    }
    
    final void scheduleInterceptedCallMakeAfterRegistration() {
        handler.sendEmptyMessage(MSG_MAKE_INTERCEPTED_CALL_AFTER_REGISTER);
    }
    
    final void clean() {
        mCallInterceptUri = null;
        // Detaching here stops later registration events from rescheduling a call.
        unregisterSipManagerListener();
    }
    
    final void waitUntilRegistered() {
        Log.d("NativeActionInterceptHelper waiting until register");
        // The listener is attached before the check below, so a registration that completes
        // between the two steps still reaches the callback.
        registerSipManagerListener();
      //check if we are not registered already
        if (VippieApplication.getSipManager().isRegistered()) {
            // Posts the retry directly; its clean() also detaches the listener attached above.
            scheduleInterceptedCallMakeAfterRegistration();
        }
    }
    
    private void registerSipManagerListener() {
        VippieApplication.getSipManager().registerListener(sipManagerListener);
    }
    
    private void unregisterSipManagerListener() {
        VippieApplication.getSipManager().unregisterListener(sipManagerListener);
    }
    
    public NativeActionInterceptHelper(Context context) {
        mContext = context;
    }
    
    /**
     * Normalizes and then prepares the number, asks the contacts synchronization manager whether
     * the prepared number is a Vippie number, and places a SIP-to-SIP call for a match or a
     * SIP-to-GSM call otherwise. Both paths receive the prepared form, not the raw URI.
     */
    final void makeInterceptedCall(String interceptCallUri) {
        String normalized = VippieApplication.normalizeNumber(interceptCallUri);
        String prepared = SipContactsSynchronizationManager.prepareNumber(normalized);
        String logString = String.format("NativeActionInterceptHelper call %s normalized:%s prepared:%s", interceptCallUri, normalized, prepared);
        Log.i(logString);
        boolean vippie = VippieApplication.getSipManager().getSipContactsSynchronizationManager().isVippieNumber(prepared);
        if (vippie) {
            makeVippieCall(prepared);
        } else {
            makeGsmCall(prepared);
        }
    }
    
    private void makeGsmCall(String interceptCallUri) {
        // The first argument is the prepared number with "int" in front, for example 48123 becomes
        // int48123; the plain number is passed again as the third argument.
        SipUri callUri = SipUri.create("int" + interceptCallUri, "", interceptCallUri, "");
        CallActivity.makeOutgoingSipToGsmCall(mContext, callUri);
    }
    
    private void makeVippieCall(String uri) {
        String login = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getVippieLoginForNumber(uri);
        // The server is looked up from the login found for this number, so different numbers can
        // resolve to different servers.
        SipUri callUri = SipUri.create(login, SipServersManager.getServerForLogin(login), uri, "");
        CallActivity.makeOutgoingSipToSipCall(mContext, callUri, true);
    }
    
    private ISipManager.SipManagerListener sipManagerListener = new ISipManager.SipManagerListener() {
        @Override
        public void onRegistrationStarted(ISipManager manager) {}
        
        @Override
        public void onRegistrationResult(ISipManager manager, int resultCode,
                int statusCode, String reason) {
            // Only a resultCode of 200 together with a statusCode other than 200 schedules the
            // call; every other combination, including both being 200, cancels the intercept
            // through clean().
            if (resultCode == 200 && statusCode != 200) {
                NativeActionInterceptHelper.this.scheduleInterceptedCallMakeAfterRegistration();
            } else {
                Log.d("NativeActionInterceptHelper registration failed, intercepted call cancelled");
                clean();
            }
        }
        
        @Override
        public void onReady(ISipManager manager) {}
        
        @Override
        public void onOpen(ISipManager manager) {}
        
        @Override
        public void onClose(ISipManager manager) {
            
            Log.d("NativeActionInterceptHelper registration failed, intercepted call cancelled");
                // Closing the SIP manager also drops any pending intercepted call.
                clean();
            
        }
        
        @Override
        public void onAccounts(ISipManager manager) {}
    };
    
    /**
     * Handles call interception if the intent carries a call intercept action and data
     */
    public void handleCallInterceptFromIntentIfProvided(Intent intent) {
        // A null action is covered because isCallInterceptAction returns false for it.
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (isCallInterceptAction(action)) {
            if (uri != null) {
                // Percent escapes are decoded before storing, so tel:%2B48123 is stored as
                // tel:+48123.
                String decoded = Uri.decode(uri.toString());
                handleCallIntercept(decoded);
            }
        }
    }
    
    private void handleCallIntercept(String decoded) {
        // Overwrites any earlier pending URI, so only the latest one is called when the message
        // runs.
        mCallInterceptUri = decoded;
        scheduleInterceptedCallMake();
    }
    
    /**
     * Exact, case-sensitive match against the list; null returns false.
     */
    public static boolean isCallInterceptAction(String action) {
        if (action != null) {
            for (String currentAction: CALL_INTERCEPT_ACTIONS) {
                if (currentAction.equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Same matching rule as the call check, against the SMS list.
     */
    public static boolean isSmsInterceptAction(String action) {
        if (action != null) {
            for (String currentAction: SMS_INTERCEPT_ACTIONS) {
                if (currentAction.equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * Helper method that extracts intent if native call or sms is catched and forwards it for further processing
     */
    public static void extractDataFromStartIntent(Intent startIntent, Intent destIntent) {
        String action = startIntent.getAction();
        // Starts from the recents list are ignored, and destIntent is left untouched.
        if (!isStartedFromHistory(startIntent)) {
            if (isCallInterceptAction(action)) {
                Uri uri = startIntent.getData();
                Log.d(String.format("Start intent Action: %s uri: %s", action, uri != null ? uri.toString(): null));
                if (uri != null) {
                    destIntent.setAction(action);
                    destIntent.setData(uri);
                    // Returning here keeps the fallback log below from running.
                    return;     
                }
            }
            
            if (isSmsInterceptAction(action)) {
                Uri uri = startIntent.getData();
                String message = startIntent.getStringExtra(KEY_SMS_BODY);
                // %b logs only whether a body is present, never its text.
                Log.d(String.format("Start intent Action: %s uri: %s body: %b", action, uri != null ? uri.toString(): null, message != null));
                // Without a data URI nothing is copied, even when a body exists.
                if (uri != null) {
                    destIntent.setAction(action);
                    destIntent.setData(uri);
                    if (message != null) {
                        destIntent.putExtra(KEY_SMS_BODY, message);
                    }
                    return; 
                }
            }
            // Reached for any other action, or for a matching action that has no data.
            Log.i("NativeActionInterceptHelper: obtained action: " + action);
        }
    }
    
    private static boolean isStartedFromHistory(Intent startIntent) {
        // Non-zero only when the launched-from-history flag bit is set among the intent flags.
        return (startIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }
   
}
