package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$17 implements View.OnClickListener
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$17(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Toggles the emoticon picker; XOR with true inverts the current visibility, so repeated
     * clicks alternate.
     */
    public void onClick(final View v) {
        final boolean emotIconsPickerVisible = this.this$0.isEmotIconsPickerVisible();
        this.this$0.setEmotIconsPickerVisible(emotIconsPickerVisible ^ true);
    }
}
