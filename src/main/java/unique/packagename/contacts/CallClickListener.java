/*
 * Handles a tap on a contact's phone entry. It builds a SipUri from the prepared number, or from
 * the adapter's found user when one is set. It then either hands the URI to the hosting activity
 * in pick mode or starts a SIP-to-SIP call.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StringUtils;

class CallClickListener implements View.OnClickListener {
    final Contact.Phone phone;
    final ContactInfoFragment$NumbersListAdapter adapter;

    CallClickListener(ContactInfoFragment$NumbersListAdapter adapter, Contact.Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {

        String uriString = phone.getUri().getUriString();
        String numberToCall = SipContactsSynchronizationManager.prepareNumber(uriString);
        SipUri uri = SipUri.create(numberToCall, "", uriString, "");
        // A found user replaces the number-based URI. The second field falls back to the login
        // when the user's phone number is null or empty, so login "abc" with no phone fills both
        // fields with "abc".
        if (adapter.mFoundUser != null) {

            String phoneNumber = StringUtils.isNullOrEmpty(adapter.mFoundUser.getPhoneNumber()) ?
                    adapter.mFoundUser.getLogin() : adapter.mFoundUser.getPhoneNumber();
            uri = SipUri.create(adapter.mFoundUser.getLogin(), "", phoneNumber, "");
        }
        if (adapter.mIsNumberPickMode) {
            // In pick mode, nothing happens if the activity does not implement IPhoneNumberChoose,
            // and no call is placed either.
            if (adapter.mFragment.getActivity() instanceof ContactsFragment.IPhoneNumberChoose)
                ((ContactsFragment.IPhoneNumberChoose) (adapter.mFragment.getActivity())).onPhoneChosen(uri, false);
        } else
            CallActivity.makeOutgoingSipToSipCall(adapter.mContext, uri, false);
    }

}
