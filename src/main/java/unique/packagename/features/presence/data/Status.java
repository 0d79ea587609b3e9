/*
 * Parses a contact's status record from JSON into PresenceInfo fields: id, login, avatar flag,
 * avatar change date, presence text and text date. All six keys must exist, because getInt and
 * getString throw JSONException when a key is missing. The avatar date is kept twice: as the raw
 * string here, and as epoch milliseconds in the superclass through convertDateToTimestamp. That
 * method tries SDF first, then SDF2, and falls back to 0.
 */
package unique.packagename.features.presence.data;

import android.text.TextUtils;

import com.jalvatra.util.Log;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.VersionManager;

public class Status extends PresenceInfo {

    private final static String ID = "id";

    private final static String LOGIN = "l";

    private final static String AVATAR = "av";

    private final static String AVATAR_DATE = "avdt";

    private final static String TEXT = "ts";

    private final static String TEXT_DATE = "tsdt";

    public final int id;

    public final String login;

    public final boolean hasAvatar;

    public String avatarLastChange;

    public final String textDate;

    public Status(JSONObject json) throws JSONException {
        id = json.getInt(ID);
        login = json.getString(LOGIN);
        // Only the exact string "1" sets the flag; any other value means no avatar.
        if ("1".equals(json.getString(AVATAR))) {
            hasAvatar = true;
        } else {
            hasAvatar = false;
        }

        setAvatarLastChange(json.getString(AVATAR_DATE));

        setPresenceText(json.getString(TEXT));
        textDate = json.getString(TEXT_DATE);

    }

    /**
     * Keeps the raw string and the superclass timestamp in step. Change the avatar date through
     * this method rather than writing the field directly.
     */
    public void setAvatarLastChange(String avatarLastChange) {
        this.avatarLastChange = avatarLastChange;
        super.setAvatarLastChange(convertDateToTimestamp(avatarLastChange));
    }

    private long convertDateToTimestamp(String date) {
        // Stays 0 for null or empty input and when neither format parses; a parse failure is only
        // logged.
        long timestamp = 0;
        if (!TextUtils.isEmpty(date)) {
            try {
                timestamp = VersionManager.SDF.parse(date).getTime();
            } catch (ParseException e) {
                try {
                    timestamp = VersionManager.SDF2.parse(date).getTime();
                } catch (ParseException e1) {
                    Log.w(" cannot parse date", e1);
                }
            }
        }
        return timestamp;
    }

}
