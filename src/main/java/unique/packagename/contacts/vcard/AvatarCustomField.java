/*
 * Plain value holder for the avatar property: the type and the value are fixed at construction,
 * and the scribe reads them back when it writes a card.
 */
package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

/**
 * vCard property carrying the avatar of a shared contact: either the login of a user of the
 * service (whose avatar the server keeps) or the id of an uploaded attachment.
 */
public class AvatarCustomField extends VCardProperty {

	public enum AvatarType {
		LOGIN, ATT_ID
	}

	private AvatarType type;
	private String value;

	public AvatarCustomField(AvatarType type, String value) {
		this.type = type;
		this.value = value;
	}

	public AvatarType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
