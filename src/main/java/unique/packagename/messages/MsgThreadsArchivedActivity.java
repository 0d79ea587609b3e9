/*
 * Inner activity whose content is a new MsgThreadsArchivedFragment.
 */
package unique.packagename.messages;

import android.support.v4.app.Fragment;

import unique.packagename.InnerActivity;

public class MsgThreadsArchivedActivity extends InnerActivity {

	@Override
	public Fragment getFragment() {
		return new MsgThreadsArchivedFragment();
	}

}
