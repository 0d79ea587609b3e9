/*
 * Drops the given repository's contact cache on each change reported for the URI it is registered
 * on, then notifies the repository's listeners so they reload fresh data.
 */
package unique.packagename.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.jalvatra.util.Log;

class ContactsContentObserver extends ContentObserver {
	private final ContactsRepositoryImpl repository;
	
	public ContactsContentObserver(ContactsRepositoryImpl parent, Handler handler) {
		super(handler);
		
		repository = parent;
	}
	
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		Log.i("ContactsContentObserver.onChange()");
		
		repository.clearCache();
		repository.onContactsChanged();
	}
}
