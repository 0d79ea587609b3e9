/*
 * Holds per-device audio settings for the SIP audio layer as small integer codes, set through
 * chained setters that each return this. On read, getAudioMode, getAudioSource, getRecChannel and
 * getEncoding turn the stored codes into AudioManager, MediaRecorder and AudioFormat values. When
 * a mode or source is left on auto, they probe AudioManager or MediaRecorder.AudioSource by
 * reflection. Fields start from fixed defaults, except that Samsung devices also get the speaker
 * hack bit.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.jalvatra.util.Log;

import java.lang.reflect.Field;

import unique.packagename.util.VersionManager;

public class PJSIPAudioDevices$Configuration {
	/**
	 * Values for mOpenSL, read by useOpenSL: 0 disables OpenSL, 1 enables it only when
	 * supportsOpenSL holds, and 2 enables it at any API level.
	 */
	public static final int OPENSL_DONT_USE = 0;
	public static final int OPENSL_USE_IF_AVAIL = 1;
	public static final int OPENSL_FORCE_USE = 2;
	/**
	 * One-bit flags OR-ed into mHacks, so several can be combined and each tested with
	 * isHackEnabled.
	 */
	public static final int HACK_SGS = 1;
	public static final int HACK_TONE = 2;
	public static final int HACK_SPEAKER = 4;
	public static final int HACK_SONY = 8;
	/**
	 * Codes for mAudioMode; -1 makes getAudioMode detect the mode on each read instead of
	 * returning a fixed value.
	 */
	public static final int AUDIO_MODE_AUTO = -1;
	public static final int AUDIO_MODE_NORMAL = 0;
	public static final int AUDIO_MODE_IN_CALL = 2;
	/**
	 * Codes for mAudioSource; -1 asks getAudioSource to probe for VOICE_COMMUNICATION, and 0
	 * selects source 1.
	 */
	public static final int AUDIO_SOURCE_AUTO = -1;
	public static final int AUDIO_SOURCE_MIC = 0;
	/**
	 * Codes for mRecChannel and mEncoding, translated by getRecChannel and getEncoding; they are
	 * not the AudioFormat values themselves.
	 */
	public static final int REC_CHANNEL_DEFAULT = 0;
	public static final int REC_CHANNEL_MONO = 1;
	public static final int ENCODING_DEFAULT = 0;
	public static final int ENCODING_16BIT = 1;
	public static final int SAMPLE_RATE_DEFAULT = -1;
	public static final int SAMPLE_RATE_8K = 8000;
	public static final int SAMPLE_RATE_16K = 16000;
	public static final int SAMPLE_RATE_32K = 32000;
	public static final int SAMPLE_RATE_44K = 44100;
	public static final int SAMPLE_RATE_48K = 48000;
	private static final int[] SAMPLE_RATES = new int[]{48000, 44100, 32000, 22050, 16000, 11025, 8000};
	private PJSIPAudioDevices$SoundPreprocessingConfig mSndPreprocessingConfig;
	private int mSampleRateFrequency = 16000;
	private int mAudioMode = -1;
	private int mOpenSL = 1;
	private float mMicLevel = 1.0F;
	/**
	 * On Samsung, HACK_SPEAKER (4) is set in every new Configuration, including each table entry
	 * and the default, until removeHacks(4) is called.
	 */
	private int mHacks = VersionManager.isSamsung()?4:0;
	private int mAudioSource = -1;
	private int mRecChannel = 1;
	private int mEncoding = 1;
	private boolean mAudioFocus = false;
	private static final float HIGH_END_DEVICE_MIPS_THRESHOLD = 800.0F;

	public PJSIPAudioDevices$Configuration() {
	}

	public PJSIPAudioDevices$Configuration openSL(int osl) {
		this.mOpenSL = osl;
		return this;
	}

	public PJSIPAudioDevices$Configuration audioMode(int am) {
		this.mAudioMode = am;
		return this;
	}

	int audioMode() {
		return this.mAudioMode;
	}

	public PJSIPAudioDevices$Configuration micLevel(float ml) {
		this.mMicLevel = ml;
		return this;
	}

	public PJSIPAudioDevices$Configuration addHacks(int h) {
		// Adds bits without clearing others: with mHacks 4, addHacks(1|2) gives 7.
		this.mHacks |= h;
		return this;
	}

	public PJSIPAudioDevices$Configuration removeHacks(int h) {
		// Clears only the given bits: removeHacks(2) on 7 leaves 5, and clearing a bit that is not
		// set changes nothing.
		this.mHacks &= ~h;
		return this;
	}

	public PJSIPAudioDevices$Configuration sound(PJSIPAudioDevices$SoundPreprocessingConfig sound) {
		this.mSndPreprocessingConfig = sound;
		return this;
	}

	public PJSIPAudioDevices$Configuration audioSource(int audioSource) {
		this.mAudioSource = audioSource;
		return this;
	}

	public PJSIPAudioDevices$Configuration setSampleRateFrequency(int sampleRateFrequency) {
		this.mSampleRateFrequency = sampleRateFrequency;
		return this;
	}

	int audioSource() {
		return this.mAudioSource;
	}

	/**
	 * Codes 0 and 2 pass through unchanged. Any other stored value, not only -1, runs
	 * detectAudioMode, which is not cached and so reflects and logs on every call.
	 */
	public int getAudioMode() {
		int ret;
		switch (mAudioMode) {
		case 0:
			ret = 0;
			break;
		case 2:
			ret = 2;
			break;
		default:
			ret = this.detectAudioMode();
			break;
		}

		return ret;
	}

	public float getMicLevel() {
		return this.mMicLevel;
	}

	public boolean isHackEnabled(int hack) {
		// A mask with several bits is true if any one of them is set: with mHacks 5,
		// isHackEnabled(2) is false but isHackEnabled(3) is true.
		return (this.mHacks & hack) > 0;
	}

	public boolean supportsOpenSL() {
		return VersionManager.getApiLevel() >= 9;
	}

	public boolean useOpenSL() {
		// OPENSL_FORCE_USE enables OpenSL even below API 9, OPENSL_USE_IF_AVAIL needs API 9 or
		// higher, and any other value disables it.
		return this.mOpenSL == 2 || this.supportsOpenSL() && this.mOpenSL == 1;
	}

	int openSL() {
		return this.mOpenSL;
	}

	public PJSIPAudioDevices$SoundPreprocessingConfig getSoundPreprocessingConfig() {
		return this.mSndPreprocessingConfig;
	}

	/**
	 * Tries the MODE_IN_COMMUNICATION constant first, then MODE_IN_CALL_NETWORK, catching each
	 * helper's RuntimeException. If neither is found, non-Samsung devices get 2. Samsung devices
	 * get 0, either from the early return when OpenSL is off or from the final return of mode,
	 * which is still 0.
	 */
	private int detectAudioMode() {
		int mode = 0;
		int mic = 0;
		boolean isSet = false;
		
		try {
			mic = getModeInCommunicationValue();
			Log.d("PJSIPAudio MODE_IN_COMMUNICATION present");
			isSet = true;
		} catch (Exception e) {
			Log.w("Error while obtaining MODE_IN_COMMUNICATION: " + e);
		}

		if(!isSet) {
			try {
				mic = getModeInCallNetworkValue();
				Log.d("PJSIPAudio MODE_IN_CALL_NETWORK present");
				isSet = true;
			} catch (Exception e) {
				Log.w("Error while obtaining MODE_IN_CALL_NETWORK: " + e);
			}
		}

		if(!isSet) {
			if(VersionManager.isSamsung() && !this.useOpenSL()) {
				return 0;
			}

			if(!VersionManager.isSamsung()) {
				return 2;
			}
		}

		return isSet ? mic : mode;
	}

	/**
	 * Reads the static field by reflection; getInt ignores its argument for a static field. A
	 * failed lookup or access is logged and rethrown unchecked, so detectAudioMode can move on to
	 * the next candidate.
	 */
	private static int getModeInCommunicationValue() {
		int mode = -1;

		try {
			Field field = AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION");
			mode = field.getInt(AudioManager.class);
		} catch (Exception e) {
			Log.w("PJSIPAudio MODE_IN_COMMUNICATION obtain error: " + e);
			throw new RuntimeException(e);
		}

		return mode;
	}

	/**
	 * Same pattern as getModeInCommunicationValue; detectAudioMode tries this field only after
	 * that one fails.
	 */
	private static int getModeInCallNetworkValue() {
		int mode = -1;

		try {
			Field field = AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK");
			mode = field.getInt(AudioManager.class);
		} catch (Exception e) {
			Log.w("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: " + e);
			throw new RuntimeException(e);
		}

		return mode;
	}

	/**
	 * Any stored code other than -1 yields 1 (MediaRecorder.AudioSource.MIC). -1 tries the
	 * VOICE_COMMUNICATION source and falls back to 1.
	 */
	public int getAudioSource() {
		int ret = 1;
		switch (mAudioSource) {
		case -1:
			ret = getVoiceCommunicationAudioSourceIfAvailable();
			break;
		case 0:
			ret = 1;
		}

		return ret;
	}

	/**
	 * Unlike the mode helpers, a failure here is logged at debug level and swallowed, leaving the
	 * default 1.
	 */
	private static int getVoiceCommunicationAudioSourceIfAvailable() {
		String tag = "VOICE_COMMUNICATION";
		int ret = 1;

		try {
			Field field = MediaRecorder.AudioSource.class.getDeclaredField(tag);
			ret = field.getInt(MediaRecorder.AudioSource.class);
		} catch (Exception e) {
			Log.d("PJSIPAudio " + tag + " feature are not present. Use default. Reason:" + e.getMessage());
		}

		return ret;
	}

	public PJSIPAudioDevices$Configuration recChannel(int cnt) {
		this.mRecChannel = cnt;
		return this;
	}

	int recChannel() {
		return this.mRecChannel;
	}

	/**
	 * Mono (code 1) maps to 16 (AudioFormat.CHANNEL_IN_MONO); every other code maps to 1
	 * (CHANNEL_IN_DEFAULT).
	 */
	public int getRecChannel() {
		int ret;
		switch (mRecChannel) {
		case 1:
			ret = 16;
			break;
		default:
			ret = 1;
		}

		return ret;
	}

	public PJSIPAudioDevices$Configuration encoding(int encoding) {
		this.mEncoding = encoding;
		return this;
	}

	/**
	 * Code 1 maps to 2 (AudioFormat.ENCODING_PCM_16BIT); every other code maps to 1
	 * (ENCODING_DEFAULT).
	 */
	public int getEncoding() {
		int ret;
		switch (mEncoding) {
		case 1:
			ret = 2;
			break;
		default:
			ret = 1;
		}

		return ret;
	}

	public PJSIPAudioDevices$Configuration audioFocus(boolean enable) {
		this.mAudioFocus = enable;
		return this;
	}

	public boolean isAudioFocusEnabled() {
		return this.mAudioFocus;
	}

	public int getSampleRateFrequency() {
		return this.mSampleRateFrequency;
	}

	@Override
	public String toString() {
		// Calls getAudioMode, so printing a configuration whose mode is on auto runs the
		// reflective detection and its logging.
		return String.format("audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f", new Object[]{Integer.valueOf(this.getAudioMode()), Boolean.valueOf(this.supportsOpenSL()), Integer.valueOf(this.mOpenSL), Integer.valueOf(this.mHacks), Float.valueOf(this.mMicLevel)});
	}
}
