/*
 * Third intro page: page number 3, which falls to the default intro_dots3 drawable, and the URL in
 * intro_page3.
 */
package unique.packagename.registration.intro.web;

import android.content.Context;

import com.beeptool.beeptool.R;

public class RateFragment extends IntroFragment {
	@Override public String getName(Context context) { return null; }
	
	@Override public int getPageNumber() {
		return 3;
	}
	
	@Override public String getPageUrl() { return getString(R.string.intro_page3); }
}
