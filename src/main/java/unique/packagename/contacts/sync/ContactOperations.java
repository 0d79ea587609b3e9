/*
 * Queues contact-provider operations for one raw contact into a shared BatchOperation; nothing is
 * written until the batch executes. A new contact starts with an insert of its raw-contact row,
 * and each later data insert refers back to that insert's position in the batch. An existing
 * contact's rows carry its known raw-contact id instead. Every builder method clears and refills
 * one shared ContentValues map, and every URI is marked as coming from a sync adapter.
 */
package unique.packagename.contacts.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.beeptool.beeptool.R;

import unique.packagename.util.Utils;

public class ContactOperations
{
	private BatchOperation mBatchOperation;
	/**
	 * Scratch map shared by all methods; its contents are valid only until the next call clears
	 * it.
	 */
	private ContentValues mValues;
	private boolean mIsNewContact;
	private long mRawContactId;
	/**
	 * Index of this contact's raw-contact insert within the batch. It holds only while the batch
	 * is not executed in between, since a successful execute empties the list and the index would
	 * then point elsewhere.
	 */
	private int mBackReference; 
	private final String mAppName;
	
	public ContactOperations(BatchOperation batchOperation)
	{
		mValues = new ContentValues();
		mBatchOperation = batchOperation;
		// Fixed app label used for the custom phone and IM types and inside action labels.
		mAppName = "Beeptool";
	}
	
	/**
	 * Wraps an existing raw contact: no raw-contact insert is queued and data rows use
	 * rawContactId directly.
	 */
	public ContactOperations(Context context, long rawContactId,  BatchOperation batchOperation) 
	{
        this(batchOperation);
        mIsNewContact = false;
        mRawContactId = rawContactId;
    }

	public static ContentProviderOperation.Builder newInsertCpo(Uri uri) 
	{
	    return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri));
	}
	
	public static ContactOperations createNewContact(Account account, String sourceId, String version, boolean readOnly, BatchOperation batchOperation)
	{
		return new ContactOperations(account, sourceId, version, readOnly, batchOperation);
	}
	
	public static ContactOperations updateExistingContact(Context context, long rawContactId, BatchOperation batchOperation)
	{
		return new ContactOperations(context, rawContactId, batchOperation);
	}
	
	public ContactOperations(Account account, String sourceId, String version, boolean readOnly, BatchOperation batchOperation) 
	{
	        this(batchOperation);
	        // Read before the add below, so it equals the index of the raw-contact insert; with 3
	        // operations already queued, the insert lands at 3 and the data rows reference result
	        // 3.
	        mBackReference = mBatchOperation.size();
	        mIsNewContact = true;
	        mValues.put(RawContacts.ACCOUNT_TYPE, account.type);
	        mValues.put(RawContacts.ACCOUNT_NAME, account.name);
	        // When readOnly is false, automatic aggregation is disabled for this raw contact;
	        // otherwise the provider default applies.
	        if (!readOnly)
	        	mValues.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
	        if (sourceId != null)
	        {
	        	// The source id is stored both as SOURCE_ID and in SYNC1, and the version goes in
	        	// SYNC2.
	        	mValues.put(RawContacts.SYNC1, sourceId);
	        	mValues.put(RawContacts.SOURCE_ID, sourceId);
	        }
	        if (version != null)
	        	mValues.put(RawContacts.SYNC2, version);
	        
	        Builder builder = newInsertCpo(ContactsContract.RawContacts.CONTENT_URI);
	        builder.withValues(mValues);
            mBatchOperation.add(builder.build());       
    }
		
	public ContactOperations addName(String displayName)
	{
		// An empty or null display name queues nothing.
		mValues.clear();
		if (!TextUtils.isEmpty(displayName))
		{
			mValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
			mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			addInsertOp();
		}
		return this;
	}
	
	public ContactOperations addName(String firstName, String lastName, String displayName) 
	{
		mValues.clear();
		if (!TextUtils.isEmpty(firstName)) 
		{
			mValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
		}

		if (!TextUtils.isEmpty(lastName))
		{
			mValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,lastName);
		}
		// With neither a first nor a last name, the display name goes into the family name, so
		// ("", "", "Lee") stores FAMILY_NAME "Lee".
		if(mValues.size() == 0)
		{
			mValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,displayName);
		}
		
		if (mValues.size() > 0) 
		{
			mValues.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			addInsertOp();
		}
		return this;
	}

	public ContactOperations updateName(Uri uri, String existingFirstName, String firstName, String existingLastName, String lastName, String displayName)
	{
		mValues.clear();
		// When both new names are empty, the display name replaces the family name and the given
		// name is blanked, but only if the stored last name differs. Otherwise only the changed
		// parts are written, and nothing is queued when nothing changed.
		if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName))
		{
            if (!TextUtils.equals(existingLastName, displayName))
			{
            	mValues.put(StructuredName.FAMILY_NAME, displayName);
            	mValues.put(StructuredName.GIVEN_NAME, "");
            }
		}
		else
		{
            if (!TextUtils.equals(existingFirstName, firstName))
            	mValues.put(StructuredName.GIVEN_NAME, firstName);
            if (!TextUtils.equals(existingLastName, lastName))
            	mValues.put(StructuredName.FAMILY_NAME, lastName);
		}
		if (mValues.size() > 0)
		{
			addUpdateOp(uri);
		}
		return this;
	}
	
	public ContactOperations updateName(Uri uri, String existingName, String name)
	{
		mValues.clear();
		if (!TextUtils.equals(existingName, name))
		{
			mValues.put(StructuredName.DISPLAY_NAME, name);
            addUpdateOp(uri);
		}
		return this;
	}

	public ContactOperations addEmail(String email)
	{
		mValues.clear();
		mValues.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		mValues.put(Email.DATA, email);
		addInsertOp();
		return this;
	}
	
	public ContactOperations updateEmail(Uri uri, String existingEmail, 
     String email) 
	{
		mValues.clear();
		// Only a changed address is written; equal values, including both null, queue nothing.
		if (!TextUtils.equals(existingEmail, email)) 
		{
			mValues.put(Email.DATA, email);
			addUpdateOp(uri);
		}
		return this;
	}

	public ContactOperations addIm(String sipUri) {
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
		// Both the custom type and the custom protocol are labelled with the app name, and the SIP
		// URI is the IM handle.
		mValues.put(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM);
		mValues.put(ContactsContract.CommonDataKinds.Im.LABEL, mAppName);
		mValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
		mValues.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, mAppName);
		mValues.put(ContactsContract.CommonDataKinds.Im.DATA, sipUri);
		addInsertOp();
		return this;
	}
	
	public ContactOperations addSipUri(String sipUri, String phoneNumber) {
		
		// Queues three rows of the app's custom phone, video and message MIME types, each with the
		// SIP URI in DATA1 and a formatted label in DATA2, then an IM row: four inserts in total.
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE,	"vnd.android.cursor.item/vnd.com.beeptool.beeptool.phone");
		mValues.put(ContactsContract.Data.DATA1, sipUri);
		mValues.put(ContactsContract.Data.DATA2,
				mBatchOperation.getContext().getString(R.string.contact_badge_free_call_no_nr, sipUri));
		addInsertOp();
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE,
				"vnd.android.cursor.item/vnd.com.beeptool.beeptool.video");
		mValues.put(ContactsContract.Data.DATA1, sipUri);
		mValues.put(ContactsContract.Data.DATA2,
				mBatchOperation.getContext().getString(R.string.contact_badge_free_video_no_nr, sipUri));
		addInsertOp();
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE,
				"vnd.android.cursor.item/vnd.com.beeptool.beeptool.message");
		mValues.put(ContactsContract.Data.DATA1, sipUri);
		mValues.put(ContactsContract.Data.DATA2, mBatchOperation.getContext()
				.getString(R.string.contact_badge_free_message_no_nr, sipUri));
		addInsertOp();
		
		addIm(sipUri);
		
		return this;
	}
	
    public ContactOperations addPayActions(long jid, String phoneNumber) {
		
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE,	"vnd.android.cursor.item/vnd.com.beeptool.beeptool.phone.out");
		mValues.put(ContactsContract.Data.DATA1, phoneNumber);
		mValues.put(ContactsContract.Data.DATA2, mBatchOperation.getContext()
				.getString(R.string.contact_badge_call_out, mAppName,phoneNumber));
		// A jid of -1 or lower leaves SYNC1 unset; jid 42, for example, is stored in SYNC1 of both
		// the call-out and the message-out rows.
		if(jid > -1) {
		  mValues.put(ContactsContract.Data.SYNC1, jid);
		}
		addInsertOp();

		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE,	"vnd.android.cursor.item/vnd.com.beeptool.beeptool.message.out");
		mValues.put(ContactsContract.Data.DATA1, phoneNumber);
		mValues.put(ContactsContract.Data.DATA2, mBatchOperation.getContext()
				.getString(R.string.contact_badge_message_out, mAppName,phoneNumber));
		if(jid > -1) {
		  mValues.put(ContactsContract.Data.SYNC1, jid);
		}
		addInsertOp();		
		
		return this;
	}	

	/**
	 * Queues an update on the aggregation-exceptions table that keeps rawid and this contact's raw
	 * contact together; RAW_CONTACT_ID2 gets this contact's id or its back reference.
	 */
	public ContactOperations addAgregationRule(long rawid) {
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.AggregationExceptions.CONTENT_ITEM_TYPE);
        mValues.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        mValues.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawid);
        
		addUpdateOp2(ContactsContract.AggregationExceptions.CONTENT_URI, ContactsContract.AggregationExceptions.RAW_CONTACT_ID2);		
		return this;
	}
	
	public void addMergeRules(long rawContactId) {
		String[] 	projection;
		String		querystring;
		String[]	queryparams;
		final ContentResolver resolver = mBatchOperation.getContext().getContentResolver();
		projection = new String[] {
				ContactsContract.Data.RAW_CONTACT_ID,
		};
		// Matches data rows whose CONTACT_ID equals the argument and queues one keep-together rule
		// for the raw contact of each returned row.
		querystring = ContactsContract.Data.CONTACT_ID + "=?";
		queryparams = new String[] { String.valueOf(rawContactId) };

		Cursor dataCursor = resolver
				.query(ContactsContract.Data.CONTENT_URI, projection,
						querystring, queryparams, null);

		while (dataCursor.moveToNext()) {
			int rawid=dataCursor.getInt(dataCursor
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			this.addAgregationRule(rawid);
		}
		dataCursor.close();
		
	}
    
	public ContactOperations addCountry(String street, String country) {
		mValues.clear();
		mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		// The street argument is stored in the CITY column alongside COUNTRY.
		mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, street);
		mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
		addInsertOp();
		return this;
	}
	
	public ContactOperations addPhoto(byte[] bytes, String syncData, long syncCode)
	{
	    mValues.clear();
	    mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
	    mValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes);
	    mValues.put(ContactsContract.Data.SYNC1, syncData);
	    mValues.put(ContactsContract.Data.SYNC2, syncCode);
	    addInsertOp();
	    return this;
	}
	
	/**
	 * Unlike addPhoto, this targets the given row URI and writes the MIME type again along with
	 * the photo and sync values.
	 */
	public ContactOperations updatePhoto(Uri uri, byte[] bytes, String syncData, long syncCode)
	{
	    mValues.clear();
	    mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
	    mValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes);
	    mValues.put(ContactsContract.Data.SYNC1, syncData);
	    mValues.put(ContactsContract.Data.SYNC2, syncCode);
	    addUpdateOp(uri);
	    return this;
	}	
	
	public ContactOperations updatePostal(Uri uri, String existingStreet, 
     String existingCountry, String street, String country) {
 mValues.clear();
 // When Utils.hasHoneycomb() is false, no update is queued; the map is still cleared.
 if(!Utils.hasHoneycomb()){
     return this;
 }
 if (!TextUtils.equals(existingStreet, street)) {
     mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, street);
 }
 if (!TextUtils.equals(existingCountry, country)) {
     // Street and country use the same columns as addCountry.
     mValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
 }
 if (mValues.size() > 0) {
     addUpdateOp(uri);
 }
 return this;
}
	
	public ContactOperations addPhone(String phone, int type) 
	{
		mValues.clear();
		mValues.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		mValues.put(Phone.NUMBER, phone);
		
		// Maps caller codes as follows: 1 is custom with the app label, 2 home, 3 mobile and 4
		// work; any other value, for example 0, becomes other.
		switch(type)
		{
		case 1:
			mValues.put(Phone.TYPE, Phone.TYPE_CUSTOM);
			mValues.put(Phone.LABEL, mAppName); 
			break;
		case 2:
			mValues.put(Phone.TYPE, Phone.TYPE_HOME);
			break;
		case 3:
			mValues.put(Phone.TYPE, Phone.TYPE_MOBILE);
			break;
		case 4:
			mValues.put(Phone.TYPE, Phone.TYPE_WORK);
			break;			
		default:
			mValues.put(Phone.TYPE, Phone.TYPE_OTHER);
			break;
		}
		
		addInsertOp();
		return this;
	}
	
	public ContactOperations addGroupMember(int groupId)
	{
		mValues.clear();
		mValues.put(GroupMembership.MIMETYPE,	GroupMembership.CONTENT_ITEM_TYPE);
		// The id is stored as the group's source id, matching the SOURCE_ID column that
		// GroupsDaoImpl reads into Group ids.
		mValues.put(GroupMembership.GROUP_SOURCE_ID, groupId);
		addInsertOp();
		return this;
	}
	
	/**
	 * Existing contacts get their raw-contact id put into the values. New ones get RAW_CONTACT_ID
	 * resolved at execution from the result of the raw-contact insert at mBackReference.
	 */
	private void addInsertOp() {
		if (!mIsNewContact) 
		{
            mValues.put(Phone.RAW_CONTACT_ID, mRawContactId);
        }
        ContentProviderOperation.Builder builder = newInsertCpo(ContactsContract.Data.CONTENT_URI);
        builder.withValues(mValues);        
        if (mIsNewContact) 
        {
            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, mBackReference);
        }
        mBatchOperation.add(builder.build());
    }
	
	/**
	 * Same scheme as addInsertOp, but as an update with the id column named by the caller.
	 */
	private void addUpdateOp2(Uri uri, String rawContactId) {
		
		if (!mIsNewContact) 
		{
            mValues.put(rawContactId, mRawContactId);
        }
        ContentProviderOperation.Builder builder = newUpdateCpo(uri);
        builder.withValues(mValues);        
        if (mIsNewContact) 
        {
            builder.withValueBackReference(rawContactId, mBackReference);
        }
        mBatchOperation.add(builder.build());
		
	}
	
	/**
	 * Updates carry no raw-contact id, so the URI alone must select the row to change.
	 */
	private void addUpdateOp(Uri uri) {

        Builder o = newUpdateCpo(uri).withValues(mValues);

        mBatchOperation.add(o.build());
    }
	
	public static Builder newUpdateCpo(Uri uri) {
        return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri));
    }

	/**
	 * Deletes are queued like other operations and run only when the batch executes.
	 */
	public void addDeleteOp(Uri uri) {
        Builder o = newDeleteCpo(uri);
        mBatchOperation.add(o.build());
    }

	public static Builder newDeleteCpo(Uri uri) {
        return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri));
    }
    
    /**
     * The caller_is_syncadapter flag tells the contacts provider that a sync adapter made the
     * change, so the affected rows are not marked dirty for a later upload.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri) {
           return uri.buildUpon().appendQueryParameter(
                   ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
   }
}
