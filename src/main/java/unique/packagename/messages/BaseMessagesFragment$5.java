/*
 * Text watcher that shows the send button only while the message field holds text.
 */
package unique.packagename.messages;

import android.text.Editable;
import android.text.TextWatcher;

class BaseMessagesFragment$5 implements TextWatcher
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$5(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(final Editable editable) {
        // An empty field (length 0) hides the button. Any character, even a space, shows it.
        if (editable.length() == 0) {
            this.fragment.setVisibleSendButton(false);
        }
        else {
            // This runs after every edit, including text set programmatically.
            this.fragment.setVisibleSendButton(true);
        }
    }

    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {

    }

    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {

    }
}
