package unique.packagename.messages;

import android.widget.PopupWindow;

class BaseMessagesFragment$18 implements PopupWindow.OnDismissListener
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$18(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Any dismissal of the attachments popup, including outside touches, re-enables the attachment
     * button.
     */
    public void onDismiss() {
        this.this$0.updateAttachmentButtonState(true);
    }
}
