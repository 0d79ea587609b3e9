// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// a labelled set of audio and video tracks.
package org.webrtc;

import java.util.LinkedList;

/**
 * Keeps tracks only in the two Java lists; no native stream exists, so adding, removing and
 * dispose just edit them.
 */
public class MediaStream {
	public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
	public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
	private final String label;

	MediaStream(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	/** A null track (no camera, no microphone) is not added and gives false. */
	public boolean addTrack(AudioTrack track) {
		if (track == null || audioTracks.contains(track)) {
			return false;
		}
		return audioTracks.add(track);
	}

	public boolean addTrack(VideoTrack track) {
		if (track == null || videoTracks.contains(track)) {
			return false;
		}
		return videoTracks.add(track);
	}

	public boolean removeTrack(VideoTrack track) {
		return videoTracks.remove(track);
	}

	public boolean hasVideoTrack() {
		return !videoTracks.isEmpty();
	}

	/** The first video track, or null. */
	public VideoTrack getVideoTrack() {
		return videoTracks.isEmpty() ? null : videoTracks.getFirst();
	}

	/** The first audio track, or null. */
	public AudioTrack getAudioTrack() {
		return audioTracks.isEmpty() ? null : audioTracks.getFirst();
	}

	void dispose() {
		for (AudioTrack track : audioTracks) {
			track.dispose();
		}
		for (VideoTrack track : videoTracks) {
			track.dispose();
		}
		audioTracks.clear();
		videoTracks.clear();
	}

	@Override
	public String toString() {
		return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
	}
}
