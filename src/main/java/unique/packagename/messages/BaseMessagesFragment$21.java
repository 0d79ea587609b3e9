/*
 * Focus listener that forwards the message field's focus gain or loss to the fragment's
 * handleEditTextFocus.
 */
package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$21 implements View.OnFocusChangeListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$21(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onFocusChange(final View v, final boolean b) {
        // b is true when the view gained focus.
        this.fragment.handleEditTextFocus(b);
    }
}
