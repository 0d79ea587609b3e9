package unique.packagename.messages;

import com.beeptool.beeptool.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EmotIcons {
    /*
     * The same icon can be represented by multiple emoticon strings.
     */
    private final static Entry[] sEmotIcons = {
            new Entry("<lol>", R.drawable.ic_emot_1),
            new Entry("<LOL>", R.drawable.ic_emot_1),
            new Entry(";-)", R.drawable.ic_emot_2),
            new Entry(";)", R.drawable.ic_emot_2),
            new Entry("8-)", R.drawable.ic_emot_3),
            new Entry("8)", R.drawable.ic_emot_3),
            new Entry("<bigeyes>", R.drawable.ic_emot_3),
            new Entry(";-P", R.drawable.ic_emot_4),
            new Entry(";P", R.drawable.ic_emot_4),
            new Entry(";-p", R.drawable.ic_emot_4),
            new Entry(";p", R.drawable.ic_emot_4),
            new Entry(";-D", R.drawable.ic_emot_5),
            new Entry(";D", R.drawable.ic_emot_5),
            new Entry(";-d", R.drawable.ic_emot_5),
            new Entry(";d", R.drawable.ic_emot_5),
            new Entry("B-|", R.drawable.ic_emot_6),
            new Entry("B|", R.drawable.ic_emot_6),
            new Entry("B-D", R.drawable.ic_emot_7),
            new Entry("BD", R.drawable.ic_emot_7),
            new Entry(":-o", R.drawable.ic_emot_8),
            new Entry(":o", R.drawable.ic_emot_8),
            new Entry(":-O", R.drawable.ic_emot_8),
            new Entry(":O", R.drawable.ic_emot_8),
            new Entry("O.o", R.drawable.ic_emot_9),
            new Entry("o.O", R.drawable.ic_emot_9),
            new Entry("X-D", R.drawable.ic_emot_10),
            new Entry("XD", R.drawable.ic_emot_10),
            new Entry("x-D", R.drawable.ic_emot_10),
            new Entry("xD", R.drawable.ic_emot_10),
            new Entry(":-*", R.drawable.ic_emot_11),
            new Entry(":*", R.drawable.ic_emot_11),
            new Entry(":-@", R.drawable.ic_emot_12),
            new Entry(":@", R.drawable.ic_emot_12),
            new Entry("<love>", R.drawable.ic_emot_13),
            new Entry("($)", R.drawable.ic_emot_14),
            new Entry("<dollars>", R.drawable.ic_emot_14),
            new Entry("(*)", R.drawable.ic_emot_15),
            new Entry("<stars>", R.drawable.ic_emot_15),
            new Entry(">:o", R.drawable.ic_emot_16),
            new Entry(">:-o", R.drawable.ic_emot_16),
            new Entry(">:O", R.drawable.ic_emot_16),
            new Entry(">:-O", R.drawable.ic_emot_16),
            new Entry("B->", R.drawable.ic_emot_17),
            new Entry("B>", R.drawable.ic_emot_17),
            new Entry("=P", R.drawable.ic_emot_18),
            new Entry("=p", R.drawable.ic_emot_18),
            new Entry("<3", R.drawable.ic_emot_19),
            new Entry("<hearts>", R.drawable.ic_emot_19),
            new Entry(":-)", R.drawable.ic_emot_20),
            new Entry(":)", R.drawable.ic_emot_20),
            new Entry("<omg>", R.drawable.ic_emot_21),
            new Entry(":-(", R.drawable.ic_emot_22),
            new Entry(":(", R.drawable.ic_emot_22),
            new Entry("<smoking>", R.drawable.ic_emot_23),
            new Entry(":'-(", R.drawable.ic_emot_24),
            new Entry(":'(", R.drawable.ic_emot_24),
            new Entry(":-x", R.drawable.ic_emot_25),
            new Entry(":x", R.drawable.ic_emot_25),
            new Entry(":-X", R.drawable.ic_emot_25),
            new Entry(":X", R.drawable.ic_emot_25),
            new Entry("=D", R.drawable.ic_emot_26),
            new Entry(">:-)", R.drawable.ic_emot_27),
            new Entry(">:)", R.drawable.ic_emot_27),
            new Entry(":-|", R.drawable.ic_emot_28),
            new Entry(":|", R.drawable.ic_emot_28),
            new Entry(":-P", R.drawable.ic_emot_29),
            new Entry(":P", R.drawable.ic_emot_29),
            new Entry(":-p", R.drawable.ic_emot_29),
            new Entry(":p", R.drawable.ic_emot_29),
            new Entry("8-*", R.drawable.ic_emot_30),
            new Entry("8*", R.drawable.ic_emot_30),
            new Entry("<search>", R.drawable.ic_emot_31),
            new Entry("B-)", R.drawable.ic_emot_32),
            new Entry("B)", R.drawable.ic_emot_32),
            new Entry(":-<", R.drawable.ic_emot_33),
            new Entry(":<", R.drawable.ic_emot_33),
            new Entry(">:-D", R.drawable.ic_emot_34),
            new Entry(">:D", R.drawable.ic_emot_34),
            new Entry(":-D", R.drawable.ic_emot_35),
            new Entry(":D", R.drawable.ic_emot_35),
            new Entry("<ayfkm>", R.drawable.ic_emot_36),
            new Entry("$-D", R.drawable.ic_emot_37),
            new Entry("$D", R.drawable.ic_emot_37),
            new Entry("|-O", R.drawable.ic_emot_38),
            new Entry("|O", R.drawable.ic_emot_38),
            new Entry("<tired>", R.drawable.ic_emot_38),
            new Entry(":->", R.drawable.ic_emot_39),
            new Entry(":>", R.drawable.ic_emot_39),
            new Entry("<mustache>", R.drawable.ic_emot_40),
            new Entry("<santa>", R.drawable.ic_emot_41),
            new Entry("x_x", R.drawable.ic_emot_42),
            new Entry("<dead>", R.drawable.ic_emot_42),
            new Entry("<reindeer>", R.drawable.ic_emot_43),
            new Entry(":-F", R.drawable.ic_emot_44),
            new Entry(":F", R.drawable.ic_emot_44),
            new Entry("O:-)", R.drawable.ic_emot_45),
            new Entry("O:)", R.drawable.ic_emot_45),
            new Entry("<sweat>", R.drawable.ic_emot_46),
            new Entry(":-]", R.drawable.ic_emot_47),
            new Entry(":]", R.drawable.ic_emot_47),
            new Entry("<clover>", R.drawable.ic_emot_48),
            new Entry("<sun>", R.drawable.ic_emot_49),
            new Entry("<flower>", R.drawable.ic_emot_50),
            new Entry("<bear>", R.drawable.ic_emot_51),
            new Entry("<clown>", R.drawable.ic_emot_52) };
    /*
     * Initialized when the class is loaded. Contains information about emoticon
     * icon resource id for different emoticon strings.
     */
    private final static Map<String, Integer> EMOT_STRING_MAPPINGS = createEmotStringsMapping();
    /*
     * Initialized when the class is loaded. Allows finding emoticon strings
     * in the source string.
     */
    public final static Pattern ALL_EMOT_STRINGS_PATTERN = createAllEmotStringsPattern();

    /**
     * Populates {@link EmotIcons#EMOT_STRING_MAPPINGS EMOT_STRING_MAPPINGS}
     * with emoticon icons information.
     */
    private static Map<String, Integer> createEmotStringsMapping() {
        final Map<String, Integer> resultMappings = new HashMap<String, Integer>(sEmotIcons.length);
        for (final Entry entry : sEmotIcons) {
            resultMappings.put(entry.emotString(), entry.iconResId());
        }
        return resultMappings;
    }

    /**
     * Returns a single regex pattern which is alternation of all emoticon
     * strings patterns.
     *
     * This pattern can be used for checking if a given piece of source string
     * contains emoticons strings.
     */
    private static Pattern createAllEmotStringsPattern() {
        final StringBuffer patternBuff = new StringBuffer(512);
        // Alternation
        patternBuff.append('(');
        for (int i = 0, lastIndex = sEmotIcons.length - 1; i <= lastIndex; ++i) {
            // Each entry's compiled pattern text is reused, so the mailto look-behind is carried
            // into the combined pattern.
            patternBuff.append(String.format("(?:%s)", sEmotIcons[i].regexPattern().pattern()));
            if (i < lastIndex) {
                patternBuff.append('|');
            }
        }
        patternBuff.append(')');

        return Pattern.compile(patternBuff.toString());
    }

    /**
     * Returns an icon resource for the given emoticon string. Throws
     * {@link IllegalArgumentException} if the string is not a known emoticon,
     * so callers should match it with {@link EmotIcons#ALL_EMOT_STRINGS_PATTERN}
     * beforehand.
     */
    public static synchronized int getEmotIconResId(final String emotString) {
        // Matching is exact and case-sensitive; a string matched by the pattern is always a key,
        // because both come from the same entries.
        if (!EMOT_STRING_MAPPINGS.containsKey(emotString)) {
            throw new IllegalArgumentException("Icon not found for emot string: " + emotString);
        }

        return EMOT_STRING_MAPPINGS.get(emotString);
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes the shared table,
     * though the map and pattern keep their load-time contents.
     */
    public static synchronized Entry[] getEmotIcons() {
        return sEmotIcons;
    }

    /**
     * Resembles a single emotString/icon entry.
     */
    public static class Entry {
        /**
         * The string.
         */
        private String mEmotString;
        /**
         * Icon resource id.
         */
        private int mEmotIconResId;
        /**
         * The emoticon string represented as a regex pattern. It usually
         * consists of escape sequences.
         */
        private Pattern mRegexPattern;

        public Entry(final String emotString, final int iconResId) {
            // \Q...\E quotes the string so characters such as ")", "|", "*" and "$" match
            // literally.
            this(emotString, iconResId, String.format("\\Q%s\\E", emotString));
        }

        public Entry(final String emotString, final int iconResId, final String regexPattern) {
            mEmotString = emotString;
            mEmotIconResId = iconResId;
            // The mailto check runs on the raw string, but the insert is done on the regex text.
            final String p = needMailtoFix(emotString) ? applyMailtoFix(regexPattern)
                    : regexPattern;
            mRegexPattern = Pattern.compile(p);
        }

        public String emotString() {
            return mEmotString;
        }

        public int iconResId() {
            return mEmotIconResId;
        }

        @Override
        public String toString() {
            return mEmotString;
        }

        /**
         * The emoticon string represented as a regex pattern. It usually
         * consists of escape sequences.
         */
        public Pattern regexPattern() {
            return mRegexPattern;
        }

        /**
         * Check if the emoticon string requires the mailto fix (check if
         * string starts with a colon ':').
         *
         * @param emoticonString
         */
        private boolean needMailtoFix(final String emoticonString) {
            // True only for strings starting with ':', so an emoticon such as ">:o" gets no
            // look-behind.
            return emoticonString.startsWith(":");
        }

        /**
         * Inserts a negative look-behind for "mailto" before the colon, so the
         * emoticon is not matched right after a "mailto" prefix.
         */
        private String applyMailtoFix(final String regexPattern) {
            // Check if there is ':';
            // -2 because we have escape characters , i.e \Q
            final int colonIndex = regexPattern.indexOf(":") - 2;

            String result = regexPattern;
            // if ':' exists - add "not mailto" prefix
            if (colonIndex >= 0) {
                final StringBuilder sb = new StringBuilder(regexPattern);
                sb.insert(colonIndex, "(?<!mailto)");
                result = sb.toString();
            }

            return result;
        }
    }
}
