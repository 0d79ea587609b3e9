/*
 * Holds when one message was sent, delivered (confirmed) and read, each as a Date or null. The
 * JSON constructor reads keys st, cf and rd and converts each with LastActive.extractDate, while
 * the other constructor takes ready dates. The is* methods test each field for null, and because
 * the fields are final an instance never changes.
 */
package unique.packagename.messages.info;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import unique.packagename.features.presence.data.LastActive;

public class MessageInfo$MessageInfoResponse {
    public final Date sent;
    public final Date confirmed;
    public final Date read;



    /**
     * optString does not throw for a missing key; the text it returns goes to extractDate, whose
     * ParseException is passed on to the caller.
     */
    public MessageInfo$MessageInfoResponse(JSONObject jsonObject) throws ParseException {
        String st = jsonObject.optString("st");
        String cf = jsonObject.optString("cf");
        String rd = jsonObject.optString("rd");

        this.sent = LastActive.extractDate(st, true);
        this.confirmed = LastActive.extractDate(cf, true);
        this.read = LastActive.extractDate(rd, true);
    }

    public MessageInfo$MessageInfoResponse(Date sent, Date confirmed, Date read) {
        this.sent = sent;
        this.confirmed = confirmed;
        this.read = read;
    }

    public boolean isSend(){
        return sent != null;
    }

    public boolean isConfirmed(){
        return confirmed != null;
    }

    public boolean isRead() {
        return read != null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MessageInfoResponse{");
        sb.append("sent=").append(sent);
        sb.append(", confirmed=").append(confirmed);
        sb.append(", read=").append(read);
        sb.append('}');
        return sb.toString();
    }
}
