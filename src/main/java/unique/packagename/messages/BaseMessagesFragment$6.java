package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

class BaseMessagesFragment$6 implements View.OnTouchListener
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$6(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * A press (action 0) on the list drops edit focus and hides the keyboard; any touch closes the
     * emoticon picker. Returns false so scrolling still works.
     */
    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        if (this.this$0.mMessageEditText.hasFocus() && motionEvent.getAction() == 0) {
            this.this$0.mMessageEditText.clearFocus();
            this.this$0.hideKeyboard();
        }
        if (this.this$0.isEmotIconsPickerVisible()) {
            this.this$0.setEmotIconsPickerVisible(false);
        }
        return false;
    }
}
