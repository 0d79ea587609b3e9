/*
 * Collects the phone number to top up, typed or picked from contacts, and starts the lookup. A
 * contact pick opens ContactsFragmentActivity in phone-number pick mode and writes the picked
 * entry's display name into the text field; Proceed passes the text through prepareNumber and
 * hands it to MobileTopUpLookUp. This fragment stays current while the lookup runs, so a
 * successful reply leads to amount selection.
 */
package unique.packagename.features.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;

import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragment.Mode;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StringUtils;

public class SelectNumberFragment extends TransferFragment {

	EditText mNumber;

	private Button mSelectNumber;
	private Button mProceed;

	// request code for picking a phone number from contacts
	protected static final int PICK_NUMBER = 2;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = setLayout(inflater, container);
		mNumber = (EditText) result.findViewById(R.id.sel_num_number);
		mSelectNumber = (Button) result.findViewById(R.id.sel_num_contacts);
		mProceed = (Button) result.findViewById(R.id.sel_num_proceed);

		mSelectNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FragmentActivity activity = getActivity();
				Intent intent = new Intent(activity,
						ContactsFragmentActivity.class);
				// REORDER_TO_FRONT brings an existing contacts activity forward instead of
				// starting another instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				int filter;
				filter = 2;
			
				ContactsFragment.setTypeFilter(intent, filter);
				ContactsFragment.setMode(Mode.PICK_PHONE_NUMBER, intent);

				// Started from the fragment, so the result returns to this fragment's
				// onActivityResult with PICK_NUMBER.
				startActivityForResult(intent, PICK_NUMBER);
			}
		});

		mProceed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();
				final String number = SipContactsSynchronizationManager
						.prepareNumber(mNumber.getText().toString());
			
				// A null or empty prepared number shows the sel_num_empty toast and sends no
				// request.
				if (!StringUtils.isNullOrEmpty(number)) {
					activity.MobileTopUpLookUp(number);
				} else {
					Toast.makeText(activity,
							activity.getText(R.string.sel_num_empty),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		return result;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.select_number;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, other request codes and a pick without a uri extra leave the field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_NUMBER:

				SipUri uri = (SipUri) data.getParcelableExtra("uri");
				if (uri != null) {
					String number = uri.getDisplayName();
					mNumber.setText(number);
				}
			}
		}
	}
}
