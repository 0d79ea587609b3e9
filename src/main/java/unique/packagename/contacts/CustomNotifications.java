/*
 * Lets the user edit notification settings and keeps them in a Policy fetched with values from the
 * launching intent. The settings are a custom-notification toggle, call and message ringtones, a
 * message light colour, and call and message vibration. onCreate loads the preference XML, reads
 * the fetch values, looks up the preferences, attaches listeners, and then seeds both the default
 * SharedPreferences and the widgets from the policy. After that, preference changes flow back into
 * the policy through the SharedPreferences and click callbacks. The policy is saved in
 * onSaveInstanceState and finish. onPostCreate and setUpNestedScreen put a toolbar with a back
 * arrow on the main screen and on each nested screen.
 */
package unique.packagename.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippiePreferenceActivity;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.Policy.FetchValues;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.util.StringUtils;

public class CustomNotifications extends VippiePreferenceActivity implements OnSharedPreferenceChangeListener,
		OnPreferenceClickListener {
	/**
	 * Intent extra key that setExtraLogin writes into a caller's intent.
	 */
	private static final String EXTRA_LOGIN = "extra_login";
	public CheckBoxPreference mUseCustomNotifications;
	public RingtonePreference mRingtoneMessages;
	public RingtonePreference mRingtoneCall;
	public SharedPreferences mSharedPreferences;
	public Policy mPolicy;
	public Preference mCallCategory;
	public Preference mMessagesCategory;
	public ListPreference mLightMessages;
	public VibrationPreference mVibrationMessages;
	public VibrationPreference mVibrationCall;

	/**
	 * Filled from the launching intent by handleExtraPolicyFV; setupPolicy passes it to the
	 * repository to get mPolicy.
	 */
	protected FetchValues mPolicyFetchValues;

	public static void setExtraLogin(Intent i, String login) {
		i.putExtra(EXTRA_LOGIN, login);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getXMLResource());
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Order matters: the fetch values must be read before setupPolicy, and init must run
		// before setupListeners and setupPolicy, because both dereference the preference fields it
		// fills.
		handleExtraPolicyFV();
		init();
		setupListeners();
		setupPolicy();
	}

	public int getXMLResource() {
		return R.xml.contact_info_custom_notifications;
	}

	@Override
	public void onStart() {
		// The listener is only registered from onStart, so the commits setupPolicy makes during
		// onCreate do not trigger onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the policy edits made so far in case the activity is destroyed without reaching
		// finish.
		mPolicy.save();
	}

	public void init() {
		PreferenceScreen root = getPreferenceScreen();

		// These keys must exist in the XML from getXMLResource with the cast types; findPreference
		// returns null for a missing key, and only mUseCustomNotifications is null-checked later.
		mRingtoneMessages = (RingtonePreference) root.findPreference("custom_notifications_message_tone");
		mRingtoneCall = (RingtonePreference) root.findPreference("custom_notifications_call_tone");
		mUseCustomNotifications = (CheckBoxPreference) root.findPreference("use_custom_notifications");
		mUseCustomNotifications.setOnPreferenceClickListener(this);
		mCallCategory = root.findPreference("custom_notifications_call_category");
		mMessagesCategory = root.findPreference("custom_notifications_message_category");
		mLightMessages =(ListPreference) root.findPreference("custom_notifications_message_light");
		mVibrationMessages = (VibrationPreference) root.findPreference("custom_notifications_message_vibration");
		mVibrationCall = (VibrationPreference) root.findPreference("custom_notifications_call_vibration");
	}

	public void setupListeners() {

		mRingtoneMessages.setOnPreferenceChangeListener(getRingtoneMessagesOnPreferenceChangeListener());

		mRingtoneCall.setOnPreferenceChangeListener(getRingtoneCallOnPreferenceChangeListener());
		
		if (mUseCustomNotifications != null){
			mUseCustomNotifications.setOnPreferenceClickListener(this);
		}
	}

	/**
	 * newValue is the picked ringtone URI string, and an empty string means silent (see
	 * getSummaryRingtone). The value is committed to SharedPreferences here, so returning false
	 * stops the preference from persisting it again.
	 */
	private OnPreferenceChangeListener getRingtoneMessagesOnPreferenceChangeListener() {
		return new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setMessagesRingtonePathToShardePreference(String.valueOf(newValue));
				handleMessagesRingtone();
				return false;
			}
		};
	}

	private OnPreferenceChangeListener getRingtoneCallOnPreferenceChangeListener() {
		return new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setCallRingtonePathToShardePreference(String.valueOf(newValue));
				handleCallRingtone();
				return false;
			}
		};
	}

	/**
	 * The policy values are committed before setupCallCattegory and updateSummary because the
	 * ringtone summaries read their paths back from mSharedPreferences.
	 */
	public void setupPolicy() {
		PoliciesRepository rep = new PoliciesRepository();
		mPolicy = rep.fetch(mPolicyFetchValues);
		Editor e = mSharedPreferences.edit();
		setupParametersFromPolicy(e);
		// commit is synchronous, so the getString calls in updateSummary already see the policy's
		// ringtones.
		e.commit();
		setupCallCattegory();
		updateSummary();
	}

	public void setupParametersFromPolicy(Editor e) {
		if (mUseCustomNotifications != null){
        	// The stored value and the checkbox state are both set from the policy so they agree,
        	// and setEnableAll greys out both categories when the feature is off.
        	e.putBoolean(mUseCustomNotifications.getKey(), mPolicy.enableCustomNotification());
			mUseCustomNotifications.setChecked(mPolicy.enableCustomNotification());
        	setEnableAll(mPolicy.enableCustomNotification());
		}
		
		// Ringtones go through the editor, while light and vibration are set directly on their
		// widgets; the getters and summaries read ringtones from SharedPreferences.
		e.putString(mRingtoneCall.getKey(), mPolicy.getCallRingtone());
		e.putString(mRingtoneMessages.getKey(), mPolicy.getMessageRingtone());
		mLightMessages.setValue(mPolicy.getMessageLightColorHexString());
		mVibrationMessages.setType(mPolicy.getMessageVibrateType());
		mVibrationCall.setType(mPolicy.getCallVibrateType());
	}

	public void updateSummary() {
		updateCallRingtoneSummary();
		updateMessageRingtoneSummary();
		updateMessageLightSummary();
		updateMessageVibrationtSummary();
		updateCallVibrationtSummary();
	}
	
	private void handleLightMessages(){
		updateMessageLightSummary();
		mPolicy.setMessageLightColorHexString(mLightMessages.getValue());
	}
	
	private void updateMessageLightSummary(){
		CharSequence value = mLightMessages.getEntry();
		// getEntry is null when the stored value matches none of the list's entry values, so the
		// summary falls back to the "none" text.
		if (value == null || StringUtils.isNullOrEmpty(value.toString())){
			value = getContext().getString(R.string.messages_light_string_none);
		}
		mLightMessages.setSummary(value);
	}
	
	private void handleMessagesVibration(){
		updateMessageVibrationtSummary();
		mPolicy.setMessageVibrateType(mVibrationMessages.getType());
	}
	
	private void handleCallVibration(){
		updateCallVibrationtSummary();
		mPolicy.setCallVibrateType(mVibrationCall.getType());
	}
	
	private void updateMessageVibrationtSummary(){
		mVibrationMessages.setSummary(mVibrationMessages.getEntry());
	}
	
	private void updateCallVibrationtSummary(){
		mVibrationCall.setSummary(mVibrationCall.getEntry());
	}

	/**
	 * CheckBoxPreference toggles itself before this listener runs, so handleUseCutomNotification
	 * reads the new checked state. Returning false lets normal click handling continue.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String prefKey = preference.getKey();

		if (mRingtoneMessages.getKey().equals(prefKey)) {
			handleMessagesRingtone();
		} else if (mRingtoneCall.getKey().equals(prefKey)) {
			handleCallRingtone();
		} else if (mUseCustomNotifications.getKey().equals(prefKey)) {
			handleUseCutomNotification();
		} 
		return false;
	}
	
	/**
	 * Refreshes the summary and then copies the stored path into the policy; both steps read the
	 * same SharedPreferences value.
	 */
	final void handleCallRingtone(){
		updateCallRingtoneSummary();
		mPolicy.setCallRingtone(getCallRingtonePath());
	}
	
	final void handleMessagesRingtone(){
		updateMessageRingtoneSummary();
		mPolicy.setMessageRingtone(getMessageRingtonePath());
	}
	
	private void handleUseCutomNotification(){
		if (mUseCustomNotifications != null) {
			setEnableAll(mUseCustomNotifications.isChecked());
			mPolicy.setEnableCustomNotification(mUseCustomNotifications.isChecked());
		}
	}
	
	/**
	 * Enabling or disabling a category applies to all the preferences inside it.
	 */
	private void setEnableAll(boolean isEnabled){
		mMessagesCategory.setEnabled(isEnabled);
		mCallCategory.setEnabled(isEnabled);
	}

	private void updateCallRingtoneSummary() {
		String ringtonePath = getCallRingtonePath();
		mRingtoneCall.setSummary(getSummaryRingtone(ringtonePath));
	}
	
	private String getCallRingtonePath(){
		// If the key is absent, the default is the system default ringtone URI. A stored empty
		// string is returned as it is and shown as silent.
		return mSharedPreferences.getString(mRingtoneCall.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
	}
	
	/**
	 * Commits immediately, so the handleCallRingtone call that follows reads the new path.
	 */
	final void setCallRingtonePathToShardePreference(String value){
		Editor e = mSharedPreferences.edit();
		e.putString(mRingtoneCall.getKey(), value);
		e.commit();
	}
	
	final void setMessagesRingtonePathToShardePreference(String value){
		Editor e = mSharedPreferences.edit();
		e.putString(mRingtoneMessages.getKey(), value);
		e.commit();
	}

	private void updateMessageRingtoneSummary() {
		String ringtonePath = getMessageRingtonePath();
		mRingtoneMessages.setSummary(getSummaryRingtone(ringtonePath));
	}
	
	private String getMessageRingtonePath() {
		// For messages, the fallback is the system default notification sound rather than the
		// ringtone.
		return mSharedPreferences.getString(mRingtoneMessages.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}
	
	private void setupCallCattegory(){
		// policies of type 1 have no call section
		if (mPolicy.getType() == 1) {
			// setEnableAll still holds a reference to the removed category and keeps toggling it.
			getPreferenceScreen().removePreference(mCallCategory);
		}
	}
	
	/**
	 * An empty path yields the localized "silent" text. Any other path is parsed as a URI and
	 * resolved to the ringtone's title; if RingtoneManager cannot resolve it, the summary is an
	 * empty string.
	 */
	public String getSummaryRingtone(String ringtonePath) {
		String retrunValue;
		if (ringtonePath.equals("")) {
			retrunValue = getString(R.string.contact_info_custom_notifications_silent);
		} else {
			Uri ringtoneUri = Uri.parse(ringtonePath);

			Ringtone tmpRingtone = RingtoneManager.getRingtone(getContext(), ringtoneUri);
			retrunValue = tmpRingtone == null ? "" : tmpRingtone.getTitle(getContext());
		}
		return retrunValue;
	}
	
	public void handleExtraPolicyFV() {
        mPolicyFetchValues = FetchValues.getPolicyFetchValues(getIntent());
    }

	/**
	 * Dispatches on the changed key. The custom-notification toggle key matches no branch and is
	 * handled by onPreferenceClick instead.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (mRingtoneMessages.getKey().equals(key)) {
			handleMessagesRingtone();
		} else if (mRingtoneCall.getKey().equals(key)) {
			handleCallRingtone();
		} else if (mLightMessages.getKey().equals(key)){
			handleLightMessages();
		} else if (mVibrationMessages.getKey().equals(key)){
			handleMessagesVibration();
		} else if (mVibrationCall.getKey().equals(key)){
			handleCallVibration();
		}
	}
	@Override
	public void finish() {
		// Saved before super.finish, so the policy is stored on both the system back and the
		// toolbar arrow, which calls finish.
		mPolicy.save();
		super.finish();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		Toolbar bar;
		
		// On API 14+, the code climbs three parents from the list view to reach a LinearLayout and
		// inserts the toolbar at index 0; the cast assumes the platform's preference layout has
		// that shape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
			bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
			root.addView(bar, 0); // insert at top
		} else {
			ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
			ListView content = (ListView) root.getChildAt(0);
	 
			// The pre-14 path rebuilds the content view: the list gets top padding equal to the
			// toolbar height, and the toolbar is added last so it is drawn over that padding.
			root.removeAllViews();
	 
			bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

			int height;
			TypedValue tv = new TypedValue();
			if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
				height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}else{
				// The bar has not been measured yet, so this fallback gives 0 and the list gets no
				// top padding.
				height = bar.getHeight();
			}
	 
			content.setPadding(0, height, 0, 0);
	 
			root.addView(content);
			root.addView(bar);
		}
		
		setupToolBar(bar);
		
		//setup back button
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// super shows the nested screen's dialog first, so setUpNestedScreen can find views in it;
		// a NullPointerException from an unexpected view tree is logged and the screen opens
		// without a toolbar.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
		// If the user has clicked on a preference screen, set up the screen
		if (preference instanceof PreferenceScreen) {
			try {
				setUpNestedScreen((PreferenceScreen) preference);
			} catch (NullPointerException ex) {
				Log.w("SettingsActivity the problem of creation Action bar", ex);
			}
		}

		return false;
	}
	
	public void setUpNestedScreen(PreferenceScreen preferenceScreen) {
        final Dialog dialog = preferenceScreen.getDialog();
 
        Toolbar bar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	// Inside the nested dialog, the LinearLayout is the list's direct parent, one level up
        	// instead of three as in onPostCreate.
        	LinearLayout root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent();
        	bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(bar, 0); // insert at top
        } else {
        	ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);
            root.removeAllViews();
     
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            
    		int height;
    		TypedValue tv = new TypedValue();
    		if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
    			height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    		}else{
    			height = bar.getHeight();
    		}
     
            content.setPadding(0, height, 0, 0);
    		
    		root.addView(content);
    		root.addView(bar);
        }
        bar.setTitle(preferenceScreen.getTitle());
        
        setupToolBar(bar);
 
        //setup back button
        bar.setNavigationOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// On a nested screen, back only dismisses that dialog and returns to the parent
        		// screen; it does not finish the activity.
        		dialog.dismiss();
        	}
        });
    }
	
	private void setupToolBar(Toolbar bar) {
		bar.setNavigationIcon(getArrow());
    	bar.setTitleTextColor(getResources().getColor(R.color.white));
        bar.setTitle(getStringTitle());
	}

	@Override
	public void onHeaderClick(PreferenceActivity.Header header, int position) {
		super.onHeaderClick(header, position);
	};
	
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	public String getStringTitle(){
		return getString(R.string.contact_info_custom_notifications_title);
	}

	private Drawable getArrow() {
		Drawable arrow = getResources().getDrawable(R.drawable.toolbar_back_arrow);
		// SRC_ATOP tints the arrow's visible pixels white and keeps its shape.
		arrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		return arrow;
	}
	
}
