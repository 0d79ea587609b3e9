/*
 * Builds SIP resources from the contacts repository. Each fetched contact's phones of a supported
 * type become sip:<normalized user>@<configured SIP server>, and the contact's display name is
 * merged into one RlmiContact per URI. The map is a field that is never cleared, so repeated
 * getContacts calls keep the URIs and names from earlier fetches. The returned collection is the
 * map's live values view.
 */
package unique.packagename.rlmi;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact.Phone;
import com.jalvatra.sip.SipUri;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.sip.PhoneNumber;
import unique.packagename.util.StringUtils;

/**
 * Organizes the contacts fetched from the contacts repository into resources
 * with SIP URIs on the configured SIP server.
 * 
 */
public class RlmiContactHelper {

	/**
	 * Phone type codes accepted by isSupportedPhoneType; phones of any other type are skipped.
	 */
	private static final int[] SUPPORTED_PHONE_TYPES = new int[] { 2, 3, 4, -1 };

	private final HashMap<String, RlmiContact> mRlmiContacts = new HashMap<String, RlmiContact>();

	/**
	 * Fetches all contacts from the repository each time it is called and
	 * therefore could be slow.
	 * @return all collected contacts
	 */
	public Collection<RlmiContact> getContacts() {
		Contact[] contacts = VippieApplication.getContactsRepository().fetch();

		if (contacts != null) {
			for (Contact contact : contacts) {
				handleContact(contact);
			}
		}

		// values() is backed by mRlmiContacts, so later calls change what an earlier caller holds.
		return mRlmiContacts.values();
	}

	private void handleContact(Contact contact) {
		if (contact != null) {
			handlePhones(contact.getDisplayName(), contact.getPhones());
		}
	}

	private void handlePhones(String displayName,
			List<Phone> phones) {
		if (phones != null) {
			for (Phone phone : phones) {
				if (isValid(phone)) {
					final String uri = getNormalizedPhoneUri(phone);
					if (!StringUtils.isNullOrEmptyWhenTrimmed(uri)) {
						// Phones of different contacts that normalize to the same URI share one
						// RlmiContact. Their names are merged, with blank and repeated names
						// dropped by addDisplayName.
						requestContact(uri).addDisplayName(displayName);
					}
				}
			}
		}
	}

	private String getNormalizedPhoneUri(Phone phone) {
		String normalized = null;
		SipUri uri = phone.getUri();
		if (uri != null) {
			// Example: a phone whose user normalizes to N, with configured server H, gives
			// "sip:N@H"; a phone without a SipUri gives null and is skipped.
			normalized = String.format("sip:%s@%s",
					PhoneNumber.normalize(uri.getUser()), VippieApplication
							.getSettings().getSipServer());
		}
		return normalized;
	}

	private boolean isValid(Phone phone) {
		return (phone != null) ? isSupportedPhoneType(phone.getType()) : false;
	}

	private boolean isSupportedPhoneType(int type) {
		boolean isSupported = false;
		for (int element : SUPPORTED_PHONE_TYPES) {
			if (element == type) {
				isSupported = true;
				break;
			}
		}
		return isSupported;
	}

	private RlmiContact requestContact(String uri) {
		RlmiContact result = mRlmiContacts.get(uri);
		if (result == null) {
			result = new RlmiContact(uri);
			mRlmiContacts.put(uri, result);
		}
		return result;
	}

}
