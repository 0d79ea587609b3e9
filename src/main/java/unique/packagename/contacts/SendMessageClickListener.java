/*
 * Opens messaging for a phone entry. It builds a SipUri with "int" plus the prepared number as the
 * user part and the raw URI string as the second field. It then hands the URI, with the adapter's
 * context, to VippieApplication.sendMessageWithLogin.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSynchronizationManager;

class SendMessageClickListener implements View.OnClickListener {
    final Contact.Phone phone;
    final ContactInfoFragment$NumbersListAdapter adapter;

    SendMessageClickListener(ContactInfoFragment$NumbersListAdapter adapter, Contact.Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        String phoneToCall = phone.getUri().getUriString();
        SipUri uri = SipUri.create("int" + SipContactsSynchronizationManager
                        .prepareNumber(phoneToCall),
                "", phoneToCall, "");
        // There is no pick-mode check here, unlike in the call listeners, so every tap goes to
        // messaging.
        VippieApplication.sendMessageWithLogin(adapter.mContext, uri);
    }
}
