/*
 * Keeps the dialer's status bar in step with SIP registration. A listener is registered when the
 * view is created and removed when it is destroyed, and its callbacks are handed through a Handler
 * before the bar is redrawn. updateRegistrationState reads the manager's current state rather than
 * the callback arguments, so every event leads to the same refresh. makeDialpadCall turns a typed
 * number into a SIP user name and starts an outgoing call.
 */
package unique.packagename.dialer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.widget.StatusBar;

/**
 * Base of the dialer screen: inflates the dialer layout, shows the SIP registration state in its
 * status bar, and places the paid call for a typed number.
 */
public abstract class BaseDialerFragment extends VippieFragment {

    private StatusBar mStatusBar;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler mUiHandler = new Handler();

    /**
     * Only close and registration events change what the bar shows; open, account and ready events
     * are ignored.
     */
    private final ISipManager.SipManagerListener mSipManagerListener = new ISipManager.SipManagerListener() {
        @Override
        public void onOpen(ISipManager manager) {
        }

        @Override
        public void onClose(ISipManager manager) {
            postRegistrationState();
        }

        @Override
        public void onAccounts(ISipManager manager) {
        }

        @Override
        public void onRegistrationStarted(ISipManager manager) {
            postRegistrationState();
        }

        @Override
        public void onRegistrationResult(ISipManager manager, int accountId, int statusCode, String reason) {
            postRegistrationState();
        }

        @Override
        public void onReady(ISipManager manager) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialer, container, false);
        mStatusBar = (StatusBar) v.findViewById(R.id.dialpad_status_bar);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here pairs with the unregister in onDestroyView. The direct update
        // afterwards shows the current state without waiting for an event.
        getSipManager().registerListener(mSipManagerListener);
        updateRegistrationState();
    }

    @Override
    public void onDestroyView() {
        getSipManager().unregisterListener(mSipManagerListener);
        super.onDestroyView();
    }

    protected ISipManager getSipManager() {
        return VippieApplication.getSipManager();
    }

    /**
     * Registration has started: the status bar says so until its result.
     */
    protected void onRegistrationStarted() {
        if (mStatusBar != null) {
            mStatusBar.setRegisterStateText(R.string.account_trying_register);
            mStatusBar.setStatusIcon(R.string.account_trying_register);
        }
    }

    final void postRegistrationState() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the fragment was removed, so the update is skipped unless
                // the fragment is still added.
                if (isAdded()) {
                    updateRegistrationState();
                }
            }
        });
    }

    final void updateRegistrationState() {
        // Null until onCreateView has run.
        if (mStatusBar == null) {
            return;
        }
        ISipManager sipManager = getSipManager();
        // Registered is checked first, so a manager reporting both registered and registering
        // shows as registered.
        if (sipManager.isRegistered()) {
            mStatusBar.setRegisterStateText(R.string.account_registered);
            mStatusBar.setStatusIcon(R.string.account_registered);
        } else if (sipManager.isRegistering()) {
            // Delegates to the overridable hook, so a subclass that changes the registering
            // display gets it on every refresh too.
            onRegistrationStarted();
        } else {
            mStatusBar.setRegisterStateText(R.string.account_not_registered);
            mStatusBar.setStatusIcon(R.string.account_not_registered);
        }
    }

    /**
     * A paid call to the typed number ("+48..." is dialled as "int48...").
     */
    protected void makeDialpadCall(String number) {
        String normalized = VippieApplication.normalizeNumber(number);
        // An input that normalizes to nothing places no call.
        if (normalized.length() == 0) {
            return;
        }
        // A leading plus becomes the prefix "int", so "+123" is dialled as user "int123", while
        // "0123" stays "0123".
        String user = normalized.startsWith("+") ? "int" + normalized.substring(1) : normalized;
        Log.d("BaseDialerFragment makeDialpadCall " + number + " as " + user);
        Context context = getActivity();
        // The typed number, not the normalized one, goes along as the third part of the URI.
        CallActivity.makeOutgoingSipToGsmCall(context, SipUri.create(user, "", number, ""));
    }
}
