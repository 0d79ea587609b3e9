/*
 * Turns plain message text into an HTML fragment in two passes. First the text is cut at each
 * emoticon string, and each emoticon becomes an img tag whose src is the encoded emoticon text.
 * Then each piece between emoticons is split into words. A word that is wholly an e-mail address
 * becomes a mailto link, the first web address inside any other word becomes a link, and all
 * remaining text is HTML-encoded with newlines turned into br tags. findWebUrl is separate from
 * this and only returns the first web address in a body.
 */
package unique.packagename.messages;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the HTML shown for a message body: text is HTML-encoded, web addresses and e-mail
 * addresses become links and emoticon strings become images that EmotIconsImageGetter resolves.
 */
public class MessageHtmlFormater {
	private static final Pattern WORD = Pattern.compile("\\S+");

	public static String formatAsHtml(String text) {
		if (text == null) {
			return "";
		}
		// The 32 extra characters are only a starting capacity for the added markup, and the
		// builder grows as needed.
		StringBuilder sb = new StringBuilder(text.length() + 32);
		Matcher emot = EmotIcons.ALL_EMOT_STRINGS_PATTERN.matcher(text);
		int last = 0;
		while (emot.find()) {
			sb.append(formatTextPart(text.substring(last, emot.start())));
			sb.append("<img src=\"").append(TextUtils.htmlEncode(emot.group())).append("\"/>");
			last = emot.end();
		}
		sb.append(formatTextPart(text.substring(last)));
		return sb.toString();
	}

	/**
	 * Returns the first web address found in the body, or null when there is none.
	 */
	public static String findWebUrl(String body) {
		if (body == null) {
			return null;
		}
		Matcher m = Patterns.WEB_URL.matcher(body);
		return m.find() ? m.group() : null;
	}

	private static String formatTextPart(String part) {
		StringBuilder sb = new StringBuilder(part.length());
		// Whitespace separates the words; each word is linked on its own.
		Matcher words = WORD.matcher(part);
		int last = 0;
		while (words.find()) {
			sb.append(encode(part.substring(last, words.start())));
			sb.append(formatWord(words.group()));
			last = words.end();
		}
		sb.append(encode(part.substring(last)));
		return sb.toString();
	}

	private static String formatWord(String word) {
		if (Patterns.EMAIL_ADDRESS.matcher(word).matches()) {
			return link("mailto:" + word, word);
		}
		Matcher m = Patterns.WEB_URL.matcher(word);
		if (m.find()) {
			String url = m.group();
			String href = url.matches("(?i)^[a-z][a-z0-9+.-]*:.*") ? url : "http://" + url;
			// Text around the URL inside the same word, such as a trailing comma, stays outside
			// the link and is encoded on its own.
			return encode(word.substring(0, m.start())) + link(href, url) + encode(word.substring(m.end()));
		}
		return encode(word);
	}

	private static String link(String href, String text) {
		return "<a href=\"" + TextUtils.htmlEncode(href) + "\">" + encode(text) + "</a>";
	}

	private static String encode(String s) {
		// Encoding runs before the newline swap, so the inserted br tags are not escaped
		// themselves.
		return TextUtils.htmlEncode(s).replace("\n", "<br/>");
	}
}
