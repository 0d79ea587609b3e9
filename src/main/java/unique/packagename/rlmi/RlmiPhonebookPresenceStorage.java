/*
 * Mirrors SIP presence into the Android contacts provider's status updates and refreshes contact
 * avatars. Storing builds one StatusUpdates row for each contact that has a raw contact whose
 * SYNC1 equals its name, then bulk-inserts those rows on a background thread. It then compares
 * each contact's avatar change time with the last value seen in a separate preferences file and
 * downloads avatars only for contacts whose time grew. Reading queries status updates by im_handle
 * and maps native presence codes back to SIP ones.
 */
package unique.packagename.rlmi;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalvatra.contacts.ContactForSync;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.contacts.sync.BatchOperation;
import unique.packagename.contacts.sync.ContactOperations;
import unique.packagename.features.avatar.AvatarAction;
import unique.packagename.features.profile.IMyProfileEditor;
import unique.packagename.features.profile.MyProfileProvider;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.HttpStreamRequestAsyncTask;
import unique.packagename.sip.PresenceInfo;

public class RlmiPhonebookPresenceStorage implements IRlmiPresenceStorage {

	private static final String TAG = "RlmiPhonebook";
	/**
	 * This file maps each contact key to the last avatar change time seen for it.
	 */
	private static final String PREFERENCES_NAME = "myPreferencesForLastAvatarChange";
	private SharedPreferences preferences;
	final Context mContext;
	private final String mAppName;

	public RlmiPhonebookPresenceStorage(Context context) {
		mContext = context;
		// This name is written as CUSTOM_PROTOCOL on every status row.
		mAppName = "Beeptool";
	}

	@Override
	public void release() {}

	@Override
	public PresenceInfo getPresenceInfo(String contactName) {
		// Only the first matching row is used, and no sort order is given.
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.StatusUpdates.CONTENT_URI,
				new String[]{ContactsContract.StatusUpdates.PRESENCE_STATUS, ContactsContract.StatusUpdates.STATUS, ContactsContract.StatusUpdates.STATUS_TIMESTAMP }, 
				"im_handle = ?",
				new String[]{contactName},
				null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				int status = cursor.getInt(0);
				String text = cursor.getString(1);
				long presenceTimestamp = cursor.getLong(2);
				return new PresenceInfo(SipUri.parse(contactName), translateNativePresenceToSipPresence(status), text, 0, presenceTimestamp);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Returned when the query yields no row.
		return RlmiPresenceManager.NULL_PRESENCE_INFO;

	}

	@Override
	public void storePresenceInfo(Map<String,? extends PresenceInfo> contacts) {
		// Presence rows are queued first; avatar checks and downloads then run on the calling
		// thread.
		batchUpdatePresence(contacts);
		updateAvatars(contacts);
	}

	private void updateAvatars(Map<String, ? extends PresenceInfo> contacts) {
		Account currentAccount = Authenticator.getAccount(mContext);
		preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		List<ContactForSync> changedAvatarContacts = new ArrayList<ContactForSync>();
		for(Map.Entry<String, ? extends PresenceInfo> e: contacts.entrySet()) {
			// On the first sighting the time is only recorded, with no download. Later, a download
			// is queued only when the time grew: with 100 stored, 150 stores 150 and queues the
			// contact, while 100 does nothing.
			if(preferences.contains(e.getKey())) {
				long storedDate = preferences.getLong(e.getKey(), 0);
				if(storedDate < e.getValue().getAvatarLastChange()) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong(e.getKey(), e.getValue().getAvatarLastChange());
					editor.commit();
					ContactForSync contactForSync = new ContactForSync();
					contactForSync.setLogin(e.getKey());
					contactForSync.setAvatarTimestamp(e.getValue().getAvatarLastChange());
					changedAvatarContacts.add(contactForSync);
				}    		
			} else {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(e.getKey(), e.getValue().getAvatarLastChange());
				editor.commit();
			}

		}
		if(!changedAvatarContacts.isEmpty()){
			syncAvatars(currentAccount, changedAvatarContacts);
		}
	}

	/**
	 * Each avatar is downloaded synchronously, and photo updates are gathered on one
	 * BatchOperation that is executed after the loop. Contacts whose download status is not OK get
	 * no update.
	 */
	private void syncAvatars(Account currentAccount, List<ContactForSync> contacts){
		HttpStreamRequestAsyncTask httpStreamClient =  new HttpStreamRequestAsyncTask(mContext);
		BatchOperation batchOperation = new BatchOperation(mContext, mContext.getContentResolver());
		IMyProfileEditor myProfileEditor =  MyProfileProvider.getProfile().edit();
		for (ContactForSync c:contacts) {
			HttpActionResponse response = httpStreamClient.runInSyncMode(AvatarAction.getDownloadAction(c.getLogin(), mContext));
			ContactOperations contactOp = ContactOperations.updateExistingContact(mContext, c.getBuddyRawId(), batchOperation);
			if(HttpActionResponse.Status.OK.equals(response.getStatus())){
				byte[] imageData = (byte[]) response.getObj();
				// A payload of three bytes or fewer is treated as no avatar and clears the photo.
				if (imageData != null && imageData.length > 3) {
					contactOp.updatePhoto(Uri.parse(c.getThumbnailUri()), imageData, c.getLogin(), c.getAvatarTimestamp());
					// For the signed-in account's own login, the profile avatar and timestamp are
					// updated as well.
					if(c.getLogin().equals(currentAccount.name)){ // the user's own account
						Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
						myProfileEditor.setAvatar(mContext, bitmap).setAvatarTimestamp(c.getAvatarTimestamp()).commit();
					} 
				} else { //no avatar
					contactOp.updatePhoto(Uri.parse(c.getThumbnailUri()), null, c.getLogin(), c.getAvatarTimestamp());
					if(c.getLogin().equals(currentAccount.name)){ // the user's own account
						myProfileEditor.setAvatar(mContext, null).setAvatarTimestamp(c.getAvatarTimestamp()).commit();
					}
				}
			}
		}
		batchOperation.execute();
	}

	private void batchUpdatePresence(Map<String, ? extends PresenceInfo> contacts){
		List<ContentValues> values = new ArrayList<ContentValues>();
		for(Map.Entry<String, ? extends PresenceInfo> e: contacts.entrySet()) {
			ContentValues v = getUpdatePresenceContent(e.getKey(), e.getValue());
			// Contacts without a matching raw contact give empty values and are skipped.
			if(v.size() > 0){
				values.add(v);
			}
		}
		ContentValues[] contentValues = values.toArray(new ContentValues[values.size()]);
		// The insert thread starts only when an account exists and at least one row was built.
		if(Authenticator.hasAccount(mContext) && contentValues.length>0 ){
			RlmiPhonebookPresenceStorageInsertThread insertThread = new RlmiPhonebookPresenceStorageInsertThread(this, contentValues);
			insertThread.start();
		}
	}

	/**
	 * SIP code 2 maps to AVAILABLE, 4 to AWAY and 5 to DO_NOT_DISTURB; any other code, including
	 * 3, maps to OFFLINE.
	 */
	private int translateSipPresenceToNativePresence(int status) {
		int result = ContactsContract.StatusUpdates.OFFLINE;
		switch (status) {
		case 2:
			result = ContactsContract.StatusUpdates.AVAILABLE;
			break;
		case 4:
			result = ContactsContract.StatusUpdates.AWAY;
			break;
		case 5:
			result = ContactsContract.StatusUpdates.DO_NOT_DISTURB;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * This is the inverse of translateSipPresenceToNativePresence; any unmatched native code,
	 * OFFLINE included, maps back to 3.
	 */
	private int translateNativePresenceToSipPresence(int status){
		int result = 3;
		switch (status) {
		case ContactsContract.StatusUpdates.AVAILABLE:
			result = 2;
			break;
		case ContactsContract.StatusUpdates.DO_NOT_DISTURB:
			result = 5;
			break;
		case ContactsContract.StatusUpdates.AWAY:
			result = 4;
			break;
		default:
			break;
		}
		return result;
	}

	private ContentValues getUpdatePresenceContent(String name, PresenceInfo info) {
		ContentValues cv = new ContentValues();
		// The contact's raw contact is looked up by SYNC1, and its stored value becomes the IM
		// handle.
		Cursor cursor = mContext.getContentResolver()
				.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.SYNC1}, "sync1 = ?", new String[]{name}, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				cv.put(ContactsContract.StatusUpdates.IM_HANDLE, cursor.getString(0));
				// -1 is the provider's custom-protocol code, which is why CUSTOM_PROTOCOL is
				// filled in on the next lines.
				cv.put(ContactsContract.StatusUpdates.PROTOCOL, -1);
				cv.put(ContactsContract.StatusUpdates.IM_ACCOUNT, Authenticator.getAccount(mContext).name);
				cv.put(ContactsContract.StatusUpdates.CUSTOM_PROTOCOL, mAppName);
				// A status of 0 leaves PRESENCE unset in the row.
				if (info.getPresenceStatus() != 0) {
					cv.put(ContactsContract.StatusUpdates.PRESENCE, translateSipPresenceToNativePresence(info.getPresenceStatus()));
				}
				if (info.getPresenceText() != null) {
					cv.put(ContactsContract.StatusUpdates.STATUS, info.getPresenceText());
				}

				if (info.getPresenceTimestamp() > 0 ) {
					cv.put(ContactsContract.StatusUpdates.STATUS_TIMESTAMP, info.getPresenceTimestamp());
					// A stored "busy" becomes "busy ", "busy " becomes "busy", and a null text
					// becomes " ".
					if (info.getPresenceText() == null) { // keep the previous text, but make it differ from the stored one
						PresenceInfo presence = getPresenceInfo(name);
						String text = presence.getPresenceText();
						if (text == null) {
							cv.put(ContactsContract.StatusUpdates.STATUS, " ");
						} else if (text.equals(text.trim())) {
							cv.put(ContactsContract.StatusUpdates.STATUS, text + " ");
						} else {
							cv.put(ContactsContract.StatusUpdates.STATUS, text.trim());
						}
					}
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return cv;
	}
}
