package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

/**
 * Opens a chat with the captured login, using the captured display name.
 */
class ContactInfoFragment$17 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ String val$displayname;
    final /* synthetic */ String val$login;

    ContactInfoFragment$17(ContactInfoFragment fragment, String login, String displayname) {
        this.this$0 = fragment;
        this.val$login = login;
        this.val$displayname = displayname;
    }

    public void onClick(View v) {
        // Empty strings fill the two other SipUri parts; only login and display name are set.
        SipUri appender = SipUri.create(this.val$login, "", this.val$displayname, "");
        VippieApplication.sendMessageWithLogin(this.this$0.getActivity(), appender);
    }
}
