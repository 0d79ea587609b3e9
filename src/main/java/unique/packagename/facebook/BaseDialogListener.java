package unique.packagename.facebook;

import android.app.Activity;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Base listener.
 */
public abstract class BaseDialogListener implements DialogListener {

	/**
	 * Must be an activity that is still able to show toasts when Facebook calls back.
	 */
	protected final Activity mActivity;

	/**
	 * In all Facebook's requests this class is used as base listener for
	 * building proper action.
	 * 
	 * @param a
	 *            activity needed for us to run a proper toast.
	 */
	public BaseDialogListener(Activity a) {
		this.mActivity = a;
	}

	/**
	 * Every callback shows a short toast on the activity given at construction; subclasses only
	 * need to supply onComplete.
	 */
	public void onError(DialogError e) {
		Toast.makeText(mActivity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	public void onFacebookError(FacebookError e) {
		Toast.makeText(mActivity, "Facebook Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	public void onCancel() {
		// The cancel message comes from resources and is not built from the error text.
		Toast.makeText(this.mActivity, this.mActivity.getResources().getText(R.string.facebook_action_canceled), Toast.LENGTH_SHORT)
			.show();
	}
}
