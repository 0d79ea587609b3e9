/*
 * Reads the device address book through the legacy People, Phones and ContactMethods provider
 * tables and turns rows into AndroidContact objects for the base repository. An Android contact
 * key is just the decimal text of the People row id. Building the cache runs three queries in
 * order: a name query that fills cache.map, a phone query, and an IM query; the last two look
 * contacts up in that map. Photos go through an ImageRepository whose cached bitmaps are cleared
 * whenever contacts change.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethodsColumns;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact.Phone;
import com.jalvatra.util.Log;

import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;
import unique.packagename.util.ImageRepository;

/**
 * Contacts repository backed by the legacy android.provider.Contacts API.
 */
public class OldContactsRepository extends ContactsRepositoryImpl
{

	/**
	 * Loads a photo from the People row with the contact's id, passing the list-contact drawable
	 * as the placeholder for contacts without a photo; caching of its results is allowed.
	 */
	private static class ImageLoader implements ImageRepository.IImageLoader<Contact>
	{
		@Override
		public Bitmap load(Contact contact)
		{

			long contactId = contact.getId();
			Uri uri = ContentUris.withAppendedId(People.CONTENT_URI, contactId);

			return People.loadContactPhoto(VippieApplication.getContext(), uri, R.drawable.ic_list_contact, null);
		}

		@Override
		public boolean cachingAllowed()
		{
			return true;
		}
	}

	/**
	 * Wraps the single loader, and its cached bitmaps are dropped in onContactsChanged.
	 */
	private final ImageRepository<Contact> mImageRepository = new ImageRepository<Contact>(new ImageRepository.IImageLoader[] {new ImageLoader()});

	OldContactsRepository()
	{
		Log.d("OldContactsRepository instance");
	}

	@Override
	public Uri getAndroidContactsUri()
	{
		return People.CONTENT_URI;
	}

	/**
	 * Key "42" gives 42; a non-numeric key makes Long.valueOf throw NumberFormatException.
	 */
	@Override
	protected long getAndroidIdForKey(String key)
	{
		return Long.valueOf(key).longValue();
	}

	@Override
	protected String getAndroidKeyForId(long androidId)
	{
		return String.valueOf(androidId);
	}

	/**
	 * Reads only NAME for the row; with no row or a null name the passed contact comes back
	 * unchanged, possibly null. Otherwise a null contact is replaced by a new AndroidContact with
	 * this id, the name is set and the phones are appended.
	 */
	@Override
	protected Contact andoridFetch(long id, Contact contact)
	{
		Uri uri = ContentUris.withAppendedId(People.CONTENT_URI, id);
		String[] projection = {People.NAME};
		Cursor result = resolver.query(uri, projection, null, null, null);

		if (result.moveToFirst())
		{
			String name = result.getString(0);

			if (name != null)
			{

				if (contact == null)
				{
					contact = new AndroidContact();
					((AndroidContact) contact).setId(id);
				}

				((AndroidContact) contact).setDisplayName(name);
				// Phones are added on top of any the passed contact already holds.
				fetchPhoneNumbers(id, contact);
			}
		}

		result.close();

		return contact;
	}

	@Override
	public Bitmap getContactPhoto(Contact contact, IImageRepositoryCallback<Contact> requestor)
	{
		// An id of -1 marks a contact with no Android row, so no photo request is made.
		if (contact == null || contact.getId() == -1)
		{ return null; }

		return mImageRepository.requestImage(contact, requestor);
	}

	@Override
	public Bitmap getContactPhoto(Phone contactPhone, IImageRepositoryCallback<Phone> requestor)
	{
		Log.w("ContactsRepository loading photo for phone not supported");
		return null;
	}

	@Override
	protected long[] fetchByNumber(String number)
	{
		// Prefix matches with and without a leading plus, e.g. "4812" matches stored numbers
		// starting "4812" or "+4812".
		String[] args = {number + '%', '+' + number + '%',};
		Cursor phones = resolver.query(Phones.CONTENT_URI, new String[] {Phones.PERSON_ID},
				Phones.NUMBER + " LIKE ? OR " + Phones.NUMBER + " LIKE ?", args, Phones.PERSON_ID);
		// Ordered by PERSON_ID, so a person with several matching phones gets one adjacent entry
		// per phone.
		long[] ids = new long[phones.getCount()];
		int i = 0;

		while (phones.moveToNext())
		{
			ids[i] = phones.getLong(0);
			i++;
		}

		phones.close();
		return ids;
	}

	@Override
	protected long[] fetchByName(String name)
	{
		String selection = null;
		String selectionArgs[] = null;

		// A null or empty name leaves the selection null, so every People row is listed.
		if (!isEmptyOrNull(name))
		{
			selection = Contacts.People.NAME + " LIKE ? OR " + Contacts.People.NAME + " LIKE ?";
			// The first pattern matches names starting with the text, the second any later word
			// after a space, e.g. "ann" matches "Ann Lee" and "Mary Ann".
			selectionArgs = new String[] {name + "%", "% " + name + "%",};
		}

		Cursor cursor = resolver.query(People.CONTENT_URI, new String[] {Contacts.People._ID, People.NAME, }, selection, selectionArgs, People.NAME);
		long[] ids = new long[cursor.getCount()];
		int i = 0;

		while (cursor.moveToNext())
		{
			if (cursor.getString(1) != null)
			{
				ids[i] = cursor.getLong(0);
				i++;
			}
		}

		cursor.close();
		return ids;
	}

	@Override
	protected String getAndroidKeyForNumber(String number)
	{
		// Returns the Phones _ID of the first filter match as text, or null when nothing matches.
		Uri phoneLookup = Uri.withAppendedPath(Phones.CONTENT_FILTER_URL, Uri.encode(number));
		Cursor search = resolver.query(phoneLookup, new String[] {Phones._ID}, null, null, null);
		return search.moveToFirst() ? String.valueOf(search.getLong(0)) : null;
	}

	@Override
	protected void androidCache(Cache cache)
	{
		// Contacts are sorted by name ascending, and the map is presized to the row count.
		Cursor contacts = resolver.query(People.CONTENT_URI, new String[] {People._ID, People.NAME, }, null, null, People.NAME + " asc");
		cache.map = new HashMap<Long, Contact>(contacts.getCount());

		int j = 0;
		Contact tempContacts[] = new Contact[contacts.getCount()];

		while (contacts.moveToNext())
		{
			long id = contacts.getLong(0);
			String name = contacts.getString(1);

			// Rows without a name are skipped, so j can end below the row count.
			if (name == null)
			{
				continue;
			}

			AndroidContact contact = new AndroidContact();
			contact.setId(id);
			contact.setDisplayName(name);
			tempContacts[j++] = contact;
			cache.map.put(contact.getId(), contact);
		}

		// When nothing was skipped the array is used as is; otherwise the first j entries are
		// copied, e.g. 10 rows with 2 null names give an 8-element array.
		if (j == contacts.getCount())
		{
			cache.contacts = tempContacts;
		} else
		{
			cache.contacts = new Contact[j];
			System.arraycopy(tempContacts, 0, cache.contacts, 0, j);
		}

		contacts.close();

		// Sorting by PERSON_ID keeps each person's phones adjacent, so the map is looked up again
		// only when the id changes.
		Cursor phones = resolver.query(Phones.CONTENT_URI, new String[] {Phones.PERSON_ID, Phones.NUMBER, Phones.TYPE}, null, null, Phones.PERSON_ID);
		Contact contact = null;

		while (phones.moveToNext())
		{
			long id = phones.getLong(0);

			if (contact == null || contact.getId() != id)
			{
				contact = cache.map.get(id);
			}

			// Phones of people skipped for a null name, or absent from the map, are ignored.
			if (contact == null)
			{
				continue;
			}

			AndroidContact.addPhone((AndroidContact) contact, phones.getString(1), translatePhoneType(phones.getInt(2)));
		}

		phones.close();

		// Get IMs also.
		fetchImNumbers(cache);
	}

	/**
	 * Fetches Jabber IM handles and adds them to the cached contacts.
	 */
	private void fetchImNumbers(Cache cache)
	{

		// Protocol 7 is Jabber
		final String WHERE = ContactMethodsColumns.AUX_DATA + " LIKE ?";
		final String[] ARGS = {"%pre:7%"};
		String data, columnId;
		long id;
		Cursor ims = null;
		Contact contact = null;

		try
		{
			// There is no sort order here, so the cached contact is reused only for consecutive
			// rows of the same person.
			ims = resolver.query(Contacts.ContactMethods.CONTENT_URI, new String[] {Contacts.ContactMethods.PERSON_ID, Contacts.ContactMethodsColumns.DATA}, WHERE, ARGS, null);

			while (ims.moveToNext())
			{
				id = ims.getLong(ims.getColumnIndex(Contacts.ContactMethods.PERSON_ID));

				if (contact == null || contact.getId() != id)
				{
					contact = cache.map.get(id);
				}

				if (contact == null)
				{
					continue;
				}

				columnId = ContactMethodsColumns.DATA;
				data = ims.getString(ims.getColumnIndex(columnId));

				// Each handle is stored as a phone whose type comes from translateProtocolType,
				// which gives -1.
				AndroidContact.addPhone((AndroidContact) contact, data, translateProtocolType(7));
			}
		} catch (Exception e)
		{
			// A failure ends the scan; handles already added stay on their contacts, and the
			// cursor is still closed below.
			Log.e(e);

		} finally
		{
			if (ims != null)
			{
				ims.close();
			}
		}
	}

	/**
	 * IM protocol types are not mapped; always returns -1.
	 */
	private int translateProtocolType(int type)
	{
		return -1;
	}

	/**
	 * Translates android phone type code to internal technology-independent
	 * code
	 *
	 * @param type android type
	 * @return internal phone type code, -1 if unknown
	 */
	private int translatePhoneType(int type)
	{

		// Types not listed below stay -1, e.g. a fax number.
		int translatedType = -1;

		switch (type)
		{
		// Mobile maps to 3, home to 2 and work to 4.
		case Phones.TYPE_MOBILE:
			translatedType = 3;
			break;

		case Phones.TYPE_HOME:
			translatedType = 2;
			break;

		case Phones.TYPE_WORK:
			translatedType = 4;
			break;
		}

		return translatedType;
	}

	@Override
	public String getIntentInsertIdentifier(String identifier)
	{
		String result;

		// Any other identifier, null included, throws IllegalArgumentException.
		if ("intent_insert_name".equals(identifier))
		{
			result = "name";
		} else if ("intent_insert_phone".equals(identifier))
		{
			result = "phone";
		} else if ("intent_insert_im_protocol".equals(identifier))
		{
			result = "im_protocol";
		} else if ("intent_insert_im_handle".equals(identifier))
		{
			result = "im_handle";
		} else
		{
			throw new IllegalArgumentException();
		}

		return result;
	}

	@Override
	public int getCommonDataKindsValues(String id)
	{
		int result;

		// Only the Jabber id is known; it maps to the same 7 the IM query selects on.
		if ("im_protocol_jabber".equals(id))
		{
			result = 7;
		} else
		{
			throw new IllegalArgumentException();
		}

		return result;
	}

	@Override
	protected void onContactsChanged()
	{
		// Cached photos are dropped before the base class handles the change.
		mImageRepository.clear();
		super.onContactsChanged();
	}

	@Override
	public int saveFavoriteToAndroidDB(Contact mContact, boolean istFavoriteChecked) {
		// Returns 0 without touching the provider.
		return 0;
	}
	
	@Override
    public boolean removeAvatarFromCache(String userUri) {
		// Returns false; nothing is removed.
		return false;
	}
	
	@Override
	public long getLastId() {
		// Only _ID is read, with the provider's default order.
		Cursor lastRaw = resolver.query(getAndroidContactsUri(), new String[] {People._ID}, null, null, null);
		// Takes the last row of the provider's default order; an empty table yields -1, the
		// no-row marker.
		long cid = lastRaw.moveToLast() ? lastRaw.getLong(0) : -1;
		return cid;
	}

	@Override
	public boolean delete(Contact contact){
		// Deletes the People row whose _ID equals the contact's id; the contact must be non-null,
		// and the result is true when at least one row was removed.
		Uri contactUri = Contacts.People.CONTENT_URI;
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(contact.getId());
		String where = BaseColumns._ID + "=?";
        int changed = resolver.delete(contactUri, where, selectionArgs);
        Log.v(String.format("Contact %s removed: %b", contact.getDisplayName(), (changed > 0)));
        return changed > 0;
	}
	
	private void fetchPhoneNumbers(long id, Contact contact)
	{
		final String nums[] = {Contacts.Phones.NUMBER, Contacts.Phones.TYPE};
		// Uses the application-wide resolver with the person id inlined in the selection; ordering
		// by TYPE adds phones grouped by type.
		Cursor phones = VippieApplication.getContentResolverStatic().query(
				Contacts.Phones.CONTENT_URI, nums,
				Contacts.Phones.PERSON_ID + " = " + id, null,
				Contacts.Phones.TYPE);
		while (phones.moveToNext())
			AndroidContact.addPhone(
					(AndroidContact) contact, phones.getString(0),
					translatePhoneType(phones.getInt(1)));

		phones.close();
	}
}
