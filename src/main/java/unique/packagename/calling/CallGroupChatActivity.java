/*
 * Hosts a conference call screen, with a CallBarFragment call bar above a GroupChatFragment, on
 * top of the call handling inherited from CallActivity. Callers start it through newGroupChatCall,
 * which encodes the group id into the call URI. The conference menu item stays hidden until
 * noActivePeerConnections reports that no connection is up, at which point the call bar is hidden;
 * choosing the item reconnects and shows the bar again. mergeToGroupChat brings a second call into
 * the group, by transfer for an external URI or by adding the caller as a member, then switches
 * calls.
 */
package unique.packagename.calling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.features.BackHandledFragment;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.groupchat.GroupChatMember;

public class CallGroupChatActivity extends CallActivity implements BackHandledFragment.BackHandlerInterface {
    private static final String TAG = "CallGroupChatAc";
    private GroupChatFragment mGroupChatFragment;
    MenuItem mCallMenuItem;

    public static Intent newGroupChatCall(Context context, long groupId) {
        Intent intent = new Intent(context, CallGroupChatActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The group id follows a fixed prefix, and CallBarFragment uses that same prefix to tell
        // the group call from a second call.
        intent.putExtra("EXTRA_CALL_URI", getProperDestinationHost(new SipUri("88881" + groupId)));
        intent.putExtra("EXTRA_CALL_VIDEO", false);
        intent.putExtra("EXTRA_CALL_TYPE", 1);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_call;
    }

    @Override
    protected void initUiDecorations() {
        // do not apply phone call specific UI decorations
    }

    @Override
    protected void initFragments() {
        // Replaces the call fragment the base class would otherwise create, so this screen uses
        // the call bar.
        mCallFragment = new CallBarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reusing the fragment found by its tag keeps a recreated activity from adding a second
        // GroupChatFragment.
        mGroupChatFragment = (GroupChatFragment) getSupportFragmentManager().findFragmentByTag("calling.extraContentFragment");
        if (mGroupChatFragment == null) {
            mGroupChatFragment = new GroupChatFragment();
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.add(R.id.page_fragment_container, mGroupChatFragment, "calling.extraContentFragment");
            mFragmentTransaction.commit();
        }
    }
    @Override
    protected boolean isEnabledStatistics() {
        return false;
    }

    /**
     * Returns the height of the call bar if it is visible, otherwise 0.
     */
    public int getMeasuredSpaceOfCallBar() {
        int h = 0;
        View callbarFragmentContainer = findViewById(R.id.call_fragment_container);
        // A hidden bar reports 0. A visible bar reports its laid-out height, which is also 0
        // before the first layout pass.
        if(callbarFragmentContainer.getVisibility() == View.VISIBLE) {
            h = callbarFragmentContainer.getHeight();
        }
        return h;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gc_call, menu);
        mCallMenuItem = menu.findItem(R.id.gc_action_call_conference);
        // Hidden at first; noActivePeerConnections shows it and onOptionsItemSelected hides it
        // again.
        mCallMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        if (item.getItemId() == R.id.gc_action_call_conference) {
            reConnectPeerConnection();
            mCallMenuItem.setVisible(false);
            findViewById(R.id.call_fragment_container).setVisibility(View.VISIBLE);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void noActivePeerConnections() {
        // runOnUiThread lets this be called from any thread, since views must be changed on the UI
        // thread; if the caller is already on that thread, the code runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallMenuItem.setVisible(true);
                findViewById(R.id.call_fragment_container).setVisibility(View.GONE);
            }
        });
    }

    public void mergeToGroupChat(int currentAudioCallId, SipUri currentAudioCallUri, SipUri groupAudioUri){
        if(currentAudioCallUri.isExternal()){
            // External callers are transferred to the group's URI instead of being added as
            // members.
            transferCall(currentAudioCallId, groupAudioUri);
        } else {
            List<GroupChatMember> members = new ArrayList<>(1);
            // The URI's user part serves as both of the first two member arguments. The member is
            // added only while the chat fragment is attached; otherwise this step is skipped.
            GroupChatMember groupChatMember = new GroupChatMember(currentAudioCallUri.getUser(), currentAudioCallUri.getUser(), "");
            members.add(groupChatMember);
            if (mGroupChatFragment.isAdded()) {
                mGroupChatFragment.addGcMembers(members);
            }
        }
        // The switch to the remaining call is not made immediately; it is posted to the peer
        // connection client's executor under the "CALL_DISCONNECT" label.
        peerConnectionClient.postExecutor("CALL_DISCONNECT", new Runnable() {
            @Override
            public void run() {
                switchCall();
            }
        });
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
    }

    public void hideConferenceMenu(boolean b) {
        View callbarFragmentContainer = findViewById(R.id.call_fragment_container);
        // true shows the call bar container and false hides it.
        if(b){
            callbarFragmentContainer.setVisibility(View.VISIBLE);
        }else {
            callbarFragmentContainer.setVisibility(View.GONE);
        }
    }
}
