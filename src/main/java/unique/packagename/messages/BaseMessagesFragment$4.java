package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$4 implements View.OnClickListener
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$4(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Clicking this view closes the emoticon picker; it never opens it.
     */
    public void onClick(final View v) {
        this.this$0.setEmotIconsPickerVisible(false);
    }
}
