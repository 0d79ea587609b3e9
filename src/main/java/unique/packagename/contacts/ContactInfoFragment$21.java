package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

/**
 * Starts a SIP-to-GSM call to the captured login and display name.
 */
class ContactInfoFragment$21 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ String val$displayname;
    final /* synthetic */ String val$login;

    ContactInfoFragment$21(ContactInfoFragment fragment, String login, String displayname) {
        this.this$0 = fragment;
        this.val$login = login;
        this.val$displayname = displayname;
    }

    public void onClick(View v) {
        SipUri sipUri = SipUri.create(this.val$login, "", this.val$displayname, "");
        CallActivity.makeOutgoingSipToGsmCall(this.this$0.getActivity(), sipUri);
    }
}
