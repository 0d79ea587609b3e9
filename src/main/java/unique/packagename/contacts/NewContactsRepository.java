/*
 * Contacts repository backed by Android's ContactsContract provider. Through the inherited
 * resolver it maps ids to lookup keys and back, searches by number and by name, deletes contacts
 * and updates favorites. Photos come from two ImageRepository instances, one keyed by Contact and
 * one by Contact.Phone, and each is built from an avatar-file loader and a provider-photo loader
 * in that order. androidCache first loads every contact into the cache maps. It then attaches
 * phone numbers, Jabber IM handles and Beeptool IM handles, which are found only through
 * cache.map, so the contact pass must come first.
 */
package unique.packagename.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.util.IImageRepository;
import unique.packagename.util.ImageRepository;
import unique.packagename.util.ImageRepository;
import unique.packagename.util.StringUtils;

public class NewContactsRepository extends ContactsRepositoryImpl
{
	/**
	 * Photo repository keyed by whole contacts; onContactsChanged clears it and
	 * removeAvatarFromCache removes entries from it.
	 */
	private final ImageRepository<Contact> mImageRepository;
	/**
	 * Photo repository keyed by single phone entries; nothing in this class clears it.
	 */
	private final ImageRepository<Contact.Phone> mPhonesImageRepository;

	NewContactsRepository()
	{
		super();
		
		Log.d("NewContactsRepository instance");
		
		// The array is created as a raw type because Java does not allow generic array creation,
		// which is why the unchecked warning is suppressed.
		@SuppressWarnings("unchecked")
		final ImageRepository.IImageLoader<Contact>[] assets = new ImageRepository.IImageLoader[]{ 
				new NewContactsRepository$AvatarManagerImageLoader(),
				new NewContactsRepository$ImageLoader()
		};
		
		mImageRepository = new ImageRepository<Contact>(assets);
		
		@SuppressWarnings("unchecked")
		final ImageRepository.IImageLoader<Contact.Phone>[] singlePhoneAssets = new ImageRepository.IImageLoader[]{ 
				new NewContactsRepository$SinglePhoneAvatarManagerImageLoader(),
				new NewContactsRepository$SinglePhoneImageLoader()
		};		
		
		mPhonesImageRepository  = new ImageRepository<Contact.Phone>(singlePhoneAssets);
	}
	
	@Override
	public Uri getAndroidContactsUri() 
	{
		return ContactsContract.Contacts.CONTENT_URI;
	}
	
	@Override
	protected long getAndroidIdForKey(String key) 
	{
		// Resolves a lookup key through CONTENT_LOOKUP_URI and returns -1 when the cursor is null
		// or has no row.
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,key);
		Cursor cursor = resolver.query(lookupUri, new String[]{ ContactsContract.Contacts._ID },null, null, null);
		long id = -1;
		if (cursor != null) 
		{
			if (cursor.moveToFirst()) 
				id = cursor.getLong(0);
			
			cursor.close();
		}
		return id;			
	}
	
	@Override
	protected String getAndroidKeyForId(long id) 
	{
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		// Reads the lookup key for a contact id, returning null when no row matches the id.
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
		String key = null;
		if(cursor.moveToFirst())
			key = cursor.getString(0);
		
		cursor.close();
		
		return key;
	}
	
	@Override
	protected Contact andoridFetch(long id, Contact contact) 
	{	
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		// When no row exists for the id, the contact passed in, which may be null, is returned
		// unchanged.
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null, null);
		
		if (cursor.moveToFirst()) 
		{
			AndroidContact androidContact = (AndroidContact)contact;
			
			// A null contact means a new AndroidContact is created with this id; otherwise the
			// given contact is cast to AndroidContact and filled in place.
			if (androidContact == null) 
			{
				androidContact = new AndroidContact();
				androidContact.setId(id);
				contact = androidContact;
			}
	
			androidContact.setDisplayName(cursor.getString(0));		
			int haveNumbers = cursor.getInt(1);
			
			// Phone rows are queried only when HAS_PHONE_NUMBER is nonzero, which saves a query
			// for contacts with no numbers.
			if (haveNumbers != 0)
				fetchPhoneNumbers(id, contact);
		}
		
		cursor.close();
		
		return contact;
	}
	
	@Override
	public Bitmap getContactPhoto(Contact contact, IImageRepository.IImageRepositoryCallback<Contact> callback) 
	{	
		Bitmap bitmap = null;
		
		// A contact with id -1, the value this class uses for "not found", never reaches the
		// repository and gets null.
		if (contact != null && contact.getId() != -1)
			bitmap = mImageRepository.requestImage(contact, callback);
		
		return bitmap;	
	}
	
	@Override
	public Bitmap getContactPhoto(Contact.Phone phone, IImageRepository.IImageRepositoryCallback<Contact.Phone> callback) 
	{
		Bitmap bitmap = null;
		
		if (phone != null)
			bitmap = mPhonesImageRepository.requestImage(phone, callback);
		
		return bitmap;
	}
	
	@Override
	public long[] fetchByNumber(String number) 
	{
		// Prefix match with and without a leading plus sign, so "48123" matches "481234" and
		// "+481234". There is one row per matching phone, ordered by contact id, so an id repeats
		// when several of a contact's numbers match.
		String[] selection = {number + "%", "+" + number + "%"};
		String filter = Phone.NUMBER + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
		
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID }, filter, selection, Phone.CONTACT_ID);
		long[] contactsId = new long[cursor.getCount()];
		
		int i = 0;
		while (cursor.moveToNext()) 
			contactsId[i++] = cursor.getLong(0);
		
		cursor.close();
		
		return contactsId;
	}

	@Override
	public long[] fetchByName(String name) 
	{		
		String[] selection = null;
		String filter = null;

		// A null or empty name leaves the filter unset, so every contact id is returned, sorted by
		// display name.
		if (!isEmptyOrNull(name)) 
		{
			filter = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR "
					+ ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
			// The first pattern matches the start of the name and the second matches a word after
			// a space, so "ann" finds both "Anne Lee" and "Lee Anne".
			selection = new String[] { name + "%", "% " + name + "%" };
		}
		
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID }, filter, selection, ContactsContract.Contacts.DISPLAY_NAME);
		long[] contactsId = new long[cursor.getCount()];
		
		int i = 0;
		while (cursor.moveToNext()) 
			contactsId[i++] = cursor.getLong(0);
		
		cursor.close();
		
		return contactsId;	
	}
	
	@Override
	public String getAndroidKeyForNumber(String number) 
	{
		String str = null;	
		// The number is URL-encoded as one path segment for PhoneLookup, and the key of the first
		// matching row is returned, or null when nothing matches.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);

		if (cursor != null) 
		{		  
			if (cursor.moveToFirst())
				str = cursor.getString(0);
			
			cursor.close();
		}
		return str;
	}	
	
	protected void fetchPhoneNumbers(long id, Contact contact) 
	{
		// The where clause concatenates the numeric id directly, and numbers are added in
		// Phone.TYPE order with their translated type.
		Cursor cursor = VippieApplication.getContentResolverStatic().query(
				Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + " = " + id, null, Phone.TYPE);
		
		while (cursor.moveToNext())
		{
			AndroidContact.addPhone((AndroidContact)contact, cursor.getString(0), translatePhoneType(cursor.getInt(1)));
		}
			
		cursor.close();
	}
	
	// Maps an Android phone type to the repository's phone type, -1 when not supported
	private int translatePhoneType(int type) 
	{
		// For example, TYPE_MOBILE becomes 3, while fax or any other type outside home, mobile and
		// work keeps -1.
		int translated = -1;
		
		switch (type) 
		{
			case Phone.TYPE_HOME:
			    translated = 2;
			    break;
			case Phone.TYPE_MOBILE:
			    translated = 3;
			    break;
			case Phone.TYPE_WORK:
			    translated = 4;
			    break;
		}
		return translated;
	}
	
	@Override
	protected void androidCache(ContactsRepositoryImpl.Cache cache) 
	{		
		// Sorting on the upper-cased name with localized collation makes cache.contacts
		// alphabetical regardless of letter case.
		Cursor cursor = resolver.query(
				ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.STARRED },
				null, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") COLLATE LOCALIZED ASC");
		
		// Capacity is twice the row count, which keeps the maps below HashMap's default 0.75 load
		// factor so they do not rehash while being filled.
		cache.map = new HashMap<>(2 * cursor.getCount());
		cache.lookupMap = new HashMap<>(2 * cursor.getCount());
		cache.contacts = new Contact[cursor.getCount()];
		
		int count = 0;
		
		while (cursor.moveToNext())
		{
			Contact contact = new AndroidContact();
			((AndroidContact) contact).setId(cursor.getLong(0));
			((AndroidContact) contact).setDisplayName(cursor.getString(1));		
			((AndroidContact) contact).setFavorite(cursor.getInt(3) > 0);
			
			String lookupKey = cursor.getString(2);
			((AndroidContact) contact).setLookupKey(lookupKey);
			
			// Each contact is stored three ways: by position in the array, by lookup key and by
			// id, and a repeated key keeps the later contact.
			cache.contacts[count++] = contact;
			cache.lookupMap.put(lookupKey, contact);
			cache.map.put(contact.getId(), contact);
		}
		
		cursor.close();
		
		// Phone rows are sorted by contact id, so rows for the same contact come one after
		// another.
		cursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE },
				null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + ", " + ContactsContract.CommonDataKinds.Phone.TYPE);
		
		Contact contact = null;
		
		while (cursor.moveToNext())
		{ 
			long id = cursor.getLong(0);	
			
			// The map is queried only when the id changes; for rows with ids 7, 7 and 9 it is
			// looked up twice. Rows whose contact is not in the map are skipped.
			if (contact == null || contact.getId() != id)
				contact = cache.map.get(id);	
			
			if (contact != null) 
			{
				int type = cursor.getInt(2);
				String number = cursor.getString(1);	
				
				int phoneType = translatePhoneType(type);
				
				// Rows with a null or empty number are not added.
				if (!StringUtils.isNullOrEmpty(number))							
					AndroidContact.addPhone((AndroidContact) contact, number, phoneType);
			}
		}	
		
		cursor.close();
		
		// Jabber handles are appended after phone numbers, and Beeptool handles after those, so
		// each contact's list ends in that order.
		fetchImNumbers(cache);
		
		fetchVippieImNumbers(cache);
		
		// numberContact starts empty on every rebuild.
		cache.numberContact = new HashMap<>();
	}
	
	private void fetchVippieImNumbers(ContactsRepositoryImpl.Cache cache) 
	{
		Cursor cursor = null;
		try
		{
			// DATA6 of an IM row is its custom protocol, so this selects IM entries whose custom
			// protocol text contains "Beeptool".
			String selection = ContactsContract.Data.MIMETYPE + " = ? AND "
					+ ContactsContract.Data.DATA6 + " LIKE ?";
			
			String[] selectionArgs = { ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
					"%Beeptool%" };
			
			cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
					ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1, ContactsContract.Data.LOOKUP_KEY}, selection,
					selectionArgs, ContactsContract.Data.CONTACT_ID);

			// The handle-to-lookup-key map is sized to the matching row count.
			cache.lookupMapVippie = new HashMap<>(cursor.getCount());

			Contact contact = null;

			while (cursor.moveToNext()) 
			{
				long id = cursor.getLong(0);

				if (contact == null || contact.getId() != id)
					contact = cache.map.get(id);

				if (contact != null) 
				{
					String number = cursor.getString(1);
					Log.e("NewContacts "+number);
					// Beeptool handles are added with type 6, which sets them apart from the 2, 3,
					// 4 and -1 that translatePhoneType produces.
					AndroidContact.addPhone((AndroidContact) contact, number, 6);

					final String lookupKey = cursor.getString(2);
					
					// The map is keyed by handle text, so when two rows share a handle the later
					// row's lookup key wins.
					cache.lookupMapVippie.put(number, lookupKey);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is logged and swallowed, so the cache rebuild goes on without these
			// handles.
			Log.e(e);
		}
		finally
		{
			if (null != cursor)
				cursor.close();
		}
		
	}

	private void fetchImNumbers(ContactsRepositoryImpl.Cache cache) 
	{
		Cursor cursor = null;
		try
		{
			// DATA5 of an IM row is its protocol, and the argument is the Jabber constant as a
			// string because selection arguments are strings.
			final String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA5 + " = ?";
			
			final String[] selectionArgs = {ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, ""+ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER};
			
			String orderBy = ContactsContract.Data.CONTACT_ID
					+ ", " + ContactsContract.CommonDataKinds.Im.PROTOCOL;

			cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
					ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Im.DATA,
					ContactsContract.Data.DATA5}, selection, selectionArgs, orderBy);
			
			Contact contact = null;
			
			while (cursor.moveToNext()) 
			{
				long id = cursor.getLong(0);
				
				if (contact == null || contact.getId() != id)
					contact = cache.map.get(id);

				if (contact != null) 
				{
					String number = cursor.getString(1);
					int protocol = cursor.getInt(2);

					int phoneType = translateProtocolType(protocol);
					
					// translateProtocolType always returns -1, so every Jabber handle is added
					// with type -1.
					AndroidContact.addPhone((AndroidContact) contact, number, phoneType);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
		finally
		{
			if (null != cursor)
				cursor.close();
		}
	}
	
	// IM protocols are not mapped to any phone type
	private int translateProtocolType(int protocol) 
	{
		return -1;
	}
	
	@Override
	public long getLastId() 
	{
		// No sort order is given, so the last row is whatever the provider returns last. An empty
		// result returns -1.
		Cursor cursor = resolver.query(getAndroidContactsUri(), new String[]{ ContactsContract.Contacts._ID },null, null, null);
		
		long id = -1;
		
		if (cursor.moveToLast())
			id = cursor.getLong(0);
		
		cursor.close();
		
		return id;
	}	
	
	@Override
	public boolean delete(Contact contact) 
	{
		// Deletes every raw contact linked to the aggregate id in a single batch against the
		// contacts authority.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		boolean ret = true;
		
		String[] whereArg = new String[]{String.valueOf(contact.getId())};
		
		ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
				.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", whereArg).build());
		try 
		{
			// Only RemoteException and OperationApplicationException are turned into a false
			// return; any other exception propagates to the caller.
			resolver.applyBatch("com.android.contacts", ops);
		} 
		catch (RemoteException e) 
		{
			Log.w("Error while deleting", e);
			ret = false;
		} catch (OperationApplicationException e) {
			Log.w("Error while deleting", e);
			ret = false;
		}
		
		return ret;
	}

	@Override
	public String getIntentInsertIdentifier(String ctxId) 
	{
		// Maps context ids to intent extra keys, and the two IM keys are returned as literal
		// strings; any other id throws IllegalArgumentException.
		if ("intent_insert_name".equals(ctxId))
			return ContactsContract.Intents.Insert.NAME;
		else if ("intent_insert_email".equals(ctxId))
			return ContactsContract.Intents.Insert.EMAIL;
		else if ("intent_insert_phone".equals(ctxId))
			return ContactsContract.Intents.Insert.PHONE;
		else if ("intent_insert_im_protocol".equals(ctxId))
			return "im_protocol";
		else if ("intent_insert_im_handle".equals(ctxId))
			return "im_handle";			
		
		throw new IllegalArgumentException();
	}
	
	@Override
	public int getCommonDataKindsValues(String ctxId) 
	{
		// Only "im_protocol_jabber" is recognized; any other id throws.
		if ("im_protocol_jabber".equals(ctxId)) 
		{
			return ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;
		}
		
		throw new IllegalArgumentException();
	}

	@Override
	protected void onContactsChanged() 
	{
		// Only the contact photo repository is cleared here; the phone repository keeps its
		// entries.
		mImageRepository.clear();
		
		super.onContactsChanged();
	}

	@Override
	public boolean removeAvatarFromCache(String login) 
	{
		// Removal touches only the contact photo repository.
		return mImageRepository.removeAvatarByLogin(login);
	}

	@Override
	public int saveFavoriteToAndroidDB(Contact contact, boolean favorite)
	{
		final ContentValues values = new ContentValues();
		// STARRED is stored as 1 or 0, and the update returns the number of rows changed, which is
		// 0 when no contact has this id.
		values.put(ContactsContract.Contacts.STARRED, favorite ? 1 : 0);

		final String where = ContactsContract.Contacts._ID + "=?";
		final String[] whereArgs = new String[] { contact.getId() + "" };

		return resolver.update(ContactsContract.Contacts.CONTENT_URI, values, where,
				whereArgs);
	}
}
