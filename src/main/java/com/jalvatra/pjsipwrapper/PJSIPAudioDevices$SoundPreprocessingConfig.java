/*
 * Immutable holder for three sound-preprocessing settings: an integer noise suppression value and
 * float dereverb level and decay. All three are fixed at construction and read back through
 * getters, so one instance can be shared by several device configurations.
 */
package com.jalvatra.pjsipwrapper;

public class PJSIPAudioDevices$SoundPreprocessingConfig {
	private int mNoiseSuppression;

	private float mDereverbLevel;

	private float mDereverbDecay;

	public PJSIPAudioDevices$SoundPreprocessingConfig(int noiseSuppression, float dereverbLevel, float dereverbDecay) {
		this.mNoiseSuppression = noiseSuppression;
		this.mDereverbLevel = dereverbLevel;
		this.mDereverbDecay = dereverbDecay;
	}

	public int getNoiseSuppresion() {
		return this.mNoiseSuppression;
	}

	public float getDereverbLevel() {
		return this.mDereverbLevel;
	}

	public float getDereverbDecay() {
		return this.mDereverbDecay;
	}

	@Override
	public String toString() {
		return String.format("NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f", new Object[]{Integer.valueOf(this.mNoiseSuppression), Float.valueOf(this.mDereverbLevel), Float.valueOf(this.mDereverbDecay)});
	}
}
