/*
 * Parses a group chat message wrapper into a type code, group id, message id, optional member
 * logins and body text. The constructor runs one regex search. For example, "[GC M:'MG' GID:12
 * MID:34]hello" yields type MESSAGE, group 12, message id "34", null logins and body "hello". When
 * nothing matches, every field stays null or 0 and only a debug line is logged.
 */
package unique.packagename.sip;

import com.jalvatra.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.util.StringUtils;

public class SipGChatMessageDTO {
    /**
     * The MB part is optional and may be wrapped in brackets. DOTALL lets the body span lines, and
     * CASE_INSENSITIVE also applies to the "GC", "GID" and "MID" markers.
     */
    private static final String GC_REGEX = "\\[GC M:\\'(\\w*)\\' GID:(\\d+) MID:(\\d+)(?: MB:\\[?([^\\]]*)\\]?)?](.*)";
    private static final Pattern GC_PATTERN = Pattern.compile(GC_REGEX, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public enum Type {
        MESSAGE("MG"),
        NOTIFICATION_NEW_GROUP("NG"),
        NOTIFICATION_LEAVE_GROUP("LG"),
        NOTIFICATION_DELETE_MEMBER("DM"),
        NOTIFICATION_SUBJECT_CHANGE("EG"),
        NOTIFICATION_NEW_MEMEBER("NM"),
        NOTIFICATION_DELETE_GROUP("DG"),
        NOTIFICATION_JOIN_GROUP("JG"),
        NOTIFICATION_CONFIRM_MESSAGE("CM"),
        NOTIFICATION_READ_MESSAGE("RM"),
        DATE("DATE"),
        EMPTY_FAKE("empty_fake");

        private String text;

        Type(String text) {
            this.text = text;
        }

        public final String getText() {
            return text;
        }

        /**
         * Compares codes case-insensitively; a null or unknown code returns null, so getType can
         * be null even after a successful match.
         */
        public static Type fromString(String text) {
            if (text != null) {
                for (Type t : Type.values()) {
                    if (text.equalsIgnoreCase(t.text)) {
                        return t;
                    }
                }
            }
            return null;
        }
    }

    private Type type;
    private String messageId;
    private String message;
    private String[] messageLogins;
    private long groupChatId;

    public SipGChatMessageDTO(String msg) {
        parseMsg(msg);
    }

    private void parseMsg(String msg) {
        Matcher matcher = GC_PATTERN.matcher(msg);
        if (matcher.find()) {
            type = Type.fromString(matcher.group(1));
            // Group 2 is digits only, but a value too large for a long makes parseLong throw out
            // of the constructor.
            groupChatId = Long.parseLong(matcher.group(2).trim());
            messageId = matcher.group(3);
            messageLogins = getParsedLogins(matcher.group(4));
            message = matcher.group(5);
        } else {
            Log.d("Parsing GroupChatMessage error");
        }
    }

    /**
     * Strips quotes and splits on commas, so "'a','b'" becomes ["a","b"]; a null or empty input
     * gives null rather than an empty array.
     */
    private String[] getParsedLogins(String logins) {
        String[] loginsMultiLine = null;
        if (!StringUtils.isNullOrEmpty(logins)) {
            loginsMultiLine = logins.replaceAll("'", "").split(",");
        }
        return loginsMultiLine;
    }

    public Type getType() {
        return type;
    }

    public long getGroupChatId() {
        return groupChatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String[] getLogins() {
        return messageLogins;
    }
}
