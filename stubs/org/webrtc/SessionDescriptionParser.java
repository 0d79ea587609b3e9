// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// parses an SDP text into its session lines and media sections, lets a filter rewrite them and
// writes the text back.
package org.webrtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SessionDescriptionParser {
	private final String originalText;
	private SessionDescription.Type type;
	private int callId = -1;
	final List<String> sessionLines = new ArrayList<String>();
	final List<MediaSdp> medias = new ArrayList<MediaSdp>();
	private FilterBuilder filterBuilder;

	private SessionDescriptionParser(String sdp) {
		originalText = sdp;
		MediaSdp current = null;
		for (String line : sdp.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith("m=")) {
				current = new MediaSdp(line);
				medias.add(current);
			} else if (current != null) {
				current.lines.add(line);
			} else {
				sessionLines.add(line);
			}
		}
	}

	public static SessionDescriptionParser parseSdp(String sdp) {
		return new SessionDescriptionParser(sdp != null ? sdp : "");
	}

	public void setType(SessionDescription.Type type) {
		this.type = type;
	}

	public SessionDescription.Type getType() {
		return type;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	/** The session id of the o= line, "" without one. */
	public String getOriginId() {
		String[] origin = origin();
		return origin.length > 1 ? origin[1] : "";
	}

	/** The session version of the o= line, 0 without one. */
	public long getOriginVersion() {
		String[] origin = origin();
		try {
			return origin.length > 2 ? Long.parseLong(origin[2]) : 0L;
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	private String[] origin() {
		for (String line : sessionLines) {
			if (line.startsWith("o=")) {
				return line.substring(2).trim().split(" +");
			}
		}
		return new String[0];
	}

	/** The address of the session c= line, or of the first media c= line; null without one. */
	public String getConnection() {
		String address = connection(sessionLines);
		for (int i = 0; address == null && i < medias.size(); i++) {
			address = connection(medias.get(i).lines);
		}
		return address;
	}

	private static String connection(List<String> lines) {
		for (String line : lines) {
			if (line.startsWith("c=")) {
				String[] parts = line.substring(2).trim().split(" +");
				return parts.length > 2 ? parts[2] : null;
			}
		}
		return null;
	}

	/** The first audio section, or null. */
	public MediaSdp getAudioSdp() {
		return media("audio");
	}

	/** The first video section, or null. */
	public MediaSdp getVideoSdp() {
		return media("video");
	}

	MediaSdp media(String kind) {
		for (MediaSdp media : medias) {
			if (kind.equals(media.media)) {
				return media;
			}
		}
		return null;
	}

	/** The description as it was parsed. */
	public SessionDescription getDescription() {
		return new SessionDescription(type, originalText);
	}

	/** The description as it stands now, with every built filter and port change applied. */
	public SessionDescription getModifiedDescription() {
		return new SessionDescription(type, toString());
	}

	public FilterBuilder getFilterBuilder() {
		if (filterBuilder == null) {
			filterBuilder = new FilterBuilder();
		}
		return filterBuilder;
	}

	/** Value of the first session-level "a=name:value" line, or null. */
	String sessionAttribute(String name) {
		for (String line : sessionLines) {
			if (line.equals("a=" + name)) {
				return "";
			}
			if (line.startsWith("a=" + name + ":")) {
				return line.substring(name.length() + 3);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for (String line : sessionLines) {
			out.append(line).append("\r\n");
		}
		for (MediaSdp media : medias) {
			media.write(out);
		}
		return out.toString();
	}

	/**
	 * Collects changes to the whole description and gives the filters of its audio and video
	 * sections; build() applies them all to this parser.
	 */
	public class FilterBuilder {
		private final List<Runnable> steps = new LinkedList<Runnable>();

		FilterBuilder() {
		}

		public MediaSdp.FilterBuilder getAudioFilter() {
			MediaSdp audio = getAudioSdp();
			return audio != null ? audio.getFilterBuilder() : null;
		}

		public MediaSdp.FilterBuilder getVideoFilter() {
			MediaSdp video = getVideoSdp();
			return video != null ? video.getFilterBuilder() : null;
		}

		/** Appends a session-level line. */
		public void append(final String line) {
			steps.add(new Runnable() {
				@Override
				public void run() {
					sessionLines.add(line);
				}
			});
		}

		/** Removes the "a=name" attribute lines from the session and from every media section. */
		public void addFilterOutAttr(final String name) {
			steps.add(new Runnable() {
				@Override
				public void run() {
					Iterator<String> it = sessionLines.iterator();
					while (it.hasNext()) {
						String line = it.next();
						if (line.equals("a=" + name) || line.startsWith("a=" + name + ":")) {
							it.remove();
						}
					}
					for (MediaSdp media : medias) {
						media.removeAttribute(name);
					}
				}
			});
		}

		public void build() {
			for (Runnable step : steps) {
				step.run();
			}
			steps.clear();
			for (MediaSdp media : medias) {
				media.applyFilter();
			}
		}
	}
}
