/*
 * Picks the fragment for the contacts screen from the mode carried in the intent: the
 * multiple-pick fragment for PICK_MULTIPLE_VIPPIE_NUMBER, and the regular contacts fragment for
 * every other mode.
 */
package unique.packagename.contacts;

import android.support.v4.app.Fragment;

import unique.packagename.InnerActivity;

public class ContactsFragmentActivity extends InnerActivity {
	
	@Override
	public Fragment getFragment() {
		ContactsFragment.Mode mode = ContactsFragment.Mode.getFromIntent(getIntent());
		return  mode == ContactsFragment.Mode.PICK_MULTIPLE_VIPPIE_NUMBER ? new ContactsMultiplFragment() : new ContactsFragment();
	}

}
