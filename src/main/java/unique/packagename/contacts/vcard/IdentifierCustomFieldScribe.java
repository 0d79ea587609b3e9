/*
 * Maps IdCustomField to and from the X-IDENTIFIER property, keeping the id in a parameter and the
 * login as text. Parsing is lenient and never fails on a bad id.
 */
package unique.packagename.contacts.vcard;

import java.util.List;

import ezvcard.VCard;
import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

/**
 * Reads and writes {@link IdCustomField} as "X-IDENTIFIER;CONTACT-ID=12:login".
 */
public class IdentifierCustomFieldScribe extends VCardPropertyScribe<IdCustomField> {

	private static final String PARAM_CONTACT_ID = "CONTACT-ID";

	public IdentifierCustomFieldScribe() {
		super(IdCustomField.class, "X-IDENTIFIER");
	}

	@Override
	protected VCardDataType _defaultDataType(VCardVersion version) {
		return VCardDataType.TEXT;
	}

	@Override
	protected void _prepareParameters(IdCustomField property, VCardParameters copy, VCardVersion version, VCard vcard) {
		// The id is written in decimal, including -1 for a card with no local contact.
		copy.replace(PARAM_CONTACT_ID, String.valueOf(property.getContactId()));
	}

	@Override
	protected String _writeText(IdCustomField property, VCardVersion version) {
		return property.getLogin() == null ? "" : property.getLogin();
	}

	@Override
	protected IdCustomField _parseText(String value, VCardDataType dataType, VCardVersion version, VCardParameters parameters, List<String> warnings) {
		// A missing or unparsable CONTACT-ID leaves -1. For example, " 12 " parses to 12 after
		// trimming, while "abc" gives -1 plus a warning.
		long contactId = -1;
		String id = parameters.first(PARAM_CONTACT_ID);
		if (id != null) {
			try {
				contactId = Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				warnings.add("Bad contact id: " + id);
			}
		}
		// Removed so the id is not kept again as a loose parameter beside the field.
		parameters.removeAll(PARAM_CONTACT_ID);
		return new IdCustomField(contactId, value);
	}
}
