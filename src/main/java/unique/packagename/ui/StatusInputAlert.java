/*
 * Asks for a presence status in a CustomAlertDialog prefilled from a given field. On OK, the
 * entered text is copied back to that field and stored in the profile, then republished over SIP
 * presence. After that, the dialog is dismissed if it is still showing. Each showInputAlert call
 * creates a new dialog and replaces mDialog, and both the confirm listener and the guard read that
 * field.
 */
package unique.packagename.ui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipPresenceManager;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.IMyProfile;
import unique.packagename.features.profile.IMyProfileEditor;
import unique.packagename.features.profile.MyProfileProvider;

public class StatusInputAlert {
    
    CustomAlertDialog mDialog = null;
    private Activity mActivity = null;
    
    public StatusInputAlert(Activity activity) {
        
        mActivity = activity;
    }
    
    public void showInputAlert(final EditText statusField, final ImageView splashAvatar){
        
        mDialog = new CustomAlertDialog(mActivity);
        mDialog.setCustomTitle(mActivity.getString(R.string.dialog_set_status_title));
        mDialog.setDialogActionsVisibility(true);
        final View layout = mDialog.setView(R.layout.set_status_dialog);    
        final EditText input = (EditText) layout.findViewById(R.id.enter_status_et);
        input.setText(statusField.getText());
        mDialog.getOkButton().setOnClickListener(setStatusConfirmListener(input, statusField, splashAvatar));
        // Opens the soft keyboard together with the dialog so the prefilled text can be edited
        // right away.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
    }

    private View.OnClickListener setStatusConfirmListener(final EditText input, final EditText statusField, final ImageView splashAvatar) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is copied to statusField even when it has not changed; publishNote
                // decides on its own whether anything is saved or sent.
                String statusText = input.getText().toString();
                statusField.setText(statusText);
                publishNote(statusText);
                
                if (isDialogAvaiable()) {
                    mDialog.dismiss();
                }
            }
        };
    }

    final boolean isDialogAvaiable() {

        return mDialog != null && mDialog.isShowing() && !mActivity.isFinishing();
    }

    /**
     * Commits and publishes only when the note differs from the stored presence text. For example,
     * confirming "Busy" while the profile already holds "Busy" leaves editor null, so nothing is
     * committed or sent. A null presence manager means the text is saved but not published.
     */
    final void publishNote(String note) {
        IMyProfile myProfile = MyProfileProvider.getProfile();
        IMyProfileEditor editor = null;
        if (!note.equals(myProfile.getPresenceText())) {
            editor = myProfile.edit().setPresenceText(note);
        }
        if (editor != null) {
            editor.commit();
            ISipPresenceManager presenceManager = VippieApplication.getSipManager().getPresenceManager();
            if (presenceManager != null) {
                presenceManager.publishMyPresence(true);
            }
        }
    }

}
