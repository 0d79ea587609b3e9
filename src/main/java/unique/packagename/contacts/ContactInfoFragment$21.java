/*
 * Click listener that places a SIP-to-GSM call to a fixed login: the SipUri is built from the
 * captured login and display name with empty other parts and passed to makeOutgoingSipToGsmCall.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

class ContactInfoFragment$21 implements View.OnClickListener {
    final ContactInfoFragment fragment;
    final String displayname;
    final String login;

    ContactInfoFragment$21(ContactInfoFragment fragment, String login, String displayname) {
        this.fragment = fragment;
        this.login = login;
        this.displayname = displayname;
    }

    public void onClick(View v) {
        SipUri sipUri = SipUri.create(this.login, "", this.displayname, "");
        CallActivity.makeOutgoingSipToGsmCall(this.fragment.getActivity(), sipUri);
    }
}
