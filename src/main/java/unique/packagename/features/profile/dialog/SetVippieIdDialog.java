/*
 * Dialog for choosing a user id; the title, explanatory text and input hint are each formatted
 * with the app name. Every edit is checked by VippieUserUtil.isVippieIdValidWithExplain, which
 * returns a string resource id. Only the "username correct" id counts as valid; any other id
 * becomes the hint shown while OK is disabled. The caller supplies the OK action, reads the
 * trimmed name and can swap the button for a progress bar while a request runs.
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
import unique.packagename.util.StringUtils;
import unique.packagename.util.VippieUserUtil;

public class SetVippieIdDialog extends CustomAlertDialog {

	EditText enterVippieId;
	TextView hintMsg;
	Activity mContext;
	private TextView msg;
	private ProgressBar setVippieIdProgress;
	private TextView hintMsg2;

	public SetVippieIdDialog(Activity context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {

		setCustomTitle(mContext.getString(R.string.set_vippie_id_dialog_title, mContext.getText(R.string.app_name)));
		View layout = setView(R.layout.set_vippie_id_dialog);

		enterVippieId = (EditText) layout.findViewById(R.id.set_vippie_id_et);
		msg = (TextView) layout.findViewById(R.id.set_vippie_id_et);
		setVippieIdProgress = (ProgressBar) layout.findViewById(R.id.set_vippie_id_proggress_bar);
		hintMsg = (TextView) layout.findViewById(R.id.set_vippie_id_hint);
		hintMsg2 = (TextView) layout.findViewById(R.id.set_vippie_id_tv);
		hintMsg2.setText(String.format(mContext.getString(R.string.profile_username_alert),
				mContext.getString(R.string.app_name)));

		enterVippieId.setHint(mContext.getString(R.string.set_vippie_id_dialog_hint,
				mContext.getText(R.string.app_name)));

		enterVippieId.addTextChangedListener(new CustomTextWatcher(mContext) {

			@Override
			public EditText getEditText() {
				return enterVippieId;
			}

			@Override
			public boolean isTextValid(String text) {
				// Empty text is invalid without a new explanation, so invalidHintText keeps
				// whatever it held before.
				boolean valid = false;

				if (!StringUtils.isNullOrEmpty(text)) {

					int val = VippieUserUtil.isVippieIdValidWithExplain(text);
					valid = (R.string.set_username_msg_username_correct == val);

					String vippie = mContext.getString(R.string.app_name);
					// The returned resource is formatted with the app name passed twice, filling
					// up to two placeholders; the "correct" message is built too, although only
					// the invalid path displays it.
					invalidHintText = mContext.getString(val, vippie, vippie);
				}
				return valid;
			}

			@Override
			public void onValidText() {
				hintMsg.setText("");
				buttonOK.setEnabled(true);
			}

			@Override
			public void onInValidText() {
				// Shows the explanation stored by isTextValid, so it matches the current input
				// only when that check ran on this same edit.
				hintMsg.setText(invalidHintText);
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
	 * If OK is visible, it is hidden and the progress bar shown; otherwise OK comes back and the
	 * progress bar is hidden.
	 */
	public void switchVisibilityOfBtnAndProgress() {
		boolean isBtnVisible = buttonOK.getVisibility() == View.VISIBLE;
		buttonOK.setVisibility(isBtnVisible == true ? View.GONE : View.VISIBLE);
		setVippieIdProgress.setVisibility(isBtnVisible == false ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns the entered id without surrounding whitespace.
	 */
	public String getUserInputName() {
		return enterVippieId.getText().toString().trim();
	}
}
