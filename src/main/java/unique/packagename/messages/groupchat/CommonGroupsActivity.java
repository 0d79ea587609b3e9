package unique.packagename.messages.groupchat;

import android.support.v4.app.Fragment;

import unique.packagename.InnerActivity;

/**
 * Hosts the list of groups in common.
 */
public class CommonGroupsActivity extends InnerActivity {

    /**
     * Supplies the fragment this activity shows; a new instance on each call.
     */
    @Override
    public Fragment getFragment() {
        return new CommonGroupsFragment();
    }

}
