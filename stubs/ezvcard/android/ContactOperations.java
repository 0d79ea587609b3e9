// Stand-in for ezvcard.android.ContactOperations of the ez-vcard-android library: inserts a VCard
// into the Android contacts provider (one raw contact under the given account, with its name,
// phones, emails, addresses, organization, notes, photo and X-ANDROID-CUSTOM rows).
package ezvcard.android;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

public class ContactOperations {

	private final Context context;
	private final String accountName;
	private final String accountType;

	public ContactOperations(Context context, String accountName, String accountType) {
		this.context = context;
		this.accountName = accountName;
		this.accountType = accountType;
	}

	/**
	 * This stub writes only names, phones, emails, addresses, the first organization value, notes,
	 * one photo and custom rows; the library's insertContact also maps properties such as
	 * nicknames, websites, instant-messaging handles and birthdays, which are dropped here.
	 */
	public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
				.build());

		StructuredName n = vcard.getStructuredName();
		FormattedName fn = vcard.getFormattedName();
		if (n != null || fn != null) {
			ContentProviderOperation.Builder b = data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			if (fn != null) {
				b.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, fn.getValue());
			}
			if (n != null) {
				b.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, n.getGiven());
				b.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, n.getFamily());
			}
			ops.add(b.build());
		}

		for (Telephone tel : vcard.getTelephoneNumbers()) {
			String number = tel.getText() != null ? tel.getText() : (tel.getUri() != null ? tel.getUri().getNumber() : null);
			if (number == null) {
				continue;
			}
			ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, number)
					.withValue(CommonDataKinds.Phone.TYPE, phoneType(tel.getTypes()))
					.build());
		}

		for (Email email : vcard.getEmails()) {
			ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
					.withValue(CommonDataKinds.Email.TYPE, email.getTypes().contains(EmailType.WORK)
							? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_HOME)
					.build());
		}

		for (Address address : vcard.getAddresses()) {
			ops.add(data(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress())
					.withValue(CommonDataKinds.StructuredPostal.CITY, address.getLocality())
					.withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion())
					.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode())
					.withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
					.build());
		}

		Organization org = vcard.getOrganization();
		if (org != null && !org.getValues().isEmpty()) {
			ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.COMPANY, org.getValues().get(0))
					.build());
		}

		for (Note note : vcard.getNotes()) {
			ops.add(data(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, note.getValue())
					.build());
		}

		for (Photo photo : vcard.getPhotos()) {
			if (photo.getData() != null) {
				ops.add(data(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Photo.PHOTO, photo.getData())
						.build());
				break;
			}
		}

		for (AndroidCustomField custom : vcard.getProperties(AndroidCustomField.class)) {
			ContentProviderOperation.Builder b = data("vnd.android.cursor.item/" + custom.getType());
			List<String> values = custom.getValues();
			for (int i = 0; i < values.size() && i < 15; i++) {
				b.withValue("data" + (i + 1), values.get(i));
			}
			ops.add(b.build());
		}

		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static ContentProviderOperation.Builder data(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	private static int phoneType(List<TelephoneType> types) {
		if (types.contains(TelephoneType.CELL)) {
			return CommonDataKinds.Phone.TYPE_MOBILE;
		}
		if (types.contains(TelephoneType.WORK)) {
			return CommonDataKinds.Phone.TYPE_WORK;
		}
		if (types.contains(TelephoneType.HOME)) {
			return CommonDataKinds.Phone.TYPE_HOME;
		}
		return CommonDataKinds.Phone.TYPE_OTHER;
	}
}
