// Stand-in for ezvcard.android.AndroidCustomField of the ez-vcard-android library (vCard <-> Android
// contacts): an "X-ANDROID-CUSTOM" property holding one Android contacts data row
// ("vnd.android.cursor.item/<type>;value1;value2...").
package ezvcard.android;

import java.util.ArrayList;
import java.util.List;

import ezvcard.property.VCardProperty;

public class AndroidCustomField extends VCardProperty {

	private String type;
	private final List<String> values = new ArrayList<String>();

	public AndroidCustomField(String type, List<String> values) {
		this.type = type;
		if (values != null) {
			this.values.addAll(values);
		}
	}

	/** The mimetype item part, e.g. "nickname" of "vnd.android.cursor.item/nickname". */
	public String getType() {
		return type;
	}

	public List<String> getValues() {
		return values;
	}
}
