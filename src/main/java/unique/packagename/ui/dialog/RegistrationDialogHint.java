/*
 * Registration dialog variant that shows a hint text and two fixed links, one opening the app
 * website and one starting a support mail, with only the back button visible.
 */
package unique.packagename.ui.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.settings.SettingsActivity;

public class RegistrationDialogHint extends RegistrationDialog {

	private TextView mTextView;
	private TextView mAbout;
	private TextView mHelp;

	public RegistrationDialogHint(Activity activity) {
		// The base constructor has already built the dialog, so the go button can be hidden and
		// the hint layout inflated right away.
		super(activity);
		setGoButtonVisibile(false);
		View content = setMainViewRes(R.layout.registration_dialog_hint);
		// Searches the container returned by setMainViewRes, which holds the newly inflated hint
		// layout.
		mTextView = (TextView) content.findViewById(R.id.registration_hint);
		mAbout = (TextView) content.findViewById(R.id.registration_want_to_know);
		mHelp = (TextView) content.findViewById(R.id.registration_need_help);
		setupCustomTexts();
		setupCommonListeners();
	}


	private void setupCustomTexts() {
		// Each link text is a format string that is filled with the app name and then parsed as
		// HTML.
		mAbout.setText(Html.fromHtml(String.format(mActivity.getString(R.string.registration_dialog_want_more),
						mActivity.getString(R.string.app_name))));
		mHelp.setText(Html.fromHtml(String.format(mActivity.getString(R.string.registration_dialog_need_help),
						mActivity.getString(R.string.app_name))));
	}

	private void setupCommonListeners() {
		mAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsActivity.openVippieWebsite(mActivity);
			}
		});
		mHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseRegistrationFragment.sendMailToSupport(mActivity);
			}
		});
	}



	public void setText(int strId) {
		mTextView.setText(mActivity.getString(strId));
	}
	/**
	 * This overload keeps styled text, such as Html output, while the int overload resolves a
	 * string id through the activity.
	 */
	public void setText(CharSequence hint) {
		mTextView.setText(hint);
	}
	public void setText(String hint) {
		mTextView.setText(hint);
	}
	
	public void setAboutSectionVisible(boolean visible) {
		if (visible) {
			mAbout.setVisibility(View.VISIBLE);
		}
		else {
			mAbout.setVisibility(View.GONE);
		}
	}
	

}
