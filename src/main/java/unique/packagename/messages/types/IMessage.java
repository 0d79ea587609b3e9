/*
 * Defines the contract each message row type fulfils for the list: attachment and notification
 * flags, extra URIs, holder setup and binding, post-bind content, email text, row clicks and an
 * optional custom view.
 */
package unique.packagename.messages.types;

import android.net.Uri;
import android.view.View;

import java.util.List;

public interface IMessage {
    boolean isAttachment();
    void addExtraUris(List<Uri> uris);
    boolean isNotification();
    void setupHolder(View v);
    void putViewInHolder(View v);
    void setMessageContentAfter(BasicMessageViewHolder holder);
    String toEmailString();
    boolean onMessageRowClicked();
    View getView();
}
