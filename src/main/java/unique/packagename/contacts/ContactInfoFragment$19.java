package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

/**
 * Starts an outgoing call to the captured login; the true flag differs from the otherwise
 * identical listener that passes false.
 */
class ContactInfoFragment$19 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ String val$displayname;
    final /* synthetic */ String val$login;

    ContactInfoFragment$19(ContactInfoFragment fragment, String login, String displayname) {
        this.this$0 = fragment;
        this.val$login = login;
        this.val$displayname = displayname;
    }

    public void onClick(View v) {
        SipUri sipUri = SipUri.create(this.val$login, "", this.val$displayname, "");
        CallActivity.makeOutgoingCall(this.this$0.getActivity(), sipUri, true);
    }
}
