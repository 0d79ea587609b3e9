package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$12 implements View.OnClickListener
{
    final BaseMessagesFragment this$0;
    final View val$layout;

    BaseMessagesFragment$12(final BaseMessagesFragment fragment, final View view) {
        this.this$0 = fragment;
        this.val$layout = view;
    }

    /**
     * The popup view is captured at creation, so this listener dismisses only the popup it was
     * built for.
     */
    public void onClick(final View v) {
        this.this$0.startLocationIntent();
        this.this$0.dismissAttachmentsActionsPopup(this.val$layout);
    }
}
