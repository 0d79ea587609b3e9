/*
 * Holds a SIP address as user, host, port, params and optional display name, and builds its string
 * forms on demand. parse accepts quoted or bare display names, angle brackets and sip, sips or tel
 * schemes, and reduces all of them to the same fields. user, host and params are never null (null
 * becomes ""), while the display name may be null. Identity rests on user and host alone, so
 * equals, hashCode and set or map keys ignore port, params and display name.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;

import unique.packagename.sip.SipServersManager;

/**
 * SIP URI: user, host, port, parameters and an optional display name.
 * <p>
 * String forms:
 * <ul>
 * <li>{@link #getUriString()}: <code>user@host</code> (only <code>user</code> without a host),</li>
 * <li>{@link #getUriStringWithScheme()}: <code>sip:user@host</code>,</li>
 * <li>{@link #getUriStringWithSchemeWithDisplayname()}: <code>"Name" &lt;sip:user@host&gt;</code>,</li>
 * <li>{@link #getFullUriString()}: <code>"Name" &lt;sip:user@host:port;params&gt;</code>, or
 * <code>sip:user@host:port;params</code> without a display name.</li>
 * </ul>
 * Params are kept as written, with their leading ';' (e.g. ";lr;transport=tcp").
 */
public class SipUri implements Parcelable {

	public static final String SCHEME = "sip";

	private String mUser;
	private String mHost;
	/** 0 when no port is given */
	private int mPort;
	/** null when the URI has no display name */
	private String mDisplayName;
	private String mParams;

	public SipUri(String uri) {
		// Goes through the copy constructor, so the parsed fields are copied into this instance.
		this(parse(uri));
	}

	/**
	 * Parses the given URI string; the display name given here replaces the
	 * one found in the string.
	 */
	public SipUri(String uri, String displayName) {
		this(parse(uri));
		// Replaces whatever name parse found, so passing null clears a quoted name in the string.
		mDisplayName = displayName;
	}

	public SipUri(String user, String host, String params) {
		this(user, host, 0, null, params);
	}

	public SipUri(String user, String host, String displayName, String params) {
		this(user, host, 0, displayName, params);
	}

	public SipUri(String user, String host, int port, String displayName, String params) {
		// Nulls become "" so that string building and equals never meet null.
		mUser = user != null ? user : "";
		mHost = host != null ? host : "";
		mPort = port;
		mDisplayName = displayName;
		mParams = params != null ? params : "";
	}

	public SipUri(SipUri uri) {
		this(uri.mUser, uri.mHost, uri.mPort, uri.mDisplayName, uri.mParams);
	}

	public static SipUri create(String user, String host, String displayName, String params) {
		return new SipUri(user, host, displayName, params);
	}

	/**
	 * Copy of the given URI with its host replaced by the given domain.
	 */
	public static SipUri create(SipUri uri, String domain) {
		SipUri ret = new SipUri(uri);
		// Only the host changes; user, port, display name and params are kept from the source.
		ret.mHost = domain != null ? domain : "";
		return ret;
	}

	/**
	 * Parses forms like <code>"Name" &lt;sip:user@host:port;params&gt;</code>,
	 * <code>Name &lt;sips:user@host&gt;</code>, <code>sip:user@host;params</code>,
	 * <code>user@host</code> or a bare user / phone number. A missing closing
	 * '&gt;' is tolerated. A null string gives an empty (invalid) URI.
	 */
	public static SipUri parse(String uriString) {
		// Trimming first lets a leading quote or '<' be detected even after spaces.
		String s = uriString != null ? uriString.trim() : "";
		String displayName = null;

		// For "\"N\" <sip:u@h:5060;lr>" the name becomes N and the rest is "<sip:u@h:5060;lr>".
		if (s.startsWith("\"")) {
			int end = s.indexOf('"', 1);
			if (end > 0) {
				displayName = s.substring(1, end);
				s = s.substring(end + 1).trim();
			}
		}
		// An unquoted name is whatever text comes before '<', e.g. "N <sip:u@h>" gives N.
		int lt = s.indexOf('<');
		if (lt >= 0) {
			if (displayName == null && lt > 0) {
				displayName = s.substring(0, lt).trim();
			}
			int gt = s.indexOf('>', lt);
			// Without a closing '>' everything after '<' is kept, so "<sip:u@h" still parses.
			s = (gt > lt) ? s.substring(lt + 1, gt) : s.substring(lt + 1);
			s = s.trim();
		}

		// scheme
		int colon = s.indexOf(':');
		// The '@' position tells a scheme colon apart from a port colon.
		int at = s.indexOf('@');
		// A colon after '@' belongs to a port, as in "u@h:5060", so it is not read as a scheme.
		// Other schemes are not stripped and stay in the user part.
		if (colon > 0 && (at < 0 || colon < at)) {
			String scheme = s.substring(0, colon).toLowerCase();
			if (scheme.equals("sip") || scheme.equals("sips") || scheme.equals("tel")) {
				s = s.substring(colon + 1);
				// After the scheme is cut off, '@' must be searched again because its index moved.
				at = s.indexOf('@');
			}
		}

		String params = "";
		// The search starts at '@', so a ';' inside the user part stays in the user; without a
		// host it starts at 0.
		int semicolon = s.indexOf(';', at < 0 ? 0 : at);
		if (semicolon >= 0) {
			// Params keep their leading ';', e.g. ";lr".
			params = s.substring(semicolon);
			s = s.substring(0, semicolon);
		}
		// URI headers (?a=b) are dropped
		int question = s.indexOf('?', at < 0 ? 0 : at);
		// Everything from '?' on is cut, so "u@h?x=y" keeps host "h".
		if (question >= 0) {
			s = s.substring(0, question);
		}

		String user;
		String host = "";
		int port = 0;
		if (at >= 0) {
			user = s.substring(0, at);
			host = s.substring(at + 1);
			// lastIndexOf finds the port colon even when the host itself contains colons.
			int portColon = host.lastIndexOf(':');
			// In an IPv6 host like "[::1]" the last colon lies before ']', so no port is read;
			// "[::1]:5060" gives port 5060.
			if (portColon >= 0 && host.indexOf(']') < portColon) {
				try {
					// "h:5060" gives host "h" and port 5060; a non-numeric tail throws and the
					// host keeps its colon.
					port = Integer.parseInt(host.substring(portColon + 1));
					host = host.substring(0, portColon);
				} catch (NumberFormatException e) {
					// not a port: kept in the host
				}
			}
		} else {
			// With no '@' the whole rest is the user, e.g. "tel:123" gives user "123" and host "".
			user = s;
		}

		return new SipUri(user, host, port, displayName, params);
	}

	public String getUser() {
		return mUser;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getParams() {
		return mParams;
	}

	public void setParams(String params) {
		mParams = params != null ? params : "";
	}

	/**
	 * @return <code>user@host</code>, or <code>user</code> when there is no host.
	 */
	public String getUriString() {
		// For user "123" with no host this gives "123".
		return mHost.length() > 0 ? mUser + "@" + mHost : mUser;
	}

	/**
	 * @return <code>sip:user@host</code>
	 */
	public String getUriStringWithScheme() {
		return SCHEME + ":" + getUriString();
	}

	/**
	 * @return <code>"Name" &lt;sip:user@host&gt;</code>, or <code>sip:user@host</code> without a
	 * display name.
	 */
	public String getUriStringWithSchemeWithDisplayname() {
		return withDisplayName(getUriStringWithScheme());
	}

	/**
	 * @return <code>"Name" &lt;sip:user@host:port;params&gt;</code>, or
	 * <code>sip:user@host:port;params</code> without a display name.
	 */
	public String getFullUriString() {
		// The scheme is always "sip", even for a URI parsed from sips or tel. The port only
		// appears when a host is present and the port is above 0, so user u, host h, port 5060 and
		// params ";lr" give "sip:u@h:5060;lr".
		StringBuilder sb = new StringBuilder(SCHEME).append(':').append(mUser);
		if (mHost.length() > 0) {
			sb.append('@').append(mHost);
			if (mPort > 0) {
				sb.append(':').append(mPort);
			}
		}
		sb.append(mParams);
		return withDisplayName(sb.toString());
	}

	private String withDisplayName(String uri) {
		// An empty display name is treated like a missing one, so no empty quotes are written.
		if (mDisplayName == null || mDisplayName.length() == 0) {
			return uri;
		}
		// The name is wrapped in quotes as it stands.
		return "\"" + mDisplayName + "\" <" + uri + ">";
	}

	/**
	 * A URI is valid when it names a user.
	 */
	public boolean isValid() {
		// Any non-empty user counts, even without a host.
		return mUser.length() > 0;
	}

	/**
	 * External (off-net) URIs are the GSM numbers called through the "int" prefix.
	 */
	public boolean isExternal() {
		return mUser.startsWith(SipServersManager.GSM_CALL_PREFIX);
	}

	/**
	 * URIs are equal when they name the same user at the same host (host case ignored); the
	 * display name, port and params are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SipUri)) {
			return false;
		}
		SipUri other = (SipUri) o;
		// The user compares case-sensitively; the host ignores case.
		return mUser.equals(other.mUser) && mHost.equalsIgnoreCase(other.mHost);
	}

	@Override
	public int hashCode() {
		// Lower-casing the host matches the case-insensitive equals, so "H" and "h" hash alike.
		return 31 * mUser.hashCode() + mHost.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return getFullUriString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR, field by field.
		dest.writeString(mUser);
		dest.writeString(mHost);
		dest.writeInt(mPort);
		dest.writeString(mDisplayName);
		dest.writeString(mParams);
	}

	public static final Parcelable.Creator<SipUri> CREATOR = new Parcelable.Creator<SipUri>() {

		@Override
		public SipUri createFromParcel(Parcel in) {
			// Reads in the same order as writeToParcel; the five-argument constructor turns null
			// strings back into "" except for the display name.
			return new SipUri(in.readString(), in.readString(), in.readInt(), in.readString(), in.readString());
		}

		@Override
		public SipUri[] newArray(int size) {
			return new SipUri[size];
		}
	};
}
