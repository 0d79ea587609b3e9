// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// mandatory and optional key/value constraints.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return key + ": " + value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
	public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

	/** The value of a key, mandatory entries first; null when the key is absent. */
	String find(String key) {
		for (KeyValuePair pair : mandatory) {
			if (pair.getKey().equals(key)) {
				return pair.getValue();
			}
		}
		for (KeyValuePair pair : optional) {
			if (pair.getKey().equals(key)) {
				return pair.getValue();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "mandatory: " + mandatory + ", optional: " + optional;
	}
}
