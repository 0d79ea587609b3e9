/*
 * Click listener for a message row that opens the contact info screen for the sender. It looks up
 * the contact by the message address, then starts ContactInfoActivity with the contact id, the raw
 * address as the non-contact number, and the call log hidden.
 */
package unique.packagename.messages.widget;

import android.content.Intent;
import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;

class ShowProfileClickListener implements View.OnClickListener {
	final BaseMessagesListAdapter adapter;
	final Message message;

	ShowProfileClickListener(BaseMessagesListAdapter adapter, Message message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		Contact contact = VippieApplication.getContactsRepository().fetch(message.getAddress(), true);
		Intent intent = new Intent(adapter.mContext, ContactInfoActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
		intent.putExtra("extra_show_call_log", false);
		intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", message.getAddress());
		adapter.mContext.startActivity(intent);
	}
}
