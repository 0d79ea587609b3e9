/*
 * Hosts the dialer screen, returning a new DialerFragment each time getFragment is called.
 */
package unique.packagename.dialer;

import android.support.v4.app.Fragment;
import android.view.View;

import unique.packagename.InnerActivity;

public class DialerFragmentActivity extends InnerActivity {

    public final void nop(View v) {
    }

    @Override
    public Fragment getFragment() {
        return new DialerFragment();
    }
}
