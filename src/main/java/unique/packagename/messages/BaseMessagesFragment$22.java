/*
 * Editor-action listener that sends the typed message when the keyboard action key is pressed, by
 * clicking the send button.
 */
package unique.packagename.messages;

import android.view.KeyEvent;
import android.widget.TextView;

class BaseMessagesFragment$22 implements TextView.OnEditorActionListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$22(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onEditorAction(final TextView textView, final int n, final KeyEvent keyEvent) {
        // 4 and 6 are EditorInfo's IME_ACTION_SEND and IME_ACTION_DONE. Any other action returns
        // false and keeps default handling.
        if (n != 4 && n != 6) {
            return false;
        }
        // performClick runs the send button's own listener, so sending follows a single path.
        this.fragment.mMessageSendButton.performClick();
        return true;
    }
}
