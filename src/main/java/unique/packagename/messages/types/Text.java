/*
 * Renders a plain text message into a recycled list row: setupHolder first resets the holder to a
 * text-only layout, then putViewInHolder fills the text view. It reports no attachment, no
 * notification, no extra URIs and no click handling, and gives the unescaped body for email
 * export.
 */
package unique.packagename.messages.types;

import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatra.messages.Message;

import java.util.List;

import unique.packagename.messages.EmotIconsImageGetter;

/**
 * Plain text row: the body as HTML with links and emoticons, no attachment.
 */
public class Text extends MessageItem implements IMessage {

    private final AttComp attComp;

    public Text(Message message, AttComp attComp) {
        super(message);
        this.attComp = attComp;
    }

    @Override
    public View getView() {
        return null;
    }

    /**
     * Undoes what attachment rows set on a recycled row.
     */
    @Override
    public void setupHolder(View v) {
        // Only text is assumed present; the other holder parts are optional in the layout and are
        // checked for null.
        BasicMessageViewHolder holder = (BasicMessageViewHolder) v.getTag();
        holder.text.setVisibility(View.VISIBLE);
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }
        if (holder.frameSectionAudio != null) {
            holder.frameSectionAudio.setVisibility(View.GONE);
        }
        if (holder.playBtn != null) {
            holder.playBtn.setVisibility(View.GONE);
        }
        if (holder.caption != null) {
            holder.caption.setVisibility(View.GONE);
        }
        if (holder.root != null && holder.root.getLayoutParams() != null) {
            // Restores wrap-content width, since a recycled row may keep a width set by an earlier
            // use.
            holder.root.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void putViewInHolder(View v) {
        BasicMessageViewHolder holder = (BasicMessageViewHolder) v.getTag();
        // The body goes through the class's HTML formatting, and EmotIconsImageGetter supplies the
        // images for img tags; no tag handler is used.
        holder.text.setText(Html.fromHtml(getMessageBodyFormattedAsHtml(), new EmotIconsImageGetter(v.getContext()), null));
        // LinkMovementMethod makes the links in the HTML clickable inside the text view.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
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
