/*
 * Replaces five named character references and one numeric one in a message body with the
 * characters they stand for.
 */
package unique.packagename.messages;

/**
 * Turns the XML/HTML character references that message bodies may carry back into plain text.
 */
public class MessageBodyEscapingHelper {

	/**
	 * A null body comes back as null, and any reference not in the list stays as it is.
	 */
	public static String unescape(String body) {
		if (body == null) {
			return null;
		}
		// "&amp;" goes last, so "&amp;lt;" becomes "&lt;" and not "<".
		return body.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&apos;", "'")
				.replace("&#39;", "'")
				.replace("&amp;", "&");
	}
}
