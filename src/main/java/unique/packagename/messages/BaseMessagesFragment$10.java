/*
 * Click listener that lets the user pick any file through the system chooser, and returns the
 * result to the fragment.
 */
package unique.packagename.messages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$10 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$10(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        final Intent intent = new Intent();
        try {
            intent.setType("*/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            this.fragment.startActivityForResult(Intent.createChooser(intent, "Complete action using"), 33);
        }
        catch (final ActivityNotFoundException ex) {
            Log.e(ex);
        }
    }
}
