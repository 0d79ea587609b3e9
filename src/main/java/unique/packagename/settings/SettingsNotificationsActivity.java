/*
 * Notification settings screen that adds a group-chat section (tone, light colour, vibration) to
 * the message and call settings of its base class. init finds each preference by key. setupPolicy
 * then loads two policies from the repository under "settings_global" and pushes their values into
 * the preferences, and updateSummary refreshes the group-chat summaries before the base ones.
 * Later changes arrive through onSharedPreferenceChanged, which handles group-chat keys here and
 * passes every other key to the base class. The group-chat handlers copy new values into
 * mPolicyGroupChat, which is saved on finish and on state save.
 */
package unique.packagename.settings;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.beeptool.beeptool.R;

import unique.packagename.contacts.CustomNotifications;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.util.StringUtils;

public class SettingsNotificationsActivity extends CustomNotifications {
	
	/**
	 * Group-chat policy, loaded in setupPolicy; the handlers and the save calls below expect it to
	 * be fetched already.
	 */
	protected Policy mPolicyGroupChat;
	protected RingtonePreference mRingtoneGroupChat;
	protected ListPreference mLightGroupChat;
	protected VibrationPreference mVibrationGroupChat;
	
	
	@Override
	public void updateSummary() {
		updateGroupChatRingtoneSummary();
		updateGroupChatLightSummary();
		updateGroupChatVibrationtSummary();
		super.updateSummary();
	}
	
	private void updateGroupChatRingtoneSummary() {
		String path = getGroupChatRingtonePath();
        mRingtoneGroupChat.setSummary( getSummaryRingtone( path ) );
	}
	
	private void updateGroupChatLightSummary() {
        // getEntry is the label of the current value and is null when the value matches no entry;
        // an empty or null label shows the "none" string instead.
        CharSequence light = mLightGroupChat.getEntry();
        if ( android.text.TextUtils.isEmpty( light ) ) {
        	light = getContext().getString(R.string.messages_light_string_none);
        }
        mLightGroupChat.setSummary( light );
	}
	
	private void updateGroupChatVibrationtSummary() {
		CharSequence vibration = mVibrationGroupChat.getEntry();
		mVibrationGroupChat.setSummary( vibration );
	}
	
	@Override
	public void init() {
		
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
        mRingtoneMessages = (RingtonePreference) preferenceScreen
                .findPreference("custom_notifications_message_tone");
        mRingtoneCall = (RingtonePreference) preferenceScreen
                .findPreference("custom_notifications_call_tone");
        // The base class's custom-notifications switch is not looked up on this screen and is left
        // null.
        mUseCustomNotifications = null;
        mCallCategory = preferenceScreen.findPreference("custom_notifications_call_category");
        mMessagesCategory = preferenceScreen.findPreference("custom_notifications_message_category");
        mLightMessages = (ListPreference)preferenceScreen.findPreference("custom_notifications_message_light");
        mVibrationMessages = (VibrationPreference)preferenceScreen.findPreference("custom_notifications_message_vibration");
        mVibrationCall = (VibrationPreference)preferenceScreen.findPreference("custom_notifications_call_vibration");
        
        // Group Chat Settings
        mRingtoneGroupChat = (RingtonePreference)preferenceScreen.findPreference( "custom_notifications_group_chat_tone" );
        mLightGroupChat = (ListPreference)preferenceScreen.findPreference( "custom_notifications_group_chat_light" );
        mVibrationGroupChat = (VibrationPreference)preferenceScreen.findPreference( "custom_notifications_group_chat_vibration" );
	}
	
	@Override
	public void setupListeners() {
		mRingtoneGroupChat.setOnPreferenceChangeListener( getRingtoneGroupChatOnPreferenceChangeListener() );
		super.setupListeners();
	}
	
	@Override
	public void setupPolicy() {
		PoliciesRepository policiesRepository = new PoliciesRepository();
		// Index 0 feeds the base class's message and call settings through the shared editor;
		// index 1 below feeds the group-chat ones.
		mPolicy = policiesRepository.fetch( "settings_global", 0 );
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		setupParametersFromPolicy(editor);
				
		// Adding policy group chat settings
		mPolicyGroupChat = policiesRepository.fetch( "settings_global", 1 );
		// The tone goes through the editor, while light and vibration are set directly on their
		// preferences; the single commit below writes the tone along with whatever
		// setupParametersFromPolicy added.
		editor.putString( mRingtoneGroupChat.getKey(), mPolicyGroupChat.getMessageRingtone() );
		mLightGroupChat.setValue( mPolicyGroupChat.getMessageLightColorHexString() );
		mVibrationGroupChat.setType(mPolicyGroupChat.getMessageVibrateType());
		editor.commit();
		
		// Summaries are refreshed after the commit, so the ringtone summary reads the stored path.
		updateSummary();
	}
	
	@Override
	public int getXMLResource() {
		return R.xml.settings_notifications;
	}
	
	private String getGroupChatRingtonePath() {
        // With no stored path the default notification tone URI is used, so the summary names that
        // tone.
        String path = mSharedPreferences.getString( mRingtoneGroupChat.getKey(), RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ).toString() );
        return path;
	}
	
	private void handleLightGroupChat() {
		updateGroupChatLightSummary();
		mPolicyGroupChat.setMessageLightColorHexString( mLightGroupChat.getValue() );
	}
	
	final void handleGroupChatRingtone() {
		updateGroupChatRingtoneSummary();
		mPolicyGroupChat.setMessageRingtone( getGroupChatRingtonePath() );
	}
	
	private void handleGroupChatVibration() {
		updateGroupChatVibrationtSummary();
		mPolicyGroupChat.setMessageVibrateType( mVibrationGroupChat.getType() );
	}
	
	private Preference.OnPreferenceChangeListener getRingtoneGroupChatOnPreferenceChangeListener() {
		return new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object uri) {
				// The listener returns false, so the preference does not store the value itself;
				// the value is written here with commit(), and the summary and policy are then
				// updated from the stored path.
				setGroupChatRingtonePathToShardePreference( String.valueOf( uri ) );
				handleGroupChatRingtone();
				return false;
			}
		};
	}
	
	final void setGroupChatRingtonePathToShardePreference( String value ) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString( mRingtoneGroupChat.getKey(), value );
		editor.commit();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Group-chat keys are checked first; any other key, including the message and call ones,
		// goes to the base class.
		if( mRingtoneGroupChat.getKey().equals( key ) ) {
			handleGroupChatRingtone();
		} else if( mLightGroupChat.getKey().equals( key ) ) {
			handleLightGroupChat();
		} else if( mVibrationGroupChat.getKey().equals( key ) ) {
			handleGroupChatVibration();
		} else {
			super.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}
	
	@Override
	public void handleExtraPolicyFV() {
		
	}
	
	@Override
	public String getStringTitle() {
		return getString(R.string.settings_notifications);
	}
	
	@Override
	public void finish() {
		// Saving here and in onSaveInstanceState keeps group-chat changes when the screen closes
		// or may be destroyed.
		mPolicyGroupChat.save();
		super.finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPolicyGroupChat.save();
	}
	
}
