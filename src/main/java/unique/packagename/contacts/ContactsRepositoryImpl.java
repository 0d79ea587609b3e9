/*
 * Joins Android contacts, read through abstract provider methods of a subclass chosen by API
 * level, with a local SQLite table keyed by Android lookup key that stores each contact's SIP URI
 * and default number. getInstance builds one shared repository, and construction registers a
 * content observer so provider changes clear the cache and notify registered listeners. cache
 * fills a Cache by loading Android data first and then layering local rows onto those contacts.
 * The fetch methods read that cache, fall back to direct queries and memoize lookups by number.
 * saveContact writes the local table and triggers the same clear-and-notify path.
 */
package unique.packagename.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.contacts.ContactsRepository.ContactsChangeListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.VippieApplication;
import unique.packagename.VippieDatabase;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

public abstract class ContactsRepositoryImpl implements ContactsRepository {
	/**
	 * Column positions in rows read with localProjection; they must follow the order of that
	 * array.
	 */
	private static final int INDEX_KEY = 0, INDEX_LOGIN = 1, INDEX_NUMBER = 2, INDEX_DEFAULT_NUMBER = 3;
	private static final String[] localProjection = new String[] { 
		"key", 
		"sip_login", 
		"sip_number",
		"defoult_number"
	};
	private SQLiteDatabase mDb;	
	private static ContactsRepositoryImpl sInstance;	
	private ContactsContentObserver mObserver;	
	private CopyOnWriteArraySet<ContactsChangeListener> mListeners;
	/**
	 * Shared by all cache and fetch paths; clearCache resets it rather than replacing it.
	 */
	private Cache sCache;	
	protected ContentResolver resolver;
	
	/**
	 * open runs here while sInstance is still null, because getInstance assigns sInstance only
	 * after the constructor returns.
	 */
	protected ContactsRepositoryImpl() {
		sCache = new Cache();
		mListeners = new CopyOnWriteArraySet<ContactsChangeListener>();
		
		open();
	}
	
	
	public static ContactsRepositoryImpl getInstance() {
		// API level 5 or higher gets NewContactsRepository, lower levels get
		// OldContactsRepository; after close the next call builds a fresh instance.
		synchronized (ContactsRepositoryImpl.class) {
			if (sInstance == null) {
				if (VersionManager.getApiLevel() >= 5)
					sInstance = new NewContactsRepository();
				else
					sInstance = new OldContactsRepository();
			}
		}
		
		return sInstance;
	}
	
	
	@Override
	public void registerListener(ContactsChangeListener listener) {
		// Backed by a set, so registering the same listener twice still notifies it once.
		mListeners.add(listener);
	}
	
	
	@Override
	public void unregisterListener(ContactsChangeListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void open() {
		// Runs only while no shared instance exists, so a second call on a live repository leaves
		// the observer, resolver and database as they are.
		if (sInstance == null) {
			resolver = VippieApplication.getContentResolverStatic();
			// With a null handler, change callbacks are not posted through a Handler.
			mObserver = new ContactsContentObserver(this, null);
			
			// Registered with descendants true, so changes to any individual contact under the URI
			// also fire the observer.
			resolver.registerContentObserver(getAndroidContactsUri(), true, mObserver);

			mDb = VippieDatabase.getDatabase();

			clearCache();
		}
	}
	
	
	@Override
	public void close() {
		// A failed unregister is only logged, so the cache and references are still cleared.
		try { resolver.unregisterContentObserver(mObserver); } 
		catch (Exception e) { Log.e(e); }
		
		clearCache();
		
		mObserver = null;
		resolver = null;
		mDb = null;
		// Clearing the static lets getInstance build a new repository on its next call.
		sInstance = null;
	}
	
	
	@Override
	public void saveContact(Contact contact) {
		boolean update = false;
		
		// The local table is keyed by the Android key for this contact's ID, not by the ID itself.
		String android = getAndroidKeyForId(contact.getId());
		boolean exists = localExists(android);
		SipUri sip = contact.getSipUri();
		
		// With no SIP URI the local row is deleted, and nothing changes if there was none; with a
		// URI the row is updated or inserted.
		if (sip == null) {
			if (exists) {
				localRemove(android);
				update = true;
			}
		} else {
			if (exists) 
				localUpdate(android, sip.getUriString(), contact.getDefaultNumber());
			else
				localInsert(android, sip.getUriString(), contact.getDefaultNumber());
			update = true;
		}
		
		// Listeners are notified only after the cache is cleared, so a listener that fetches again
		// reloads from both sources.
		if (update) {
			clearCache();
			onContactsChanged();
		}
	}
	
	
	@Override
	public Intent requestView(Contact contact) {
		// The contact's ID is appended to the provider URI, giving the URI of that single contact.
		Uri uri = ContentUris.withAppendedId(getAndroidContactsUri(), contact.getId());
		
		return new Intent(Intent.ACTION_VIEW, uri);
	}
	
	
	@Override
	public Intent requestEdit(Contact contact) {
		Uri uri = ContentUris.withAppendedId(getAndroidContactsUri(), contact.getId());

		return new Intent(Intent.ACTION_EDIT, uri );
	}
	
	
	@Override
	public Intent requestAddNew() {
		return new Intent(Intent.ACTION_INSERT, getAndroidContactsUri());
	}

	
	@Override
	public Intent requestPick() {
		return new Intent(Intent.ACTION_PICK, getAndroidContactsUri());
	}
	
	
	@Override
	public Contact getLastAddedContact(){
		// The newest ID comes from the subclass and is then resolved with the cache allowed.
		long contactId = getLastId();
		Contact contact = fetch(contactId, true);
		return contact;
	}
	
	/**
	 * Synchronized with clearCache, so a clear cannot reset the Cache halfway through a fill.
	 */
	@Override
	public synchronized void cache() {
		if (!sCache.cached) {
			Log.i("ContactsRepository: Caching contacts...");
			
			long s = System.currentTimeMillis();
			
			// Android data is loaded first; localCache then attaches SIP data to contacts already
			// held in cache.map and finds IDs through cache.lookupMap.
			androidCache(sCache);
			localCache(sCache);
			
			// Set only after both loads finish, so isCached and fetch by ID see either an empty or
			// a complete cache.
			sCache.cached = true;
			
			Log.i("ContactsRepository: Caching contacts took: " +
					(System.currentTimeMillis() - s) + "ms");
		}
	}
	
	@Override
	public boolean isCached() {
	    return sCache.cached;
	}
	
	@Override
	public synchronized void clearCache() {
		sCache.cached = false;
		sCache.map = null;
		sCache.lookupMap = null;
		// contacts becomes an empty array, not null, and cached goes false so the next fetch
		// reloads.
		sCache.contacts = new Contact[0];
		sCache.numberContact = null;
	}
	
	@Override
	public Contact[] fetch() {
		// Loads the cache if it is empty, then returns the shared array directly.
		cache();
		
		return sCache.contacts;
	}
	
	@Override
	public Contact fetch(long id, boolean useCache) {
		Contact contact = null;
		
		// Cache hits need both the flag and the caller's consent; a cache miss falls through to
		// the provider.
		if (useCache && sCache.cached) {
			contact = sCache.map.get(Long.valueOf(id));
		}
		
		// Negative IDs or IDs without an Android key give null; otherwise the Android contact is
		// built and local SIP data is applied to it.
		if (contact == null && id >= 0) {
			String key = getAndroidKeyForId(id);
			
			if (key != null) {
				contact = getLocalContactForKey(key, id, andoridFetch(id, null));
			}
		}
		
		return contact; 
	}
	
	@Override
	public Contact fetch(String number, boolean useCache) {
		// Results by number are memoized, including placeholders, so a repeated unknown number
		// skips all lookups.
		Contact contact = getContactFromCasche(number);
		
		if (contact == null) {
			// phone type of the source the key was found in
			int source = -1;
			String key = getLocalKeyForNumber(number);
			
			try {
				
				// Search order: local SIP table (source stays -1), Android phone numbers (source
				// 1), then the lookupMapVippie map (source 6).
				if (key == null) {
					key = getAndroidKeyForNumber(number);
					source = 1;
					
					if (key == null) {
						key = getAndroidKeyForVippieIm(number);
						source = 6;
					}
				}
			} catch (Exception e) {
				Log.e(e);
			}
			
			if (key != null) {
				long id = getAndroidIdForKey(key);
				
				contact = (AndroidContact) fetch(id, useCache);
			}
			
			// Unknown numbers still give a contact: an empty AndroidContact, carrying the number
			// as a phone unless the number is blank after trimming.
			if (contact == null) {
				AndroidContact contactVippie = new AndroidContact();
				
				if (!StringUtils.isNullOrEmptyWhenTrimmed(number)) {
					AndroidContact.addPhone(contactVippie, number, source);
				}
				contact = contactVippie;
			} 
			// Stored only while the numberContact map exists; clearCache sets it to null, which
			// turns memoizing off.
			putContactToCasche(number,contact);
		}
		return contact; 
	}
	
	private Contact getContactFromCasche(String number) {
		return sCache.numberContact!=null?sCache.numberContact.get(number):null;
	}
	
	private void putContactToCasche(String number,Contact contact) {
		if (sCache.numberContact!=null)
			sCache.numberContact.put(number, contact);
	}
	
	private String getAndroidKeyForVippieIm(String number) {
		String google = null;
		
        // Reads only the cache map; with no map loaded the result is null.
        if (sCache.lookupMapVippie != null) {
        	google = sCache.lookupMapVippie.get(number);
        }
		
		return google;
	}


	private String getLocalKeyForNumber(String number) {
		String key = null;
		
		// The number is matched against login, number and the number with a leading plus, so "123"
		// also finds a row stored as "+123"; the first matching row wins.
		Cursor cursor = mDb.query(true, 
		                          "contacts", 
		                          new String[] {"key"}, 
		                          "sip_login LIKE ? OR sip_number LIKE ? OR sip_number LIKE ?", 
		                          new String[] {number, number, "+" + number}, 
		                          null, 
		                          null, 
		                          null, 
		                          null);
		
		
		if (cursor.moveToFirst()) {
			key = cursor.getString(INDEX_KEY);
		}
		
		cursor.close();
		
		
		return key;
	}
	
	
	/**
	 * Returns the contact passed in, updated with its local SIP data if a row exists for the key;
	 * a negative Android ID is resolved from the key first.
	 */
	private Contact getLocalContactForKey(String google, long android, Contact result) {
		Cursor cursor = mDb.query(true, 
                "contacts", 
                localProjection, 
                "key LIKE ?", 
                new String[] {google}, 
                null,
                null,
                null,
                null);
		
		if (cursor.moveToFirst()) {
			if (android < 0)
				android = getAndroidIdForKey(google);
			
			loadLocalContact(cursor, google, android, result);
		}
		
		cursor.close();
		
		return result;
	}
	
	
	private void localCache(Cache cache) {
		Cursor cursor = mDb.query(true, 
                                  "contacts", 
                                  localProjection, 
                                  null,
                                  null,
                                  null,
                                  null,
                                  null,
                                  null);
		
		// Local rows whose key no longer resolves to an Android ID are deleted by loadLocalContact
		// during this pass.
		while (cursor.moveToNext()) {
			String key = cursor.getString(INDEX_KEY);
			long android = getAndroidIdForKey(key, cache);
	
			loadLocalContact(cursor, key, android, cache.map.get(android));
		}
		
		cursor.close();
	}
	
	
	/**
	 * Prefers the ID of a contact already in the cache's lookup map and queries the provider only
	 * on a miss or a negative ID.
	 */
	private long getAndroidIdForKey(String key, Cache cache) {
		long android = -1;
		
		if (cache.lookupMap != null) {
			Contact contact = cache.lookupMap.get(key);
			
			if (contact != null)  {
			    android = contact.getId();
			}
		}
		
		if (android < 0) {
			android = getAndroidIdForKey(key);
		}
			
		return android;
	}
	
	
	
	/**
	 * With a valid ID, the SIP URI comes from sip_number when it is non-empty and from sip_login
	 * otherwise, and an empty default number becomes "". With a negative ID the local row is
	 * removed.
	 */
	private Contact loadLocalContact(Cursor cursor, String key, long android, Contact contact) {
		if (android >= 0) {
			if (contact != null) {
				String sipLogin = cursor.getString(INDEX_LOGIN);
				String sipNumber = cursor.getString(INDEX_NUMBER);
				String defaultNumber = cursor.getString(INDEX_DEFAULT_NUMBER);
				SipUri sipUri = SipUri.parse(!isEmptyOrNull(sipNumber) ? sipNumber : sipLogin);

				contact.setSipUri(sipUri);
				if (isEmptyOrNull(defaultNumber) )
					contact.setDefaultNumber("");
				else
					contact.setDefaultNumber(defaultNumber);
			}
		} else {
			localRemove(key);
		}
		
		return contact;
	}
	
	
	private boolean localExists(String key) {
		Cursor cursor = mDb.query(true, 
		                          "contacts", 
		                          new String[] {"key"}, 
		                          "key LIKE ?", 
		                          new String[] {key}, 
		                          null, 
		                          null, 
		                          null, 
		                          null);
		
		boolean exists  = cursor.moveToFirst();
		
		cursor.close();
		
		return exists;
	}
	
	
	private void localUpdate(String key, String sipNumber, String defaultNumber) {
		ContentValues values = new ContentValues();

		// sip_number is written only when given, so a null leaves the stored value in place;
		// defoult_number is always written.
		if (sipNumber != null)	
			values.put("sip_number", sipNumber);
		values.put("defoult_number", defaultNumber);
		
		mDb.update("contacts", values, "key LIKE ?", new String[] {key});
	}

	
	/**
	 * Like localUpdate, but the row is keyed by the Android key given.
	 */
	private void localInsert(String key, String sipNumber, String defaultNumber) {
		ContentValues values = new ContentValues();
				
		values.put("key", key);
		
		if (sipNumber != null)	
			values.put("sip_number", sipNumber);
		values.put("defoult_number", defaultNumber);

		mDb.insert("contacts", null, values);
	}
	
	
	private void localRemove(String key) {
		mDb.delete("contacts", "key LIKE ?", new String[] {key});	
	}
	
	
	/**
	 * Unlike StringUtils.isNullOrEmptyWhenTrimmed, whitespace-only strings count as non-empty
	 * here.
	 */
	protected static boolean isEmptyOrNull(String string) {
		return ((string == null) || (string.length() == 0));
	}
	
	
	protected void onContactsChanged() {
		// The copy-on-write set lets listeners register or unregister during this loop without
		// breaking it.
		for(ContactsChangeListener listener: mListeners) {
			listener.onContacsChanged();
		}
	}
	
	
	protected int getAndroidContactsCount() {
		// Counts every row under the provider URI with no projection or filter.
		Cursor cursor = resolver.query(getAndroidContactsUri(), null, null, null, null);
		int count = cursor.getCount();
		
		cursor.close();
		
		return count;
	}
	
	
	
	
	protected abstract Uri getAndroidContactsUri();
	
	
	protected abstract String getAndroidKeyForId(long contactId);	
	
	
	protected abstract String getAndroidKeyForNumber(String number);	
	
	
	protected abstract long[] fetchByNumber(String number);
	
	
	protected abstract long[] fetchByName(String name);
	
	
	protected abstract long getAndroidIdForKey(String key);

	
	protected abstract void androidCache(Cache cache);
	
	
	@Override
	public abstract Bitmap getContactPhoto(Contact.Phone phone, IImageRepositoryCallback<Contact.Phone> callback);

	protected abstract Contact andoridFetch(long id, Contact result);
	
	public abstract long getLastId();

	public abstract int saveFavoriteToAndroidDB(final Contact contact,final boolean isFavorite);


	@Override
	public abstract Bitmap getContactPhoto(Contact contact,IImageRepositoryCallback<Contact> callback);

	/**
	 * Filled by androidCache and localCache and reset by clearCache; map is keyed by Android ID,
	 * lookupMap by lookup key, numberContact by number.
	 */
	public static class Cache {
	    public boolean cached;
	    public Contact[] contacts;
	    public Map<Long, Contact> map;
	    public Map<String, Contact> lookupMap;
	    public Map<String, String> lookupMapVippie;
	    public Map<String, Contact> numberContact;
	    
		protected Cache() {
		}
	}
}
