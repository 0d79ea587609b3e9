/*
 * Runs without a screen of its own. It reads the contact id, loads the contact from the
 * application's repository, builds the card with buildVcard and serializes it with writeVcard. It
 * then finishes at once, either with the text or with a cancel. buildVcard and writeVcard are
 * static and need no activity instance.
 */
package unique.packagename.contacts.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.StringWriter;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardWriter;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;

import unique.packagename.VippieApplication;

/**
 * Builds the vCard of a phone book contact (given by "contact_id" / "contact_lookup_key") and
 * returns it as text under "contact_vcard". The card carries the contact's id and login
 * (IdCustomField) and, for a user of the service, the avatar by login (AvatarCustomField).
 */
public class CreateVcardFromContactActivity extends Activity {

	public static final String EXTRA_CONTACT_ID = "contact_id";
	public static final String EXTRA_CONTACT_LOOKUP_KEY = "contact_lookup_key";
	public static final String EXTRA_CONTACT_VCARD = "contact_vcard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long contactId = getIntent().getLongExtra(EXTRA_CONTACT_ID, -1);
		String vcard = null;
		// -1 is the default when the extra is missing, so only ids of 0 and above are looked up.
		if (contactId > -1) {
			Contact contact = VippieApplication.getContactsRepository().fetch(contactId, true);
			if (contact != null) {
				vcard = writeVcard(buildVcard(contact));
			}
		}
		// A null card text ends the activity with RESULT_CANCELED and no data. It comes either
		// from a missing contact or from a write failure.
		if (vcard != null) {
			Intent result = new Intent();
			result.putExtra(EXTRA_CONTACT_VCARD, vcard);
			setResult(RESULT_OK, result);
		} else {
			Log.w("CreateVcardFromContactActivity: no contact for id " + contactId);
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	public static VCard buildVcard(Contact contact) {
		VCard vcard = new VCard();
		String displayName = contact.getDisplayName();
		vcard.setFormattedName(displayName);
		StructuredName name = new StructuredName();
		// The whole display name goes into the given name, so "Ann Lee" becomes formatted name
		// "Ann Lee" and given name "Ann Lee", with no family name.
		name.setGiven(displayName);
		vcard.setStructuredName(name);
		for (Contact.Phone phone : contact.getPhones()) {
			// Only callable numbers are written, each with its type mapped by telephoneType.
			if (phone.isCallablePhone()) {
				vcard.addTelephoneNumber(phone.getUri().getUriString(), telephoneType(phone.getType()));
			}
		}
		String login = VippieApplication.getSipManager().getSipContactsSynchronizationManager().containsVippieNumber(contact, true);
		// The id property is always added, with an empty login when the lookup returns null. The
		// avatar property follows only for a non-empty login.
		vcard.addProperty(new IdCustomField(contact.getId(), login == null ? "" : login));
		if (login != null && login.length() > 0) {
			vcard.addProperty(new AvatarCustomField(AvatarCustomField.AvatarType.LOGIN, login));
		}
		return vcard;
	}

	/**
	 * Phone types other than home, work and mobile fall back to VOICE.
	 */
	private static TelephoneType telephoneType(int type) {
		switch (type) {
		case Contact.Phone.TYPE_HOME:
			return TelephoneType.HOME;
		case Contact.Phone.TYPE_WORK:
			return TelephoneType.WORK;
		case Contact.Phone.TYPE_MOBILE:
			return TelephoneType.CELL;
		default:
			return TelephoneType.VOICE;
		}
	}

	public static String writeVcard(VCard vcard) {
		StringWriter out = new StringWriter();
		VCardWriter writer = new VCardWriter(out, VCardVersion.V3_0);
		// Both custom scribes are registered before write, so the writer knows how to serialize
		// the X-AVATAR and X-IDENTIFIER properties.
		writer.registerScribe(new AvatarCustomFieldScribe());
		writer.registerScribe(new IdentifierCustomFieldScribe());
		try {
			writer.write(vcard);
			writer.close();
		} catch (IOException e) {
			Log.e(e);
			return null;
		}
		return out.toString();
	}
}
