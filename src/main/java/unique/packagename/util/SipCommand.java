/*
 * Parses raw SIP text into an ordered header map and a body string. parse finds the blank line and
 * hands the header block to parseHeaders, which passes each finished header to putHeader. Lookups
 * then go through getHeaderValue, and getParamValue splits a header value into its parameters. An
 * instance does not change once built.
 */
package unique.packagename.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SIP message as text: optional start line ("NOTIFY sip:... SIP/2.0"), headers, an empty line
 * and the body.
 */
public class SipCommand {

	/**
	 * Group 1 is the token name and group 2 the value; spaces around the colon are allowed.
	 * 'NOTIFY sip:x SIP/2.0' fails because a space and a letter come before any colon, and
	 * 'SIP/2.0 200 OK' fails because '/' is not a token character.
	 */
	private static final Pattern HEADER_LINE = Pattern.compile("^([!#$%&'*+\\-.^_`|~0-9A-Za-z]+)\\s*:\\s*(.*)$");

	/**
	 * LinkedHashMap keeps header order, so the case-insensitive fallback in getHeaderValue returns
	 * the first match in message order.
	 */
	private final Map<String, SipCommand$Header> mHeaders;
	private final String mBody;

	private SipCommand(Map<String, SipCommand$Header> headers, String body) {
		mHeaders = headers;
		mBody = body;
	}

	/**
	 * Splits the message at the first empty line into headers and body (kept as it is, with its
	 * CRLFs); a first line that is not a header (the request or status line) is skipped.
	 */
	public static SipCommand parse(String message) {
		// A null message parses like an empty one: no headers and an empty body.
		String text = message != null ? message : "";
		String headers = text;
		String body = "";
		int crlf = text.indexOf("\r\n\r\n");
		int lf = text.indexOf("\n\n");
		// Whichever form of blank line comes first splits the text; 'A: 1\n\nB' splits at the LF
		// pair into the header 'A: 1' and the body 'B'. With no blank line the whole text is
		// headers and the body is empty.
		if (crlf >= 0 && (lf < 0 || crlf < lf)) {
			headers = text.substring(0, crlf);
			body = text.substring(crlf + 4);
		} else if (lf >= 0) {
			headers = text.substring(0, lf);
			body = text.substring(lf + 2);
		}

		Map<String, SipCommand$Header> mapping = new LinkedHashMap<String, SipCommand$Header>();
		try {
			parseHeaders(headers, mapping);
		} catch (IOException e) {
			// reading a string does not fail
		}
		return new SipCommand(mapping, body);
	}

	/**
	 * Puts each "Name: value" line into the mapping under its name; folded lines (starting with
	 * white space) continue the previous value, other lines are skipped. A header given more than
	 * once keeps its first value.
	 */
	public static void parseHeaders(String headers, Map<String, SipCommand$Header> mapping) throws IOException {
		BufferedReader reader = new BufferedReader(new StringReader(headers));
		String name = null;
		StringBuilder value = null;
		String line;
		while ((line = reader.readLine()) != null) {
			// A folded line joins the previous value with one space: 'Subject: a' followed by '
			// b' gives 'a b'. An indented line after a skipped line fails the pattern and is
			// skipped too.
			if (name != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
				value.append(' ').append(line.trim());
				continue;
			}
			// The previous header is complete once a non-folded line arrives, so it is stored
			// before this line is examined.
			putHeader(mapping, name, value);
			name = null;
			Matcher m = HEADER_LINE.matcher(line);
			if (m.matches()) {
				name = m.group(1);
				value = new StringBuilder(m.group(2).trim());
			}
		}
		// Stores the last header, which no following line closed.
		putHeader(mapping, name, value);
	}

	private static void putHeader(Map<String, SipCommand$Header> mapping, String name, StringBuilder value) {
		// Keys compare case-sensitively here, so 'Via' and 'via' are both kept; a repeat with the
		// same spelling keeps the first value.
		if (name != null && !mapping.containsKey(name)) {
			mapping.put(name, new SipCommand$Header(name, value.toString()));
		}
	}

	/**
	 * @return Value of the header (name compared ignoring case), or null when it is missing.
	 */
	public String getHeaderValue(String name) {
		// An exact lookup comes first; the scan runs only when it misses.
		SipCommand$Header header = mHeaders.get(name);
		if (header == null) {
			for (Map.Entry<String, SipCommand$Header> entry : mHeaders.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(name)) {
					header = entry.getValue();
					break;
				}
			}
		}
		return header != null ? header.getValue() : null;
	}

	public String getBody() {
		return mBody;
	}

	/**
	 * Value of a parameter of a header value, e.g. "abc" for "boundary" in
	 * <code>multipart/related;type="application/rlmi+xml";boundary="abc"</code>; quotes are
	 * removed. Null when the parameter is missing.
	 */
	public static String getParamValue(String headerValue, String param) {
		if (headerValue == null) {
			return null;
		}
		String[] parts = headerValue.split(";");
		// Part 0 is the main value itself and is never matched as a parameter.
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			// eq > 0 skips parts with no '=' or with nothing before it; for 'boundary="abc"' the
			// value is abc once the quotes are stripped.
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(param)) {
				String value = part.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}
}
