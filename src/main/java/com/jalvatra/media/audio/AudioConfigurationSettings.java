/*
 * Builds in code a preferences screen for the device audio configuration and writes each change
 * straight into the object from AudioDeviceConfiguration.getConfigurationForThisDevice(). onCreate
 * creates a root screen with one category holding list preferences for audio mode, OpenSL, audio
 * source and recording channel, a nested screen of hack checkboxes and an audio focus checkbox.
 * Each preference starts from the configuration's current value. Its change listener parses the
 * chosen value, pushes it to the configuration and returns true, so the preference keeps the new
 * value as well.
 */
package com.jalvatra.media.audio;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class AudioConfigurationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	public AudioConfigurationSettings() {
	}

	/**
	 * Each KEY constant names a preference and the entry it is stored under, and the matching
	 * TITLE constant is the text shown for it.
	 */
	public static final String AUDIO_MODES_KEY = "key_audio_modes";
	public static final String AUDIO_MODES_TITLE = "Audio mode";
	
	public static final String OPENSL_KEY = "key_opensl";
	public static final String OPENSL_TITLE = "OpenSL";
	
	public static final String HACKS_SCREEN_KEY = "key_hacks_screen";
	public static final String HACKS_SCREEN_TITLE = "Hacks";
	
	public static final String AUDIO_SOURCE_KEY = "key_audio_source";
	public static final String AUDIO_SOURCE_TITLE = "Audio source";
	
	public static final String REC_CHANNEL_KEY = "key_rec_channel";
	public static final String REC_CHANNEL_TITLE = "Rec channel";
	
	public static final String SAMPLE_RATE_KEY = "key_sample_rate";
	public static final String SAMPLE_RATE_TITLE = "Sample rate";
	
	public static final String AUDIO_FOCUS_KEY = "key_audio_focus";
	public static final String AUDIO_FOCUS_TITLE = "Audio focus";
	
	public static final String MAIN_CATEGORY_KEY = "key_device_audio_configuration";
	public static final String MAIN_CATEGORY_TITLE = "Device Audio Configuration";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		createDeviceAudioConfigurationCategory();
	}

	//SharedPreferences.OnSharedPreferenceChangeListener methods
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	//Private methods
	private void createDeviceAudioConfigurationCategory() {
		// The root screen is created and installed as the activity's screen before anything is
		// added to it.
		PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(preferenceScreen);
		
		PreferenceCategory category = new PreferenceCategory(this);
        category.setKey(MAIN_CATEGORY_KEY);
        category.setTitle(MAIN_CATEGORY_TITLE);
        // The category is added to the screen before its children, so it already belongs to the
        // screen's preference manager when they are attached to it.
        preferenceScreen.addPreference(category);
        
        category.addPreference(createAudioModesPreference());
        category.addPreference(createOpenslPreference());
        category.addPreference(createHacksPreference());
        category.addPreference(createAudioSourcePreference());
        category.addPreference(createRecChannelPreference());
        category.addPreference(createAudioFocusPreference());
	}
	
	/**
	 * Entries and values are parallel arrays: the i-th label maps to the i-th value, so picking
	 * MODE_NORMAL stores String.valueOf(AudioManager.MODE_NORMAL) and the listener parses it back
	 * to that int.
	 */
	private ListPreference createAudioModesPreference(){
        String[] entries = { 
                "Auto",  
                "MODE_IN_CALL", 
                "MODE_NORMAL" 
        };
        // "-1" lets the device configuration choose the mode
        String[] values = {		
                "-1", 
                String.valueOf(AudioManager.MODE_IN_CALL), 
                String.valueOf(AudioManager.MODE_NORMAL)
        };

        ListPreference preference = new ListPreference(this);
        preference.setKey(AUDIO_MODES_KEY);
        preference.setTitle(AUDIO_MODES_TITLE);
        preference.setEntries(entries);
        preference.setEntryValues(values);
        // If audioMode() returns a number that is not among the values, no entry appears selected.
        preference.setValue(String.valueOf(AudioDeviceConfiguration.getConfigurationForThisDevice().audioMode()));

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	// newValue is always one of the value strings above, so parseInt gets a plain
            	// decimal number such as "-1".
            	int mode = Integer.parseInt((String) newValue);
            	AudioDeviceConfiguration.getConfigurationForThisDevice().audioMode(mode);
                return true;
            }

        });

        return preference;
	}
	
	private Preference createOpenslPreference(){
        String[] entries = {
                "Use if available",
                "Force use",
                "Dont use"
        };
        // Values follow the label order, not numeric order: "Use if available" is 1, "Force use"
        // is 2 and "Dont use" is 0.
        String[] values = {
        		"1",
        		"2",
        		"0"
        };

        ListPreference preference = new ListPreference(this);
        preference.setKey(OPENSL_KEY);
        preference.setTitle(OPENSL_TITLE);
        preference.setEntries(entries);
        preference.setEntryValues(values);
        preference.setValue(String.valueOf(AudioDeviceConfiguration.getConfigurationForThisDevice().openSL()));

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object openSLObject) {
            	int type = Integer.parseInt((String) openSLObject);
            	AudioDeviceConfiguration.getConfigurationForThisDevice().openSL(type);
                return true;
            }

        });

        return preference;
	}
	
	/**
	 * Returns a nested screen with one checkbox per hack rather than a single list, so several
	 * hacks can be on at once.
	 */
	private Preference createHacksPreference(){
        String[] hackNames = {
                "HACK_SGS",
                "HACK_TONE",
                "HACK_SPEAKER"
        };
        // hack flags
        String[] hackValues = {
        		"1",
        		"2",
        		"4",
        };
        
		PreferenceManager manager = getPreferenceManager();
	    PreferenceScreen preferenceScreen = manager.createPreferenceScreen(this);
	    preferenceScreen.setKey(HACKS_SCREEN_KEY);
	    preferenceScreen.setTitle(HACKS_SCREEN_TITLE);
      
        // hackNames and hackValues are read by the same index, so both arrays must keep the same
        // length and order.
        for(int i=0; i<hackNames.length; i++){
        	String hackName = hackNames[i];
        	String hackValue = hackValues[i];
        	
        	CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
        	checkBoxPreference.setTitle(hackName);
        	// The flag value doubles as the summary; the listener reads it back to learn which
        	// flag this checkbox controls, so changing the summary text breaks that parse.
        	checkBoxPreference.setSummary(hackValue);
        	
        	// These checkboxes get no key, so the ticked state shown comes from isHackEnabled each
        	// time the screen is built.
        	boolean isHackSet = 
        		AudioDeviceConfiguration.getConfigurationForThisDevice().isHackEnabled(Integer.parseInt(hackValue));
        	
        	checkBoxPreference.setChecked(isHackSet);
        	
        	checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean isCheckBoxChecked = (Boolean)newValue;
					String preferenceSummary = preference.getSummary().toString(); // summary is int
					// Ticking HACK_TONE passes 2 to addHacks, and unticking it passes 2 to
					// removeHacks.
					if(isCheckBoxChecked){
						AudioDeviceConfiguration.getConfigurationForThisDevice().addHacks(Integer.parseInt(preferenceSummary));
					}
					else{
						AudioDeviceConfiguration.getConfigurationForThisDevice().removeHacks(Integer.parseInt(preferenceSummary));
					}
					return true;
				}
			});
	        preferenceScreen.addPreference(checkBoxPreference);
        }
        return preferenceScreen;
	}
	
	private Preference createAudioSourcePreference(){
        // Only two choices: "Auto" stores -1 and "MIC" stores 0.
        String[] names = {
                "Auto",
                "MIC",
        };
        String[] values = {
        		"-1",
        		"0",
		};

        ListPreference preference = new ListPreference(this);
        preference.setKey(AUDIO_SOURCE_KEY);
        preference.setTitle(AUDIO_SOURCE_TITLE);
        preference.setEntries(names);
        preference.setEntryValues(values);
        preference.setValue(String.valueOf(AudioDeviceConfiguration.getConfigurationForThisDevice().audioSource()));

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	int mode = Integer.parseInt((String) newValue);
            	AudioDeviceConfiguration.getConfigurationForThisDevice().audioSource(mode);
                return true;
            }
        });

        return preference;
	}
	
	private Preference createRecChannelPreference(){
        String[] names = {
                "Default",
                "MONO",
        };
        // "Default" stores 0 and "MONO" stores 1.
        String[] values = {
        		"0",
        		"1",
		};

        ListPreference preference = new ListPreference(this);
        preference.setKey(REC_CHANNEL_KEY);
        preference.setTitle(REC_CHANNEL_TITLE);
        preference.setEntries(names);
        preference.setEntryValues(values);
        preference.setValue(String.valueOf(AudioDeviceConfiguration.getConfigurationForThisDevice().recChannel()));

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	int channel = Integer.parseInt((String) newValue);
            	AudioDeviceConfiguration.getConfigurationForThisDevice().recChannel(channel);
                return true;
            }
        });

        return preference;
	}
	
	private Preference createAudioFocusPreference(){
        // A checkbox is used because the configuration keeps audio focus as a plain on or off
        // value.
        CheckBoxPreference preference = new CheckBoxPreference(this);
        preference.setKey(AUDIO_FOCUS_KEY);
        preference.setTitle(AUDIO_FOCUS_TITLE);
        preference.setChecked(
        		AudioDeviceConfiguration.getConfigurationForThisDevice().isAudioFocusEnabled());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	boolean isCheckBoxChecked = (Boolean)newValue;
            	AudioDeviceConfiguration.getConfigurationForThisDevice().audioFocus(isCheckBoxChecked);
                // Returning true accepts the change, so the checkbox shows the new state that was
                // just written to the configuration.
                return true;
            }
        });

        return preference;
	}
}
