/*
 * Dialog for setting a first password or, when is_it_update is true, changing an existing one that
 * requires the old password. As the new password is typed, a watcher enables the confirm field
 * from six characters on and otherwise shows a minimum-length hint. Pressing OK runs the listener
 * chosen at build time. It checks the fields in order and stops at the first failure with a hint.
 * On success it hands the passwords to the UserPasswordManager and dismisses the dialog.
 */
package unique.packagename.features.profile.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.features.profile.UserPasswordManager;
import unique.packagename.ui.CustomAlertDialog;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VippieUserUtil;

public class SetPasswordDialog extends CustomAlertDialog {

    Activity mContext;
    EditText oldPassET;
    EditText enterPassET;
    EditText confirmPassET;
    private TextView hintMsg;
    private String minPassLengthMsg;
    UserPasswordManager passManager;

    public SetPasswordDialog(Activity context, boolean is_it_update, UserPasswordManager manager) {
        super(context);
        this.mContext = context;
        this.passManager = manager;
        initView(is_it_update);
    }

    private void initView(boolean is_it_update) {

        View layout = setView(R.layout.password_dialog);

        enterPassET = (EditText) layout.findViewById(R.id.enter_password);
        confirmPassET = (EditText) layout.findViewById(R.id.confirm_password);

        LinearLayout oldPassSection = (LinearLayout) layout.findViewById(R.id.set_password_old_password_section);
        oldPassET = (EditText) layout.findViewById(R.id.enter_old_password);

        hintMsg = (TextView) layout.findViewById(R.id.password_dialog_hint);

        // Confirmation stays locked until the new password reaches the length checked in the
        // watcher below.
        confirmPassET.setEnabled(false);

        // Hints start in the invalid colour, since the initial text is the unmet length
        // requirement.
        hintMsg.setTextColor(mContext.getResources().getColor(R.color.text_watcher_default_invalid));
        setHintMsg(getPassMinLengthString());

        confirmPassET.setHint(R.string.dialog_hint_confirm_pass);

        enterPassET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses a fixed 6 here, while the OK-time check goes through
                // VippieUserUtil.isPasswordLongEnough. Five characters disable confirmation and
                // restore the length hint; disabling does not clear text already typed into the
                // confirm field.
                if (s.length() >= 6) {
                    confirmPassET.setEnabled(true);
                    setHintMsg("");
                } else {
                    confirmPassET.setEnabled(false);
                    setHintMsg(getPassMinLengthString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only update mode shows the old-password section and wires the change listener; otherwise
        // OK sets a password and the title says so.
        if (is_it_update) {
            oldPassSection.setVisibility(View.VISIBLE);
            buttonOK.setOnClickListener(changePasswordListener());
            setCustomTitle(R.string.change_password);
        } else {
            buttonOK.setOnClickListener(setPasswordListener());
            setCustomTitle(R.string.set_password);
        }

        setDialogActionsVisibility(true);
    }

    private View.OnClickListener changePasswordListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String oldPswrd = oldPassET.getText().toString();
                String newPswrd = enterPassET.getText().toString();
                String confirmPswrd = confirmPassET.getText().toString();

                // Checks run in order and stop at the first failure: old password present, new
                // password present, new password long enough, confirmation present, then match;
                // both blank-field cases share one message.
                if (StringUtils.isNullOrEmpty(oldPswrd)) {
                    setHintMsg(mContext.getString(R.string.please_enter_your_old_password));
                    return;
                }

                if (StringUtils.isNullOrEmpty(newPswrd)) {
                    setHintMsg(R.string.new_password_field_cannot_be_blank_);
                    return;
                }

                if (!VippieUserUtil.isPasswordLongEnough(newPswrd)) {
                    setHintMsg(getPassMinLengthString());
                    return;
                }
                if (StringUtils.isNullOrEmpty(confirmPswrd)) {
                    setHintMsg(R.string.new_password_field_cannot_be_blank_);
                    return;
                }


                if (passwordEquals(newPswrd, confirmPswrd)) {
                    //call to change password
                    passManager.changePassword(oldPswrd, newPswrd);
                    // The dialog closes as soon as changePassword returns; nothing here waits for
                    // or checks a result.
                    dismiss();
                } else {
                    setHintMsg(R.string.new_passwords_mismatch);
                }

            }
        }
                ;
    }

    private View.OnClickListener setPasswordListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String newPswrd = enterPassET.getText().toString();  ;
                String confirmPswrd = confirmPassET.getText().toString();

                // Unlike the change flow there is no separate blank check; an empty confirm field
                // falls through to passwordEquals and shows the mismatch hint.
                if (!VippieUserUtil.isPasswordLongEnough(newPswrd)) {
                    setHintMsg(getPassMinLengthString());
                    return;
                }

                if (passwordEquals(newPswrd, confirmPswrd)) {
                    //call to set password
                    passManager.setPassword(newPswrd);
                    dismiss();
                } else {
                    setHintMsg(R.string.passwords_mismatch);
                }
            }
        }
                ;
    }

    /**
     * True only for a non-empty new password exactly equal to the confirmation; comparison is
     * case-sensitive, and two empty strings give false.
     */
    final boolean passwordEquals(String newPswrd, String confirmPswrd) {
        return !StringUtils.isNullOrEmpty(newPswrd) && newPswrd.equals(confirmPswrd);
    }

    public void setHintMsg(int resId) {
        this.setHintMsg(mContext.getString(resId));
    }

    public void setHintMsg(String msg) {
        hintMsg.setText(msg);
    }

    /**
     * Builds the hint once by inserting 6 into the format string, then reuses the cached text on
     * later calls.
     */
    final String getPassMinLengthString() {
        if (StringUtils.isNullOrEmpty(minPassLengthMsg)) {
            minPassLengthMsg = String.format(mContext.getString(R.string.dialog_hint_pass_requirement2), 6);
        }

        return minPassLengthMsg;
    }

}
