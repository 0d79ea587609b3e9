/*
 * Runs the number registration flow from RegistrationFragment inside a dimmed dialog to move the
 * account to a new phone number. setLayout wraps change_number_group_view in a dialog container
 * with its own title and close control. Once registration hands over the new credentials,
 * setUserDataAndGo stores them, re-creates the SIP account and reports the new number to the host
 * through OnChangeNumberResult. The host activity must implement that interface. The close
 * control, a successful change and onBackPressed all remove the fragment with the same
 * transaction.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.IOnRegistrationBtnListener;
import unique.packagename.settings.SettingsEditor;

public class ChangeNumberFragment extends RegistrationFragment implements IOnRegistrationBtnListener {
	public final static String CHANGED_NUMBER = "changed_number";

	/**
	 * Host callback; onAttach makes sure the activity implements it, so mCallback is set before
	 * the view is built.
	 */
	public interface OnChangeNumberResult {
		public void onChangeNumberSuccess(String number);
	}

	private TextView dialogTitle;

	private View layoutParent;
	private View activityView;
	private View dialogView;
	private TextView dialogViewMsg;

	private Button okButton;
	private Button noButton;

	private OnChangeNumberResult mCallback;
	private View v;

	@Override
	public int getLayoutID() {
		return R.layout.change_number_group_view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		mStatehandler.setRegistrationState(1);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time; rethrowing names the required interface in the
			// message.
			mCallback = (OnChangeNumberResult) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnChangeNumberResult");
		}
	}

	@Override
	protected boolean isPhoneNumberAdd() {
		return true;
	}

	@Override
	public View setLayout(LayoutInflater inflater,ViewGroup container) {
		// Inflated without a parent because it is the root handed back to the base class; the
		// registration layout goes inside its dialog_container.
		layoutParent = inflater.inflate(R.layout.dimmed_dialog_custom_container, null);
		LinearLayout dialogContainerView = (LinearLayout) layoutParent.findViewById(R.id.dialog_container);
		// With a parent given and attachToRoot true, inflate returns that parent, so v is
		// dialogContainerView and activityView is looked up inside the inserted layout.
		v = inflater.inflate(getLayoutID(), dialogContainerView, true);
		activityView = v.findViewById(R.id.activity_view);
		TextView text = (TextView)activityView.findViewById(R.id.registration_create_info);
		text.setText(getActivity().getResources().getString(R.string.registration_activation_new_number));

		dialogTitle = (TextView) layoutParent.findViewById(R.id.call_status);
		dialogTitle.setText(R.string.registration_set_new_number);

		setExitButton();
		return layoutParent;
	}


	private View.OnClickListener finishOnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		};
	}

	final void closeFragment() {
		// commit schedules the removal on the host's main thread instead of running it at once.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public void setUserDataAndGo(String userName,
									String password,
									String extra,
									RegistrationNumber registrationNumber) {
		// Both the registration user name and the display name become the prepared number, e.g.
		// code 44 and raw 7700900123 give 447700900123. The commit comes before the SIP account
		// call and before the host hears of the change.
		SettingsEditor se = VippieApplication.getSettings().getEditor();
		se.get("settings_key_user_name").setValue(userName);
		se.get("settings_key_password").setValue(password);
		se.get("settings_key_registration_username").setValue(registrationNumber.preparedNumber);
		se.get("settings_key_display_name").setValue(registrationNumber.preparedNumber);
		se.commit();
		Log.d("ChangeNumberFragment reregistering");
		VippieApplication.getSipManager().createOrModifyAccount();

    	// The host gets the same prepared number that was just stored as display name, then the
    	// dialog closes.
    	mCallback.onChangeNumberSuccess(registrationNumber.preparedNumber);
		closeFragment();
	}

	@Override
	public String provideActivatedAccountText() {
		return getText( R.string.registration_set_new_number_set ).toString();
	}

	private void setExitButton() {
		ImageView imageView = (ImageView) layoutParent.findViewById(R.id.message_notification_close_btn);
		imageView.setOnClickListener(finishOnClick());
		return ;
	}

	@Override
	public void onRegistrationZeroStep(int smsIsAvailable) {
		//Fragment for this activity does not have zero step
	}

	@Override
	public void onRegistrationTypeChangeClicked() {
		//Fragment for this activity does not have registration type button
	}

	/**
	 * Not a Fragment callback: the host must forward its back press here for the dialog to close.
	 */
	public void onBackPressed() {
		closeFragment();
	}
}
