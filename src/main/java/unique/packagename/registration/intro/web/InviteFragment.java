/*
 * Second intro page: gives IntroFragment page number 2, so mGo reads intro_next, and the URL in
 * intro_page2.
 */
package unique.packagename.registration.intro.web;

import android.content.Context;

import com.beeptool.beeptool.R;

public class InviteFragment extends IntroFragment {
	@Override public String getName(Context context) { return null; }
	
	@Override public int getPageNumber() {
		return 2;
	}

	@Override public String getPageUrl() { return getString(R.string.intro_page2); }
}
