/*
 * Gives write access to Contact's id and name fields and finds the contact's phone of the app's
 * own id type.
 */
package unique.packagename.contacts;

import com.jalvatra.contacts.Contact;

/**
 * A Contact read from (or to be written to) the Android phone book.
 */
public class AndroidContact extends Contact {

	public AndroidContact() {
		super();
	}

	public void setId(long id) {
		mId = id;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public static void addPhone(AndroidContact contact, String number, int type) {
		contact.addPhone(number, type);
	}

	/**
	 * The first phone of type TYPE_VIPPIE_ID, or null when the contact has none.
	 */
	public String getVippieId() {
		// Walks the phones in the order getPhones returns them, so when several phones match, the
		// first one wins.
		for (Contact.Phone phone : getPhones()) {
			if (phone.getType() == Contact.Phone.TYPE_VIPPIE_ID) {
				return phone.getUri().getUriString();
			}
		}
		return null;
	}

	public boolean hasVippieId() {
		return getVippieId() != null;
	}
}
