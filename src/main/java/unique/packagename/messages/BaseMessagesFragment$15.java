/*
 * Click listener that shows a short toast saying attachments are not allowed, using the fragment's
 * stored context.
 */
package unique.packagename.messages;

import android.view.View;
import android.widget.Toast;

import com.beeptool.beeptool.R;

class BaseMessagesFragment$15 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$15(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        // It uses mContext rather than getActivity(), so the field must already be set when the
        // click happens.
        Toast.makeText(this.fragment.mContext, R.string.message_att_not_allowed, Toast.LENGTH_SHORT).show();
    }
}
