/*
 * Click listener that toggles the emoticon picker, showing it if hidden and hiding it if shown.
 */
package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$17 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$17(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        final boolean emotIconsPickerVisible = this.fragment.isEmotIconsPickerVisible();
        // XOR with true negates the flag, so a visible picker (true) becomes false.
        this.fragment.setEmotIconsPickerVisible(emotIconsPickerVisible ^ true);
    }
}
