/*
 * Group chat variant of the registration dialog. The constructor sets cancel and join labels and
 * the group chat button colours, hides both button icons and makes the dialog non-cancelable, so
 * callers only add a main view, texts and listeners.
 */
package unique.packagename.messages.groupchat.dialog;

import android.app.Activity;

import com.beeptool.beeptool.R;

import unique.packagename.ui.dialog.RegistrationDialog;

public class GroupChatDialog extends RegistrationDialog {
    
    public GroupChatDialog(Activity context) {
        super(context);
        initViews(context);
        setCancelable(false);
    }
    
    private void initViews(Activity context) {
        setBackButtonText(context.getString(R.string.button_cancel));
        setGoButtonText(context.getString(R.string.button_join));
        mBackView.setBackgroundResource(R.color.row_primary_gc);
        mGoView.setBackgroundResource(R.color.row_secondary_gc);
        setBackButtonIconVisible(false);
        setGoButtonIconVisible(false);
    }
}
