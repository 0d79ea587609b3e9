/*
 * Handles an SMS tap for a phone entry. It builds a SipUri from the prepared number and the raw
 * URI string, logs the number, lets the adapter look at the URI, and passes it to
 * VippieApplication.handleNumber with the adapter's context.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSynchronizationManager;

class SmsClickListener implements View.OnClickListener
{
    final Contact.Phone phone;
    final ContactInfoFragment$NumbersListAdapter adapter;

    SmsClickListener(ContactInfoFragment$NumbersListAdapter adapter, Contact.Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v)
    {
        String uriString = phone.getUri().getUriString();
        String number = SipContactsSynchronizationManager.prepareNumber(uriString);
        // Debug log of the prepared number before the URI is built.
        Log.d("Sms na :" + number);
        SipUri uri = SipUri.create(number, "", uriString, "");

        adapter.getUriIfUserFound(uri);

        // Pick mode is not consulted, so this runs on every tap whatever the adapter's mode.
        VippieApplication.handleNumber(adapter.mContext, uri, 2);
    }
}
