/*
 * BroadcastReceiver bound to a ContactInfoFragment that wraps each received Intent in a Runnable
 * and runs it with the activity's runOnUiThread, so propagateStatusFromIntent always updates the
 * fragment on the UI thread.
 */
package unique.packagename.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

class ContactInfoFragment$OnUserPresenceChangedReceiver extends BroadcastReceiver {
	final ContactInfoFragment fragment;
	SipUri sipUri;

	public ContactInfoFragment$OnUserPresenceChangedReceiver(ContactInfoFragment contactInfoFragment, SipUri sipUri) {
		this.fragment = contactInfoFragment;
		this.sipUri = sipUri;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.fragment.getActivity().runOnUiThread(new ContactInfoFragment$OnUserPresenceChangedReceiver$1(this, intent));

	}
}
