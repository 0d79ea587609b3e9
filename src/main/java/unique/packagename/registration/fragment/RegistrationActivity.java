/*
 * Hosts a two-page ViewPager (log in, sign up) fed by RegistrationPagerAdapter, with action-bar
 * tabs and pager kept in step in both directions. onCreate builds and attaches the adapter before
 * setupTabs, because the tab loop reads the adapter's count and titles and the start-tab extra
 * moves the pager. A later intent always returns to the login page and is handed to the
 * LoginFragment. The sign-up type toggle flips the adapter's isEmailMode and swaps the fragment
 * shown on page 1.
 */
package unique.packagename.registration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.registration.id.LoginFragment;
import unique.packagename.ui.TypefaceSpan;

@Deprecated
public class RegistrationActivity extends ActionBarActivity implements IOnRegistrationBtnListener {

	/**
	 * Page indices in the adapter; the START_WITH_* values go straight to setCurrentItem, so they
	 * must stay valid positions.
	 */
	public final static int LOGIN_PAGE_NUMBER = 0;
	public final static int START_WITH_LOGIN = 0;
	public final static int START_WITH_SIGN_UP = 1;
	public final static String START_WITH_TAB = "start_tab";

	private RegistrationPagerAdapter mRegistrationPagerAdapter;
	ViewPager mViewPager;
	ActionBar mActionBar;

	/**
	 * putExtra returns the same intent, so callers can chain this into startActivity.
	 */
	public static Intent addStartLoginExtra(Intent intent) {
		return intent.putExtra(START_WITH_TAB, START_WITH_LOGIN);
	}

	public static Intent addStartSignUpExtra(Intent intent) {
		return intent.putExtra(START_WITH_TAB, START_WITH_SIGN_UP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_main);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mRegistrationPagerAdapter = new RegistrationPagerAdapter(this, getSupportFragmentManager());

		mViewPager.setAdapter(mRegistrationPagerAdapter);
		setupTabs();
	}

	private void setupTabs() {
		mActionBar = getSupportActionBar();
		setupActionBarStyle();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			}

			@Override
			public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
				// Tab selection moves the pager, and onPageSelected below moves the tab back, so
				// either control drives the other.
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			}
		};

		for (int index = 0; index < mRegistrationPagerAdapter.getCount(); index++) {
			SpannableString mTabTitle = new SpannableString(mRegistrationPagerAdapter.getPageTitle(index));
			// The span covers the whole title, from index 0 to its length.
			mTabTitle.setSpan(new TypefaceSpan(), 0, mTabTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ActionBar.Tab newTab = mActionBar.newTab().setText(mTabTitle).setTabListener(tabListener);

			mActionBar.addTab(newTab);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				mActionBar.setSelectedNavigationItem(position);
			}
		});

		// Runs last, once the pager has its adapter and the tabs exist, so the chosen page and its
		// tab line up.
		handleStartIntent(getIntent());
	}

	private void setupActionBarStyle() {
		SpannableString mActionBarTitle = new SpannableString(getString(R.string.app_name));
		mActionBarTitle.setSpan(new TypefaceSpan(), 0, mActionBarTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		mActionBar.setTitle(mActionBarTitle);
	}

	private void handleStartIntent(Intent intent) {
		// -1 is the default when the extra is missing; only non-negative values move the pager,
		// e.g. START_WITH_SIGN_UP (1) opens the sign-up page.
		int startTab = intent.getIntExtra(START_WITH_TAB, -1);
		if (startTab >= 0)
			mViewPager.setCurrentItem(startTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		mViewPager.setCurrentItem(LOGIN_PAGE_NUMBER, true);
		try {
			// Any failure in the cast or the handoff is logged instead of crashing; the pager has
			// already moved to the login page.
			final LoginFragment loginPage = (LoginFragment) mRegistrationPagerAdapter.getItem(LOGIN_PAGE_NUMBER);
			loginPage.setUserFromIntent(intent);
		} catch (Exception e) {
			Log.e("RegistrationActivity: uuups, sth went wrong when setting extra", e);
		}
		// Stores the new intent so later getIntent calls return it instead of the launch intent.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onRegistrationTypeChangeClicked() {
		// Read before the flip so getItem(1) gives the fragment now shown; after the flip it gives
		// the other one, e.g. false to true swaps pages[1] for pages[2].
		Fragment oldFragment = mRegistrationPagerAdapter.getItem(1);
		mRegistrationPagerAdapter.isEmailMode = !mRegistrationPagerAdapter.isEmailMode;
		mRegistrationPagerAdapter.replaceFragments(mViewPager, oldFragment, mRegistrationPagerAdapter.getItem(1));
		// Makes the pager call getItemPosition on each fragment to decide what to drop or keep.
		mRegistrationPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRegistrationZeroStep(final int step) {
	}
}
