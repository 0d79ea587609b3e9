/*
 * Attachment-popup click listener that starts the location intent. It then closes the popup whose
 * layout it was given.
 */
package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$12 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View layout;

    BaseMessagesFragment$12(final BaseMessagesFragment fragment, final View view) {
        this.fragment = fragment;
        // This is the popup layout passed to dismissAttachmentsActionsPopup after the action
        // starts.
        this.layout = view;
    }

    public void onClick(final View v) {
        this.fragment.startLocationIntent();
        this.fragment.dismissAttachmentsActionsPopup(this.layout);
    }
}
