/*
 * Dialog for editing an email address. It prefills an input from a caller-supplied TextView,
 * checks each edit with EmailValidator, and enables the inherited OK button only for text that
 * passes. The caller attaches the OK action through setOkBtnListener and reads the trimmed input
 * with getUserInputEmail. While work runs, the caller can swap the button for a progress bar.
 */
package unique.packagename.features.profile.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.ui.CustomAlertDialog;
import unique.packagename.util.CustomTextWatcher;
import unique.packagename.util.EmailValidator;

public class SetEmailDialog extends CustomAlertDialog {

	EditText enterVippieId;
	TextView hintMsg;
	private Activity mContext;
	private TextView mEmail;
	private TextView msg;
	private ProgressBar setVippieIdProgress;

	public SetEmailDialog(Activity context, TextView email) {
		super(context);
		this.mContext = context;
		mEmail = email;
		initView();
	}

	private void initView() {

		setCustomTitle(R.string.my_profile_set_email_address);
		View layout = setView(R.layout.set_email_dialog);

		enterVippieId = (EditText) layout.findViewById(R.id.set_vippie_id_et);
		msg = (TextView) layout.findViewById(R.id.set_vippie_id_et);
		setVippieIdProgress = (ProgressBar) layout.findViewById(R.id.set_vippie_id_proggress_bar);
		hintMsg = (TextView) layout.findViewById(R.id.set_vippie_id_hint);

		// The text is set before the watcher is attached, so this prefilled value is not validated
		// until the user edits it.
		enterVippieId.setText(mEmail.getText().toString());
		enterVippieId.addTextChangedListener(new CustomTextWatcher(mContext) {

			@Override
			public EditText getEditText() {
				return enterVippieId;
			}

			@Override
			public boolean isTextValid(String text) {
				return EmailValidator.isValidEmail(text);
			}

			@Override
			public void onValidText() {
				hintMsg.setText("");
				buttonOK.setEnabled(true);
			}

			// Invalid input shows the email error hint and disables OK until a later edit passes
			// the validator.
			@Override
			public void onInValidText() {
				hintMsg.setText(R.string.my_profile_set_email_error);
				buttonOK.setEnabled(false);
			}

			@Override
			public int getValidTextColor() {
				return Color.BLACK;
			}
		});

		setDialogActionsVisibility(true);
	}

	public void setOkBtnListener(android.view.View.OnClickListener l) {
		buttonOK.setOnClickListener(l);
	}

	public void setHintMsg(int resId) {
		this.setHintMsg(mContext.getString(resId));
	}

	public void setHintMsg(String msg) {
		hintMsg.setText(msg);
	}

	/**
	 * Flips between two states: if OK is visible, it is hidden and the progress bar shown,
	 * otherwise OK returns and the progress bar is hidden; calling it twice restores the starting
	 * state.
	 */
	public void switchVisibilityOfBtnAndProgress() {
		boolean isBtnVisible = buttonOK.getVisibility() == View.VISIBLE;
		buttonOK.setVisibility(isBtnVisible == true ? View.GONE : View.VISIBLE);
		setVippieIdProgress.setVisibility(isBtnVisible == false ? View.GONE : View.VISIBLE);
	}

	public String getUserInputEmail() {
		return enterVippieId.getText().toString().trim();
	}
}
