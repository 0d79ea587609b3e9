/*
 * Keeps a presence ImageView in step with SIP registration state. After registerSipListener, the
 * callbacks for registration start, registration result and close post work to a Handler, so the
 * icon changes run on the thread that created this object. updateRegistrationStatus turns the
 * manager's registered and registering flags into a status string id, and setStatusIcon turns that
 * id into a drawable. When registered, the icon shows the user's own presence status; when trying
 * or not registered, it shows the offline icon.
 */
package unique.packagename.dialer;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipManager;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileProvider;

public class StateIconHandler {
    
    private ISipManager mSipManager;
    
    /**
     * The listener callbacks skip their updates while this is null.
     */
    ImageView mIcon;
    
    public StateIconHandler(ImageView pIcon) {
        mSipManager = VippieApplication.getSipManager();
        mIcon = pIcon;
    }
    
    /**
     * Bound to the constructing thread's looper; SIP callbacks post here so that view changes
     * happen on that thread.
     */
    private Handler mHandler = new Handler();
    
    ISipManager.SipManagerListener mSipManagerListener = new ISipManager.SipManagerListener() {
        
        @Override
        public void onRegistrationStarted(ISipManager sipManager) {
            if (mIcon != null) {
                updateRegistrationStatusByHandler();
            }
        }
        
        @Override
        public void onRegistrationResult(
                ISipManager sipManager, 
                int account, 
                int status, 
                String message) {
            if (mIcon != null) {
                updateRegistrationStatusByHandler();
            }
        }
        
        @Override
        public void onReady(ISipManager sipManager) {
        }
        
        @Override
        public void onOpen(ISipManager sipManager) {
        }
        
        @Override
        public void onClose(ISipManager sipManager) {
            // On close, the icon is set to not registered without asking the manager for its
            // state.
            if (mIcon != null) {
                setUnregisteredByHandler();
            }
        }
        
        @Override
        public void onAccounts(ISipManager sipManager) {
        }
    };
    
    final void setUnregisteredByHandler() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setStatusIcon(R.string.account_not_registered);
            }
        });
    }
    
    final void updateRegistrationStatusByHandler() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                updateRegistrationStatus();
            }
        });
    }
    
    public void updateRegistrationStatus() {
        // Registered is checked before registering, so a manager that reports both shows the
        // registered icon.
        if (isRegistered()) {
            setStatusIcon(R.string.account_registered);
        } else
        if (isTryingToRegister()) {
            setStatusIcon(R.string.account_trying_register);
        } else {
            setStatusIcon(R.string.account_not_registered);
        }
    }
    
    /**
     * The argument is a string resource id used as a status key, not as text. Any id outside the
     * three cases only makes the icon visible and keeps its previous image.
     */
    public void setStatusIcon(int status) {
        mIcon.setVisibility(View.VISIBLE);
        switch (status) {
            case R.string.account_registered:
                mIcon.setImageResource(
                        MyProfileProvider.getPresenceIcon(MyProfileProvider.getProfile().getPresenceStatus())
                        );
                break;
            case R.string.account_trying_register:
                mIcon.setImageResource(R.drawable.presence_offline);
                break;
            case R.string.account_not_registered:
                mIcon.setImageResource(R.drawable.presence_offline);
                break;
        }
    }
    
    protected final boolean isRegistered() {
        return mSipManager.isRegistered();
    }
    
    protected final boolean isTryingToRegister() {
        return mSipManager.isRegistering();
    }
    
    /**
     * Until this is called, no callbacks arrive and the icon changes only through direct calls.
     * Pair it with unregisterSipListener.
     */
    public void registerSipListener() {
        mSipManager.registerListener(mSipManagerListener);
    }
    
    public void unregisterSipListener() {
        mSipManager.unregisterListener(mSipManagerListener);
    }
}
