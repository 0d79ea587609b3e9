/*
 * Holds one history record as plain strings and adds helpers that classify it by its source value
 * and convert its duration and timestamp. The KEY_ constants from KEY_ID to KEY_CALL_DURATION are
 * the JSON field names that the sync parser reads into the setters. KEY_SOURCE_CALL,
 * KEY_SOURCE_CALL_FAILED, KEY_SOURCE_VOICEMAIL and KEY_SOURCE_MESSAGE are values compared against
 * the source field. Entries are filled through the setters and then read, and nothing is validated
 * on set.
 */
package unique.packagename.features.history;

import com.jalvatra.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HistoryEntry {
    public static final String KEY_ID = "id";
    public static final String KEY_STATUS = "new";
    public static final String KEY_RESOURCE = "rs";
    public static final String KEY_DISPLAYNAME = "dn";
    public static final String KEY_SOURCE = "s";
    /**
     * These are values of the source field rather than JSON keys, and isCallLog accepts either of
     * the first two.
     */
    public static final String KEY_SOURCE_CALL = "c";
    public static final String KEY_SOURCE_CALL_FAILED = "f";
    public static final String KEY_SOURCE_VOICEMAIL = "v";
    public static final String KEY_SOURCE_MESSAGE = "m";
    public static final String KEY_SOURCE_NETWORK = "sn";
    public static final String KEY_SOURCE_BOX = "sb";
    public static final String KEY_DATE = "sdt";
    public static final String KEY_MESSAGE_ID = "mid";
    public static final String KEY_MESSAGE_BODY = "mb";
    public static final String KEY_CALL_DURATION = "cd";

    public static final long KEY_ID_NO_SYNC = 0;
    public static final String KEY_SOURCE_BOX_IN = "in";
    public static final String KEY_SOURCE_BOX_OUT = "out";
    public static final String KEY_SOURCE_NETWORK_ON = "on";
    public static final String KEY_SOURCE_NETWORK_OFF = "off";

    /**
     * The id stays at -1 until setId is called. Every other field starts as an empty string, so
     * getters return non-null values unless a setter was given null.
     */
    private long id = -1;
    private String status = "";
    private String resource = "";
    private String displayName = "";
    private String source = "";
    private String sourceNetwork = "";
    private String sourceBox = "";
    private String dateString = "";
    private String messageId = "";
    private String messageBody = "";
    private String callDuration = "";


    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceNetwork(String sourceNetwork) {
        this.sourceNetwork = sourceNetwork;
    }

    public void setSourceBox(String sourceBox) {
        this.sourceBox = sourceBox;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getResource() {
        return resource;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSource() {
        return source;
    }

    public String getSourceNetwork() {
        return sourceNetwork;
    }

    public String getSourceBox() {
        return sourceBox;
    }

    public String getDateString() {
        return dateString;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getCallDuration() {
        return callDuration;
    }

    /**
     * A source of either "c" or "f" counts as a call log, so failed calls are grouped with calls.
     */
    public boolean isCallLog() {
        return source.equals(KEY_SOURCE_CALL) || source.equals(KEY_SOURCE_CALL_FAILED);
    }

    public boolean isVoicemail() {
        return source.equals(KEY_SOURCE_VOICEMAIL);
    }

    public boolean isMessage() {
        return source.equals(KEY_SOURCE_MESSAGE);
    }

    /**
     * Parses the duration as a base-10 int, so "125" gives 125. An empty, non-numeric or
     * out-of-int-range string is logged and yields 0, so a result of 0 can also mean the input
     * could not be parsed.
     */
    public int getCallDurationInt() {
        int duration = 0;
        try {
            duration = Integer.parseInt(callDuration);
        } catch (Exception e) {
            Log.d("HistoryEntry : ", e);
        }
        return duration;
    }

    public Date getDate() {
        // The text is read as UTC wall-clock time in year-month-day 'T' hour:minute:second form.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This fallback is returned when parsing fails. It starts from the current time, so its
        // seconds and milliseconds are not reset and differ between calls.
        Calendar dateDefualt = Calendar.getInstance();
        dateDefualt.set(Calendar.YEAR, 1945);
        dateDefualt.set(Calendar.MONTH, 8);
        dateDefualt.set(Calendar.DATE, 23);
        dateDefualt.set(Calendar.HOUR_OF_DAY, 8);
        dateDefualt.set(Calendar.MINUTE, 30);

        Date date = dateDefualt.getTime();
        try {
            date = fmt.parse(dateString);
            // After the UTC parse, the instant is formatted in the device's default zone and
            // parsed back with that same zone, and this second parsed value is what gets returned.
            fmt.setTimeZone(TimeZone.getDefault());
            String dateOffset = fmt.format(date);
            date = fmt.parse(dateOffset);
        } catch (ParseException e) {
            Log.e("HistoryEntry error parse Date", e);
        }
        return date;
    }

    @Override
    public String toString() {
        // Debug text that lists every field, including the raw message body.
        String s = "HistoryEntry: id= " + id + " status: " + status + " resource: " + resource +
                " displayName: " + displayName + " source: " + source + " sourceNetwork: " + sourceNetwork + " sourceBox: " +
                sourceBox + " date: " + dateString + " messageId: " + messageId + " messageBody: " + messageBody + " callDuration: " + callDuration;
        return s;

    }

}
