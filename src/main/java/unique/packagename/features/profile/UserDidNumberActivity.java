/*
 * Lets the user pick which of their numbers to use as display name. On each resume it clears a
 * radio group and fetches the user's profile in an AsyncTask. It then asks a DidOfferProvider for
 * the user's DID numbers, and the provider's onNumbersList callback fills the group on the main
 * thread through mHandler. Buttons appear in this order: registration number, profile username,
 * then each DID, and one is preselected and remembered in startDidIndex. On finish the checked
 * entry is compared with that start index to return RESULT_CANCELED, or RESULT_OK with the chosen
 * text.
 */
package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.did.AreaOffer;
import unique.packagename.features.did.CountryOffer;
import unique.packagename.features.did.DidActivity;
import unique.packagename.features.did.DidNumber;
import unique.packagename.features.did.DidOfferProvider;
import unique.packagename.features.did.IDidOfferProvider;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.MainTextView;

public class UserDidNumberActivity extends VippieActionBarActivity {

    /**
     * Prepended to every button label by CustomRadioButton.setText; getText trims it off again.
     */
    private static final String SPACER = "  ";

	Context mContext;
	
	Handler mHandler = new Handler();
	
	private RadioGroup radioGroup;
	/**
	 * Buttons in the order they were added to radioGroup, so an index here matches startDidIndex.
	 */
	private ArrayList<CustomRadioButton> rb;
	/**
	 * Index in rb of the preselected button; handlePickedDisplayname treats a final selection at
	 * this index as no change.
	 */
	private int startDidIndex;

	private ListView lvDids;
	ProgressDialog mProgressDialog;
	String mVippieIdStr;
	
	DidOfferProvider mProvider;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dids_details);
        mContext = this;
        
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// Order matters: the group must exist or be emptied before setupDids later fills it, and
    	// the listener needs radioGroup to be non-null.
    	setupRadioGroup();
    	setupDids();
    	setupRadioGroupListener();
    }

	private void setupDids() {
		createDidofferProvider();
    	// Fetching the profile first sets mVippieIdStr, which setDidsToRadioGroup needs once the
    	// numbers arrive.
    	new RetrieveVippieIdAsyncTask().execute();
    }
    
    private void setupRadioGroupListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			// Held per listener instance; each onResume installs a new listener, so the first
			// check after a resume has no previous button to restore.
			private RadioButton lastCheckedRb;
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				// The newly checked button turns red and the previous one returns to the
				// non-editable color, so only one label is highlighted.
				rb.setTextColor(getResources().getColor(R.color.vippie_red));
				
				if(lastCheckedRb != null){
					lastCheckedRb.setTextColor(getResources().getColor(R.color.text_noneditable));
				}
				
				lastCheckedRb = rb;
			}
		});
	}

	private View.OnClickListener prepareBuyNumberOnClickListener() {
    	return new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			startBuyNumberActivity();
    		}
    	};
    }
    
    final void startBuyNumberActivity(){
    	startActivity(new Intent(mContext, DidActivity.class));
    }
	
	/**
	 * Created once inside R.id.radiogroup_holder; later resumes only clear it, so buttons are not
	 * duplicated.
	 */
	private void setupRadioGroup(){
		if(radioGroup != null){
			radioGroup.removeAllViews();
		}else{
			LinearLayout ll = (LinearLayout)findViewById(R.id.radiogroup_holder);
			
			radioGroup = new RadioGroup(mContext);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.addView(radioGroup, layoutParams);
		}
	}

	final void setDidsToRadioGroup(ArrayList<DidNumber> items){
		// The extra capacity is for the registration number and username buttons that come before
		// the DIDs.
		rb = new ArrayList<>(items.size() + 2);
		
		Settings settings = VippieApplication.getSettings();
		
		String registrationNumber = settings.getRegistrationNumber();
		// The current display name comes from the starting Intent; setKnown looks for a button
		// with that text.
		String displayName = getIntent().getStringExtra("settings_key_display_name");

		
		CustomRadioButton rbButton;
		// A blank registration number or username adds no button, so rb may hold only the DIDs.
		if(!StringUtils.isNullOrEmpty(registrationNumber)){
			rbButton = new CustomRadioButton(mContext);
			initRadioButtonStyle(rbButton);

			rbButton.setText(registrationNumber);
			radioGroup.addView(rbButton);
			
			rb.add(rbButton);
		}
		
		if(!TextUtils.isEmpty(mVippieIdStr)){
			rbButton = new CustomRadioButton(mContext);
			initRadioButtonStyle(rbButton);
			
			rbButton.setText(mVippieIdStr);
			radioGroup.addView(rbButton);
			
			rb.add(rbButton);
		}
		
		for(int i = 0 ; i < items.size() ; i++){
			rbButton = new CustomRadioButton(mContext);
			initRadioButtonStyle(rbButton);
			
			radioGroup.addView(rbButton);
			
			// force adds "+" to every DID, even one for which isVippieId is true.
			rbButton.setText(items.get(i).number, true);
			rb.add(rbButton);
		}
		
		// Runs after all buttons exist because the selection searches rb.
		setActualDid(displayName, settings.getRegistrationNumber());
		
	}
	
	private void initRadioButtonStyle(RadioButton rbButton) {
		rbButton.setTextColor(getResources().getColor(R.color.text_noneditable));
		
		MainTextView.setCustomFont(rbButton);
	}

	/**
	 * Shows numbers with SPACER and a leading "+", but getText hands back the bare value, so
	 * setKnown, setDefault and the returned result compare unprefixed text. For example
	 * setText("4812345") shows "  +4812345" and getText returns "4812345", when isVippieId is
	 * false for both forms.
	 */
	class CustomRadioButton extends RadioButton{

		public CustomRadioButton(Context context) {
			super(context);
		}
		
		/**
		 * Without force, text for which isVippieId is true gets no "+"; setText(String) delegates
		 * here with force false.
		 */
		public void setText(String text, boolean force){
			if(!isVippieId(text) || force){
				text = "+" + text;
			}

			super.setText(SPACER + text);
		}
		
		public void setText(String text) {
			setText(text, false);
		}
		
		/**
		 * Only a leading "+" is removed, and only when isVippieId is false for the trimmed text.
		 */
		@Override
		public CharSequence getText() {
			String rawText = super.getText().toString().trim();
			
			if(isVippieId(rawText) || !rawText.startsWith("+")){
				return rawText;
			}
			
			return rawText.substring(1, rawText.length());
		}
		
		private boolean isVippieId(String number){
			return SipContactsSynchronizationManager.isVippieId(number);
		}
	}
	
	/**
	 * The display name takes precedence; setDefault runs only if no button matched it.
	 */
	private void setActualDid(String displayName, String registrationNumber) {
		if(!setKnown(displayName, false)){
			setDefault(registrationNumber);
		}
	}
	
	/**
	 * Scans every button without stopping, so with duplicates the last match is checked and stored
	 * in startDidIndex; if none matches, the first button is chosen.
	 */
	protected void setDefault(String registrationNumber) {
		boolean has = false;
        for (int i = 0; i < rb.size(); i++) {
        	CustomRadioButton button = rb.get(i);
        	
        	if (button != null && button.getText().toString().trim().equals(registrationNumber)) {
                startDidIndex = i;
                button.setChecked(true);
                has = true;
            }
        }
        
        if(!has){
        	setFirst();
        }
    }
	
	/**
	 * Precondition: rb holds at least one button, otherwise get(0) throws
	 * IndexOutOfBoundsException.
	 */
	protected void setFirst() {
		rb.get(0).setChecked(true);
		
		startDidIndex = 0;
	}
	
	/**
	 * The has argument seeds the result; callers pass false, so it returns true only when a
	 * button's text equals displayName, and as in setDefault the last match wins.
	 */
	protected boolean setKnown(String displayName, boolean has) {
        for (int i = 0; i < rb.size(); i++) {
        	CustomRadioButton button = rb.get(i);
        	
            if (button != null && button.getText().toString().trim().equals(displayName)) {
                startDidIndex = i;
                button.setChecked(true);
                has = true;
            }
        }
        
        return has;
    }
	
	@Override
	public void finish(){
		// Sets the result before super.finish so the caller receives the chosen number.
		handlePickedDisplayname();
		
		super.finish();
	}
	
	private void handlePickedDisplayname(){
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		
		// -1 means no button is checked, in which case no result is set here.
		if(radioButtonId != -1){
			RadioButton checkedRadioButton = (RadioButton)radioGroup.findViewById(radioButtonId);
			if(checkedRadioButton != null){
				// Picking the preselected button again counts as a cancel.
				if(rb == null || rb.get(startDidIndex) == checkedRadioButton){
					setResult(RESULT_CANCELED);
				}else{
					String checkedDid = checkedRadioButton.getText().toString().trim();
					
					// The chosen number travels as the Intent's action string rather than as an
					// extra.
					Intent data = new Intent(checkedDid);
					
					setResult(RESULT_OK, data);
				}
			}
		}
	}

	/**
	 * Fetches the profile off the main thread; the dialog shown in onPreExecute stays up until the
	 * provider's onRequestEnd.
	 */
	class RetrieveVippieIdAsyncTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return new MyProfileManager().getProfile();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// With a null profile the numbers are not requested and the group stays empty.
			if (result != null) {
				UserProfile profile = new UserProfile(result);
				mVippieIdStr = profile.getUsername();

				// The answer comes back through the IDidOfferProvider callbacks set up in
				// createDidofferProvider.
				mProvider.getNumbers();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	}
	
	/**
	 * Only onNumbersList and onRequestEnd act here; the other callbacks are left empty.
	 */
	private void createDidofferProvider() {
        mProvider = new DidOfferProvider(mContext, new IDidOfferProvider() {
            
            @Override
            public void onNumbersList(final ArrayList<DidNumber> list) {
                // Posted to mHandler, created with the activity on the main thread, because views
                // may only change there.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        setDidsToRadioGroup(list);
                    }
                });
            }
            
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestEnd() {
            	dismissProgressDialog();
            }
            
            @Override
            public void onCommunicationError() {
            }
            
            @Override
            public void onCountryList(TreeMap<String, CountryOffer[]> map) {
            }
            
            @Override
            public void onBuyResponse(DidNumber number) {
            }
            
            @Override
            public void onBuyErrorUnknown() {
            }
            
            @Override
            public void onBuyErrorNoFounds() {
            }

            @Override
			public void onRemoveResponse(String number) {
			}
            @Override
			public void onAreaList(ArrayList<AreaOffer> list) {
			}
            
        });
    }
    
	final void showProgressDialog() {
		// Skips creating another dialog while one is already showing.
		if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					mProgressDialog = ProgressDialog.show(mContext,
							"",
							getString(R.string.please_wait));
					mProgressDialog.setCancelable(true);
					mProgressDialog.setCanceledOnTouchOutside(true);

					// Clearing the field on any dismissal, including a user cancel, lets the next
					// showProgressDialog create a fresh dialog.
					mProgressDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									mProgressDialog = null;
								}
							});
				}

			});
		}

    }
    
    final void dismissProgressDialog() {
        // Posted so it can be called from any thread; a null field means no dialog is showing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

	@Override
	public String getName() {
		return getString(R.string.settings_screen_display_name);
	}
}
