/*
 * Immutable name and value pair; toString renders it back as a header line, e.g. 'Event:
 * presence'.
 */
package unique.packagename.util;

/**
 * One header of a {@link SipCommand} or of a body part: name and value.
 */
public class SipCommand$Header {

	private final String mName;
	private final String mValue;

	public SipCommand$Header(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mName + ": " + mValue;
	}
}
