/*
 * Wraps a message carrying a contact vCard, parsed from the message when constructed. It counts as
 * an attachment only when the vCard's avatar field is of the attachment-id type; getAttachmentId
 * then returns that value and "0" in every other case. Row-binding methods throw, and the
 * download, show and thumbnail hooks do nothing.
 */
package unique.packagename.messages.types;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalvatra.messages.Message;

import ezvcard.VCard;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomField.AvatarType;
import unique.packagename.events.entry.ContactVCardEventEntry;

public class ContactVCard extends AttachmentMessage {

    private final VCard vcard;
    private final AvatarCustomField avatarProperty;

    protected ContactVCard(Message item, AttComp att) {
        super(item, att);
        // May yield null, in which case avatarProperty is null too and every check below treats
        // the card as having no attachment.
        vcard = ContactVCardEventEntry.getVCardFromMsg(item);
        if(vcard != null) {
            avatarProperty = vcard.getProperty(AvatarCustomField.class);
        } else {
            avatarProperty = null;
        }
    }

    @Override
    public boolean isAttachment() {
        // vcard is treated as an attachment only when its avatar is an attachment id
        return avatarProperty != null ? AvatarType.ATT_ID.equals(avatarProperty.getType()) : false;
    }

    @Override
    public void setupHolder(View v) {
        // Throws instead of binding, so this type cannot be rendered through the standard holder
        // path.
        throw new NotImplementedException();
    }

    @Override
    public void handleAttachmentView(BasicMessageViewHolder holder) {
        throw new NotImplementedException();
    }

    @Override
    public void handleAttachmentDownload() {

    }

    @Override
    public void handleAttachmentShow() {

    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder holder) {
        throw new NotImplementedException();
    }

    @Override
    public void setThumbnail(ImageView iv) {

    }

    @Override
    public void addExtraUris(List<Uri> uris) {

    }

    @Override
    public int getAttachmentType() {
        return 5;
    }

    protected boolean isVippieLoginAtt() {
        // Dereferences avatarProperty directly; callers must check it for null first, as
        // getAttachmentId does.
        return AvatarType.ATT_ID.equals(avatarProperty.getType());
    }

    @Override
    public String getAttachmentId() {
        return (avatarProperty != null && isVippieLoginAtt()) ? avatarProperty.getValue() : "0";
    }

    @Override
    public int appendExtraSizeForAttachment() {
        return 0;
    }

    @Override
    public File getLocationFile() {
        return null;
    }
}
