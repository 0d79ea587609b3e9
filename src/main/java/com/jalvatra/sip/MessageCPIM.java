/*
 * Reads and writes message/cpim wrappers. handleContent splits a received body on CRLF, reads
 * header lines until the first line without a colon, keeps content-type, From and DateTime, joins
 * the remaining lines with LF, and passes the unwrapped Message to ContentTypeHandler for dispatch
 * by its inner type. generate builds the reverse form: optional To, From and DateTime headers, a
 * text/plain content-type, a blank line, then the text.
 */
package com.jalvatra.sip;

import com.jalvatra.sip.ISipMessagesManager.Message;
import com.jalvatra.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.SafeSimpleDateFormat;

public class MessageCPIM implements ContentType {

	public static final String CONTENT_TYPE = "message/cpim";
	private static final String HEADER_CTYPE = "content-type";
	private static final String HEADER_FROM = "From";
	private static final String HEADER_TO = "To";
	private static final String HEADER_DATETIME = "DateTime";

	private static class Header {
		String header;
		String value;
	}

	/**
	 * Produces 20 characters whose positions 10 and 19 are spaces; generate overwrites them with
	 * 'T' and 'Z', and handleContent turns them back into spaces before parsing.
	 */
	private SafeSimpleDateFormat dateFormat = new SafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

	public String getContentType() {
		return CONTENT_TYPE;
	}

	public void handleContent(ISipManager manager, Message message) {
		String type = null;
		SipUri fromUri = null;
		String body = null;
		Date date = null;
		String[] lines = message.getBody().split("\r\n");
		boolean isHeaders = true;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (isHeaders) {
				Header header = parseHeader(line);
				if (header != null) {
					// Only content-type is matched ignoring case; From and DateTime must match
					// exactly.
					if (header.header.compareToIgnoreCase(HEADER_CTYPE) == 0) {
						type = header.value;
					} else if (header.header.equals(HEADER_FROM)) {
						fromUri = SipUri.parse(header.value);
					}
					if (header.header.equals(HEADER_DATETIME)) {
						try {
							char chars[] = new char[header.value.length()];
							header.value.getChars(0, header.value.length(), chars, 0);
							// A value shorter than 20 characters throws here and, like a parse
							// failure, falls back to the current time.
							chars[10] = ' ';
							chars[19] = ' ';
							date = DateAndTimeFormater.parseToDate(new String(chars).trim(), TimeZone.getTimeZone("UTC"));
						} catch (Exception e) {
							Log.e(e);
							date = Calendar.getInstance().getTime();
						}
					}
				} else {
					// The line that ends the headers is dropped; an empty line or any line without
					// a colon starts the body. If no such line appears, body stays null.
					isHeaders = false;
					body = "";
				}
			} else {
				// CRLF becomes LF and the last line gets no terminator; trailing empty lines are
				// already gone because split drops them.
				if (i < lines.length - 1) {
					body += line + "\n";
				} else {
					body += line;
				}
			}
		}
		ContentTypeHandler.handleContent(manager, new Message(type, fromUri, null, body, date));
	}

	/**
	 * Splits at the first colon, so a value such as a sip: URI keeps its own colons; the name is
	 * not trimmed but the value is. Empty or colon-free lines give null.
	 */
	private static Header parseHeader(String message) {
		Header header = null;
		if (message.length() != 0) {
			int idx = message.indexOf(':');
			if (idx >= 0) {
				header = new Header();
				header.header = message.substring(0, idx);
				header.value = message.substring(idx + 1, message.length()).trim();
			}
		}
		return header;
	}

	public Message generate(SipUri to, SipUri from, Date date, String text) {
		String body = "";
		if (to != null) {
			body = body + HEADER_TO + ": " + to.getUriStringWithScheme() + "\r\n";
		}
		if (from != null) {
			body = body + HEADER_FROM + ": " + from.getUriStringWithScheme() + "\r\n";
		}
		if (date != null) {
			String data = dateFormat.format(date);
			char chars[] = new char[data.length()];
			data.getChars(0, data.length(), chars, 0);
			chars[10] = 'T';
			chars[19] = 'Z';
			body = body + HEADER_DATETIME + ": " + new String(chars) + "\r\n";
		}
		body = body + HEADER_CTYPE + ": " + MessageTextPlain.CONTENT_TYPE + "\r\n";
		body = body + "\r\n";
		body = body + text;
		return new Message(CONTENT_TYPE, to, null, body);
	}

}
