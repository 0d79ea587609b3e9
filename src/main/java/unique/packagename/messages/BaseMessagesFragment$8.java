package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

class BaseMessagesFragment$8 implements View.OnTouchListener
{
    final BaseMessagesFragment this$0;
    final View val$layout;

    BaseMessagesFragment$8(final BaseMessagesFragment fragment, final View view) {
        this.this$0 = fragment;
        this.val$layout = view;
    }

    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        // Action 4 is ACTION_OUTSIDE: a touch outside the popup closes it. Returns false so the
        // touch still propagates.
        if (motionEvent.getAction() == 4) {
            this.this$0.dismissAttachmentsActionsPopup(this.val$layout);
        }
        return false;
    }
}
