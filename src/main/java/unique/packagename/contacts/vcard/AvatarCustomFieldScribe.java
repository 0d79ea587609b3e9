/*
 * Teaches the vCard library the X-AVATAR property. On writing, the avatar type goes into a
 * parameter and the value into the text. On reading, both are turned back into an
 * AvatarCustomField.
 */
package unique.packagename.contacts.vcard;

import java.util.List;

import ezvcard.VCard;
import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

/**
 * Reads and writes {@link AvatarCustomField} as "X-AVATAR;TYPE=LOGIN:value" (or TYPE=ATT_ID).
 */
public class AvatarCustomFieldScribe extends VCardPropertyScribe<AvatarCustomField> {

	private static final String PARAM_TYPE = "TYPE";

	public AvatarCustomFieldScribe() {
		super(AvatarCustomField.class, "X-AVATAR");
	}

	@Override
	protected VCardDataType _defaultDataType(VCardVersion version) {
		return VCardDataType.TEXT;
	}

	@Override
	protected void _prepareParameters(AvatarCustomField property, VCardParameters copy, VCardVersion version, VCard vcard) {
		// Uses replace so the written property always carries exactly one TYPE parameter, taken
		// from the enum name.
		copy.replace(PARAM_TYPE, property.getType().name());
	}

	@Override
	protected String _writeText(AvatarCustomField property, VCardVersion version) {
		return property.getValue() == null ? "" : property.getValue();
	}

	@Override
	protected AvatarCustomField _parseText(String value, VCardDataType dataType, VCardVersion version, VCardParameters parameters, List<String> warnings) {
		// LOGIN is the fallback, so a missing or unknown TYPE such as "PHOTO" still yields a login
		// avatar. Matching ignores case, so "att_id" gives ATT_ID.
		AvatarCustomField.AvatarType type = AvatarCustomField.AvatarType.LOGIN;
		String typeName = parameters.first(PARAM_TYPE);
		if (typeName != null) {
			for (AvatarCustomField.AvatarType t : AvatarCustomField.AvatarType.values()) {
				if (t.name().equalsIgnoreCase(typeName)) {
					type = t;
				}
			}
		}
		// The TYPE parameter is removed once read, so the type lives only in the field and is not
		// also kept as a loose parameter.
		parameters.removeAll(PARAM_TYPE);
		return new AvatarCustomField(type, value);
	}
}
