/*
 * Fills a contact field for group chat by opening the contacts screen in multi-pick mode. The
 * picked entries come back as a parcelable list, their display names are shown comma-joined in the
 * edit text, and the list is kept for getPickedContacts.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GroupChatContactInputPanel extends BaseContactInputPanel {
	
/**
 * Null until the first pick result arrives; each new result replaces it rather than adding to it.
 */
private List<ParacerableContactEntry> mPickedContacts;
	
	public GroupChatContactInputPanel(Fragment fragment) {
		super(fragment);
	}
	
	public GroupChatContactInputPanel(Fragment fragment, int mode) {
		super(fragment, mode);
	}
	
	@Override
	protected void startPickContactActivity(Bundle b) {
		Intent intent = new Intent(mFragment.getActivity(), ContactsFragmentActivity.class);
		ContactsFragment.setTypeFilter(intent, 1);
		ContactsFragment.setMode(ContactsFragment.Mode.PICK_MULTIPLE_VIPPIE_NUMBER, intent);
		// The bundle is forwarded to the picker only when one is given.
		if (b != null) {
			ContactsMultiplFragment.setPresentContacts(b, intent);
		}
		mFragment.startActivityForResult(intent, 10001);
	}
	
	@Override
	protected void handleContactPicked(Intent data) {
		ArrayList<ParacerableContactEntry> contactsExtra = data.getParcelableArrayListExtra("key_multiple_contacts_picked");
		Log.d("GroupChatContactInputPanel: Obtain contactsExtra:" + contactsExtra.toString());
		StringBuilder sb = new StringBuilder();
		int size = contactsExtra.size();
		// A separator is added only while i + 1 < size, so three names give "Ann, Bob, Cy" with no
		// trailing comma, and an empty list gives empty text.
		for (int i = 0; i < size; i++) {
			ParacerableContactEntry e = contactsExtra.get(i);
			sb.append(e.getDisplayName());
			if (i + 1 < size) {
				sb.append(", ");
			}
		}
		mContactEditText.setText(sb);
		mPickedContacts = contactsExtra;
	}
	
	public List<ParacerableContactEntry> getPickedContacts() {
		return mPickedContacts;
	}
	
	public interface IOnMultipleContactPicked {
		public void onMultipleContactsPicked(List<ContactEntry> contacts);
	}
}
