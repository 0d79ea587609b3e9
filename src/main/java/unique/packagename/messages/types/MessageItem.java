/*
 * Wraps a Message and lazily computes and caches its unescaped body and HTML form. It also
 * resolves the user name for the message direction and restyles the date for incoming rows.
 */
package unique.packagename.messages.types;

import android.content.res.Resources;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.messages.MessageBodyEscapingHelper;
import unique.packagename.messages.MessageHtmlFormater;

public class MessageItem {
    private Message mMessage;

    private String mHtmlBody;
    private String mUnescapedBody;
    protected boolean hasLinksOrEmails;

    public MessageItem(Message item) {
        mMessage = item;
    }

    /**
     * Returns the unescaped message body formatted as HTML, computed once and cached.
     *
     * @return String object with text from message prepared for display.
     */
    public String getMessageBodyFormattedAsHtml() {
        // A null field means not yet computed. If the formatter itself returns null, it is
        // recomputed on every call.
        if (mHtmlBody == null) {
            String unescaped = getUnescapedBody();
            mHtmlBody = MessageHtmlFormater.formatAsHtml(unescaped);
        }
        return mHtmlBody;
    }

    protected String getUnescapedBody() {
        // The raw body is unescaped once and reused by the HTML formatting above.
        if (mUnescapedBody == null) {
            String body = mMessage.getBody();
            mUnescapedBody = MessageBodyEscapingHelper.unescape(body);
        }
        return mUnescapedBody;
    }

    protected final String getUserName() {
        String user = null;
        // Direction 0 gives the message address and 1 gives the local user's name; any other value
        // returns null.
        switch (mMessage.getDirection()) {
        case 0:
            user = mMessage.getAddress();
            break;
        case 1:
            user = VippieApplication.getSettings().getUserName();
            break;
        }
        return user;
    }

    public Message getItem() {
        return mMessage;
    }

    protected void makeStandardColorDate(BasicMessageViewHolder holder) {
        Resources res = holder.date.getResources();
        // Outgoing rows are left untouched; only incoming dates get a transparent shadow and the
        // non-editable text color.
        if (!getItem().isOutgoing()) {
            holder.date.setShadowLayer(20, 0, 0, res.getColor(R.color.transparent));
            holder.date.setTextColor(res.getColor(R.color.text_noneditable_messages));
        }
    }
}
