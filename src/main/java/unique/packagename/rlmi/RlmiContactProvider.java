/*
 * Keeps a cache of RLMI contacts keyed by SIP URI, built from repository phones as in
 * RlmiContactHelper. updateContactsCache must run first; until then both delta methods return an
 * empty collection and leave the caller's map untouched. Each delta method compares the cache with
 * a full contact map, either a fresh fetch or, with useLastFetched, the stored last fetch. It then
 * records removed or new entries in the caller's map and applies them to the cache. Sharing
 * mLastFetchedContacts lets a deletion pass and an addition pass compare against one snapshot with
 * a single repository fetch.
 */
package unique.packagename.rlmi;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact.Phone;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import unique.packagename.VippieApplication;
import unique.packagename.sip.PhoneNumber;
import unique.packagename.util.StringUtils;

/**
 * Organizes the contacts fetched from the contacts repository into resources
 * with SIP URIs on the configured SIP server and keeps a cache of them.
 * 
 */
public class RlmiContactProvider {

	private static final int[] SUPPORTED_PHONE_TYPES = new int[] { 2, 3, 4, -1 };
	
	/**
	 * Null until updateContactsCache runs; the delta methods treat null as "no cache yet".
	 */
	private HashMap<String, RlmiContact> mContactsCache;
	/**
	 * The most recent fetch result, reused when a delta method passes useLastFetched.
	 */
	private HashMap<String, RlmiContact> mLastFetchedContacts;

     public static HashMap<String, RlmiContact> createNewContactMap () {
          return new HashMap<String, RlmiContact>();
     }

     public static Collection<RlmiContact> createEmptyCollection () {
          return new ArrayList<RlmiContact>(1); 
     }
     
	/**
	 * Always fetches fresh. Afterwards the cache and mLastFetchedContacts are the same map object,
	 * so edits to the cache also show in that snapshot until the next fresh fetch.
	 */
	public Collection<RlmiContact> updateContactsCache () {
          mContactsCache = fetchAllContacts(false);
          return mContactsCache.values();
	}

     /**
      * A null repository result gives an empty map, which is still stored as the last fetch.
      */
     private HashMap<String, RlmiContact> fetchAllContacts (boolean useLastFetched) {
          HashMap<String, RlmiContact> result = null;
          if (useLastFetched && mLastFetchedContacts != null) {
               result = mLastFetchedContacts;
          } else {
               Contact[] contacts = VippieApplication.getContactsRepository().fetch();
               result = createNewContactMap();
               if (contacts != null) {
                    for (Contact contact : contacts) {
                         handleContact(result, contact);
                    }
               }
               mLastFetchedContacts = result;
          }
          return result;
     }
     
     /**
      * Example: cache {A, B} and fetch {B, C} put A into deletedContacts and leave the cache as
      * {B}. Entries already in deletedContacts before the call are also removed from the cache.
      * deletedContacts must not be null.
      */
     public Collection<RlmiContact> updateCacheForDeletedContacts(HashMap<String, RlmiContact> deletedContacts, boolean useLastFetched) {
          if (mContactsCache == null) {
               return createEmptyCollection();
          }
          HashMap<String, RlmiContact> allContacts = fetchAllContacts(useLastFetched);

          Set<String> iter = mContactsCache.keySet();
          for (String contactUri : iter) {
               if (!allContacts.containsKey(contactUri)) {
                    RlmiContact contact = mContactsCache.get(contactUri);                         
                    deletedContacts.put(contactUri, contact);
               }
          }
          // Removal happens in a second loop because removing from mContactsCache while iterating
          // its keySet would throw ConcurrentModificationException.
          iter = deletedContacts.keySet();
          for (String contactUri : iter) {
               mContactsCache.remove(contactUri);
          }       
          return mContactsCache.values();
     }

     /**
      * Example: cache {B} and fetch {B, C} put C into addedContacts and make the cache {B, C}.
      * Entries the caller already placed in addedContacts are also copied into the cache.
      */
     public Collection<RlmiContact> updateCacheWithAddedContacts(HashMap<String, RlmiContact> addedContacts, boolean useLastFetched) {
          if (mContactsCache == null) {
               return createEmptyCollection();
          }

          HashMap<String, RlmiContact> allContacts = fetchAllContacts(useLastFetched);

          RlmiContact contact;
          Set<String> iter = allContacts.keySet();
          for (String contactUri : iter) {
               if (!mContactsCache.containsKey(contactUri)) {
                    // NEW CONTACT
                    contact = allContacts.get(contactUri);                         
                    addedContacts.put(contactUri, contact);
               }
          }          
          // The cache stores the same RlmiContact objects as the fetched map, not copies.
          iter = addedContacts.keySet();
          for (String contactUri : iter) {
               contact = addedContacts.get(contactUri);
               mContactsCache.put(contactUri, contact);
          }       
          return mContactsCache.values();
     }

	private void handleContact(HashMap<String, RlmiContact> result, Contact contact) {
		if (contact != null) {
			handlePhones(result, contact.getDisplayName(), contact.getPhones());
		}
	}

	private void handlePhones(HashMap<String, RlmiContact> result, String displayName,
			List<Phone> phones) {
		if (phones != null) {
			for (Phone phone : phones) {
				if (isValid(phone)) {
					final String uri = getNormalizedPhoneUri(phone);
					if (!StringUtils.isNullOrEmptyWhenTrimmed(uri)) {
						// Display names from several contacts are merged into the RlmiContact for
						// a shared URI.
						requestContact(result, uri).addDisplayName(displayName);
					}
				}
			}
		}
	}

	private String getNormalizedPhoneUri(Phone phone) {
		String normalized = null;
		SipUri uri = phone.getUri();
		if (uri != null) {
			normalized = String.format("sip:%s@%s",
					PhoneNumber.normalize(uri.getUser()), VippieApplication
							.getSettings().getSipServer());
		}
		return normalized;
	}

	private boolean isValid(Phone phone) {
		return (phone != null) ? isSupportedPhoneType(phone.getType()) : false;
	}

	private boolean isSupportedPhoneType(int type) {
		boolean isSupported = false;
		for (int element : SUPPORTED_PHONE_TYPES) {
			if (element == type) {
				isSupported = true;
				break;
			}
		}
		return isSupported;
	}

	/**
	 * Returns the existing entry for the URI, or creates and stores a new one on first sight.
	 */
	private RlmiContact requestContact(HashMap<String, RlmiContact> result, String uri) {
		RlmiContact value = result.get(uri);
		if (value == null) {
			value = new RlmiContact(uri);
			result.put(uri, value);
		}
		return value;
	}

}
