/*
 * Decides whether a body is a control message: true only when it is non-null and begins with the
 * mark.
 */
package unique.packagename.messages;

/**
 * Bodies that carry a control mark ("~[...]") instead of readable text.
 */
public class SpecialMessage {
	private static final String SPECIAL_MARK = "~[";

	public static boolean isSpecialMessage(String body) {
		return body != null && body.startsWith(SPECIAL_MARK);
	}
}
