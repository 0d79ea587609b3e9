// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// one media section ("m=" line and its lines) of an SDP text, with a filter that rewrites it.
package org.webrtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds one m= section as parsed fields plus its raw attribute lines; FilterBuilder queues edits
 * that applyFilter runs in order, and write puts the section back as CRLF-terminated text.
 */
public class MediaSdp {

	public enum MediaState {
		SENDRECV, SENDONLY, RECVONLY, INACTIVE
	}

	/** Parts of a media section the filter can change. */
	public enum Field {
		TRANSPORT, RTPMAP, FMTP
	}

	/** Codecs that are no media codecs; they survive codec order filtering. */
	private static final String[] AUXILIARY_CODECS = { "telephone-event", "cn", "red", "rtx", "ulpfec" };

	final String media;
	private int port;
	private String portSuffix = "";
	String transport;
	final List<String> formats = new ArrayList<String>();
	final List<String> lines = new ArrayList<String>();
	private FilterBuilder filterBuilder;

	/** Parses "m=audio 5000 RTP/AVP 0 8 101". */
	MediaSdp(String mLine) {
		String[] parts = mLine.substring(2).trim().split(" +");
		media = parts[0];
		String portPart = parts.length > 1 ? parts[1] : "0";
		int slash = portPart.indexOf('/');
		if (slash >= 0) {
			portSuffix = portPart.substring(slash);
			portPart = portPart.substring(0, slash);
		}
		try {
			port = Integer.parseInt(portPart);
		} catch (NumberFormatException e) {
			port = 0;
		}
		transport = parts.length > 2 ? parts[2] : "";
		for (int i = 3; i < parts.length; i++) {
			formats.add(parts[i]);
		}
	}

	public int getPort() {
		return port;
	}

	/** Port 0 rejects the section. */
	public void setPort(int port) {
		this.port = port;
	}

	/** The direction attribute of the section; sendrecv when none is given. */
	public MediaState getMediaState() {
		for (String line : lines) {
			if ("a=sendrecv".equals(line)) {
				return MediaState.SENDRECV;
			} else if ("a=sendonly".equals(line)) {
				return MediaState.SENDONLY;
			} else if ("a=recvonly".equals(line)) {
				return MediaState.RECVONLY;
			} else if ("a=inactive".equals(line)) {
				return MediaState.INACTIVE;
			}
		}
		return MediaState.SENDRECV;
	}

	/** The a=fingerprint value of the section, "" when it has none. */
	public String getFingerprint() {
		String value = attribute("fingerprint");
		return value != null ? value : "";
	}

	/** Value of the first "a=name:value" line ("" for a flag "a=name"), or null. */
	String attribute(String name) {
		for (String line : lines) {
			if (line.equals("a=" + name)) {
				return "";
			}
			if (line.startsWith("a=" + name + ":")) {
				return line.substring(name.length() + 3);
			}
		}
		return null;
	}

	/** All values of "a=name:value" lines. */
	List<String> attributes(String name) {
		List<String> values = new ArrayList<String>();
		for (String line : lines) {
			if (line.startsWith("a=" + name + ":")) {
				values.add(line.substring(name.length() + 3));
			}
		}
		return values;
	}

	/** The codec of a payload type as "name/clock[/channels]", from a=rtpmap or the static table. */
	String rtpmap(String payloadType) {
		for (String value : attributes("rtpmap")) {
			int space = value.indexOf(' ');
			if (space > 0 && value.substring(0, space).equals(payloadType)) {
				return value.substring(space + 1).trim();
			}
		}
		return staticRtpmap(payloadType);
	}

	private static String staticRtpmap(String payloadType) {
		if ("0".equals(payloadType)) {
			return "PCMU/8000";
		} else if ("3".equals(payloadType)) {
			return "GSM/8000";
		} else if ("8".equals(payloadType)) {
			return "PCMA/8000";
		} else if ("9".equals(payloadType)) {
			return "G722/8000";
		} else if ("13".equals(payloadType)) {
			return "CN/8000";
		} else if ("18".equals(payloadType)) {
			return "G729/8000";
		}
		return null;
	}

	/** Lower-case codec name of a payload type ("opus"), or null when unknown. */
	String codecName(String payloadType) {
		String map = rtpmap(payloadType);
		if (map == null) {
			return null;
		}
		int slash = map.indexOf('/');
		return (slash >= 0 ? map.substring(0, slash) : map).toLowerCase(Locale.US);
	}

	/** Payload types of a codec, in m= line order. */
	List<String> payloadTypes(String codec) {
		List<String> result = new ArrayList<String>();
		for (String format : formats) {
			if (codec.equalsIgnoreCase(codecName(format))) {
				result.add(format);
			}
		}
		return result;
	}

	/** Drops the a=rtpmap/fmtp/rtcp-fb lines of a payload type. */
	private void removePayloadLines(String payloadType) {
		Iterator<String> it = lines.iterator();
		while (it.hasNext()) {
			String line = it.next();
			if (line.startsWith("a=rtpmap:" + payloadType + " ") || line.startsWith("a=fmtp:" + payloadType + " ")
					|| line.startsWith("a=rtcp-fb:" + payloadType + " ")) {
				it.remove();
			}
		}
	}

	/** Inserts a line after the last line of a payload type, or at the end. */
	private void insertPayloadLine(String payloadType, String newLine) {
		int at = -1;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.startsWith("a=rtpmap:" + payloadType + " ") || line.startsWith("a=fmtp:" + payloadType + " ")) {
				at = i;
			}
		}
		if (at >= 0) {
			lines.add(at + 1, newLine);
		} else {
			lines.add(newLine);
		}
	}

	void removeAttribute(String name) {
		Iterator<String> it = lines.iterator();
		while (it.hasNext()) {
			String line = it.next();
			if (line.equals("a=" + name) || line.startsWith("a=" + name + ":")) {
				it.remove();
			}
		}
	}

	FilterBuilder getFilterBuilder() {
		if (filterBuilder == null) {
			filterBuilder = new FilterBuilder();
		}
		return filterBuilder;
	}

	/** Runs the filter steps queued so far. */
	void applyFilter() {
		if (filterBuilder != null) {
			filterBuilder.apply();
		}
	}

	void write(StringBuilder out) {
		out.append("m=").append(media).append(' ').append(port).append(portSuffix).append(' ').append(transport);
		for (String format : formats) {
			out.append(' ').append(format);
		}
		out.append("\r\n");
		for (String line : lines) {
			out.append(line).append("\r\n");
		}
	}

	/**
	 * Collects changes to the media section; SessionDescriptionParser.FilterBuilder.build applies
	 * them in the order given.
	 */
	public class FilterBuilder {
		private final List<Runnable> steps = new LinkedList<Runnable>();

		FilterBuilder() {
		}

		/** Replaces the transport when it is exactly {@code from}, or text inside the codec lines. */
		public void replace(final Field field, final String from, final String to) {
			steps.add(new Runnable() {
				@Override
				public void run() {
					if (field == Field.TRANSPORT) {
						if (transport.equals(from)) {
							transport = to;
						}
						return;
					}
					String prefix = field == Field.RTPMAP ? "a=rtpmap:" : "a=fmtp:";
					for (int i = 0; i < lines.size(); i++) {
						String line = lines.get(i);
						if (line.startsWith(prefix)) {
							lines.set(i, line.replace(from, to));
						}
					}
				}
			});
		}

		/**
		 * RTPMAP: sets the codec's rtpmap value (e.g. "opus/48000/2"). FMTP: sets one "key=value"
		 * parameter of the codec's fmtp line, adding the line or parameter when missing.
		 */
		public void addOrModifyCodecParam(final Field field, final String codec, final String param) {
			steps.add(new Runnable() {
				@Override
				public void run() {
					for (String payloadType : payloadTypes(codec)) {
						if (field == Field.RTPMAP) {
							setRtpmap(payloadType, param);
						} else if (field == Field.FMTP) {
							setFmtpParam(payloadType, param);
						}
					}
				}
			});
		}

		/** Appends a line to the section. */
		public void append(final String line) {
			steps.add(new Runnable() {
				@Override
				public void run() {
					lines.add(line);
				}
			});
		}

		/**
		 * Keeps only the named codecs (lower-case names), in the given order, followed by the
		 * non-media payloads (telephone-event, CN, RED, RTX, ULPFEC) in their order.
		 */
		public void setFilterCodecOrder(final List<String> codecOrder) {
			steps.add(new Runnable() {
				@Override
				public void run() {
					List<String> ordered = new ArrayList<String>();
					for (String codec : codecOrder) {
						ordered.addAll(payloadTypes(codec));
					}
					List<String> removed = new ArrayList<String>();
					for (String format : formats) {
						if (ordered.contains(format)) {
							continue;
						}
						if (isAuxiliary(codecName(format))) {
							ordered.add(format);
						} else {
							removed.add(format);
						}
					}
					for (String format : removed) {
						removePayloadLines(format);
					}
					formats.clear();
					formats.addAll(ordered);
				}
			});
		}

		void apply() {
			for (Runnable step : steps) {
				step.run();
			}
			steps.clear();
		}
	}

	static boolean isAuxiliary(String codecName) {
		for (String name : AUXILIARY_CODECS) {
			if (name.equals(codecName)) {
				return true;
			}
		}
		return false;
	}

	void setRtpmap(String payloadType, String value) {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("a=rtpmap:" + payloadType + " ")) {
				lines.set(i, "a=rtpmap:" + payloadType + " " + value);
				return;
			}
		}
		insertPayloadLine(payloadType, "a=rtpmap:" + payloadType + " " + value);
	}

	void setFmtpParam(String payloadType, String param) {
		int eq = param.indexOf('=');
		String key = eq >= 0 ? param.substring(0, eq).trim() : param.trim();
		String prefix = "a=fmtp:" + payloadType + " ";
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.startsWith(prefix)) {
				String[] params = line.substring(prefix.length()).split(";");
				StringBuilder value = new StringBuilder();
				boolean found = false;
				for (String p : params) {
					String trimmed = p.trim();
					if (trimmed.isEmpty()) {
						continue;
					}
					int peq = trimmed.indexOf('=');
					String pkey = peq >= 0 ? trimmed.substring(0, peq) : trimmed;
					if (value.length() > 0) {
						value.append(';');
					}
					if (pkey.equals(key)) {
						value.append(param);
						found = true;
					} else {
						value.append(trimmed);
					}
				}
				if (!found) {
					if (value.length() > 0) {
						value.append(';');
					}
					value.append(param);
				}
				lines.set(i, prefix + value);
				return;
			}
		}
		insertPayloadLine(payloadType, prefix + param);
	}
}
