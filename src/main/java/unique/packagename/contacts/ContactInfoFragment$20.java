package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

/**
 * Opens a chat with the captured login; same body as the other message listener.
 */
class ContactInfoFragment$20 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ String val$displayname;
    final /* synthetic */ String val$login;

    ContactInfoFragment$20(ContactInfoFragment fragment, String login, String displayname) {
        this.this$0 = fragment;
        this.val$login = login;
        this.val$displayname = displayname;
    }

    public void onClick(View v) {
        SipUri appender = SipUri.create(this.val$login, "", this.val$displayname, "");
        VippieApplication.sendMessageWithLogin(this.this$0.getActivity(), appender);
    }
}
