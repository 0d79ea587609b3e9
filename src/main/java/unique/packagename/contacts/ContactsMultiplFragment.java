/*
 * Shows the contacts list in multiple-choice mode with an invite button. A tap on the button or
 * its label packs each picked contact as a parcelable entry of ID, display name and current phone
 * URI, then returns the list to the calling activity as its result and finishes it. Contact IDs
 * passed in the launching intent under the contacts extra are handed to the list as invalid IDs.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactsMultiplFragment extends ContactsFragment {
	
	private LinearLayout mInviteContainer;
	
	private TextView mInviteText;
	
	public static final String INTENT_EXTRA_CONTACTS = "contacts";
	  
	public static final String KEY_MULTIPLE_CONTACTS_EXTRA = "key_multiple_contacts_picked";
	
	/**
	 * Copies every extra of the bundle into the intent; initList reads the contacts extra from the
	 * activity's intent when the view is created.
	 */
	public static void setPresentContacts(Bundle bundle, Intent intent) {
		intent.putExtras(bundle);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		mInviteContainer = (LinearLayout)v.findViewById(R.id.contacts_invite_container);
		mInviteText = (TextView)v.findViewById(R.id.contacts_invite_text);

		// The container and its text get the same listener, so a tap on either one returns the
		// picked contacts.
		mInviteContainer.setOnClickListener(getInviteBtnListener());
		mInviteText.setOnClickListener(getInviteBtnListener());
		mInviteText.setText(getButtonText());
		mContactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Uses the activity's launching intent, so IDs placed there before start reach the list.
		initList(getActivity().getIntent());
		
		return v;
	}
	
	private void initList(Intent intent) {
		// With no intent or no contacts extra, the list keeps its default state.
		if (null == intent) return;
		if (!intent.hasExtra(INTENT_EXTRA_CONTACTS)) return;
		
		long[] contacts =  intent.getLongArrayExtra(INTENT_EXTRA_CONTACTS);
		mContactsList.setInvalidContactsId(contacts);
	}
	
	@Override
	protected int getContentViewResId() {
		return R.layout.contacts_multiple_pick;
	}
	
	private OnClickListener getInviteBtnListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleMultiplePickedContacts(mContactsList.getPickedContacts());				
			}

		};
	}
	
	/**
	 * Send {@link ParacerableContactEntry}s back to the caller.
	 * 
	 * @param contacts contacts
	 */
	final void handleMultiplePickedContacts(List<ContactEntry> contacts) {
        // An empty pick does nothing: no result is set and the activity stays open.
        if (contacts.size() > 0) {
        	
        	ArrayList<ParacerableContactEntry> contactEntries = new ArrayList<ParacerableContactEntry>();
        	
        	for(ContactEntry contact : contacts) {
        		// Each picked entry is cast to RegularContactEntry wrapping an AndroidContact; the
        		// parcel carries its ID, display name and the URI string of its current phone.
        		AndroidContact androidContact = (AndroidContact)((RegularContactEntry)contact).getContact();
    			contactEntries.add(new ParacerableContactEntry(androidContact.getId(), 
						    			 				   androidContact.getDisplayName(), 
						    			  				   androidContact.getCurrentPhone().getUri().getUriString()));
        		
        	}
        	
            Log.d("ContactsActivity: MultipleContactsSelected: " + contactEntries);
            	
            Intent intent = new Intent();

            intent.putParcelableArrayListExtra(KEY_MULTIPLE_CONTACTS_EXTRA, contactEntries);

            // The result is set before finish so the caller gets RESULT_OK with the list under
            // KEY_MULTIPLE_CONTACTS_EXTRA.
            getActivity().setResult(Activity.RESULT_OK, intent);

            getActivity().finish();
        }
	    
	}
	
	/**
	 * Subclasses can override this to change the label shown on the invite text.
	 */
	protected int getButtonText() {
		return R.string.gc_invite_button;
	}

}
