/*
 * Runs one bulkInsert of prepared status-update rows into the contacts provider on its own thread,
 * using the owning storage's context.
 */
package unique.packagename.rlmi;

import android.content.ContentValues;
import android.provider.ContactsContract;

class RlmiPhonebookPresenceStorageInsertThread extends Thread {
	private final ContentValues[] mOperations;
	/**
	 * The storage is kept so run can reach its package-visible mContext.
	 */
	final RlmiPhonebookPresenceStorage storage;

	public RlmiPhonebookPresenceStorageInsertThread(RlmiPhonebookPresenceStorage storage, ContentValues[] mOperations) {
		super();
		this.storage = storage;
		this.mOperations = mOperations;
	}

	@Override
	public void run() {
		storage.mContext.getContentResolver().bulkInsert(ContactsContract.StatusUpdates.CONTENT_URI, mOperations);
	}
}
