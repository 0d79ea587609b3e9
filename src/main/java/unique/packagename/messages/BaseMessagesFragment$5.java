package unique.packagename.messages;

import android.text.Editable;
import android.text.TextWatcher;

class BaseMessagesFragment$5 implements TextWatcher
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$5(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * The send button is shown only while the edit text holds at least one character, and hidden
     * again when cleared.
     */
    public void afterTextChanged(final Editable editable) {
        if (editable.length() == 0) {
            this.this$0.setVisibleSendButton(false);
        }
        else {
            this.this$0.setVisibleSendButton(true);
        }
    }

    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {

    }

    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {

    }
}
