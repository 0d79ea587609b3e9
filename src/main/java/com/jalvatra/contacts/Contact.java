package com.jalvatra.contacts;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unique.packagename.sip.SipContactsSynchronizationManager;

/**
 * Address book person holding a list of phones, a current phone index and a default number.
 */
public class Contact {
	
	/**
	 * Marks a contact not yet tied to a stored id; equals and hashCode compare ids, so all such
	 * contacts are equal to each other.
	 */
	public static final int ID_INVALID = -1;
	protected long mBuddyRawId;

	/**
	 * Describes single phone of a Contact
	 */
	public static class Phone {

		/**
		 * Constants describing a type of a phone
		 */
		final static public int TYPE_OTHER = -1;
		final static public int TYPE_SIP_URI = 1;
		final static public int TYPE_HOME = 2;
		final static public int TYPE_MOBILE = 3;
		final static public int TYPE_WORK = 4;
		final static public int TYPE_VIPPIE_ID = 6;

		int mType;
		SipUri mUri;
		boolean mIsDefaultNumber = false;

		/**
		 * Constructs Phone object
		 * 
		 * @param uri
		 *            An URI pointing to a resource
		 * @param type
		 *            Type of a phone given as a constant from this class
		 * @param isDefaultNumber
		 *			  Is that the default phone number for contact
		 */
		public Phone(final SipUri uri, final int type, final boolean isDefaultNumber) {

			mUri = uri;
			mType = type;
			mIsDefaultNumber = isDefaultNumber;
		}

		/**
		 * Constructs Phone object
		 * 
		 * @param number
		 *            A given "string-representation" of the number/uri
		 * @param type
		 *            Type of the phone given as a constant from this class
		 * @param isDefaultNumber
		 *			  Is that the default phone number for contact
		 */
		Phone(final String number, final int type,final boolean isDefaultNumber) {
			this(createUriByType(number, type), type, isDefaultNumber);
		}
		
		public void setDefaultNumber(boolean isDefaultNumber) {
			this.mIsDefaultNumber = isDefaultNumber;
		}
		
		public boolean isDefaultNumber() {
			return mIsDefaultNumber;
		}

		/**
		 * Gives the type of the Phone
		 * 
		 * @return Type of the Phone given as a constant from this class
		 */
		public int getType() {

			return mType;
		}

		/**
		 * Returns URI pointing to a resource
		 * 
		 * @return URI pointing to a resource
		 */
		public SipUri getUri() {

			return mUri;
		}

		/**
		 * Creates URI by type. Every type is currently parsed the same way.
		 * 
		 * @param number
		 *            String to be parsed to URI given a type
		 * @param type
		 *            Type that used to create the URI
		 */
		private final static SipUri createUriByType(final String number, final int type) {
			SipUri result = null;
			switch (type) {

			case TYPE_SIP_URI:
				result = SipUri.parse(number);
				break;
			default:
				result = SipUri.parse(number);
				break;

			}

			return result;
		}
		
		
		/**
		 * Two phones are equal only when both type and URI match, so the same URI under two types
		 * counts as two phones.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof Phone) {
				if (o == this) {
					return true;
				} else {
					Phone phone = (Phone) o;
					if (phone.mType == this.mType) {
						if (phone.mUri.equals(this.mUri)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * Uses only the URI, which is consistent with equals because equal phones always have
		 * equal URIs.
		 */
		@Override
		public int hashCode() {
			
			int hash = this.mUri.hashCode();
			return hash;
			
		}
		
		/**
		 * TYPE_SIP_URI and TYPE_VIPPIE_ID are not callable here.
		 */
		public boolean isCallablePhone() {
			return mType == TYPE_HOME || mType == TYPE_MOBILE || mType == TYPE_OTHER || mType == TYPE_WORK;
		}
	}

	/**
	 * Index into mPhones; it is not range checked when set, so readers check bounds and return
	 * null when it is out of range.
	 */
	private int mCurrentPhone = 0;

	public List<Phone> mPhones = new ArrayList<Contact.Phone>(6);

	public String mDisplayName = "";

	private boolean isFavorite = false;
	
	private String defaultNumber="";
	
	public long mId = ID_INVALID;
	
	private Object mTag;

	private String lookupKey;

	/**
	 * Constructs empty Contact object
	 */
	public Contact() {
		super();
	}

	/**
	 * Constructs new Contact
	 * @param number Phone number of the Contact
	 * @param displayName Name of the Contact
	 */
	public Contact(String number, final String displayName) {
		// Runs before any default number is set, so the phone always starts not marked as default.
		Phone phone = new Phone(number, Phone.TYPE_OTHER,isDefaultNumber(number));
		mPhones.add(phone);
		mDisplayName = displayName;
		mId = ID_INVALID;
	}

	
	/**
	 * Sets id of a buddy stored in the Addrbook that is related to
	 * this contact.
	 * @param buddyRawId Id of the linked Addrbook buddy
	 */
	public void setBuddyRawId(final long  buddyRawId) {
		mBuddyRawId = buddyRawId;
	}
	
	/**
	 * Gets id of a buddy stored in the Addrbook that is related to
	 * this contact.
	 * @return Id of the linked Addrbook buddy
	 */
	public long getBuddyRawId() {
		return mBuddyRawId;
	}
	/**
	 * Gives the name of the Contact
	 * @return Name of the contact
	 */
	public String getDisplayName() {
		
		return mDisplayName;
	}
		
	/**
	 * Gets the number of Phones associated with the Contact
	 * @return The number of Phones associated with the Contact
	 */
	public int getPhonesCount() {
		
		return mPhones.size(); 
	}
	
	/**
	 * Gets the number of Phones of selected type associated with the Contact
	 * @return The number of Phones of selected type associated with the Contact
	 */
	public int getPhonesCount(final int type) {
		int result = 0;
		
		for (Phone p : mPhones) {
			if (p.getType() == type) {
				result++;
			}
		}
		
		return result;
	}

	/**
	 * Gives access to Phones associated with the Contact
	 * @return A List of Phones associated with the Contact
	 */
	public List<Phone> getPhones() {
		
		return mPhones;
	}
	
	
	/**
	 * Gets ID of a contact
	 * @return ID of a contact
	 */
	public long getId() {
		
		return mId;
	}
	
	public void setTag(final Object tag) {
		mTag = tag;
	}
	
	public Object getTag() {
		
		return mTag;
	}
	
	/**
	 * Marks contact as a favorite
	 * @param isFavorite true if contact is favorite, false otherwise
	 */
	public void setFavorite(final boolean isFavorite) {
		
		this.isFavorite = isFavorite;
	}
	
	/**
	 * Checks if a contact is a favored one
	 * @return true if contact is a favorite one, false otherwise.
	 */
	public boolean isFavorite() {
		
		return isFavorite;
	}
	
	/**
	 * Sets a phone that will be "default" for a Contact.
	 * @param index New default Phone index
	 */
	public void setCurrentPhone(final int index) {
		
		mCurrentPhone = index;
	}
	
	/**
	 * Sets sip phone as current Phone for this Contact
	 */
	public void setCurrentPhone(final SipUri  uri) {
		
		// Starts at -1 so the first phone gets index 0; if no URI matches, mCurrentPhone is left
		// unchanged.
		int counter = -1;
		for (Phone p : mPhones) {
			
			counter++;
			if (p.getUri().equals(uri)) {
				mCurrentPhone = counter;
				break;
			}
		}
		
	}
	
	/**
	 * Gives access to a Phone set as "default" for contact
	 * @return The "default" Phone of the Contact
	 */
	public Phone getCurrentPhone() {
		
		if (mCurrentPhone >= 0 && mCurrentPhone < mPhones.size()) {
			return mPhones.get(mCurrentPhone);
		} else {
			return null;
		}
	}
	
	/**
	 * Scans forward from the current index only, so a non-SIP phone placed before it is never
	 * returned.
	 */
	public Phone getCurrentPhoneWithoutSip() {

		if (mCurrentPhone >= 0 && mCurrentPhone < mPhones.size()) {
			
			for (int i = mCurrentPhone; i < mPhones.size(); i++) {
				if (mPhones.get(i).getType() != Phone.TYPE_SIP_URI) {
					return mPhones.get(i);
				}
			}
		}
		
		return null;		
	}
	
	
	/**
	 * Adds new Phone to the Contact
	 * @param number Phone number
	 * @param type Type of the number (one of predefined ones, mobile, home, etc.)
	 */
	public void addPhone( final String number, final int type) {
		
		// The phone is built outside the lock; the contains check and the add happen together
		// under the lock, so a duplicate type and URI pair is not added twice.
		Phone phone = new Phone(number, type,isDefaultNumber(number));
		
		synchronized (mPhones) {
			if (!mPhones.contains(phone)) {
				mPhones.add(phone);
			}
		}
		
	}
	
	/**
	 * Sets SIP uri for the Contact, replaces existing one if any.
	 * @param uri SipUri to set
	 */
	public void setSipUri(final SipUri  uri) {
		
		// Only the first SIP phone is replaced, and this loop does not lock mPhones the way
		// addPhone does.
		for (Phone p : mPhones) {
    		if (p.mType == Phone.TYPE_SIP_URI) {
    			p.mUri = uri;
    			return;
    		}
    	}

		// A new SIP phone goes at index 0, which shifts every phone after it, so mCurrentPhone may
		// now point to a different phone.
		mPhones.add(0, new Phone(uri, Phone.TYPE_SIP_URI,isDefaultNumber(uri.getUriString())));
		
	}
	
	/**
	 * Gets SIP uri associated with the Contact.
	 * @return SipUri associated with the Contact
	 */
	public SipUri getSipUri() {
		
		for (Phone p : mPhones) {
    		if (p.mType == Phone.TYPE_SIP_URI) {
    			return p.getUri();
    		}
    	}
		
		return null;
	}
	
	/**
	 * Removes SIP uri associated with the Contact.
	 */
	public void removeSipUri() {
		
		// Keeps the last SIP phone found, so only that one is removed when several exist.
		Phone phone = null;
		for (Phone p : mPhones) {
    		if (p.mType == Phone.TYPE_SIP_URI) {
    			phone = p;
    		}
    	}
		
		if (phone != null) {
			mPhones.remove(phone);
		}
	}
	
	
    /**
     * Creates string representation of a contact object
     */
    @Override
    public String toString() {
        
        return String.format("id: %d name: %s", mId, getDisplayName());
    }
	
	
	
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof Contact) {
			if (o == this) {
				return true;
			} else  {
				Contact contact = (Contact) o;
				if (contact.mId == this.mId) {
					return true;
				}
				
			}
		}
		
		return false;
		
	}
	
	@Override
	public int hashCode() {
		// Casting the long id to int drops the high bits; that is allowed because ids that compare
		// equal still hash the same.
		return (int) this.mId;
	}

	/**
	 * Set default number for contact
	 * @param defaultNumber number to be marked as the default one
	 */
	public void setDefaultNumber(String defaultNumber) {
		// Flags are recomputed for every phone, so at most the phones whose URI string equals the
		// new number end up marked as default.
		this.defaultNumber = defaultNumber;
		if(mPhones!=null){
			// Refresh primary flag for all numbers in contact
			for(int i=0;i<mPhones.size();i++){
				mPhones.get(i).setDefaultNumber(isDefaultNumber(mPhones.get(i).getUri().getUriString()));
			}
		}
	}
	
	/**
	 * 
	 * @return default phone for contact
	 * @see setDefaultNumber
	 */
	public Phone getDefaultPhone() {
		if(mPhones!=null){
			for(int i=0;i<mPhones.size();i++){
				if(mPhones.get(i).isDefaultNumber()){
					return mPhones.get(i);
				}
			}
		}
		return null;
	}
	
	public int getDefaultPhoneIndex() {
		if(mPhones!=null){
			for(int i=0;i<mPhones.size();i++){
				if(mPhones.get(i).isDefaultNumber()){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 
	 * @return default number for contact
	 * @see setDefaultNumber
	 */
	public String getDefaultNumber() {
		return defaultNumber;
	}
	
	/**
	 * Check if given numer is default one for contact
	 * @param number number to check
	 * @return true if number is default one
	 */
	public boolean isDefaultNumber(String number){
		// An empty or null value on either side never matches, so clearing the default number
		// unmarks every phone.
		if(isEmptyOrNull(defaultNumber) || isEmptyOrNull(number)){
			return false;
		}
		return defaultNumber.equals(number);
	}
	
	private static boolean isEmptyOrNull(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Collects the user part of each phone URI; with prepare set, values are normalized first, so
	 * numbers written in different forms can collapse into one entry.
	 */
	public Set<String> getPhoneNumbersDistinct(boolean prepare) {
		Set<String> tmpNumbers = new HashSet<String>();
		for (Phone p : mPhones) {
			String value = p.getUri().getUser();
			if(prepare)
				value = SipContactsSynchronizationManager.prepareNumber(value);
			tmpNumbers.add(value);
		}
		
		return tmpNumbers;
	}

	public String getLookupKey() {
		return lookupKey;
	}
	
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

}
