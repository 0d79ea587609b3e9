/*
 * Hosts the app's main screen: a three-page ViewPager (contacts, message threads, calls log) with
 * an icon tab strip, a toolbar and a left drawer holding MoreMenuFragment. On first creation it
 * either runs a version check on a worker thread or registers directly. The version check hands
 * its result to mHandler on the UI thread, which shows an update dialog, or else registers. Share
 * and call-intercept intents are forwarded, and the start tab is chosen from intent extras, both
 * in onCreate and in onNewIntent. Drawer callbacks move the options menu and toolbar title between
 * the current page fragment and the activity, and a GetProfile task caches the user's names in
 * shared preferences.
 */
package unique.packagename.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.beeptool.beeptool.R;
import com.google.android.gms.ads.AdView;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unique.packagename.TestActivity;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallsLogCursorFragment;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragment.Mode;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.profile.MyProfileManager;
import unique.packagename.features.profile.UserProfile;
import unique.packagename.features.tellfriend.ReferUtil;
import unique.packagename.http.FastPostHttp;
import unique.packagename.IVippieFragment;
import unique.packagename.messages.MsgThreadsFragment;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.ui.TypefaceSpan;
import unique.packagename.util.NativeActionInterceptHelper;
import unique.packagename.util.ShareActionHelper;

public class TabsFragmentActivity extends VippieActionBarActivity {

	/**
	 * Intent extra key holding a Tabs value; written by addStartTabExtra and read by
	 * handleStartTab, which falls back to contacts.
	 */
	private static final String START_TAB_EXTRA = "start_tab_extra";
	/**
	 * Message codes for mHandler: 0 shows the mandatory update dialog, 1 the optional one.
	 */
	private static final int MSG_HELLO_OBLIGATORY = 0;
	private static final int MSG_HELLO_OPTIONAL = 1;
	public static final String WS_RESPONSE_OK = "200";
	public static final String WS_RESPONSE_INTERNAL_ERROR = "500";

	/**
	 * Path given to the server provider's createUri in doHello to build the version-check
	 * endpoint.
	 */
	private static final String WS_HELLO_LINK = "/hello.ashx";

	private DrawerLayout mDrawerLayout;
	private View mMenuFrame;
	private ActionBarDrawerToggle mDrawerToggle;

	private PagerSlidingTabStrip mPagerSlidingTabStrip;

	private Context mContext;

	private Toolbar toolbar;

	DialerTabsPagerAdapter mPagerAdapter;
	ViewPager mViewPager;

	/**
	 * Stores the tab's integer value, which equals its pager position, so handleStartTab can pass
	 * it straight to setCurrentItem.
	 */
	public static Intent addStartTabExtra(Tabs tab, Intent i) {
		return i.putExtra(START_TAB_EXTRA, tab.getValue());
	}

	/**
	 * Adds an extra selecting the view type of the calls log tab.
	 */
	public static Intent addCallsLogExtra(int viewType, Intent i) {
		// Read by handleStartTab only when the start tab is the calls log (index 2), with 0 as
		// default.
		return i.putExtra("EXTRA_SHOW_TAB", viewType);
	}

	private AsyncTask<Void, Void, JSONObject> mGetProfileAsync;

	/**
	 * Values must stay equal to the page order in DialerTabsPagerAdapter: 0 contacts, 1 messages,
	 * 2 calls log.
	 */
	public enum Tabs {
		TAB_CONTACTS(0), TAB_MESSAGES(1), TAB_CALLSLOG(2);
		private int value;

		private Tabs(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("TabsActivity.OnCreate");
		mContext = this;

		VippieApplication.init();
		VippieApplication.setApplicationRunning(true);

		// The flag is set by handleHelloCheck only once a response is parsed or fails parsing, so
		// a null response repeats the check on the next creation; when it is set, registration
		// happens here unless the SIP manager reports a start from a push notification.
		if (!VippieApplication.wasHelloChecked()) {
			handleHelloCheck();
		} else if (!VippieApplication.getSipManager()
				.isStartedFromPushNotification()) {
			Log.d("DialerTabsFragmentActivity.onCreate register is triggered");
			VippieApplication.register();
		}

		/**
		 * Check if activity is started with ACTION_SEND of action.
		 */
		handleSharePicker(getIntent());
		handleActivityStartIntent(getIntent());

		handleFeedbackRequest();

		Log.d("DialerTabsFragmentActivity: OnCreate end");

		// The layout must be set before the toolbar, ad view, pager, tab strip and drawer lookups
		// below.
		setContentView(R.layout.drawer_layout);

		setupToolbar();
		setupAdView();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new DialerTabsPagerAdapter(getSupportFragmentManager());

		// With three pages, a limit of 2 keeps every page alive once created, so the adapter's
		// list holds the attached fragments.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mPagerAdapter);
		// Runs after setAdapter because it reads the adapter's calls log fragment and changes the
		// pager's current item.
		handleStartTab(getIntent());

		// The strip is bound only after the pager has its adapter, from which it takes icons; the
		// drawer comes after setupToolbar because its callbacks call getSupportActionBar.
		setupTabs();
		setupDrawer();
		
		getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		setStatusBarColor();

		ReferUtil.checkRefering(this);
		
		// Started once the UI is built; its onPostExecute runs on the UI thread.
		mGetProfileAsync = new GetProfile().execute();
	}
	
	/**
	 * The ad view is hidden.
	 */
	private void setupAdView(){
		AdView adView = (AdView)findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
	}

	/*
	 * Intentionally empty: no status bar colouring here.
	 */
	@Override
	public void setStatusBarColor() {

	}

	private void handleSharePicker(Intent i) {
		// Only share intents open the picker; any other intent is left alone.
		if (ShareActionHelper.isActionShareForIntent(i)) {
			showContactPickerForShare(i);
		}
	}

	/**
	 * Opens the contacts screen in share-picking mode with a type filter of 1, copying the shared
	 * data from the incoming intent into the new one.
	 */
	private void showContactPickerForShare(Intent i) {
		Intent intent = new Intent(this, ContactsFragmentActivity.class);
		ContactsFragment.setMode(Mode.PICK_PHONE_NUMBER_FOR_SHARE, intent);
		ContactsFragment.setTypeFilter(intent, 1);
		ShareActionHelper.extractDataFromStartIntent(i, intent);
		startActivity(intent);
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setupActionBar();
	}

	/*
	 * Check if feedback was requested
	 */
	private void handleFeedbackRequest() {

		VippieApplication.getSettings().getEditor()
				.get("feedback_request_shown").getValueBoolean();

	}

	/**
	 * Show feedback popup request
	 */
	@SuppressWarnings("unused")
	private void showFeedbackRequest() {

		Log.d("creating intent for feedback pusth notification");
		Intent intent = new Intent(VippieApplication.getContext(),
				PushNotificationActivity.class);

		// The intent is started from the application context rather than an activity, which
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("ACTION_PUSH_NOTIFICATION_INTENT");

		intent.putExtra("push_notification_type", 5);

		VippieApplication.getContext().startActivity(intent);

	}

	@Override
	protected void onNewIntent(Intent i) {
		Log.d("TabsActivity.onNewIntent");
		super.onNewIntent(i);
		// Re-runs the same handlers as onCreate so an intent delivered to the existing instance
		// still intercepts calls, offers the share picker and switches tab; without the tab extra
		// the pager goes back to contacts.
		handleActivityStartIntent(i);
		handleSharePicker(i);
		handleStartTab(i);
		Log.d("TabsActivity.onNewIntent end");
	}

	/**
	 * Example: an intent built with addStartTabExtra(TAB_CALLSLOG) and addCallsLogExtra(1) gives
	 * tabIndex 2, sets the calls log view type to 1, then shows page 2; an intent with neither
	 * extra shows page 0.
	 */
	private void handleStartTab(Intent i) {
		int tabIndex = i.getIntExtra(START_TAB_EXTRA,
				Tabs.TAB_CONTACTS.getValue());

		switch (tabIndex) {
		case 2:
			CallsLogCursorFragment callsLogFragment = mPagerAdapter
					.getCallsLogFragment();
			if (callsLogFragment != null) {
				int viewType = i.getIntExtra("EXTRA_SHOW_TAB",
						0);
				callsLogFragment.setViewType(viewType);
			}

		}
		mViewPager.setCurrentItem(tabIndex);
	}

	private void handleActivityStartIntent(Intent i) {
		// A null intent is skipped; otherwise the helper decides whether the intent carries a call
		// to intercept.
		if (i != null) {
			NativeActionInterceptHelper handler = new NativeActionInterceptHelper(
					this);
			handler.handleCallInterceptFromIntentIfProvided(i);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("TabsActivity.onDestroy");
		
		// mDrawerToggle is only assigned in setupDrawer during onCreate, so this relies on
		// onCreate having completed.
		mDrawerToggle.setDrawerIndicatorEnabled(false);

		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		Log.i("DialerTabsFragmentActivity: back pressed");
		// Back first closes an open drawer; only with the drawer closed does the activity handle
		// it normally.
		if (mDrawerLayout.isDrawerOpen(mMenuFrame)) {
			mDrawerLayout.closeDrawer(mMenuFrame);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs doHello on a new thread because it makes a blocking HTTP request, and hands UI work
	 * back through mHandler. Every path ends in a dialog message or a register call: a null reply,
	 * a reply of three characters or fewer, and a reply that fails parsing all register directly.
	 */
	private void handleHelloCheck() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				/**
				 * Validate app version and register.
				 */
				String response = doHello();
				String appVersion = VippieApplication.getAppVersion();
				Log.d("DialerTabsFragmentActivity: response from Hello: "
						+ response + " version is: " + appVersion);
				if (response != null) {

					if (response.length() > 3) {
						try {
							JSONObject jsonResponse = new JSONObject(response);

							// getString throws if mv, cv or rn is missing; the catch below then
							// marks the check done and registers.
							String min = jsonResponse.getString("mv");
							String optional = jsonResponse.getString("cv");
							String releaseNotes = jsonResponse.getString("rn");

							String[] myVersion = appVersion.split("\\.");
							String[] minVersion = min.split("\\.");
							String[] optionalVersion = optional.split("\\.");

							// Set before comparing, so showing a dialog below does not make the
							// next onCreate repeat the check.
							VippieApplication.setHelloCheck(true);

							// The mandatory threshold is tested first, so a version below both mv
							// and cv gets the exit-or-update dialog. Registration happens here
							// only when below neither; in the dialog paths it depends on the
							// user's choice.
							if (isMyVersionLower(myVersion, minVersion)) {
								mHandler.sendMessage(mHandler.obtainMessage(
										MSG_HELLO_OBLIGATORY, releaseNotes));
							} else if (isMyVersionLower(myVersion,
									optionalVersion)) {
								mHandler.sendMessage(mHandler.obtainMessage(
										MSG_HELLO_OPTIONAL, releaseNotes));
							} else {
								VippieApplication.register();
							}
						} catch (Exception e) {
							Log.e(
									"DialerActivity problem parsing version response, conditionaly register",
									e);

							VippieApplication.setHelloCheck(true);
							VippieApplication.register();
						}
					} else {
						VippieApplication.register();
					}
				} else {
					Log.e("DialerTabsFragmentActivity: can't do hello check repsonse is "
							+ response);
					VippieApplication.register();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Compares dotted parts numerically from left to right, for as many parts as anotherVersion
	 * has, stopping at the first difference. Example: 1.2.3 against 1.3 gives 1=1, then 2<3, so
	 * true; 2.0 against 1.9 stops at 2>1 with false; an equal prefix returns false. A non-numeric
	 * part, or a myVersion with fewer parts, throws, which handleHelloCheck catches and answers by
	 * registering.
	 */
	final boolean isMyVersionLower(String[] myVersion, String[] anotherVersion) {

		boolean result = false;

		for (int i = 0; i < anotherVersion.length; i++) {
			if (Integer.valueOf(myVersion[i]) > Integer
					.valueOf(anotherVersion[i])) {
				break;
			} else if (Integer.valueOf(myVersion[i]) < Integer
					.valueOf(anotherVersion[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Posts os=and and dv=<app version> to the hello endpoint and returns the raw response body;
	 * any exception is logged and leaves the result null.
	 */
	final String doHello() {
		String result = null;
		String appVersion = VippieApplication.getAppVersion();

		List<NameValuePair> nameValuePairs;

		nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("os", "and"));
		nameValuePairs.add(new BasicNameValuePair("dv", appVersion));

		FastPostHttp poster = new FastPostHttp();

		try {
			result = poster.request(nameValuePairs, VippieApplication
					.getWAServersProvider().createUri(WS_HELLO_LINK));

		} catch (Exception e) {
			Log.e("Error setting voicemail attachmend send email ", e);
		}

		return result;
	}

	/**
	 * Choosing update opens the store page; declining registers with the server.
	 */
	final void showOptionalUpdateHelloAlert(String releaseNotes) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.hello_title_optional);

		dialog.setMessage(getString(R.string.hello_message_optional) + "\n"
				+ releaseNotes);

		dialog.setPositiveButton(getText(R.string.hello_update),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						updateApp();
					}
				});

		dialog.setNegativeButton(getText(R.string.hello_do_not_update),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						VippieApplication.register();
					}
				});
		AlertDialog dialogRes = dialog.create();

		dialogRes.show();
	}

	/**
	 * Back presses and outside touches cannot dismiss this dialog, so the user must pick update or
	 * exit, and neither choice registers.
	 */
	final void showObligatoryHelloAlert(String releaseNotes) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.hello_title_obligatory);

		dialog.setMessage(getString(R.string.hello_message_obligatory) + "\n"
				+ releaseNotes);

		dialog.setPositiveButton(getText(R.string.hello_update),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						updateApp();
					}
				});

		dialog.setNegativeButton(getText(R.string.hello_exit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						exit();
					}
				});

		AlertDialog dialogRes = dialog.create();
		dialogRes.setCancelable(false);
		dialogRes.setCanceledOnTouchOutside(false);
		dialogRes.show();
	}

	final void updateApp() {
		// Opens the app's store listing through an ACTION_VIEW intent on a market URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.example.app"));
		startActivity(intent);

	}

	/**
	 * Built in a field initializer on the thread constructing the activity, normally the main
	 * thread, so handleMessage runs there and the worker thread in handleHelloCheck can trigger
	 * dialogs; msg.obj carries the release notes string.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HELLO_OBLIGATORY:
				String relnotes1 = (String) msg.obj;
				showObligatoryHelloAlert(relnotes1);
				break;
			case MSG_HELLO_OPTIONAL:
				String relnotes2 = (String) msg.obj;
				showOptionalUpdateHelloAlert(relnotes2);
			default:
				break;
			}
		}
	};

	/**
	 * initPages fills pages with fresh fragments; instantiateItem then replaces each entry with
	 * the fragment the FragmentManager really attaches, which after recreation can be a restored
	 * instance. This keeps getItem, the drawer callbacks and handleStartTab acting on the visible
	 * fragments. Position 2 must hold a CallsLogCursorFragment for the cast in instantiateItem.
	 */
	class DialerTabsPagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {

		ArrayList<IVippieFragment> pages = new ArrayList<IVippieFragment>();

		/**
		 * Titles and icons are indexed by page position and must each have getCount() entries.
		 */
		String titles[] = { "Contacts", "Messages", "Calls Log" };
		
		int icon[] = {R.drawable.contacts_tab_selector,R.drawable.messages_tab_selector,R.drawable.callslog_tab_selector};

		protected CallsLogCursorFragment mCallsLog;

		public DialerTabsPagerAdapter(FragmentManager fm) {
			super(fm);
			initPages();
		}

		@Override
		public Fragment getItem(int index) {
			return (Fragment) pages.get(index);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns an existing fragment for this position if the
			// FragmentManager has one, and otherwise calls getItem.
			Object item = super.instantiateItem(container, position);
			pages.set(position, (IVippieFragment) item);
			if (position == 2) {
				mCallsLog = (CallsLogCursorFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return 3;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		public void initPages() {
			pages.add(new ContactsFragment());
			pages.add(new MsgThreadsFragment());
			pages.add(mCallsLog = new CallsLogCursorFragment());
		}

		@Override
		public int getPageIconResId(int position) {
			return icon[position];
		}

		public CallsLogCursorFragment getCallsLogFragment() {
			return mCallsLog;
		}
	}

	/**
	 * Asks the application to exit, then finishes this activity.
	 */
	protected void exit() {
		VippieApplication.exitApp();
		finish();
	}

	private void setupDrawer() {

		// mMenuFrame is the drawer view used by onBackPressed and setDrawerState to test, open and
		// close the drawer.
		mMenuFrame = findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// On close, the current page's fragment gets its options menu back and its name
				// becomes the toolbar title; invalidating rebuilds the menu.
				int currentContactTab = mViewPager.getCurrentItem();
				Fragment fragment = mPagerAdapter
						.getItem(currentContactTab);
				String title = ((IVippieFragment) fragment).getName(view.getContext());
				// enable options menu in fragment
				fragment.setHasOptionsMenu(true);
				getSupportActionBar().setTitle(title);
				supportInvalidateOptionsMenu();
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// On open, the page fragment's menu is turned off and the title becomes the
				// more-menu label, so only the activity's menu remains.
				int currentContactTab = mViewPager.getCurrentItem();
				Fragment fragment = mPagerAdapter
						.getItem(currentContactTab);
				// disable menu in fragment for handover menu to
				// DialerTabsFragmentActivity
				fragment.setHasOptionsMenu(false);
				getSupportActionBar().setTitle(R.string.more_menu);
				supportInvalidateOptionsMenu();
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The drawer's content is this fragment, placed into the left_drawer container.
		MoreMenuFragment fragment = new MoreMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_drawer, fragment).commit();
	}

	/**
	 * true opens the drawer, false closes it.
	 */
	public void setDrawerState(boolean isEnabled) {
		if (isEnabled) {
			mDrawerLayout.openDrawer(mMenuFrame);
		} else {
			mDrawerLayout.closeDrawer(mMenuFrame);
		}
	}

	@SuppressLint("NewApi")
	private void setupTabs() {

		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mPagerSlidingTabStrip.setViewPager(mViewPager);

	}
	
	private void setupActionBarStyle () {
		
		SpannableString actionBarSS = new SpannableString(getString(R.string.app_name));
		actionBarSS.setSpan(new TypefaceSpan(), 0, actionBarSS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after onCreate, and after any restored state, so the toolbar indicator matches
		// whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Forwards the change so the drawer indicator is updated for the new configuration.
		mDrawerToggle.onConfigurationChanged(config);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// The toggle consumes taps on the home indicator by opening or closing the drawer; any
		// other item goes to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(menuItem)) {
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Do nothing.
	 * */
	public void nop(View v) {
		return;
	}

	public void forceCrash(View v) {
		Intent i = new Intent(this, TestActivity.class);
		startActivity(i);
	}

	@Override
	public String getName() {
		return null;
	}

	public LinearLayout getTabsContainer() {
		
		// The strip's first child is cast to LinearLayout; mPagerSlidingTabStrip is only set by
		// setupTabs.
		return (LinearLayout) mPagerSlidingTabStrip.getChildAt(0);
	}
	
	/**
	 * doInBackground fetches the profile off the UI thread; onPostExecute runs on the UI thread,
	 * and a null result stores nothing.
	 */
	class GetProfile extends AsyncTask<Void, Void, JSONObject> {

		private UserProfile mUserProfile;

		@Override
		protected JSONObject doInBackground(Void... params) {
			return new MyProfileManager().getProfile();
		}

		@Override
		protected void onPostExecute(JSONObject r) {

			if (r != null) {
				mUserProfile = new UserProfile(r);
				String firstName = mUserProfile.getFirtsName();
				String lastName = mUserProfile.getLastname();

				SharedPreferences pref = getContext()
						.getSharedPreferences(
								"PROFILE",
								Context.MODE_PRIVATE);
				// Each name is written through its own editor and apply call, so the two writes
				// are queued separately and asynchronously.
				pref.edit().putString("lastName", lastName)
						.apply();
				pref.edit().putString("firstName", firstName)
						.apply();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
