/*
 * A contacts fragment that leaves the activity title unchanged and reports a null name.
 */
package unique.packagename.contacts;

import android.content.Context;

public class ContactsFragmentNoTitle extends ContactsFragment {
	
	@Override
	protected void setupActivityTitle() {
		//.. do nothing
	}
	
	@Override
	public String getName(Context context) {
		return null;
	}
	
}
