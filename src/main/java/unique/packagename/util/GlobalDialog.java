/*
 * Shows a dialog from any context, including a service or the application context, by hosting it
 * in a throwaway activity. A caller passes an IDialogCreator to show(), which stores it in a
 * static map under a fresh id and starts this activity with that id as an intent extra. When the
 * activity is created it takes the creator out of the map, builds the dialog with itself as the
 * context, and shows it. A wrapped dismiss listener finishes the activity when the dialog goes
 * away. If no creator is found, the activity finishes at once.
 */
package unique.packagename.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.jalvatra.util.Log;

import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;

public class GlobalDialog extends VippieActivity {
    /**
     * Creators waiting for their activity to start, keyed by generated id; every access goes
     * through the synchronized addCreator and pollCreator.
     */
    private static final SparseArray<IDialogCreator> mCreators = new SparseArray<IDialogCreator>();

    private static final String EXTRA_ID = "id";
    private static final int INVALID_ID = -1;

    private static int id;

    /**
     * Pre-increments from the static default of 0, so ids count up from 1, away from INVALID_ID
     * (-1).
     */
    private static synchronized int generateId() {
        return ++id;
    }

    /**
     * Supplies the dialog to show and an optional listener that GlobalDialog chains in front of
     * its own finish-on-dismiss handling.
     */
    public static interface IDialogCreator {
        Dialog create(Context context);
        OnDismissListener getUsedDismissListener();

    }

    public static void show(IDialogCreator creator) {
        show(creator, VippieApplication.getContext(), true);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added in every case because a non-activity context, such as the
     * application context used by the one-argument overload, can only start an activity in a new
     * task. Callers that are not services also get MULTIPLE_TASK.
     */
    public static void show(IDialogCreator creator, Context context, boolean isFromService) {
        int id = addCreator(creator);

        Intent intent = new Intent(context, GlobalDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(!isFromService)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        intent.putExtra(EXTRA_ID, id);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleStartIntent(getIntent());
    }

    /**
     * Each creator is removed when it is used, so a second onCreate for the same intent finds
     * nothing, logs a warning and finishes.
     */
    private void handleStartIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, INVALID_ID);

        Log.v("GlobalDialog handleStartIntent id: " + id);

        if(id != INVALID_ID) {
            IDialogCreator creator = pollCreator(id);
            if(creator != null) {
                Dialog dialog = creator.create(this);

                // wrap the dismiss listener so that dismissing the dialog also finishes this activity
                wrapUsedDismissListener(creator, dialog);

                Log.v("GlobalDialog showing dialog id: " + id);
                dialog.show();
                return;
            } else {
                Log.w("GlobalDialog creator with specified id not found: " + id);
            }
        }

        // we reach here if no dialog could be shown for the intent
        finish();
    }

    /**
     * The dialog's own dismiss listener is replaced, so any listener the creator wants to keep
     * must come from getUsedDismissListener.
     */
    private void wrapUsedDismissListener(IDialogCreator creator, Dialog dialog) {
        OnDismissListener nestedListener = creator.getUsedDismissListener();
        dialog.setOnDismissListener(new OnDismissListenerWrapper(this, nestedListener));

    }

    private static synchronized int addCreator(IDialogCreator creator) {
        int id = generateId();
        mCreators.put(id, creator);

        return id;
    }

    /**
     * Get and remove run under one lock, so a creator is handed out at most once.
     */
    private static synchronized IDialogCreator pollCreator(int id) {
        IDialogCreator creator = mCreators.get(id);
        if(creator != null) {
            mCreators.remove(id);
        }
        return creator;
    }


    class OnDismissListenerWrapper implements OnDismissListener {
        final GlobalDialog dialog;
        private OnDismissListener mListener;

        public OnDismissListenerWrapper(GlobalDialog dialog, OnDismissListener listener) {
            this.dialog = dialog;
            this.mListener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (mListener != null) {
                mListener.onDismiss(dialogInterface);
            }

            dialog.finish();
        }
    }

    /**
     * Builds a non-cancelable progress dialog whose message is the string resource given to the
     * constructor, and keeps it so that the caller can dismiss it later.
     */
    public static class ProgressDialogCreator implements IDialogCreator{

        private int mTitleId;

        private ProgressDialog mProgressDialog;

        public ProgressDialogCreator(int titleId){
            mTitleId = titleId;
        }

        @Override
        public Dialog create(Context context) {
            // The first create builds the dialog, and later calls return that same instance, even
            // when a different context is passed.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(context.getString(mTitleId));
                mProgressDialog.setCancelable(false);
            }

            return mProgressDialog;
        }

        @Override
        public OnDismissListener getUsedDismissListener() {
            return null;  // no listener here!
        }

        /**
         * Does nothing if create was never called. Any exception thrown while dismissing is caught
         * and only logged.
         */
        public void dismiss(){
            if (mProgressDialog != null) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    Log.w("Dismissing log progress dialog failed");
                }
            }
        }
    }

}
