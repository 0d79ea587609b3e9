/*
 * Popup dismiss listener that re-enables the attachment button state whenever the attachments
 * popup closes.
 */
package unique.packagename.messages;

import android.widget.PopupWindow;

class BaseMessagesFragment$18 implements PopupWindow.OnDismissListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$18(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onDismiss() {
        // The button is restored here, so it also recovers when the popup closes by an outside
        // touch.
        this.fragment.updateAttachmentButtonState(true);
    }
}
