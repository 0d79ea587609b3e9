/*
 * Wraps one Facebook SDK client, created on first use and shared through getInstance; when it is
 * built it restores a saved access token from the app settings. Callers can check isSessionValid,
 * or use postOnWallDialogBox. That method asks the user to confirm, logs in first if there is no
 * valid session, and then opens the feed dialog. A successful login saves the token and its expiry
 * back to the settings through storeSession before the caller's OnCallbackAction runs. Results of
 * the feed dialog are shown to the user as toasts.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import unique.packagename.VippieApplication;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.settings.SettingsEditor;

/**
 * Allows to interact with proper facebook application identification for the app.
 * In order to use FacebookUtility, you have to call login() or check current status 
 * right after using isSessionValid() method.
 */
public class FacebookUtility {
	/**
	 * The single shared instance, created by the first call to getInstance.
	 */
	private static FacebookUtility mFacebookUtility = null;
	private String[] mPermissions = { "publish_stream" };
	private Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);

	private FacebookUtility() {
		// Runs before any caller gets the instance, so isSessionValid can be true on the very
		// first call if an earlier login was saved.
		restoreSession();
	}
	
	public static FacebookUtility getInstance() {
		if(mFacebookUtility == null) {
			mFacebookUtility = new FacebookUtility();
		}
		return mFacebookUtility;
	}
	
	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}

	public void login(Activity a, OnCallbackAction l) {
		// LoginDialogListener handles completion: it saves the session and then calls back l with
		// the activity.
		mFacebook.authorize(a,
				mPermissions, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener(a, l));
	}

	public void postOnWallDialogBox(final Activity a) {
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		
		// The question string is a format template, and its placeholder is filled with the app
		// name.
		builder.setMessage(String.format(a.getResources().getString(R.string.facebook_post_on_wall_question),
				a.getResources().getString(R.string.app_name)));
		builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				// If there is no valid session, the post waits until login completes. It then runs
				// with the activity that the login listener passes back.
				if (!isSessionValid())
					login(a, new OnCallbackAction() {
						@Override
						public void onSuccess(Activity a) {
							postOnWall(a);
						}
					});
				else
					postOnWall(a);
			}
		});
		builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				d.cancel();
			}
		});
		builder.create().show();
	}

	public void postOnWall(final Activity a) {
		Resources ress = a.getResources();
		Bundle params = new Bundle();
		// The feed entry's description is the tell-a-friend text and its name is the app name.
		String template = TellFriendUtils.getTellFriendText(a);
		params.putString("link", "www.voiceapp.example");
		params.putString("description", template);
		params.putString("picture", "");
		params.putString("name", ress.getString(R.string.app_name));
		// UpdateStatusListener tells the user whether the dialog returned a post id.
		mFacebook.dialog(a, "feed", params, new UpdateStatusListener(a));
	}

	/**
	 * Restores session from previous preferences.
	 */
	private boolean restoreSession() {
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		String value = editor.get("settings_key_facebook_token").getValue();
		// Reads the same two keys that storeSession writes; the expiry comes back as the decimal
		// string written by String.valueOf.
		long expires = Long.parseLong(editor.get("settings_key_facebook_expires").getValue());

		// The token and expiry are applied only when the stored token is not empty; otherwise the
		// client keeps its empty state.
		if (!"".equals(value)) {
			mFacebook.setAccessToken(value);
			mFacebook.setAccessExpires(expires);
		}
		// Reports whether the restored token is usable; the constructor ignores this result.
		return isSessionValid();
	}

	/**
	 * Stores the facebook session in the application's settings
	 */
	final void storeSession() {
		// Both values are written through one editor and committed together at the end.
		SettingsEditor editor = VippieApplication.getSettings().getEditor();

		editor.setSetting(
				"settings_key_facebook_token", mFacebook.getAccessToken());
		editor.setSetting(
				"settings_key_facebook_expires", String.valueOf(mFacebook.getAccessExpires()));
		editor.commit();
	}

	/**
	 * Dialog listener after Facebook confirmed addition of some status entry to user timeline.
	 */
	public class UpdateStatusListener extends BaseDialogListener {

		/**
		 * Listener object called after trying to put status on Facebook.
		 * 
		 * @param act
		 *            Activity that is needed for Toast to work properly.
		 */
		public UpdateStatusListener(Activity act) {
			super(act);
		}

		public void onComplete(Bundle values) {

			final String postId = values.getString("post_id");

			// A null post_id counts as "not posted", for example when the dialog finishes without
			// creating a post.
			if (postId != null)
				Toast.makeText(
						mActivity, mActivity.getResources().getText(R.string.facebook_post_on_wall_done),
								Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(
						mActivity, mActivity.getResources().getText(R.string.facebook_post_on_wall_not_done),
								Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Connects the completion of authorize to the OnCallbackAction the caller supplied.
	 */
	final class LoginDialogListener extends BaseDialogListener {
		
		private final OnCallbackAction onCallbackAction;

		public LoginDialogListener(Activity act, OnCallbackAction onCallbackAction) {
			super(act);
			this.onCallbackAction = onCallbackAction;
		}

		public final void onComplete(Bundle values) {
			// The session is saved before the callback so the new token is stored for later runs,
			// where the constructor restores it.
			storeSession();
			onCallbackAction.onSuccess(mActivity);
		}
	}

	/**
	 * Continuation run after a successful login; it receives the activity the login was started
	 * from.
	 */
	public interface OnCallbackAction {
		void onSuccess(Activity act);
	}
}
