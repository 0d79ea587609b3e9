/*
 * Click listener identical in effect to $17: it wraps the captured login and display name in a
 * SipUri, empty strings elsewhere, and hands it with the fragment's activity to
 * sendMessageWithLogin to start a message.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

class ContactInfoFragment$20 implements View.OnClickListener {
    final ContactInfoFragment fragment;
    final String displayname;
    final String login;

    ContactInfoFragment$20(ContactInfoFragment fragment, String login, String displayname) {
        this.fragment = fragment;
        this.login = login;
        this.displayname = displayname;
    }

    public void onClick(View v) {
        SipUri appender = SipUri.create(this.login, "", this.displayname, "");
        VippieApplication.sendMessageWithLogin(this.fragment.getActivity(), appender);
    }
}
