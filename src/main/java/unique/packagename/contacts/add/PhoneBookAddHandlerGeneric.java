/*
 * Adds a contact's name and phone to the phone book through the contacts repository's intents. The
 * constructor keeps the display name and the first phone whose type passes isNumber. performAdd
 * with an activity offers to create a new contact or choose an existing one. Choosing existing
 * starts a picker for a result; the caller must pass that result to handleContactPicked, which
 * opens the picked contact for editing with the phone as an extra.
 */
package unique.packagename.contacts.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.AndroidContact;

public class PhoneBookAddHandlerGeneric implements PhoneBookAdd {
	protected String mPhone, mDisplayname;

	PhoneBookAddHandlerGeneric(AndroidContact contactInfo) {
		mPhone = getFirstPhone(contactInfo);
		mDisplayname = contactInfo.getDisplayName();
	}

	/**
	 * Walks the phones in list order and returns the URI string of the first one with an accepted
	 * type, or "" when none qualifies.
	 */
	private String getFirstPhone(AndroidContact contactInfo) {
		for (Contact.Phone phone : contactInfo.getPhones()) {
			if (isNumber(phone.getType())) {
				return phone.getUri().getUriString();
			}
		}
		return "";
	}

	private boolean isNumber(int dialerType) {
		return (dialerType == 2 || dialerType == 3 || dialerType == -1);
	}

	public void performAdd(final Activity activity, final int requestId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.menu_add_to_phonebook);
		String[] options = { activity.getResources().getString(R.string.menu_create_new_contact), activity.getResources().getString(R.string.menu_choose_existing_contact) };
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The index follows the options array: 0 creates a new contact and 1 picks an
				// existing one; a failure in either is logged and swallowed, so the click handler
				// does not throw.
				switch (which) {
				case 0:
					try {
						createNewContactInPhoneBook(activity);
					} catch (Exception e) {
						Log.w("PhoneBookAddHandler unable to create contact: " + e);
					}
					break;
				case 1:
					try {
						updateExistingContact(activity, requestId);
					} catch (Exception e) {
						Log.w("PhoneBookAddHandler unable to update contact: " + e);
					}
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void performAdd(Context context) {
		createNewContactInPhoneBook(context);
	}

	protected void createNewContactInPhoneBook(Context context) {
		Intent addIntent = VippieApplication.getContactsRepository().requestAddNew();
		ContactsRepository contactsRepository = VippieApplication.getContactsRepository();
		// Both extras use keys that the repository maps from these names; an empty mPhone is still
		// sent.
		addIntent.putExtra(contactsRepository.getIntentInsertIdentifier("intent_insert_phone"), mPhone);
		addIntent.putExtra(contactsRepository.getIntentInsertIdentifier("intent_insert_name"), mDisplayname);
		context.startActivity(addIntent);
	}

	public void updateExistingContact(Activity activity, int requestId) {
		Intent intent = VippieApplication.getContactsRepository().requestPick();
		// The result comes back to the activity's onActivityResult under requestId and must be
		// forwarded to handleContactPicked.
		activity.startActivityForResult(intent, requestId);
	}

	public void handleContactPicked(Activity activity, int resultCode, Intent data) {
		// A cancelled or failed pick does nothing; an error while building or starting the edit
		// intent is only logged.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Uri finalUri = data.getData();
				Intent editIntent = new Intent(Intent.ACTION_EDIT, finalUri);
				editIntent.putExtra(
						VippieApplication.getContactsRepository().getIntentInsertIdentifier("intent_insert_phone"),
						mPhone);
				activity.startActivity(editIntent);
			} catch (Exception e) {
				Log.w("PhoneBookAddHandler handle picked contact error: " + e);
			}
		}
	}
}
