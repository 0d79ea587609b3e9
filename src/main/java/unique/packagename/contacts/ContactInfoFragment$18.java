/*
 * Click listener that calls a fixed login through CallActivity.makeOutgoingCall, building the
 * SipUri from the captured login and display name, with false as the last flag where the otherwise
 * identical $19 passes true.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

class ContactInfoFragment$18 implements View.OnClickListener {
    final ContactInfoFragment fragment;
    final String displayname;
    final String login;

    ContactInfoFragment$18(ContactInfoFragment fragment, String login, String displayname) {
        this.fragment = fragment;
        this.login = login;
        this.displayname = displayname;
    }

    public void onClick(View v) {
        SipUri sipUri = SipUri.create(this.login, "", this.displayname, "");
        CallActivity.makeOutgoingCall(this.fragment.getActivity(), sipUri, false);
    }
}
