/*
 * Represents a date row in the message list. It carries a context and renders by copying the
 * message body into the holder's text view. It is never an attachment or a notification. Its email
 * text is the unescaped body, and a row click is not consumed.
 */
package unique.packagename.messages.types;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.jalvatra.messages.Message;

import java.util.List;

public class Date extends MessageItem implements IMessage {

    private final Context context;

    public Date(Message item, Context context) {
        super(item);
        this.context = context;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setupHolder(View v) {
        // Only reads the tag; a date row needs no layout reset before putViewInHolder.
        v.getTag();
    }

    @Override
    public void putViewInHolder(View v) {
        BasicMessageViewHolder holder = (BasicMessageViewHolder) v.getTag();
        // The body is shown as stored, without unescaping; only toEmailString unescapes it.
        holder.text.setText(getItem().getBody());
    }

    @Override
    public boolean isAttachment() {
        return false;
    }

    @Override
    public boolean isNotification() {
        return false;
    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder holder) {

    }

    @Override
    public void addExtraUris(List<Uri> uris) {

    }

    @Override
    public String toEmailString() {
        return getUnescapedBody();
    }

    @Override
    public boolean onMessageRowClicked() {
        return false;
    }
}
