package unique.packagename.rlmi;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

import unique.packagename.util.StringUtils;

/**
 * A single contact entry of a resource list, identified by its URI.
 *
 */
public class RlmiContact {

	/**
	 * A set, so a contact shared by several phone entries keeps each display name once.
	 */
	private final HashSet<String> mDisplayNames = new HashSet<String>();
	private String mUri;

	public RlmiContact(String uri) {
		// The URI is required because equals() and hashCode() depend on it alone.
		if (uri == null) {
			throw new NullPointerException();
		}
		mUri = uri;
	}
	public String getUri() {
		return mUri;
	}

	public int getDisplayNamesCount() {
		return mDisplayNames.size();
	}

	public Iterator<String> getDisplayNamesIterator() {
		return mDisplayNames.iterator();
	}

	public void addDisplayName(String displayName) {
		// Blank or whitespace-only names are ignored.
		if (!StringUtils.isNullOrEmptyWhenTrimmed(displayName)) {
			if (!mDisplayNames.contains(displayName)) {
				mDisplayNames.add(displayName);
			}

		}

	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RlmiContact)) {
			return false;
		}

		if (o == this) {
			return true;
		}

		RlmiContact anotherContact = (RlmiContact) o;
		return mUri.equals(anotherContact.mUri);
	}

	@Override
	public int hashCode() {
		return mUri.hashCode();
	}

	/**
	 * The URI and names are appended with XML escaping. With no display names the URI is used
	 * as the name, so each entry has at least one.
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer(64);
		sb.append("<entry uri=\"").append(StringEscapeUtils.escapeXml(mUri)).append("\">");

		if (getDisplayNamesCount() == 0) {
			sb.append("<display-name>").append(StringEscapeUtils.escapeXml(mUri)).append("</display-name>");
		} else {
			Iterator<String> i = getDisplayNamesIterator();
			while (i.hasNext()) {
				sb.append("<display-name>").append(StringEscapeUtils.escapeXml(i.next())).append("</display-name>");
			}
		}
		sb.append("</entry>");

		return sb.toString();
	}
}
