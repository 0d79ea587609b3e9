/*
 * Finds the recipient field and the pick button inside the fragment's view and wires the button to
 * startPickContactActivity. A subclass starts the picker and reads the picked intent. The fragment
 * must pass its results on to onActivityResult.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.beeptool.beeptool.R;

/**
 * The recipient field of a compose screen (layout contact_input_panel inside the fragment's view)
 * with a button that opens the contacts picker; the pick comes back through onActivityResult.
 */
public abstract class BaseContactInputPanel {

	protected static final int REQUEST_PICK_CONTACT = 10001;

	protected final Fragment mFragment;
	protected EditText mContactEditText;
	protected int mContactNumberTypesFilter;

	public BaseContactInputPanel(Fragment fragment) {
		this(fragment, 0);
	}

	/**
	 * The fragment's view must already exist, since getView() is dereferenced here. mode is kept
	 * as the number type filter for subclasses.
	 */
	public BaseContactInputPanel(Fragment fragment, int mode) {
		mFragment = fragment;
		mContactNumberTypesFilter = mode;
		View panel = fragment.getView().findViewById(R.id.contact_input_panel);
		mContactEditText = (EditText) panel.findViewById(R.id.edt_recipient_number);
		View pickButton = panel.findViewById(R.id.btn_pick_contact);
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPickContactActivity(null);
			}
		});
	}

	public EditText getContactEditText() {
		return mContactEditText;
	}

	/**
	 * @return true when the result was the contacts pick started by this panel and was handled
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, a missing intent or another request code returns false, so the caller
		// can hand the result to other handlers.
		if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
			handleContactPicked(data);
			return true;
		}
		return false;
	}

	protected abstract void startPickContactActivity(Bundle extras);

	protected abstract void handleContactPicked(Intent intent);
}
