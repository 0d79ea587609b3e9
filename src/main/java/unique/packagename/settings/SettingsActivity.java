/*
 * Preference screen for account, call, media and voicemail settings that also drives logout and
 * account deactivation. On create it copies the app's settings into the default shared
 * preferences, prunes and wires the preference tree and starts fetching voicemail settings. While
 * resumed it records preference edits in flags and uploads voicemail changes. finish() writes the
 * preferences back, restarts or re-registers the SIP manager as flagged, and may leave the actual
 * close to a voicemail upload. Logout and deactivation go through mHandler: a clear-data message
 * wipes local state, and that step then posts the exit.
 */
package unique.packagename.settings;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.media.audio.bluetooth.Bluetooth;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.VippiePreferenceActivity;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.block.BlockedListActivity;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.voicemail.Voicemail;
import unique.packagename.features.voicemail.VoicemailManager;
import unique.packagename.http.FastPostHttp;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.registration.number.RegistrationHandler;
import unique.packagename.service.cloud.CloudMessagingRegistrationListener;
import unique.packagename.util.VersionManager;

public class SettingsActivity extends VippiePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, CloudMessagingRegistrationListener {
	
	/**
	 * Intent extra read by LogoutReceiver; true means go ahead with the logout.
	 */
	public static final String LOGOUT_STATE = "logout_state";
	public static final String DEACTIVATE_WS_LINK = "/remove.ashx";
	/**
	 * Exact reply body the deactivation request must return to count as success.
	 */
	public static final String WS_RESPONSE_OK = "200";

	/**
	 * mServiceRestart and mReRegister are set by preference changes and by onActivityResult, and
	 * read in finish().
	 */
	private boolean mServiceRestart, mReRegister, mSipPresenceChanged;
	/* package */Context mContext;
	/**
	 * Request codes for startActivityForResult; 2 matches the literal used in
	 * CallThruClickListener.
	 */
	private final static int ACTION_GET_DISPLAY_NAME = 1;
	private final static int ACTION_CALL_THRU = 2;

	private Map<String, Preference> mPreferenceStore = new HashMap<String, Preference>();
	
	/**
	 * Message codes handled by SettingsMessageHandler.
	 */
	public static final int MESSAGE_TRY_DEACTIVATE = 0;
	public static final int MESSAGE_CLEAR_DATA = 1;
	public static final int MESSAGE_EXIT = 2;
	
	/**
	 * Holds the one running voicemail task. Both start methods do nothing while it is set, and
	 * VoicemailAsyncTask clears it when the task completes or is cancelled.
	 */
	public VoicemailAsyncTask mVoicemailAsyncTask;
	/**
	 * Set when a voicemail preference changes. While it is true, sendVoicemailSetting uploads, and
	 * the send task clears it once its result is handled.
	 */
	boolean isChangeVoicemailSetting = false;
	/**
	 * Passed to each new send task: finish() sets it to true so the task closes the activity, and
	 * a preference change sets it to false so the screen stays open.
	 */
	private boolean isFinishAfterSnedVoicemailSetting = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{        
		// Runs before the preference XML is inflated, so the preferences created below read the
		// app's current settings from shared preferences.
		VippieApplication.getSettings().getEditor().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));

		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.settings);
		
		// initSettings also starts the voicemail fetch, whose progress dialog appears at once.
		initSettings();
		
		updateStunServerSetting();

		mReRegister = false;
		mServiceRestart = false;
		// Set only after initSettings, so later callbacks (website link, display name chooser,
		// deactivation error toast) can use it, but initSettings itself cannot.
		mContext = getContext();

        setStatusBarColor();

		// The action bar's up button is only set up from API 14 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			setupActionBar();
		}
		
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	private void setupActionBar() {
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Colors the status bar only on API 21 and later; the annotation covers the window calls that
	 * exist only from that level.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void setStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// finally change the color
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	     // The up button goes through the overridden finish(), so leaving this way saves the
	     // settings like any other finish.
	     switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; close the screen
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listening only between onResume and onPause limits the change flags to edits made while
		// the screen is in front.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void finish() {
		
		Log.w("SettingsActivity finish");
		AndroidSettings settings = VippieApplication.getSettings();
		SettingsEditor settingsEditor = settings.getEditor();
		// Copies the screen's shared preferences back into the app's settings object and commits
		// them, the reverse of the copy made in onCreate.
		settingsEditor.loadFromPreferences(this.getPreferenceScreen().getSharedPreferences());
		settingsEditor.commit();
		// The SIP manager is touched only while registered; any exception is logged and finishing
		// goes on.
		if (settings.isRegistered()) 
		{
			try 
			{
				ISipManager sipManager = VippieApplication.getSipManager(); 
				// mServiceRestart wins: when both flags are set, only the close and reopen runs.
				if (mServiceRestart) 
				{
					sipManager.close();
					sipManager.open(false);
				}
				else if (mReRegister)
				{
					Log.d("SettingsActivity finish() reregistering");
					VippieApplication.getSipManager().createOrModifyAccount();
				}
			} 
			catch (Exception e) 
			{
				Log.e(e);
			}
		}
		
		// A send started from finish() must close the activity itself once it is done.
		isFinishAfterSnedVoicemailSetting = true;
		
		// With voicemail changes pending, closing is left to the send task: for example, toggling
		// voicemail and then pressing up starts the upload, the task clears
		// isChangeVoicemailSetting and calls finish() again, and that second pass reaches
		// super.finish().
		if(!sendVoicemailSetting())
			super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w("SettingsActivity onPause");
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every key except push notifications, presence and presence status requests a re-register
		// in finish(), including the keys that also request a restart below.
		if (!(key.equals("settings_key_push_notifications") || key.equals("settings_key_sip_presence_status") || key.equals("settings_key_sip_presence"))) {
			mReRegister = true;
		}
		// Exactly one branch of this chain runs for a key. Transport, proxy, security mode,
		// auto-server, STUN, ICE/TURN, registration icon and publish method only request a service
		// restart, and STUN mode also re-evaluates whether the STUN server field is editable.
		if (key.equals("settings_key_outbound_proxy") || key.equals("settings_key_transport")
				|| key.equals("settings_key_call_security_mode") || key.equals("settings_disable_auto_server")) {
		    mServiceRestart = true;
		} else if (key.equals("settings_key_stun_mode")) {
			updateStunServerSetting();
            mServiceRestart = true;
        } else if (key.equals("settings_key_show_registration_icon")) {
        	mServiceRestart = true;
        } else if (key.equals("settings_key_stun_server") || key.equals("settings_key_enabled_ice") || key.equals("settings_key_enabled_turn")
				|| key.equals("settings_key_turn_realm") || key.equals("settings_key_turn_server")
				|| key.equals("settings_key_turn_username")) {
            mServiceRestart = true;
		} else if (key.equals("settings_key_sip_presence_publish_method")) {
			mServiceRestart = true;
		} else if (key.equals("settings_key_push_notifications")) {
			// Push toggling takes effect at once instead of waiting for finish().
			handlePushCheckboxChange(sharedPreferences, key);
		} else if (key.equals("settings_key_sip_presence") || key.equals("settings_key_sip_presence_status")) {
			mSipPresenceChanged=true;
        }
		else if(key.equals("settings_key_voicemail_enable") || key.equals("settings_key_voicemail_email"))
		{
			// Voicemail edits are uploaded straight away without closing the screen: the flag set
			// here makes sendVoicemailSetting start a send task whose finish-after flag is false.
			changeVoicemailSettings();
			isFinishAfterSnedVoicemailSetting = false;
			sendVoicemailSetting();
		}
		// Summaries are refreshed after every change so the shown text follows the new values.
		updateSummaries();
	}
	
	/**
	 * Returns true only when the stored voicemail email differs from the set-email placeholder
	 * text.
	 */
	private boolean isEmailEqualsHint(SharedPreferences sharedPreferences){
		return !sharedPreferences.getString("settings_key_voicemail_email", "").equals(getString(R.string.my_profile_set_email_address));
	}

	/**
	 * Reads the checkbox's new value (false if missing) and registers or unregisters push right
	 * away.
	 */
	private void handlePushCheckboxChange(SharedPreferences sharedPreferences, String key) {
	
		if (sharedPreferences.getBoolean(key, false)) {
			VippieApplication.registerPushNotificationService();
		} else {
			VippieApplication.unregisterPushNotificationService();
		}
	}

	/**
	 * Enables the STUN server field only when the stored STUN mode parses to 2. A missing or
	 * non-numeric mode throws in parseInt, is logged and leaves 0, so the field is disabled.
	 * Nothing happens when the field is not on the screen.
	 */
	private void updateStunServerSetting() {
		Preference preference = this.getPreferenceScreen().findPreference("settings_key_stun_server");
		if (preference != null) {
			int stunMode = 0;
			try {
				stunMode = Integer.parseInt(this.getPreferenceScreen().getSharedPreferences().getString("settings_key_stun_mode", ""));
			} catch (Exception e) {
				Log.e(e);
			}
			preference.setEnabled(stunMode == 2);
		}
	}

	/**
	 * Prunes the inflated tree and wires click listeners. Order matters because findPreference
	 * searches the whole tree recursively and cannot find entries that have already been removed.
	 * It ends by starting the voicemail fetch, syncing the dependent enabled states and summaries,
	 * and then removing the audio screen.
	 */
	private void initSettings() {

		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
		// Without message support, the SMS ringtone entry is dropped from the audio screen.
		if(!VersionManager.isMessagesSupported())
		{
			removeFromPreferenceScreen("settings_sms_key_ringtone", "settings_screen_audio", preferenceScreen);
		}
		
		// Once the SIP screen is off the root, the two auto-answer removals below find no SIP
		// screen either way and change nothing.
		PreferenceScreen sipGroup = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_sip");
		if(sipGroup!=null){
			preferenceScreen.removePreference(sipGroup);
		}
		
		CheckBoxPreference pushNotificationsCB = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_push_notifications");
		if(sipGroup!=null){
			preferenceScreen.removePreference(pushNotificationsCB);
		}
		
		Preference audioCodecs = preferenceScreen.findPreference("settings_key_audio_codecs");
		if (null != audioCodecs) {
			audioCodecs.setOnPreferenceClickListener(new AudioCodecClickListener(this));
		}

		Preference videoCodecs = preferenceScreen.findPreference("settings_key_video_codecs");
		if (null != videoCodecs) {
			videoCodecs.setOnPreferenceClickListener(new VideoCodecClickListener(this));
		}

		removeFromPreferenceScreen("settings_key_auto_answer_audio", "settings_screen_sip", preferenceScreen);
		removeFromPreferenceScreen("settings_key_auto_answer_video", "settings_screen_sip", preferenceScreen);
		
		// The codec entries are found through the root's recursive search and detached from the
		// audio and video screens.
		PreferenceScreen preferenceAudioPS = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_audio");
		Preference audioCodecs2 = preferenceScreen.findPreference("settings_key_audio_codecs");
		if (null != preferenceAudioPS) {			
			preferenceAudioPS.removePreference(audioCodecs2);
		}
		
		PreferenceScreen preferenceVideoPS = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_video");
		Preference videoCodecs2 = preferenceScreen.findPreference("settings_key_video_codecs");
		if (null != preferenceVideoPS) {			
			preferenceVideoPS.removePreference(videoCodecs2);
		}

		// The Bluetooth entry stays only when the device supports Bluetooth.
		if (!Bluetooth.isBluetoothSupported()) {
			preferenceScreen.removePreference(preferenceScreen.findPreference("settings_key_bluetooth"));
		}			
		
		preferenceScreen.findPreference("settings_screen_presence_subscriptions");

		// Deactivation is wired to this activity's click handler and its summary is filled with
		// the app name; the root then removes the entry.
		PreferenceScreen deactivate1 = (PreferenceScreen) preferenceScreen.findPreference("settings_deactivate_acount");
		if (deactivate1 != null) {
			deactivate1.setOnPreferenceClickListener(this);
			deactivate1.setSummary(String.format(getString(R.string.settings_deactivate_info),
					getString(R.string.app_name)));
		}
		preferenceScreen.removePreference(deactivate1);

		// From here on, the lookups assume each entry exists in the settings XML; a missing key
		// throws a NullPointerException on first use.
		PreferenceScreen deactivate2 = (PreferenceScreen) preferenceScreen.findPreference("settings_logout_acount");
		deactivate2.setOnPreferenceClickListener(this);
		deactivate2.setSummary(String.format(getString(R.string.settings_logout_info), getString(R.string.app_name)));

		PreferenceScreen version = (PreferenceScreen) preferenceScreen.findPreference("settings_key_version");
		version.setSummary(VippieApplication.getAppVersion());

		PreferenceScreen website = (PreferenceScreen) preferenceScreen.findPreference("settings_key_website");
		website.setOnPreferenceClickListener(this);

		PreferenceScreen legal = (PreferenceScreen) preferenceScreen.findPreference("settings_key_legal");
		legal.setOnPreferenceClickListener(this);

		PreferenceScreen blocked_cont = (PreferenceScreen) preferenceScreen.findPreference("settings_key_blocked_contacts");
		blocked_cont.setOnPreferenceClickListener(this);

		PreferenceScreen archive_all = (PreferenceScreen) preferenceScreen.findPreference("settings_key_archive_all");
		archive_all.setOnPreferenceClickListener(this);

		PreferenceScreen clear_all = (PreferenceScreen) preferenceScreen.findPreference("settings_key_clear_all");
		clear_all.setOnPreferenceClickListener(this);

		PreferenceScreen starred_all = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_messages_starred");
		starred_all.setOnPreferenceClickListener(this);
		
		PreferenceScreen notifications = (PreferenceScreen) preferenceScreen.findPreference("settings_key_notifications");
		notifications.setOnPreferenceClickListener(this);
		
		CheckBoxPreference useVippieRingtone = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_ringtone");
		// Titles and summaries are format strings filled in with the app name.
		useVippieRingtone.setTitle(String.format(getString(R.string.settings_use_vippie_ringtone), getString(R.string.app_name)));
		useVippieRingtone.setSummary(String.format(getString(R.string.settings_use_vippie_ringtone_summary), getString(R.string.app_name)));

		CheckBoxPreference useVippieMessageTone = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_sms_ring");
		useVippieMessageTone.setTitle(String.format(getString(R.string.settings_use_vippie_sms_ring), getString(R.string.app_name)));
		useVippieMessageTone.setSummary(String.format(getString(R.string.settings_use_vippie_sms_ring_summary), getString(R.string.app_name)));

		preferenceScreen.findPreference("settings_screen_system");
		Preference callthrough = preferenceScreen.findPreference("settings_screen_callthrough");
		// The call-through and network entries use their own listener classes; the other wired
		// entries go through this activity's onPreferenceClick.
		callthrough.setOnPreferenceClickListener(new CallThruClickListener(this));

		Preference preferenceScreenCategoryNetwork = preferenceScreen.findPreference("settings_screen_sasnetwork");
		preferenceScreenCategoryNetwork.setOnPreferenceClickListener(new SasNetworkClickListener(this));

		CheckBoxPreference vippieRingtone = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_ringtone");
		if (null != vippieRingtone)
			vippieRingtone.setOnPreferenceClickListener(this);

		CheckBoxPreference vippieSmsRing = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_sms_ring");
		if (null != vippieSmsRing)
			vippieSmsRing.setOnPreferenceClickListener(this);
		
		CheckBoxPreference enableVoicemail = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_voicemail_enable");
		if (null != enableVoicemail)
			enableVoicemail.setOnPreferenceClickListener(this);

		PreferenceScreen changeDisplayName = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_display_name_chooser");
		if (null != enableVoicemail)
			changeDisplayName.setOnPreferenceClickListener(this);

		EditTextPreference changeEmail = (EditTextPreference) preferenceScreen.findPreference("settings_key_voicemail_email");
		if (null != enableVoicemail)
			changeEmail.setOnPreferenceClickListener(this);
		
		CheckBoxPreference enableVideoBitrate = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_video_bitrate_enabled");
		if (null != enableVideoBitrate) {
			enableVideoBitrate.setOnPreferenceClickListener(this);
		}

		CheckBoxPreference enableAudioBitrate = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_audio_bitrate_enabled");
		if (null != enableAudioBitrate) {
			enableAudioBitrate.setOnPreferenceClickListener(this);
		}
		
		// Starts the server fetch once; its result later sets the voicemail checkbox and email
		// summary through setVoicemailSettings.
		startRetrieveVoicemailSettingsAsyncTask();

		// Syncs the ringtone pickers' enabled state with the use-app-ringtone checkboxes as they
		// were inflated.
		handleVippieRingtoneState();
		handleVippieSmsRingtoneState();

		updateSummaries();
		
		// Removed last, after the lookups above that search inside it.
		this.getPreferenceScreen().removePreference(this.getPreferenceScreen().findPreference("settings_screen_audio"));
	}

	/**
	 * Writes each summary from the stored value. Text fields show their value, or a fixed hint
	 * when it is null or empty; list preferences show the label of their current entry; bitrate
	 * fields show the value plus " kbps" (a stored "64" shows "64 kbps") and are enabled only
	 * while their checkbox is on. Entries missing from the screen are skipped.
	 */
	private void updateSummaries() {
		PreferenceScreen preferenceScreen = this.getPreferenceScreen();
		SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
		


		String userName = sharedPreferences.getString("settings_key_user_name", "");
		Preference pref = preferenceScreen.findPreference("settings_key_user_name");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(userName) ? getString(R.string.settings_key_user_name_summary) : userName);

		String display_name = sharedPreferences.getString("settings_key_display_name", "");
		pref = preferenceScreen.findPreference("settings_key_display_name");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(display_name) ? getString(R.string.settings_key_display_name_summary) : display_name);

		String server = sharedPreferences.getString("settings_key_sip_server", "");
		pref = preferenceScreen.findPreference("settings_key_sip_server");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(server) ? getString(R.string.settings_key_server_summary) : server);

		String sipPort = sharedPreferences.getString("settings_key_sip_port", "");
		pref = preferenceScreen.findPreference("settings_key_sip_port");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(sipPort) ? getString(R.string.settings_key_sip_port_summary) : sipPort);

		String email = sharedPreferences.getString("settings_key_voicemail_email", "");
		pref = preferenceScreen.findPreference("settings_key_voicemail_email");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(email) ? getString(R.string.settings_key_voicemail_set_email) : email);
		
		ListPreference listPref = (ListPreference) preferenceScreen.findPreference("settings_key_transport");
		if (null != listPref) {
			// getEntry gives the label that matches the stored value, or null when none matches,
			// which clears the summary.
			listPref.setSummary(listPref.getEntry());
		}

		ListPreference listPref2 = (ListPreference) preferenceScreen.findPreference("settings_key_call_security_mode");
		if (null != listPref2) {
			listPref2.setSummary(listPref2.getEntry());
		}
		
		ListPreference listPref3 = (ListPreference) preferenceScreen.findPreference("settings_key_dtmf_mode");
		if (listPref3 != null) {
			listPref3.setSummary(listPref3.getEntry());
		}

		ListPreference listPrefMessageType = (ListPreference) preferenceScreen.findPreference("settings_key_message_type");
		if (listPrefMessageType != null) {
			listPrefMessageType.setSummary(listPrefMessageType.getEntry());
		}

		String auth_user_name = sharedPreferences.getString("settings_key_auth_user_name", "");
		pref = preferenceScreen.findPreference("settings_key_auth_user_name");
		if (pref != null) {
			pref.setSummary(isNullOrEmpty(auth_user_name) ? getString(R.string.settings_key_auth_user_name_summary)
					: auth_user_name);
		}

		String outbound_proxy = sharedPreferences.getString("settings_key_outbound_proxy", "");
		pref = preferenceScreen.findPreference("settings_key_outbound_proxy");
		if (null != pref) {
			pref.setSummary(isNullOrEmpty(outbound_proxy) ? getString(R.string.settings_key_outbound_proxy_summary)
					: outbound_proxy);
		}
		
		// Attached again on every refresh; each call replaces the listener with a new object.
		pref = preferenceScreen.findPreference("change_profile");
		if (null != pref) {
			pref.setOnPreferenceClickListener(new ChangeProfileClickListener(this));
		}

		ListPreference stunMode = (ListPreference) preferenceScreen.findPreference("settings_key_stun_mode");
		if (null != stunMode) {
			stunMode.setSummary(stunMode.getEntry());
		}
		String stunServer = sharedPreferences.getString("settings_key_stun_server", "");
		pref = preferenceScreen.findPreference("settings_key_stun_server");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(stunServer) ? getString(R.string.settings_key_stun_server_summary)
					: stunServer);

		String turnServer = sharedPreferences.getString("settings_key_turn_server", "");
		pref = preferenceScreen.findPreference("settings_key_turn_server");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(turnServer) ? getString(R.string.settings_key_turn_server_summary)
					: turnServer);

		String turnRealm = sharedPreferences.getString("settings_key_turn_realm", "");
		pref = preferenceScreen.findPreference("settings_key_turn_realm");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(turnRealm) ? getString(R.string.settings_key_turn_realm_summary)
					: turnRealm);
		
		String turnUsername = sharedPreferences.getString("settings_key_turn_username", "");
		pref = preferenceScreen.findPreference("settings_key_turn_username");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(turnUsername) ? getString(R.string.settings_key_turn_user_summary)
					: turnUsername);
		
		String turnPass = sharedPreferences.getString("settings_key_turn_realm", "");
		pref = preferenceScreen.findPreference("settings_key_turn_realm");
		if (null != pref)
			pref.setSummary(isNullOrEmpty(turnPass) ? getString(R.string.settings_key_turn_pass_summary)
					: turnPass);
		
		ListPreference sipPresence = (ListPreference) preferenceScreen.findPreference("settings_key_sip_presence");
		if (null != sipPresence) {
			sipPresence.setSummary(sipPresence.getEntry());
			
		}

		sharedPreferences.getString("settings_key_sip_presence_status", "");
		
		
		ListPreference sipPresencePublishMethod = (ListPreference) preferenceScreen.findPreference("settings_key_sip_presence_publish_method");
		if (null != sipPresencePublishMethod) {
			sipPresencePublishMethod.setSummary(sipPresencePublishMethod.getEntry());
		}
		

		String voice = sharedPreferences.getString("settings_key_voice", "");
		pref = preferenceScreen.findPreference("settings_key_voice");
		if (pref != null) {
			pref.setSummary(isNullOrEmpty(voice) ? getString(R.string.settings_key_voice_summary) : voice);
		}
		

		pref = preferenceScreen.findPreference("settings_key_audio_bitrate");
		
		String audioBitrate = sharedPreferences.getString("settings_key_audio_bitrate", "");
		if ((pref != null)) {
			
			// Stays disabled when the enable checkbox has never been stored.
			pref.setEnabled(sharedPreferences.getBoolean("settings_key_audio_bitrate_enabled", false));
			pref.setSummary(audioBitrate+" kbps");
		}
		
		ListPreference defaultCall = (ListPreference) preferenceScreen.findPreference("settings_key_default_call");
		if (null != defaultCall) {
			defaultCall.setSummary(defaultCall.getEntry());
		}
		pref = preferenceScreen.findPreference("settings_key_video_bitrate");
		
		String videoBitrate = sharedPreferences.getString("settings_key_video_bitrate", "");
		if ((pref != null)) {
			
			pref.setEnabled(sharedPreferences.getBoolean("settings_key_video_bitrate_enabled", false));
			pref.setSummary(videoBitrate+" kbps");
		}
		
		ListPreference videoResolution = (ListPreference) preferenceScreen.findPreference("settings_key_video_resolution");
		if (null != videoResolution) {
			videoResolution.setSummary(videoResolution.getEntry());
		}
		ListPreference vFrameRate = (ListPreference) preferenceScreen.findPreference("settings_key_video_frame_rate");
		if (null != vFrameRate) {
			vFrameRate.setSummary(vFrameRate.getEntry());
		}
		
		ListPreference nativeCallMode = (ListPreference) preferenceScreen.findPreference("settings_key_native_call_mode");
		if (null != nativeCallMode) {
			nativeCallMode.setSummary(nativeCallMode.getEntry());
		}
	}

	/**
	 * Removes element from the category screen and does nothing when the category is missing; both
	 * lookups search the whole tree, so they also find nested entries.
	 */
	private void removeFromPreferenceScreen(String element, String category, PreferenceScreen preferenceScreen) {
		PreferenceScreen pref = (PreferenceScreen) preferenceScreen.findPreference(category);
		if (pref != null) {
			pref.removePreference(preferenceScreen.findPreference(element));
		}
	}

	/**
	 * Commits the string, then mirrors it into an EditTextPreference so the open screen shows the
	 * new text.
	 */
	private void setPreferenceValue(String preferenceName, String value) {
		SharedPreferences.Editor editor = this.getPreferenceScreen().getSharedPreferences().edit();
		editor.putString(preferenceName, value);
		editor.commit();

		Preference pref = this.getPreferenceScreen().findPreference(preferenceName);
		if (pref != null)
			updateEditTextPreferenceText(pref, value);
	}



	/**
	 * Only EditTextPreference entries are updated; an exception from setText is logged, not
	 * rethrown.
	 */
	private void updateEditTextPreferenceText(Preference pref, String text) {
		if (pref instanceof EditTextPreference) {
			try {
				((EditTextPreference) pref).setText(text);
			} catch (Exception e) {
				Log.w(e);
			}
		}
	}

	private boolean isNullOrEmpty(String value) {
		return value == null || value.equals("");
	}

	/**
	 * The framework toggles a checkbox before calling this listener, so the handlers below read
	 * the new checked state. Each key matches at most one of the independent ifs. Returning false
	 * lets the framework carry on with its own click handling.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
		if ("settings_deactivate_acount".equals(key)) {
			showSureDeactivateDialog();
		}
		if ("settings_logout_acount".equals(key)) {
			showSureLogoutDialog();
		}
		if ("settings_key_website".equals(key)) {
			openVippieWebsite();
		}
		if ("settings_key_legal".equals(key)) {
			openLegalWebView();
		}
		if ("settings_use_vippie_ringtone".equals(key)) {
			handleVippieRingtoneState();
		}
		if ("settings_use_vippie_sms_ring".equals(key)) {
			handleVippieSmsRingtoneState();
		}
		if("settings_key_voicemail_enable".equals(key))
		{
			handleVoicemailEnable();
		}
		if("settings_screen_display_name_chooser".equals(key))
		{
			changeDisplayName();
		}
		if("settings_key_audio_bitrate_enabled".equals(key))
		{
			handleAudioBitrateEnable();
		}
		if("settings_key_video_bitrate_enabled".equals(key))
		{
			handleVideoBitrateEnable();
		}
		if("settings_key_archive_all".equals(key))
		{
			// Archive-all covers both archiveAllMessages and archiveAllGC, each called with true.
			archiveAllMessages();
			archiveAllGC();
		}
		if("settings_key_clear_all".equals(key))
		{
			// Clears the whole repository at once, with no confirmation dialog.
			clearAllMessages();
		}
		if("settings_screen_messages_starred".equals(key))
		{
			openStarredMessages();
		}
		if ("settings_key_blocked_contacts".equals(key)) 
		{
			openBlockedContact();
		}
		if ("settings_key_notifications".equals(key)) 
		{
			openSettingsNotification();
		}

		return false;
	}

	private void openSettingsNotification()
	{
		Intent intent = new Intent(getContext(), SettingsNotificationsActivity.class);
		getContext().startActivity(intent);
	}

	private void openBlockedContact()
	{
		Intent intent = new Intent(getContext(),BlockedListActivity.class);
		startActivity(intent);

	}
	private void archiveAllGC()
	{
		VippieApplication.getMessagesRepository().archiveAllGC(true);
	}
	private void archiveAllMessages()
	{
		VippieApplication.getMessagesRepository().archiveAllMessages(true);
	}

	private void clearAllMessages()
	{
		VippieApplication.getMessagesRepository().removeAll();
	}

	private void openStarredMessages()
	{
		Intent intent = new Intent(this, MessagesFragmentActivity.class);
		// Opens the messages screen in starred mode over every conversation, with message type 8
		// and the starred label given as the receiver address.
		BaseMessagesFragment.setMessageType(intent, 8);
		BaseMessagesFragment.setStarredMode(intent);
		BaseMessagesFragment.setLogin(intent, "load_all_starred");
		BaseMessagesFragment.setReceiverAddress(intent, getString(R.string.messages_starred_label));

		startActivity(intent);
	}

	/**
	 * The voicemail email and record entries are usable only while voicemail is enabled.
	 */
	private void handleVoicemailEnable()
	{
		CheckBoxPreference enableVoicemail = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
		Preference email = findPreference("settings_key_voicemail_email");
		email.setEnabled(enableVoicemail.isChecked());
		
		Preference record = findPreference("settings_key_voicemail_record");
		record.setEnabled(enableVoicemail.isChecked());
	}
	
	/**
	 * A bitrate value is editable only while its enable checkbox is checked, the same rule
	 * updateSummaries applies on each refresh.
	 */
	private void handleVideoBitrateEnable()
	{
		CheckBoxPreference enableVideoBitrate = (CheckBoxPreference) findPreference("settings_key_video_bitrate_enabled");
		Preference videoBitrate = findPreference("settings_key_video_bitrate");
		videoBitrate.setEnabled(enableVideoBitrate.isChecked());
	}
	
	private void handleAudioBitrateEnable()
	{
		CheckBoxPreference enableAudioBitrate = (CheckBoxPreference) findPreference("settings_key_audio_bitrate_enabled");
		Preference audioBitrate = findPreference("settings_key_audio_bitrate");
		audioBitrate.setEnabled(enableAudioBitrate.isChecked());
	}
	
	private void voicemailRecord()
	{
		VoicemailManager.record(getContext());
	}
	
	/**
	 * Any mode but "-1" checks the voicemail box, and a non-empty email becomes only the email
	 * entry's summary, leaving its stored text alone. setChecked persists the value, so a real
	 * change reaches onSharedPreferenceChanged and marks voicemail as changed, but no send starts
	 * then because the fetch task still holds mVoicemailAsyncTask.
	 */
	final void setVoicemailSettings(Voicemail.Settings settings)
	{
		CheckBoxPreference enableVoicemail = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
		enableVoicemail.setChecked(!settings.mode.equals("-1"));
		
		if(!settings.email.isEmpty()){
			EditTextPreference changeEmail = (EditTextPreference) findPreference("settings_key_voicemail_email");
			changeEmail.setSummary(settings.email);
		}
		
		handleVoicemailEnable();
	}
	
	private void changeVoicemailSettings()
	{
		// Only raises the flag; the upload itself happens in sendVoicemailSetting.
		this.isChangeVoicemailSetting = true;
	}
	
	/**
	 * Passes the current display name to the chooser; the reply comes back in onActivityResult
	 * under ACTION_GET_DISPLAY_NAME.
	 */
	private void changeDisplayName()
	{
		Intent intent = new Intent(mContext, UserDidNumberActivity.class);
		intent.putExtra("settings_key_display_name", this.getPreferenceScreen().getSharedPreferences().getString("settings_key_display_name", ""));
		startActivityForResult(intent, ACTION_GET_DISPLAY_NAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK change nothing.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == ACTION_GET_DISPLAY_NAME)
			{
				// The chosen name arrives as the result intent's action string.
				setPreferenceValue("settings_key_display_name", data.getAction());
				// onActivityResult runs before onResume, while the change listener is
				// unregistered, so the commit above cannot set this flag by itself.
				mReRegister = true;
			}	
				
			// The call-through flag comes as the "enable_callthru" extra, false when absent, and
			// is stored without touching any on-screen preference.
			if(requestCode == ACTION_CALL_THRU)
				setPreferenceValue("settings_key_callthru_enabled", data.getBooleanExtra("enable_callthru", false));
		}
	}

	private void setPreferenceValue(String preferenceName, boolean value) {
		SharedPreferences.Editor editor = this.getPreferenceScreen().getSharedPreferences().edit();
		editor.putBoolean(preferenceName, value);
		editor.commit();
		this.getPreferenceScreen();
	}

	/**
	 * A custom SMS ringtone can be picked only while the app's own SMS tone is off.
	 */
	private void handleVippieSmsRingtoneState() {
		CheckBoxPreference useVippieSmsRingtone = (CheckBoxPreference) findPreference("settings_use_vippie_sms_ring");
		Preference smsRingtone = findPreference("settings_sms_key_ringtone");
		smsRingtone.setEnabled(!useVippieSmsRingtone.isChecked());
	}

	/**
	 * The ringtone picker is enabled only while the app's own ringtone is not in use.
	 */
	private void handleVippieRingtoneState() {
		CheckBoxPreference useVippieRingtone = (CheckBoxPreference) findPreference("settings_use_vippie_ringtone");
		Preference ringtone = findPreference("settings_key_ringtone");
		ringtone.setEnabled(!useVippieRingtone.isChecked());
	}

	/**
	 * Yes leads to LogoutConfirmListener's cloud-token call, and cancel does nothing.
	 */
	public void showSureLogoutDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.settings_logout_title);
		dialog.setMessage(getString(R.string.settings_logout_msg));
		dialog.setPositiveButton(R.string.button_yes, new LogoutConfirmListener(this));
		dialog.setNegativeButton(R.string.button_cancel, new LogoutCancelListener(this));
		dialog.create().show();
	}

	/**
	 * Yes queues MESSAGE_TRY_DEACTIVATE on mHandler, and cancel does nothing.
	 */
	public void showSureDeactivateDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.settings_deactivate_title);
		dialog.setMessage(getString(R.string.settings_deactivate_msg));
		dialog.setPositiveButton(R.string.button_yes, new DeactivateConfirmListener(this));
		dialog.setNegativeButton(R.string.button_cancel, new DeactivateCancelListener(this));
		dialog.create().show();
	}

	/**
	 * Opens the website string with whatever app handles ACTION_VIEW; it is static and needs only
	 * a context.
	 */
	public static void openVippieWebsite(final Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.dialer_website)));
		context.startActivity(intent);
	}
	
	private void openVippieWebsite() {
		openVippieWebsite(this.mContext);
	}

	/**
	 * Shows the EULA link in the in-app web view with zooming forced on.
	 */
	private void openLegalWebView()
	{
		String link = getString(R.string.dialer_eula);
		Intent intent = new Intent(this, SimpleWebView.class);
		SimpleWebView.setWebViewUri(intent, link);
		SimpleWebView.setWebZoomingForce(intent, true);
		startActivity(intent);
	}

	/**
	 * Built as a field initializer, so it is bound to the thread that creates the activity, the UI
	 * thread; worker threads reach the UI by posting through it.
	 */
	Handler mHandler = new SettingsMessageHandler(this);

	private BroadcastReceiver mLogoutReceiver = new LogoutReceiver(this);
	
	/**
	 * Marks the app to restart on exit, then queues the data clear, which ends with the exit.
	 */
	final void logout()
	{
		VippieApplication.setRestartOnExit(true);
		postClearMessage();
	}
	
	/**
	 * Runs the deactivation request on a new thread, because the handler calls this on the UI
	 * thread.
	 */
	final void tryDeactivateAccount()
	{
		new Thread(new DeactivateAccountTask(this)).start();
	}

	
	/**
	 * Posts instead of sending directly, so it can be called from the worker thread; the runnable
	 * then queues MESSAGE_CLEAR_DATA, which reaches vippieClearData on a later handler turn.
	 */
	final void postClearMessage()
	{
		mHandler.post(new ClearDataRunnable(this));
	}
	
	/**
	 * Synchronous POST of the user name and password as form fields "l" and "p" to the
	 * deactivation path, with the URI built by getWAServersProvider. Returns the reply body, or
	 * null when the request throws.
	 */
	final String deactivateAccount() {
		List<NameValuePair> formFields = new ArrayList<NameValuePair>(2);
		Settings settings = VippieApplication.getSettings();
		formFields.add(new BasicNameValuePair("l", settings.getUserName()));
		formFields.add(new BasicNameValuePair("p", settings.getPassword()));

		FastPostHttp http = new FastPostHttp();
		String response = null;
		try {
			response = http.request(formFields, VippieApplication.getWAServersProvider().createUri(DEACTIVATE_WS_LINK));
		} catch (Exception e) {
			Log.e("Error deactivating account ", e);
		}

		return response;
	}

	private void postExitMessage() {
		mHandler.post(new ExitRunnable(this));
	}

	/**
	 * Wipes local state in order: settings reset to defaults, database marked to drop on exit,
	 * servers, saved registration states and voicemails cleared, then the exit posted. The exit
	 * also finishes this activity, and finish() reloads the settings from shared preferences;
	 * writing the defaults there first keeps finish() from restoring the old values.
	 */
	public void vippieClearData() {
		Log.e("VippieApplication: deactivating dialer! ");
		AndroidSettings settings = VippieApplication.getSettings();
		SettingsEditor editor = settings.getEditor();
		editor.resetToDefaults();
		editor.commit();
		editor.saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));

		Log.e("VippieApplication: clearing database! ");
		clearDatabase();

		Log.e("VippieApplication: clearing folders! ");
		clearVippieFolders();

		clearServers();
		clearRegistrationStates();
		clearVoicemails();
		
		postExitMessage();
	}

	private void clearDatabase() {
		VippieApplication.setDropDBonExit(true);
	}

	/**
	 * The registration handler is opened, cleared and closed within this one call.
	 */
	private void clearRegistrationStates() {
		RegistrationHandler registrationHandler = new RegistrationHandler(this);
		registrationHandler.open("-1");
		registrationHandler.clearSavedStates();
		registrationHandler.close();
	}

	private void clearVippieFolders()
	{
	}

	private void clearServers()
	{
		VippieApplication.getSipManager().getSipServersManager().clearServersList();
	}

	private void clearVoicemails()
	{
		VippieApplication.getVoicemailManager().deleteAll();
	}

	@Override
	public void onRegistered()
	{

	}
	
	/**
	 * A successful token unregister counts as logout.
	 */
	@Override	
	public void onUnRegistered()
	{
		logout();
	}
	
	/**
	 * A failed unregister keeps the user logged in and says so.
	 */
	@Override
	public void onFailed()
	{
		Toast.makeText(this, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the fetch only when no voicemail task is active, so a running send blocks it, and a
	 * running fetch blocks a send.
	 */
	private void startRetrieveVoicemailSettingsAsyncTask()
	{
		if (mVoicemailAsyncTask == null)
		{
			mVoicemailAsyncTask = new RetrieveVoicemailSettingsAsyncTask(this, getText(R.string.please_wait).toString(), "");
			mVoicemailAsyncTask.execute();
		}
	}
	
	private void startSendVoicemailSettingsAsyncTask(Voicemail.Settings settings)
	{
		if (mVoicemailAsyncTask == null)
		{
			mVoicemailAsyncTask = new SendVoicemailSettingsAsyncTask(this, settings, getText(R.string.please_wait).toString(),"", isFinishAfterSnedVoicemailSetting);
			mVoicemailAsyncTask.execute();
		}
	}
	
	/**
	 * Returns true whenever changes are pending, which tells finish() to leave closing to the
	 * task; this holds even when startSendVoicemailSettingsAsyncTask starts nothing because
	 * another voicemail task is still running.
	 */
	private boolean sendVoicemailSetting(){
		
		if(isChangeVoicemailSetting )
		{
			startSendVoicemailSettingsAsyncTask(getVoicemailSettingsLocal());
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Builds the upload from the screen state: mode "0" when the box is checked and "-1"
	 * otherwise, the reverse of setVoicemailSettings, which treats any mode but "-1" as enabled.
	 */
	private Voicemail.Settings getVoicemailSettingsLocal(){
		Voicemail.Settings voicemailSettings = new Voicemail.Settings();

		EditTextPreference changeEmail = (EditTextPreference) findPreference("settings_key_voicemail_email");
		// The address as typed: the preference holds it before it tells of the change, while the
		// summary follows only later. Until one is typed, the summary's (the operator's, or the
		// hint) is sent.
		voicemailSettings.email = changeEmail.getText() != null ? changeEmail.getText() : changeEmail.getSummary().toString();

		CheckBoxPreference enableVoicemail = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
		voicemailSettings.mode = enableVoicemail.isChecked() ? "0" : "-1";
		
		return voicemailSettings;
	}
}
