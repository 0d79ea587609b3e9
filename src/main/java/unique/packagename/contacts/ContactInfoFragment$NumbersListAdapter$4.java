/*
 * Click listener bound to one phone of the contact: it builds a SipUri from the phone's URI string
 * and lets the adapter choose the final URI, which is then either handed back as the picked number
 * or called.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;

/**
 * In pick mode returns the number to a host implementing ContactsFragment.IPhoneNumberChoose,
 * otherwise starts a video SIP call.
 */
class ContactInfoFragment$NumbersListAdapter$4 implements View.OnClickListener {
    final ContactInfoFragment$NumbersListAdapter adapter;
    final Contact.Phone phone;

    ContactInfoFragment$NumbersListAdapter$4(ContactInfoFragment$NumbersListAdapter adapter, Contact.Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    public void onClick(View v) {
        // The raw URI string becomes the display name, while its form after prepareNumber becomes
        // the login part of the SipUri.
        String displayName = this.phone.getUri().getUriString();
        String checkedPhone = SipContactsSynchronizationManager.prepareNumber(displayName);
        SipUri sipUri = SipUri.create(checkedPhone, "", displayName, "");
        // Both branches use the URI that getUriIfUserFound returns, not the one just built.
        SipUri toCall = this.adapter.getUriIfUserFound(sipUri);
        if(this.adapter.mIsNumberPickMode) {
            // In pick mode, an activity that does not implement IPhoneNumberChoose makes the click
            // do nothing.
            if(this.adapter.mFragment.getActivity() instanceof ContactsFragment.IPhoneNumberChoose) {
                ((ContactsFragment.IPhoneNumberChoose) this.adapter.mFragment.getActivity()).onPhoneChosen(toCall, true);
            }
        } else {
            Log.d("Call video na :" + checkedPhone);
            // Outside pick mode a SIP-to-SIP call starts with the flag true, as the log line above
            // marks it a video call.
            CallActivity.makeOutgoingSipToSipCall(this.adapter.mContext, toCall, true);
        }

    }
}
