/*
 * Keeps an in-memory map from a contact phone number to its linked service number, so lookups need
 * no database query. The manager refills the map from the vippie_numbers table and adds to it on
 * each insert.
 */
package unique.packagename.sip;

import java.util.HashMap;
import java.util.Map;

class SipContactsSynchronizationManager$VippieContactsCache {
	private final SipContactsSynchronizationManager manager;
	private Map<String /* phone number */, String /*vippie number*/ > mCachedVippieNumbers;
	
	SipContactsSynchronizationManager$VippieContactsCache (SipContactsSynchronizationManager c)
	{
		super();
		manager = c;
		mCachedVippieNumbers = new HashMap<String, String>();
	}

	public void add(String phoneNumber, String vippieNumber) {
		mCachedVippieNumbers.put(phoneNumber, vippieNumber);
	}

	public void remove(String phoneNumber) {
		mCachedVippieNumbers.remove(phoneNumber);
	}
	
	public boolean isVippieNumber(String phoneNumber) {
		return mCachedVippieNumbers.containsKey(phoneNumber);
	}
	
	/**
	 * Returns the linked number, or null when the phone number is not in the cache.
	 */
	public String isVippieNumberWithLogin(String phoneNumer) {
		return	mCachedVippieNumbers.get(phoneNumer);
	}
	
	public void clear() {
		mCachedVippieNumbers.clear();
	}
}
