/*
 * Click listener that hides the emoticon picker.
 */
package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$4 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$4(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        // This always hides the picker and never toggles it, unlike the picker button's listener.
        this.fragment.setEmotIconsPickerVisible(false);
    }
}
