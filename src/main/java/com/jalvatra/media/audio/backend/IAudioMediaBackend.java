/*
 * Declares call audio control by call id: mute, DTMF mode, noise suppression, gain control and
 * echo cancellation. It also exposes loudspeaker state, per-call stream statistics and a
 * network-type hint. The int results give 0 for success.
 */
package com.jalvatra.media.audio.backend;

import android.content.Context;

import com.jalvatra.media.audio.AudioStreamStats;

/**
 * Audio side of a media backend. The int-returning setters report 0 on success.
 */
public interface IAudioMediaBackend {

	void setContext(Context context);

	void setInternetConnectionInfo(boolean wifi);

	/**
	 * Chooses whether DTMF is sent over muted audio.
	 */
	int setDtmfMode(boolean dtmfOverMutedAudio);

	/**
	 * Mutes or unmutes the audio of the call with the given id.
	 */
	int setCallMuted(int callId, boolean muted);

	AudioStreamStats getCallAudioStreamStatistics(int callId);

	boolean isLoudspeakerOn();

	int setNoiseSuppresion(boolean suppression);

	int setAutoGainControl(boolean gainControl);

	int setEchoCancellation(boolean echoCancellation);

	void release();
}
