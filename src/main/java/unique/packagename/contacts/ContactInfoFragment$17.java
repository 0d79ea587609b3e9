/*
 * Click listener that opens messaging with a fixed login: it builds a SipUri from the captured
 * login and display name, with empty strings for the other two parts, and passes it to
 * sendMessageWithLogin together with the fragment's current activity.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

class ContactInfoFragment$17 implements View.OnClickListener {
    final ContactInfoFragment fragment;
    final String displayname;
    final String login;

    ContactInfoFragment$17(ContactInfoFragment fragment, String login, String displayname) {
        this.fragment = fragment;
        this.login = login;
        this.displayname = displayname;
    }

    public void onClick(View v) {
        SipUri appender = SipUri.create(this.login, "", this.displayname, "");
        VippieApplication.sendMessageWithLogin(this.fragment.getActivity(), appender);
    }
}
