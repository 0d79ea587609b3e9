/*
 * Picks per-device audio settings for calls: which audio mode, capture source, channel, encoding,
 * sample rate, mic level, OpenSL use, flag bits and sound preprocessing. The static block fills a
 * HashMap keyed by Device (lowercase model plus platform version) with Configuration objects built
 * by chained setters. getConfigurationForThisDevice builds the Device for the running phone and
 * tries an exact platform match first, then the model's "any" entry, then a shared default, and
 * caches the result. A Configuration stores raw choices, and its public getters turn them into
 * Android constants, resolving "auto" values at call time by reflection on AudioManager and
 * MediaRecorder.AudioSource.
 */
package com.jalvatra.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.jalvatra.util.Log;

import java.util.HashMap;

import unique.packagename.util.VersionManager;

/**
* This class is used to configure audio strategy per device (model + platform version).
*/
public class AudioDeviceConfiguration
{
	/**
	 * Lookup key for the table; a model registered without a platform gets the "any" platform and
	 * acts as the fallback for every version of that model.
	 */
	public static class Device
	{
		/**
		 * getConfigurationForThisDevice looks up the fallback with the literal "any", so that
		 * literal and this value must stay identical or fallback entries are never found.
		 */
		private static final String PLATFORM_ANY = "any";

		private String mModel;
		private String mPlatform;

		public Device(String model)
		{
			mModel = model;
			mPlatform = PLATFORM_ANY;
		}

		public Device(String model, String platform)
		{
			mModel = model;
			mPlatform = platform;
		}

		/**
		 * Two devices are equal only when both model and platform strings match exactly, so "2.3"
		 * and "2.3.3" are different keys.
		 */
		@Override
		public boolean equals(Object o)
		{
			boolean result = false;

			if (o instanceof Device)
			{
				if (o == this)
				{
					result = true;
				}
				else
				{
					Device device = (Device) o;
					if (this.mModel.equals(device.mModel) && this.mPlatform.equals(device.mPlatform))
					{
						result = true;
					}
				}
			}

			return result;
		}

		/**
		 * Hashes the model alone, which keeps the contract with equals because equal devices share
		 * a model; the entries for one model land in one bucket and equals tells their platforms
		 * apart.
		 */
		@Override
		public int hashCode()
		{
			return this.mModel.hashCode();
		}

		@Override
		public String toString()
		{
			return String.format("Model:%s Platform:%s", this.mModel, this.mPlatform);
		}
	}

	/**
	 * Holds three preprocessing values set once in the constructor; with no setters, one instance
	 * can be shared by several configurations without one changing another.
	 */
	public static class SoundPreprocessingConfig
	{
		private int mNoiseSuppression;
		private float mDereverbLevel;
		private float mDereverbDecay;

		public SoundPreprocessingConfig(int noiseSuppression, float dereverbLevel, float dereverbDecay)
		{
			mNoiseSuppression = noiseSuppression;
			mDereverbLevel = dereverbLevel;
			mDereverbDecay = dereverbDecay;
		}

		public int getNoiseSuppresion()
		{
			return mNoiseSuppression;
		}

		public float getDereverbLevel()
		{
			return mDereverbLevel;
		}

		public float getDereverbDecay()
		{
			return mDereverbDecay;
		}

		@Override
		public String toString()
		{
			return String.format("NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f", this.mNoiseSuppression, this.mDereverbLevel, this.mDereverbDecay);
		}

	}

	/**
	 * Builder-style settings for one device: each setter returns this so init can chain calls, and
	 * the getters read the stored values when asked.
	 */
	public static class Configuration
	{
		/**
		 * AUDIO_MODE_AUTO and AUDIO_SOURCE_AUTO are -1 sentinels that the matching getters resolve
		 * at call time rather than pass on.
		 */
		public static final int AUDIO_MODE_AUTO = -1;
		public static final int AUDIO_MODE_NORMAL = AudioManager.MODE_NORMAL;
		public static final int AUDIO_MODE_IN_CALL = AudioManager.MODE_IN_CALL;

		public static final int AUDIO_SOURCE_AUTO = -1;
		public static final int AUDIO_SOURCE_MIC = 0;
		public static final int SAMPLE_RATE_DEFAULT = -1;
		public static final int SAMPLE_RATE_8K = 8000;
		public static final int SAMPLE_RATE_16K = 16000;
		public static final int SAMPLE_RATE_32K = 32000;
		public static final int SAMPLE_RATE_44K = 44100;
		public static final int SAMPLE_RATE_48K = 48000;
		/**
		 * Bit flags combined with OR in mHacks, so several can be on at once.
		 */
		public static final int HACK_SGS = 0x0001;
		public static final int HACK_TONE = 0x0002;
		public static final int HACK_SPEAKER = 0x0004;
		public static final int HACK_SONY = 0x0008;
		public static final int ENCODING_DEFAULT = 0;
		public static final int ENCODING_16BIT = 1;

		public static final int REC_CHANNEL_DEFAULT = 0;
		public static final int REC_CHANNEL_MONO = 1;

		public static final int OPENSL_DONT_USE = 0;
		public static final int OPENSL_USE_IF_AVAIL = 1;
		public static final int OPENSL_FORCE_USE = 2;

		private static final float HIGH_END_DEVICE_MIPS_THRESHOLD = 800.0f;
		private static final int[] SAMPLE_RATES = {SAMPLE_RATE_48K, SAMPLE_RATE_44K, SAMPLE_RATE_32K, 22050, SAMPLE_RATE_16K, 11025, SAMPLE_RATE_8K};

		/**
		 * Returned unchanged by getSampleRateFrequency; the value is not checked against any list
		 * of rates.
		 */
		private int mSampleRateFrequency = SAMPLE_RATE_16K;

		private int mAudioMode = Configuration.AUDIO_MODE_AUTO;
		private int mOpenSL = OPENSL_USE_IF_AVAIL;
		private float mMicLevel = 1.0f;
		/**
		 * The starting flag set depends on VersionManager's vendor check, so every configuration,
		 * including the default, begins with HACK_SPEAKER on those devices and with no flags
		 * elsewhere.
		 */
		private int mHacks = VersionManager.isSamsung() ? HACK_SPEAKER : 0;
		private int mAudioSource = AUDIO_SOURCE_AUTO;
		private int mRecChannel = REC_CHANNEL_MONO;
		private int mEncoding = ENCODING_16BIT;
		/**
		 * Stays null unless sound() is called, so getSoundPreprocessingConfig returns null for
		 * most entries.
		 */
		private SoundPreprocessingConfig mSndPreprocessingConfig;
		private boolean mAudioFocus = true;

		public Configuration openSL(int use)
		{
			mOpenSL = use;
			return this;
		}

		public Configuration audioMode(int mode)
		{
			mAudioMode = mode;
			return this;
		}

		/**
		 * Package-private raw getters (audioMode, audioSource, openSL, recChannel) return the
		 * stored codes, while the public getters return resolved platform constants.
		 */
		int audioMode()
		{
			return mAudioMode;
		}

		public Configuration micLevel(float level)
		{
			mMicLevel = level;
			return this;
		}

		/**
		 * ORs the given bits in; for example 0 with HACK_SGS | HACK_TONE gives 0x3.
		 */
		public Configuration addHacks(int hacks)
		{
			mHacks |= hacks;
			return this;
		}

		/**
		 * Clears only the given bits; starting from 0x3, removing HACK_SGS leaves 0x2, and
		 * clearing a bit that is not set changes nothing.
		 */
		public Configuration removeHacks(int hacks)
		{
			mHacks &= (~hacks);
			return this;
		}

		public Configuration sound(SoundPreprocessingConfig sndPreprocessing)
		{
			mSndPreprocessingConfig = sndPreprocessing;
			return this;
		}

		public Configuration audioSource(int source)
		{
			mAudioSource = source;
			return this;
		}

		public Configuration setSampleRateFrequency(int sampleRateFrequency)
		{
			mSampleRateFrequency = sampleRateFrequency;
			return this;
		}

		int audioSource()
		{
			return mAudioSource;
		}

		/**
		 * IN_CALL and NORMAL are returned as stored; AUTO or any other value runs detectAudioMode,
		 * and that detection runs on every call because nothing is cached.
		 */
		public int getAudioMode()
		{
			int result;

			switch (mAudioMode)
			{
			case AUDIO_MODE_IN_CALL:
				result = AUDIO_MODE_IN_CALL;
				break;
			case AUDIO_MODE_NORMAL:
				result = AUDIO_MODE_NORMAL;
				break;
			default:
				result = detectAudioMode();
				break;
			}

			return result;
		}

		public float getMicLevel()
		{
			return mMicLevel;
		}

		/**
		 * True when any of the given bits is set; with mHacks 0x3, isHackEnabled(HACK_TONE) gives
		 * 0x2 > 0, which is true.
		 */
		public boolean isHackEnabled(int hack)
		{
			return (mHacks & hack) > 0;
		}


		public boolean supportsOpenSL()
		{
			return VersionManager.getApiLevel() >= 9;
		}

		/**
		 * FORCE_USE turns OpenSL on whatever the API level; USE_IF_AVAIL needs API 9 or higher;
		 * DONT_USE, or any other code, gives false.
		 */
		public boolean useOpenSL()
		{
			boolean useOpenSL = (mOpenSL == OPENSL_FORCE_USE);

			if (!useOpenSL)
			{
				useOpenSL = (supportsOpenSL() && mOpenSL == OPENSL_USE_IF_AVAIL);
			}

			return useOpenSL;
		}

		int openSL()
		{
			return mOpenSL;
		}

		public SoundPreprocessingConfig getSoundPreprocessingConfig()
		{
			return mSndPreprocessingConfig;
		}

		/**
		 * Tries MODE_IN_COMMUNICATION first, then MODE_IN_CALL_NETWORK, and takes the first one
		 * the platform's AudioManager declares.
		 */
		private int detectAudioMode()
		{
			int mode = AUDIO_MODE_NORMAL;
			boolean isModeInCommunicationPresent = false;

			try
			{
				mode = getModeInCommunicationValue();
				isModeInCommunicationPresent = true;
				Log.d("PJSIPAudio MODE_IN_COMMUNICATION present");
			}
			catch (Exception ex)
			{
				Log.w("Error while obtaining MODE_IN_COMMUNICATION: " + ex);
			}

			// The second lookup runs only when the first one threw, so a present
			// MODE_IN_COMMUNICATION always wins.
			if (!isModeInCommunicationPresent)
			{
				try
				{
					mode = getModeInCallNetworkValue();
					isModeInCommunicationPresent = true;
					Log.d("PJSIPAudio MODE_IN_CALL_NETWORK present");
				}
				catch (Exception ex)
				{
					Log.w("Error while obtaining MODE_IN_CALL_NETWORK: " + ex);
				}
			}

			// With neither field found, the result is AUDIO_MODE_IN_CALL when the vendor check is
			// false and stays AUDIO_MODE_NORMAL when it is true; useOpenSL() still runs when the
			// vendor check is true but does not change the result.
			if (!isModeInCommunicationPresent)
			{
				if (!VersionManager.isSamsung() || useOpenSL())
				{
					if (!VersionManager.isSamsung())
					{
						mode = AUDIO_MODE_IN_CALL;
					}
				}
			}

			return mode;
		}

		// Looked up by reflection, the field may be missing on older platforms.
		private static int getModeInCommunicationValue()
		{
			try
			{
				return AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION").getInt(AudioManager.class);
			}
			catch (Exception e)
			{
				Log.w("PJSIPAudio MODE_IN_COMMUNICATION obtain error: " + e);
				throw new RuntimeException(e);
			}
		}

		/**
		 * Like the method above, it logs and then rethrows as RuntimeException, so
		 * detectAudioMode's catch can move on to its next fallback.
		 */
		private static int getModeInCallNetworkValue()
		{
			try
			{
				return AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK").getInt(AudioManager.class);
			}
			catch (Exception e)
			{
				Log.w("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: " + e);
				throw new RuntimeException(e);
			}
		}

		/**
		 * AUTO tries VOICE_COMMUNICATION, AUDIO_SOURCE_MIC maps to MIC, and any other stored code
		 * also falls back to MIC through the initial value.
		 */
		public int getAudioSource()
		{
			int audioSource = MediaRecorder.AudioSource.MIC;

			switch (mAudioSource)
			{
			case AUDIO_SOURCE_MIC:
				audioSource = MediaRecorder.AudioSource.MIC;
				break;
			case AUDIO_SOURCE_AUTO:
				// VOICE_COMMUNICATION is looked up by reflection, it may be missing on older platforms
				audioSource = getVoiceCommunicationAudioSourceIfAvailable();
				break;
			}

			return audioSource;
		}

		/**
		 * Never throws: if the field is missing or unreadable, the MIC value set before the try is
		 * returned.
		 */
		private static int getVoiceCommunicationAudioSourceIfAvailable()
		{
			int result = MediaRecorder.AudioSource.MIC;

			try
			{
				result = MediaRecorder.AudioSource.class.getDeclaredField("VOICE_COMMUNICATION").getInt(MediaRecorder.AudioSource.class);
			}
			catch (Exception e)
			{
				Log.d("PJSIPAudio VOICE_COMMUNICATION feature are not present. Use default. Reason:" + e.getMessage());
				// just return default
			}

			return result;
		}

		public Configuration recChannel(int recChannel)
		{
			mRecChannel = recChannel;
			return this;
		}

		int recChannel()
		{
			return mRecChannel;
		}

		/**
		 * Only REC_CHANNEL_MONO gives CHANNEL_IN_MONO; REC_CHANNEL_DEFAULT and any unknown code
		 * give CHANNEL_CONFIGURATION_DEFAULT.
		 */
		public int getRecChannel()
		{
			int result;

			switch (mRecChannel)
			{
			case REC_CHANNEL_MONO:
				result = AudioFormat.CHANNEL_IN_MONO;
				break;
			default:
				result = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
				break;
			}

			return result;
		}

		public Configuration encoding(int encoding)
		{
			mEncoding = encoding;
			return this;
		}

		/**
		 * Only ENCODING_16BIT gives ENCODING_PCM_16BIT; everything else gives
		 * AudioFormat.ENCODING_DEFAULT.
		 */
		public int getEncoding()
		{
			int result;

			switch (mEncoding)
			{
			case ENCODING_16BIT:
				result = AudioFormat.ENCODING_PCM_16BIT;
				break;
			default:
				result = AudioFormat.ENCODING_DEFAULT;
				break;
			}

			return result;
		}

		public Configuration audioFocus(boolean use)
		{
			mAudioFocus = use;
			return this;
		}

		public boolean isAudioFocusEnabled()
		{
			return mAudioFocus;
		}

		public int getSampleRateFrequency()
		{
			return mSampleRateFrequency;
		}

		/**
		 * Goes through getAudioMode, so printing an AUTO configuration runs the reflection lookups
		 * and writes their log lines.
		 */
		@Override
		public String toString()
		{
			return String.format("audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f", getAudioMode(), supportsOpenSL(), mOpenSL, mHacks, mMicLevel);
		}

	}

	/**
	 * Returned for any device with no table entry; it is one shared instance, so every unmatched
	 * device gets the same object.
	 */
	private static final Configuration DEFUALT_CONFIGURATION = new Configuration();
	private static Configuration sConfiguration;
	/**
	 * These fields must stay above the static block: static initializers run in text order, and
	 * init() would otherwise find this map and SND_PREPROCESS_REDUCE_NOISE still null.
	 */
	private static HashMap<Device, Configuration> sConfigurations = new HashMap<Device, Configuration>();
	private static SoundPreprocessingConfig SND_PREPROCESS_REDUCE_NOISE = new SoundPreprocessingConfig(40, 0.8f, 0.6f);

	static
	{
		init();
	}

	/**
	 * Exact-platform entries do not inherit from the same model's "any" entry. For example,
	 * gt-i9100 on 4.0.3 gets OpenSL off and mic level 2 but the default 16 kHz rate, while
	 * gt-i9100 on 4.1.2 finds no exact key and gets the 32 kHz "any" entry.
	 */
	private static void init()
	{
		add(device("gt-i9000"), configuration().addHacks(Configuration.HACK_SGS | Configuration.HACK_TONE).openSL(Configuration.OPENSL_DONT_USE));
		add(device("gt-i9000", "2.2"), configuration().addHacks(Configuration.HACK_TONE).openSL(Configuration.OPENSL_DONT_USE).audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-i9000", "2.2.1"),
				configuration().addHacks(Configuration.HACK_SGS | Configuration.HACK_TONE).openSL(Configuration.OPENSL_DONT_USE).audioMode(Configuration.AUDIO_MODE_IN_CALL).micLevel(0.8f));
		add(device("gt-i9000", "2.3.3"),
				configuration().addHacks(Configuration.HACK_SGS).openSL(Configuration.OPENSL_DONT_USE).audioMode(Configuration.AUDIO_MODE_IN_CALL).micLevel(0.2f).sound(SND_PREPROCESS_REDUCE_NOISE));
		add(device("gt-i9000", "2.3.4"), configuration().addHacks(Configuration.HACK_SGS | Configuration.HACK_TONE).openSL(Configuration.OPENSL_DONT_USE).audioMode(Configuration.AUDIO_MODE_IN_CALL).micLevel(0.8f));
		add(device("gt-i9000", "2.3.6"),
				configuration().removeHacks(Configuration.HACK_SGS).addHacks(Configuration.HACK_TONE).openSL(Configuration.OPENSL_DONT_USE).audioMode(Configuration.AUDIO_MODE_NORMAL).micLevel(0.8f).sound(SND_PREPROCESS_REDUCE_NOISE));
		add(device("shv-e110"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("shv-e160"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("gt-i9001"), configuration().addHacks(Configuration.HACK_SGS).audioMode(Configuration.AUDIO_MODE_NORMAL).audioSource(Configuration.AUDIO_SOURCE_MIC));
		add(device("gt-i9001", "2.3.3"), configuration().addHacks(Configuration.HACK_SGS).openSL(Configuration.OPENSL_DONT_USE).audioMode(Configuration.AUDIO_MODE_NORMAL).audioSource(Configuration.AUDIO_SOURCE_MIC));
		add(device("gt-i9003"), configuration().addHacks(Configuration.HACK_SGS));
		add(device("gt-i9070"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_16K));
		add(device("shv-e110s"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("gt-i9100", "2.3.3"), configuration().openSL(Configuration.OPENSL_FORCE_USE));
		add(device("gt-i9100", "4.0.3"), configuration().openSL(Configuration.OPENSL_DONT_USE).micLevel(2f));
		add(device("gt-s5300"), configuration().audioMode(Configuration.AUDIO_MODE_IN_CALL).setSampleRateFrequency(Configuration.SAMPLE_RATE_44K));
		add(device("gt-s5360"), configuration().audioMode(Configuration.AUDIO_MODE_IN_CALL).setSampleRateFrequency(Configuration.SAMPLE_RATE_44K));
		add(device("gt-s5361"), configuration().audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-s5362"), configuration().audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-s5363"), configuration().audioMode(Configuration.AUDIO_MODE_IN_CALL));
		add(device("gt-s6102"), configuration().audioMode(Configuration.AUDIO_MODE_IN_CALL));
		add(device("gt-p1000"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("gt-p1010"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("nexus s"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("nexus s 4g"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("desire"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("desire hd", "2.3.3"), configuration().openSL(Configuration.OPENSL_DONT_USE).micLevel(0.4f).sound(SND_PREPROCESS_REDUCE_NOISE));
		add(device("mb525"), configuration().removeHacks(Configuration.HACK_TONE).audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("mb860"), configuration().removeHacks(Configuration.HACK_TONE).audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("me860"), configuration().removeHacks(Configuration.HACK_TONE).audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("lt26i"), configuration().audioMode(Configuration.AUDIO_MODE_NORMAL));
		add(device("gt-i5800"), configuration().audioMode(Configuration.AUDIO_MODE_IN_CALL));
		add(device("m18a"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("sch-i510"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("sch-i520"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("adr6400l"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("thunderbolt"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("gt-p7510"), configuration().openSL(Configuration.OPENSL_DONT_USE));
		add(device("htc one x", "4.0.4"), configuration().audioMode(Configuration.AUDIO_MODE_NORMAL));

		// devices below use a 32 kHz sampling rate
		add(device("huawei y300-0100"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("huawei g510-0200"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("combo"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("lg-e610"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("gt-i9100"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("st26i"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("mt500"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("n818"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
		add(device("swipe sonic"), configuration().setSampleRateFrequency(Configuration.SAMPLE_RATE_32K));
	}

	private static Device device(String model)
	{
		return new Device(model);
	}

	private static Device device(String model, String platform)
	{
		return new Device(model, platform);
	}

	private static Configuration configuration()
	{
		return new Configuration();
	}

	/**
	 * A duplicate key is logged, and then the later put replaces the earlier configuration, so the
	 * entry added last wins.
	 */
	private static void add(Device device, Configuration configuration)
	{
		if (sConfigurations.containsKey(device))
		{
			Log.e("PJSIPAudioDevices duplicate configuration detected for " + device);
		}

		sConfigurations.put(device, configuration);
	}

	/**
	 * Resolves the configuration once and caches it in sConfiguration, so later calls return the
	 * same object and ignore any later table change.
	 */
	public static Configuration getConfigurationForThisDevice()
	{
		if (sConfiguration == null)
		{
			String deviceInfo = "";

			String platform = VersionManager.getPlatformVersion();
			String model = VersionManager.getModel();

			if (model == null)
			{
				model = "";
			}

			// Table keys are lowercase; Locale.ENGLISH keeps the case mapping the same in every
			// locale, so a Turkish default locale cannot turn "I" into a dotless i. A null model
			// becomes "", which matches no entry and ends at the default.
			model = model.toLowerCase(java.util.Locale.ENGLISH);

			Device device = new Device(model, platform);
			deviceInfo = "AudioDeviceConfiguration Current device:" + device;

			Log.d(deviceInfo);

			// The platform is compared exactly: "GT-I9000" on "2.3.6" matches the ("gt-i9000",
			// "2.3.6") entry, while "2.3.7" misses and falls through to ("gt-i9000", "any").
			sConfiguration = sConfigurations.get(device);

			if (sConfiguration == null)
			{
				// try to get the config for all platforms
				device = new Device(model, "any");
				sConfiguration = sConfigurations.get(device);
			}

			// Neither lookup matched, so the shared default is used and cached like any other
			// result.
			if (sConfiguration == null)
			{
				sConfiguration = DEFUALT_CONFIGURATION;
			}
		}

		return sConfiguration;
	}

}
