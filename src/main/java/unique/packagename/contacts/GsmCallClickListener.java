/*
 * Handles a tap that should reach the phone network. It builds a SipUri whose user part is "int"
 * followed by the prepared number, with the raw URI string as the second field. It then either
 * passes the URI to the hosting activity in pick mode or starts a SIP-to-GSM call.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;

class GsmCallClickListener implements View.OnClickListener {
    final Contact.Phone phone;
    final ContactInfoFragment$NumbersListAdapter adapter;

    GsmCallClickListener(ContactInfoFragment$NumbersListAdapter adapter, Contact.Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        String phoneNumber = phone.getUri().getUriString();
        // Unlike CallClickListener, no found-user override is applied here, so the URI always
        // comes from the phone entry itself.
        SipUri uri = SipUri.create("int" + SipContactsSynchronizationManager.prepareNumber(phoneNumber),
                "", phoneNumber, "");
        if (adapter.mIsNumberPickMode) {
            if (adapter.mFragment.getActivity() instanceof ContactsFragment.IPhoneNumberChoose)
                ((ContactsFragment.IPhoneNumberChoose) (adapter.mFragment.getActivity())).onPhoneChosen(uri, false);
        } else
            CallActivity.makeOutgoingSipToGsmCall(adapter.mContext, uri);
    }
}
