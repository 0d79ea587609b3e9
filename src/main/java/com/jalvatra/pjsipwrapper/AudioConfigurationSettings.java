/*
 * Builds, in code, a settings screen that shows and edits the audio configuration returned by
 * PJSIPAudioDevices.getConfigurationForThisDevice(). onCreate builds a root screen holding one
 * category. Each create method builds one control, seeds it from the current configuration value
 * and attaches a listener. The listener writes the user's choice straight back to that
 * configuration object. List choices are stored as numeric strings because ListPreference works
 * with strings, so each listener parses them back to int before passing them on.
 */
package com.jalvatra.pjsipwrapper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class AudioConfigurationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Titles shown to the user; the matching _KEY constants below are the keys the same
     * preferences are registered under.
     */
    public static final String MAIN_CATEGORY_TITLE = "Device Audio Configuration";
    public static final String AUDIO_MODES_TITLE = "Audio mode";
    public static final String OPENSL_TITLE = "OpenSL";
    public static final String HACKS_SCREEN_TITLE = "Hacks";
    public static final String AUDIO_SOURCE_TITLE = "Audio source";
    public static final String REC_CHANNEL_TITLE = "Rec channel";
    public static final String SAMPLE_RATE_TITLE = "Sample rate";
    public static final String AUDIO_FOCUS_TITLE = "Audio focus";   
    //keys of preferences
    public static final String MAIN_CATEGORY_KEY = "key_device_audio_configuration";
    public static final String AUDIO_MODES_KEY = "key_audio_modes";
    public static final String OPENSL_KEY = "key_opensl";
    public static final String HACKS_SCREEN_KEY = "key_hacks_screen";
    public static final String AUDIO_SOURCE_KEY = "key_audio_source";
    public static final String REC_CHANNEL_KEY = "key_rec_channel";
    public static final String SAMPLE_RATE_KEY = "key_sample_rate";
    public static final String AUDIO_FOCUS_KEY = "key_audio_focus";

    /**
     * The whole hierarchy is rebuilt on every creation, so each control starts from whatever the
     * configuration holds at that moment.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDeviceAudioConfigurationCategory();
    }
    
    private void createDeviceAudioConfigurationCategory(){
        PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);
        // The new screen is installed as the activity's root before anything is added, so the
        // category below has a hierarchy to attach to.
        setPreferenceScreen(rootScreen);
        
        PreferenceCategory audioConfigurationCaterogy = new PreferenceCategory(this);
        audioConfigurationCaterogy.setKey(MAIN_CATEGORY_KEY);
        audioConfigurationCaterogy.setTitle(MAIN_CATEGORY_TITLE);
        
        // The category must join the root before its children are added, because
        // PreferenceGroup.addPreference attaches each child to the group's preference manager,
        // which the category gets only once it is in the hierarchy.
        rootScreen.addPreference(audioConfigurationCaterogy);
        
        // Controls appear in the order they are added here.
        audioConfigurationCaterogy.addPreference(createAudioModesPreference());
        audioConfigurationCaterogy.addPreference(createOpenslPreference());
        audioConfigurationCaterogy.addPreference(createHacksPreference());
        audioConfigurationCaterogy.addPreference(createAudioSourcePreference());
        audioConfigurationCaterogy.addPreference(createRecChannelPreference());
        audioConfigurationCaterogy.addPreference(createAudioFocusPreference());
    }
    
    private ListPreference createAudioModesPreference(){
        String[] entries = {"Auto", "MODE_IN_CALL", "MODE_NORMAL"};
        // Values pair with entries by position: "Auto" maps to -1, "MODE_IN_CALL" to 2 and
        // "MODE_NORMAL" to 0, the last two matching Android's AudioManager mode constants.
        String[] values = {"-1", "2", "0"};  
        
        ListPreference audioModes = new ListPreference(this);
        audioModes.setKey(AUDIO_MODES_KEY);
        audioModes.setTitle(AUDIO_MODES_TITLE);
        audioModes.setEntries(entries);
        audioModes.setEntryValues(values);
        // If the stored mode is not one of the three values, the list shows no item selected.
        audioModes.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().audioMode()));
        audioModes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){                    
            public boolean onPreferenceChange(Preference arg0, Object newValue)
            {
                // newValue is the entry value string of the picked item. For example, choosing
                // "MODE_IN_CALL" yields "2", which is parsed to 2 before being stored.
                int mode = Integer.parseInt((String)newValue);
                PJSIPAudioDevices.getConfigurationForThisDevice().audioMode(mode);
                return true;
            }
        });  
        return audioModes;
    }
    
    private Preference createOpenslPreference(){        
        String[] entries = {"Use if available", "Force use", "Dont use"};
        // "Use if available" maps to 1, "Force use" to 2 and "Dont use" to 0.
        String[] values = {"1", "2", "0"};  
        
        ListPreference opensl = new ListPreference(this);
        opensl.setKey(OPENSL_KEY);
        opensl.setTitle(OPENSL_TITLE);
        opensl.setEntries(entries);
        opensl.setEntryValues(values);
        opensl.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().openSL()));
        opensl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){            
            public boolean onPreferenceChange(Preference arg0, Object newValue){       
                int selectedValue = Integer.parseInt((String)newValue);
                PJSIPAudioDevices.getConfigurationForThisDevice().openSL(selectedValue);
                return true;
            }
        });                
        return opensl;
    }
    
    private Preference createHacksPreference(){
        String names[] = {"HACK_SGS", "HACK_TONE", "HACK_SPEAKER"};
        // Each flag is a distinct power of two. Each one is checked, added or removed on its own
        // through isHackEnabled, addHacks and removeHacks.
        String values[] = {"1", "2", "4"};
        // A nested screen, so the hack checkboxes open on their own page rather than inline in the
        // category.
        PreferenceScreen subScreen = getPreferenceManager().createPreferenceScreen(this);
        subScreen.setKey(HACKS_SCREEN_KEY);
        subScreen.setTitle(HACKS_SCREEN_TITLE);
        
        // The bound of 3 must match the length of both arrays above.
        for(int i=0; i<3; i++){
            final String name = names[i];
            String value = values[i];
            CheckBoxPreference preference = new CheckBoxPreference(this);
            preference.setTitle(name);
            // the summary holds the hack flag value read back by the listener
            preference.setSummary(value);
            // Each box starts ticked only if the configuration already reports that single flag as
            // enabled.
            preference.setChecked(PJSIPAudioDevices.getConfigurationForThisDevice().isHackEnabled(Integer.parseInt(value)));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){                
                // Reads the flag from the Preference it is handed rather than a captured variable,
                // so the same listener body works for every checkbox in the loop.
                public boolean onPreferenceChange(Preference preference, Object newValue){  
                    // For a CheckBoxPreference, newValue is a Boolean holding the state the box is
                    // about to take.
                    boolean booleanValue = (Boolean) newValue;
                    // For example, ticking HACK_TONE gives the summary "2", so addHacks(2) is
                    // called; unticking it calls removeHacks(2).
                    String summary = preference.getSummary().toString();
                    if(booleanValue){
                        PJSIPAudioDevices.getConfigurationForThisDevice().addHacks(Integer.parseInt(summary));
                    } else {
                        PJSIPAudioDevices.getConfigurationForThisDevice().removeHacks(Integer.parseInt(summary));
                    }                    
                    // Returning true accepts the change so the checkbox actually flips; returning
                    // false would leave it unchanged.
                    return true;
                }
            });
            subScreen.addPreference(preference);
        }
        return subScreen;
    }
    
    private Preference createAudioSourcePreference(){
        String[] entries = {"Auto", "MIC"};
        // "Auto" maps to -1 and "MIC" to 0.
        String[] values = {"-1", "0"};  
        
        ListPreference audioSource = new ListPreference(this);
        audioSource.setKey(AUDIO_SOURCE_KEY);
        audioSource.setTitle(AUDIO_SOURCE_TITLE);
        audioSource.setEntries(entries);
        audioSource.setEntryValues(values);
        audioSource.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().audioSource()));
        audioSource.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){                   
            public boolean onPreferenceChange(Preference arg0, Object newValue){
                // Choosing "MIC" gives "0", so audioSource(0) is called.
                int source = Integer.parseInt((String)newValue);
                PJSIPAudioDevices.getConfigurationForThisDevice().audioSource(source);       
                return true;
            }
        });  
        return audioSource;
    }
    
    private Preference createRecChannelPreference(){
        String[] entries = {"Default", "MONO"};
        // "Default" maps to 0 and "MONO" to 1.
        String[] values = {"0", "1"};  
        
        ListPreference recChannel = new ListPreference(this);
        recChannel.setKey(REC_CHANNEL_KEY);
        recChannel.setTitle(REC_CHANNEL_TITLE);
        recChannel.setEntries(entries);
        recChannel.setEntryValues(values);
        recChannel.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().recChannel()));
        recChannel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){                   
            public boolean onPreferenceChange(Preference arg0, Object newValue){
                // This local shadows the method's own recChannel ListPreference variable only
                // inside the listener; the preference returned below is unaffected.
                int recChannel = Integer.parseInt((String)newValue);
                PJSIPAudioDevices.getConfigurationForThisDevice().recChannel(recChannel);       
                return true;
            }
        });  
        return recChannel;
    }
    
    private Preference createAudioFocusPreference(){
        CheckBoxPreference audioFocus = new CheckBoxPreference(this);
        audioFocus.setKey(AUDIO_FOCUS_KEY);
        audioFocus.setTitle(AUDIO_FOCUS_TITLE);        
        // The box mirrors isAudioFocusEnabled(), and each toggle passes the new Boolean to
        // audioFocus().
        audioFocus.setChecked(PJSIPAudioDevices.getConfigurationForThisDevice().isAudioFocusEnabled());
        audioFocus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){                   
            public boolean onPreferenceChange(Preference preference, Object newValue){
                boolean booleanValue = (Boolean) newValue;
                PJSIPAudioDevices.getConfigurationForThisDevice().audioFocus(booleanValue);        
                return true;
            }
        });          
        return audioFocus;
    }    

    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1){
        
    }    
}
