package com.jalvatra.contacts;

import android.content.Intent;
import android.graphics.Bitmap;

import unique.packagename.util.IImageRepository.IImageRepositoryCallback;

/**
 * Describes a repository of contacts
 */
abstract public interface ContactsRepository {

	/**
	 * Notified when the repository's contacts change.
	 */
	public static interface ContactsChangeListener {
		
		void onContacsChanged();
	}
	
	/**
	 * Keys passed to getIntentInsertIdentifier and getCommonDataKindsValues to map insert fields
	 * onto platform values.
	 */
	final static String IM_PROTOCOL_JABBER = "im_protocol_jabber"; 
	final static String INTENT_INSERT_EMAIL = "intent_insert_email";
	final static String INTENT_INSERT_IM_PROTOCOL = "intent_insert_im_protocol";
	final static String INTENT_INSERT_IM_HANDLE = "intent_insert_im_handle";
	final static String INTENT_INSERT_NAME = "intent_insert_name";
	final static public String INTENT_INSERT_PHONE = "intent_insert_phone";
	
	
	/**
	 * Caches all necessary data required to fetch contacts
	 */
	public abstract void cache();

	/**
	 * Clears all cached data required to fetch contacts
	 */
	public abstract void clearCache();

	/**
	 * Closes the contacts repository
	 */
	public abstract void close();

	/**
	 * Deletes existing Contact from the repository
	 * @param contact A Contact to be deleted
	 * @return true if Contact has been successfully deleted, false otherwise
	 */
	public abstract boolean delete(Contact contact);

	/**
	 * Fetches a Contact from the repository given its ID
	 * @param id ID of the contact to be fetched
	 * @param withSIPOnly Determines if a contact is to be fetched without SIP phone or without any phone at all 
	 * @return The Contact with a given ID
	 */
	public abstract Contact fetch(long id, boolean withSIPOnly);
	
	/**
	 * Fetches a Contact from the repository given its display name or phone number
	 * @param displayName Display name of the contact to be fetched and phone number
	 * @param withSIPOnly Determines if a contact is to be fetched without SIP phone or without any phone at all 
	 * @return The Contact with a given display name and/or phone number
	 */
	public abstract Contact fetch(String displayName, boolean withSIPOnly);
	
	public abstract int getCommonDataKindsValues(String intentInsertName);

	/**
	 * Fetches all Contacts in the repository
	 * @return An array of Contacts in a repository
	 */
	public abstract Contact[] fetch();

	/**
	 * Opens the contacts repository
	 */
	public abstract void open();

	public abstract Intent requestPick();

	public abstract Intent requestAddNew();

	public abstract Intent requestEdit(Contact contact);

	public abstract Intent requestView(Contact contact);

	/**
	 * Reports whether cache has filled data that clearCache has not since removed.
	 */
	public abstract boolean isCached();

	void registerListener(ContactsChangeListener listener);

	void unregisterListener(ContactsChangeListener liste);

	/**
	 * May return a bitmap at once; the observer is passed in so a photo that is not ready yet can
	 * be delivered later.
	 */
	Bitmap getContactPhoto(Contact contact,
			IImageRepositoryCallback<Contact> observer);

	Bitmap getContactPhoto(Contact.Phone phone,
			IImageRepositoryCallback<Contact.Phone> observer);

	public String getIntentInsertIdentifier(String string);

	/**
	 * Stores the contact so getLastAddedContact can return it.
	 */
	public void saveContact(Contact lastSipContact);

	public Contact getLastAddedContact();

	/**
	 * The lookupKey here is the one stored on the Contact through setLookupKey.
	 */
	boolean removeAvatarFromCache(String lookupKey);

}
