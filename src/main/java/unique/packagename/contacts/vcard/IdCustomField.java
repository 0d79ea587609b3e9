/*
 * Immutable pair that IdentifierCustomFieldScribe writes and reads. The contact id goes into a
 * parameter and the login into the property's text.
 */
package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

/**
 * vCard property naming the local contact a card was made from (its id, -1 when none) and the
 * login of the contact on the service (empty when it has none).
 */
public class IdCustomField extends VCardProperty {

	private long contactId;
	private String login;

	public IdCustomField(long contactId, String login) {
		this.contactId = contactId;
		this.login = login;
	}

	public long getContactId() {
		return contactId;
	}

	public String getLogin() {
		return login;
	}
}
