/*
 * First intro page: gives IntroFragment page number 1 and the URL in string resource intro_page1,
 * and reports no name.
 */
package unique.packagename.registration.intro.web;

import android.content.Context;

import com.beeptool.beeptool.R;

public class FreeCallFragment extends IntroFragment {
	@Override public String getName(Context context) { return null; }
	
	@Override public int getPageNumber() {
		return 1;
	}

	@Override public String getPageUrl() { return getString(R.string.intro_page1); }
}
