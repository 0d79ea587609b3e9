/*
 * Chooses the audio Configuration for the running phone from a fixed table keyed by model and
 * platform version. The static initializer fills the table once through init, using device() and
 * configuration() to build keys and fresh Configurations tuned by chained setters.
 * getConfigurationForThisDevice looks up the lowercased model with the exact platform, then the
 * model with "any", and otherwise falls back to a shared default. It keeps the first result for
 * all later calls.
 */
package com.jalvatra.pjsipwrapper;

import com.jalvatra.util.Log;

import java.util.HashMap;

import unique.packagename.util.VersionManager;

public class PJSIPAudioDevices {

	/**
	 * Holds the result of the first getConfigurationForThisDevice call; it is null until then, and
	 * afterwards model and platform are never read again.
	 */
	private static PJSIPAudioDevices$Configuration sConfiguration; // memorized

	/**
	 * Shared instance returned for unlisted devices; it carries the constructor defaults,
	 * including the speaker bit on Samsung phones.
	 */
	private static final PJSIPAudioDevices$Configuration DEFUALT_CONFIGURATION = new PJSIPAudioDevices$Configuration();

	/**
	 * Maps each model and platform key to its configuration. Since Device equality needs both
	 * fields to match, a versioned key never satisfies an "any" lookup, nor the reverse.
	 */
	private static HashMap<PJSIPAudioDevices$Device, PJSIPAudioDevices$Configuration> sConfigurations = new HashMap<PJSIPAudioDevices$Device, PJSIPAudioDevices$Configuration>();

	/**
	 * One shared preprocessing setting (noise suppression 40, dereverb level 0.8, decay 0.6)
	 * reused by several entries below.
	 */
	private static PJSIPAudioDevices$SoundPreprocessingConfig SND_PREPROCESS_REDUCE_NOISE = new PJSIPAudioDevices$SoundPreprocessingConfig(40, 0.8f, 0.6f);

	static {
		// Static initializers run in textual order, so sConfigurations and
		// SND_PREPROCESS_REDUCE_NOISE already exist here. Moving this block above them would make
		// add fail on a null map.
		init();
	}

	private static void init() {
		// Models must be written in lowercase because the lookup lowercases the reported model,
		// while platforms are compared exactly as given. A model without a platform becomes the
		// "any" entry, used when no version-specific entry matches. For example, a gt-i9000 on
		// 2.3.3 gets the 2.3.3 entry, while one on 2.3.5 gets this first entry.
		add(device("gt-i9000"), 
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS|PJSIPAudioDevices$Configuration.HACK_TONE).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)); 
		add(device("gt-i9000", "2.2"), // use normal audio mode
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_TONE).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-i9000", "2.2.1"),
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS|PJSIPAudioDevices$Configuration.HACK_TONE).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL).micLevel(0.8f));
		add(device("gt-i9000", "2.3.3"),
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL).micLevel(0.2f).sound(SND_PREPROCESS_REDUCE_NOISE));
		add(device("gt-i9000", "2.3.4"),
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS|PJSIPAudioDevices$Configuration.HACK_TONE).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL).micLevel(0.8f));
		// Each entry starts from a fresh Configuration. On a Samsung phone this one ends with
		// mHacks 6: the speaker bit from the constructor plus HACK_TONE, with HACK_SGS cleared.
		add(device("gt-i9000", "2.3.6"),
				configuration().removeHacks(PJSIPAudioDevices$Configuration.HACK_SGS).addHacks(PJSIPAudioDevices$Configuration.HACK_TONE).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL).micLevel(0.8f)
				.sound(SND_PREPROCESS_REDUCE_NOISE));
		
		add(device("shv-e110"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("shv-e160"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		
		add(device("gt-i9001"),
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL).audioSource(PJSIPAudioDevices$Configuration.AUDIO_SOURCE_MIC));
		add(device("gt-i9001", "2.3.3"),
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS).openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE)
				.audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL).audioSource(PJSIPAudioDevices$Configuration.AUDIO_SOURCE_MIC));
		
		add(device("gt-i9003"),
				configuration().addHacks(PJSIPAudioDevices$Configuration.HACK_SGS));
		
		add(device("gt-i9070"),
				configuration().setSampleRateFrequency(PJSIPAudioDevices$Configuration.SAMPLE_RATE_16K));
		
		add(device("gt-i9100"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("shv-e110s"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		
		add(device("gt-i9100", "2.3.3"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_FORCE_USE));
		
		/* Ice Cream Sandwich */
		add(device("gt-i9100", "4.0.3"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE).micLevel(2));
		
		add(device("gt-s5300"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL).setSampleRateFrequency(PJSIPAudioDevices$Configuration.SAMPLE_RATE_44K));
		add(device("gt-s5360"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL).setSampleRateFrequency(PJSIPAudioDevices$Configuration.SAMPLE_RATE_44K));
		add(device("gt-s5361"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-s5362"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-s5363"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL));
		add(device("gt-s6102"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL));
		
		
		add(device("gt-p1000"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("gt-p1010"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("nexus s"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("nexus s 4g"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("desire"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("desire hd", "2.3.3"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE).micLevel(0.4f)
				.sound(SND_PREPROCESS_REDUCE_NOISE));
		add(device("mb525"),
				configuration().removeHacks(PJSIPAudioDevices$Configuration.HACK_TONE).audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL)); 
		add(device("mb860"),
				configuration().removeHacks(PJSIPAudioDevices$Configuration.HACK_TONE).audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL));
		add(device("me860"),
				configuration().removeHacks(PJSIPAudioDevices$Configuration.HACK_TONE).audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL));
		add(device("lt26i"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-i5800"),
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_IN_CALL));
		add(device("m18a"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("sch-i510"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("sch-i520"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("adr6400l"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("thunderbolt"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		add(device("gt-p7510"),
				configuration().openSL(PJSIPAudioDevices$Configuration.OPENSL_DONT_USE));
		
		add(device("htc one x", "4.0.4"), //ICS HTC ONE X
				configuration().audioMode(PJSIPAudioDevices$Configuration.AUDIO_MODE_NORMAL)); 
	}

	private static PJSIPAudioDevices$Device device(String model) {
		return new PJSIPAudioDevices$Device(model);
	}

	private static PJSIPAudioDevices$Device device(String model, String platform) {
		return new PJSIPAudioDevices$Device(model, platform);
	}

	private static PJSIPAudioDevices$Configuration configuration() {
		return new PJSIPAudioDevices$Configuration();
	}

	/**
	 * A duplicate key is only logged; put still replaces the earlier configuration, so the later
	 * add wins.
	 */
	private static void add(PJSIPAudioDevices$Device device, PJSIPAudioDevices$Configuration configuration) {
		if(sConfigurations.containsKey(device)) {
			Log.e("PJSIPAudioDevices duplicate configuration detected for "+device);
		}
		sConfigurations.put(device, configuration);
	}

	/**
	 * Both lookups use the same lowercased model, first with the reported platform and then with
	 * "any". For example, "GT-I9100" on "4.0.3" becomes gt-i9100 and finds the 4.0.3 entry, while
	 * on "4.0.4" it falls back to the any entry with OpenSL off. The returned object is the one
	 * held in the table or the default, so calling its setters changes what every later caller
	 * receives.
	 */
	public static PJSIPAudioDevices$Configuration getConfigurationForThisDevice() {		
		if(sConfiguration == null) {
			String platform = VersionManager.getPlatformVersion();
			String model = VersionManager.getModel();
			
			// A missing model becomes the empty string, which matches no table key, so the lookup
			// ends at the default configuration.
			if(model == null) {
				model = "";
			}
			// Locale.ENGLISH keeps the lowercasing independent of the user's locale, so the
			// lowercase ASCII keys still match.
			model = model.toLowerCase(java.util.Locale.ENGLISH);

			PJSIPAudioDevices$Device device = new PJSIPAudioDevices$Device(model, platform);
			PJSIPAudioDevices$Configuration configuration = sConfigurations.get(device);

			if(configuration == null) {
				device = new PJSIPAudioDevices$Device(model, "any");
				configuration = sConfigurations.get(device);
			}

			if(configuration == null) {
				configuration = DEFUALT_CONFIGURATION;
			}

			sConfiguration = configuration;
		}

		return sConfiguration;
	}
}
