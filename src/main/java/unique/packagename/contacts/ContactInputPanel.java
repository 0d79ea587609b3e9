package unique.packagename.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

/**
 * Input panel for picking a contact number.
 * 
 */
public class ContactInputPanel extends BaseContactInputPanel {

	/**
	 * The fragment receives the pick result; handleContactPicked runs with its data.
	 */
	public ContactInputPanel(Fragment fragment) {
		super(fragment);
		
	}

    @Override
    protected void startPickContactActivity(Bundle extras)
    {
        // Intent to start Contacts in PickContact mode
        Intent intent = new Intent(mFragment.getActivity(), ContactsFragmentActivity.class);
        // Set mode to pick contact
        ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER,intent);

        // A zero filter is left out, so the picker gets no type filter extra.
        if (mContactNumberTypesFilter != 0)
        {
            intent.putExtra("contact_number_types_filter", mContactNumberTypesFilter);
        }

        // Start activity for result
        mFragment.startActivityForResult(intent, 10001);
    }


    @Override
    protected void handleContactPicked(Intent intent)
    {

        // Get given data
        SipUri uri = intent.getParcelableExtra("uri");
        if (uri != null) {
            // Fill text
            mContactEditText.setText(uri.getUriString());
        } else {
            Log.w("No uri in activity result!");
        }
    }

	
	


}
