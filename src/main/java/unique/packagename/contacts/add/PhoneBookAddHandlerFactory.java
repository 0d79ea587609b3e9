/*
 * Picks the handler for a contact: the IM-adding handler when it has a Vippie id, otherwise the
 * generic one.
 */
package unique.packagename.contacts.add;

import unique.packagename.contacts.AndroidContact;

public class PhoneBookAddHandlerFactory {

	public static PhoneBookAdd getPhoneBookAddHandler(AndroidContact contactInfo) {
		return contactInfo.hasVippieId() ? new PhoneBookAddHandlerVippie(contactInfo)
				: new PhoneBookAddHandlerGeneric(contactInfo);
	}
}
