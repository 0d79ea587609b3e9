package unique.packagename.messages;

import android.view.View;

class BaseMessagesFragment$21 implements View.OnFocusChangeListener
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$21(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    public void onFocusChange(final View v, final boolean b) {
        this.this$0.handleEditTextFocus(b);
    }
}
