// Stand-in for ezvcard.android.AndroidCustomFieldScribe of the ez-vcard-android library: reads and
// writes "X-ANDROID-CUSTOM:vnd.android.cursor.item/<type>;v1;v2..." as AndroidCustomField.
package ezvcard.android;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomField> {

	private static final String ITEM_PREFIX = "vnd.android.cursor.item/";

	public AndroidCustomFieldScribe() {
		super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
	}

	@Override
	protected VCardDataType _defaultDataType(VCardVersion version) {
		return VCardDataType.TEXT;
	}

	@Override
	protected String _writeText(AndroidCustomField property, VCardVersion version) {
		StringBuilder sb = new StringBuilder(ITEM_PREFIX).append(property.getType());
		for (String value : property.getValues()) {
			sb.append(';').append(escapeValue(value));
		}
		return sb.toString();
	}

	@Override
	protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardVersion version, VCardParameters parameters, List<String> warnings) {
		List<String> parts = splitValue(value);
		String type = parts.isEmpty() ? "" : parts.remove(0);
		// Only the item prefix is stripped, so a value starting with "vnd.android.cursor.dir/"
		// keeps that whole string as its type; the library's scribe also recognizes the dir form.
		if (type.startsWith(ITEM_PREFIX)) {
			type = type.substring(ITEM_PREFIX.length());
		}
		return new AndroidCustomField(type, parts);
	}

	private static String escapeValue(String value) {
		return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;");
	}

	/** Splits on unescaped ';' and unescapes the parts. */
	private static List<String> splitValue(String value) {
		List<String> parts = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean escaped = false;
		for (char c : value.toCharArray()) {
			if (escaped) {
				current.append(c);
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else if (c == ';') {
				parts.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		parts.add(current.toString());
		return parts;
	}
}
