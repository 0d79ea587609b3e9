/*
 * Builds a two-field name dialog on top of RegistrationDialog, with Cancel and Save buttons.
 * provideAddVippieContact inflates the layout and makes a Done, Go or Send key on the last-name
 * field press Save. On Save it joins the two fields into one display name and hands it to the
 * caller's listener. If both fields are empty it only shows a toast, and the listener is not
 * called.
 */
package unique.packagename.contacts.add;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.util.StringUtils;

public class ContactDialog extends RegistrationDialog {

	public ContactDialog(Activity activity) {
		super(activity);

		setBackButtonText(activity.getString(R.string.button_cancel));
		setGoButtonText(activity.getString(R.string.button_save));
	}

	public static ContactDialog provideAddVippieContact(final Activity activity,
			final IRegistrationDialog.onClickListener listener) {

		final ContactDialog dialog = new ContactDialog(activity);
		View view = dialog.setMainViewRes(R.layout.contact_dialog_add);

		final EditText firstNameView = (EditText) view.findViewById(R.id.contact_firstname);
		final EditText lastNameView = (EditText) view.findViewById(R.id.contact_lastname);

		lastNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEND) {
					// Clicking the Save view, instead of calling the listener directly, sends the
					// keyboard action through the same empty-name check.
					dialog.mGoView.performClick();
					return true;
				}
				return false;
			}
		});

		dialog.setGoButtonListener(new IRegistrationDialog.onClickListener() {

			public void onClick(RegistrationDialog dialog, Object... parameters) {
				String first = firstNameView.getText().toString();
				String last = lastNameView.getText().toString();
				if (StringUtils.isNullOrEmpty(first) && StringUtils.isNullOrEmpty(last)) {
					Toast.makeText(activity, R.string.add_empty_name, Toast.LENGTH_SHORT).show();
				} else {
					String displayName = buildDisplayname(first, last);
					listener.onClick(dialog, displayName);
				}
			}
		});

		return dialog;
	}

	/**
	 * Puts the first name before the last with one space; a null or empty first name leaves only
	 * the last name, so ("Ann", "Lee") gives "Ann Lee", ("", "Lee") gives "Lee" and ("Ann", "")
	 * gives "Ann " with a trailing space.
	 */
	static String buildDisplayname(String firstName, String lastName) {
		String displayName = lastName;
		if (!StringUtils.isNullOrEmpty(firstName)) {
			displayName = firstName + " " + lastName;
		}
		return displayName;
	}
}
