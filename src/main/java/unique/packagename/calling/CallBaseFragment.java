/*
 * Base for call fragments that keeps a map from call id to ISipCall, plus the id of the active
 * call, both updated by the IOnCallChanged callbacks. After each change that matters it calls the
 * subclass's onCallsMapChanged to redraw. Subclasses read the map and the active id through the
 * protected getters, and use shared helpers to show a caller's name, load an avatar and render a
 * call's state or running duration on a Chronometer. The avatar retriever exists from onCreate to
 * onDestroy, so updateAvatar works only in between.
 */
package unique.packagename.calling;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipCall;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactAvatarRetriever;

public abstract class CallBaseFragment extends Fragment implements IOnCallChanged {

    private ContactAvatarRetriever mAvatarRetriever;
    /**
     * Keyed by call id. getCallsMap returns this live map, so subclasses that remove entries
     * change it directly.
     */
    private Map<Integer, ISipCall> mCallsMap = new HashMap<Integer, ISipCall>();
    /**
     * -1 means no call has been made active yet.
     */
    private int mActiveCallId = -1;
    private Handler mHandler = new Handler();

    protected ISipCall getActiveCall() {
        return mCallsMap.get(mActiveCallId);
    }

    protected int getActiveCallId() {
        return mActiveCallId;
    }

    protected Map<Integer, ISipCall> getCallsMap() {
        return mCallsMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarRetriever = new ContactAvatarRetriever();
    }

    @Override
    public void onDestroy() {
        mAvatarRetriever.destroy();
        super.onDestroy();
    }

    abstract void onCallsMapChanged();

    @Override
    public void onCallAdded(ISipCall call) {
        // The first call, or any outgoing call, becomes active; an incoming call added while
        // others exist does not. The active id is set before the put so that the redraw already
        // sees it.
        if (mCallsMap.isEmpty() || call.isOutgoingCall()) {
            mActiveCallId = call.getId();
        }
        mCallsMap.put(call.getId(), call);
        onCallsMapChanged();
    }

    @Override
    public void onCallRelocated(int oldCallId, int newCallId) {
        // An unknown old id changes nothing and triggers no redraw. If the moved call was active,
        // the active id follows it.
        ISipCall call = mCallsMap.remove(oldCallId);
        if (call != null) {
            mCallsMap.put(newCallId, call);
            if (oldCallId == getActiveCallId()) {
                mActiveCallId = newCallId;
            }
            onCallsMapChanged();
        }
    }

    @Override
    public void onCallRemoved(ISipCall call) {
        mCallsMap.remove(call.getId());
        onCallsMapChanged();
    }

    @Override
    public void onCallsSessionChanged(boolean callOrCallMade, int callId, boolean videoCall) {
        // Only a made or answered call with a different id switches the active call and triggers a
        // redraw.
        if (callOrCallMade) {
            if (callId != getActiveCallId()) {
                mActiveCallId = callId;
                onCallsMapChanged();
            }
        }
    }

    protected void updateDisplayName(ISipCall call, TextView tv) {
        String username = call.getUri().getDisplayName();
        String displayName = null;
        if (username != null) {
            displayName = VippieApplication.getDisplayName(username);
            // Names longer than five characters get a leading plus: "int4812345" becomes
            // "+4812345" and "123456" becomes "+123456". Shorter names, and names mixing digits
            // with other text, stay as they are. A null display name leaves the view's text null.
            if (displayName.length() > 5) {
                if (displayName.startsWith("int")) {
                    displayName = displayName.replaceFirst("int", "+");
                } else if (displayName.matches("[0-9]+") && displayName.length() > 4) {
                    displayName = "+" + displayName;
                }
            }
        }
        tv.setText(displayName);
    }

    protected void updateAvatar(ISipCall call, ImageView iv) {
        mAvatarRetriever.loadAvatar(call.getUri().getDisplayName(), null, iv, getActivity(), mHandler);
    }

    protected void updateCallStatus(ISipCall call, Chronometer iv) {
        // Stopped first so that a chronometer left running from a connected state does not keep
        // ticking under status text.
        iv.stop();
        switch (call.getState()) {
            case 1:
                setText(iv, R.string.call_state_dialing);
                break;
            case 2:
                setText(iv, R.string.call_state_incoming);
                break;
            case 3:
                if (call.isIncomingCall()) {
                    setText(iv, R.string.call_state_incoming);
                } else {
                    setText(iv, R.string.call_state_outgoing);
                }
                break;
            case 4:
                setText(iv, R.string.call_state_connecting);
                break;
            case 5:
                if (call.getId() == getActiveCallId()) {
                    iv.setTextColor(getResources().getColor(R.color.vippie_dark_gray));
                    // offset is wall-clock time minus time since boot, so subtracting it moves the
                    // confirm time into the elapsedRealtime base the Chronometer counts from.
                    // Example: a wall clock of 1,000,000 ms and an elapsedRealtime of 400,000 ms
                    // give an offset of 600,000; a confirm time of 990,000 then gives a base of
                    // 390,000, and the timer shows 00:10.
                    long offset = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
                    iv.setBase(call.getConfirmTime() - offset);
                    iv.start();
                } else {
                    // A connected call that is not active shows the switch-call text instead of a
                    // timer.
                    setText(iv, R.string.switch_call);
                }
                break;
            case 6:
                // A positive last error shows the failed text; zero or a negative value shows the
                // disconnected text.
                if (call.getLastError() > 0) {
                    setText(iv, R.string.call_state_failed);
                } else {
                    setText(iv, R.string.call_state_disconnected);
                }
                break;
        }
    }

    private void setText(TextView tv, int textId, int textColorId) {
        tv.setText(textId);
        tv.setTextColor(getResources().getColor(textColorId));
    }

    private void setText(TextView tv, int textId) {
        tv.setText(textId);
        tv.setTextColor(getResources().getColor(R.color.vippie_dark_gray));
    }

    private void setText(TextView tv, String text) {
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.vippie_dark_gray));
    }

}
