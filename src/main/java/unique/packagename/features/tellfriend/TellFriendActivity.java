/*
 * Runs the invite-a-friend screen. It shows only the share options listed in
 * VersionManager.INVITE_FRIENDS_OPTIONS, hands email, Facebook and Twitter clicks to
 * TellFriendUtils, and fills two texts with the app name. SMS invites and recommender selection
 * both open the contacts picker for a result, and onActivityResult routes the pick by request
 * code. Recommender state comes back through callbacks on the shared RecomendationProvider, and
 * every view change made from those callbacks is posted through mHandler.
 */
package unique.packagename.features.tellfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.recomend.IRecomendationProvider;
import unique.packagename.features.recomend.RecomendationProvider;
import unique.packagename.features.resources.IResourceProvider;
import unique.packagename.features.resources.ResourceGeter;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.VersionManager;

public class TellFriendActivity extends VippieActionBarActivity {
	public final static String EXTRA_CONTACT = "extra_contact";
	/**
	 * Intent extra key that setNumberExtra writes.
	 */
	public static final String EXTRA_NUMBER = "extra_number";

        
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null and
		// the setup calls that follow throw.
		setContentView(R.layout.tell_friend);
		mTFUtils = new TellFriendUtils(this);

		setupInviteButtons();

		mUrlDolarsSection= findViewById(R.id.tell_server_content);
		mUrlDolars= (TextView)findViewById(R.id.tell_url_get_dolars);
		mUrlDolarsSwitcher= (ViewSwitcher)findViewById(R.id.tell_get_dolars_switcher);        
		mInvitedBy = (TextView) findViewById(R.id.tell_invite_by_vippie);
		mInviteAndCall = (TextView) findViewById(R.id.tell_invite_and_call);

		
		mWhoInvites = (LinearLayout) findViewById(R.id.tell_who_invites);
		mWhoInvitesIcon=(ImageView)findViewById(R.id.tell_who_invites_icon);
		mWhoInvitesText=(TextView)findViewById(R.id.tell_who_invites_text);	

		// Kept so the click listeners can use the activity as the Intent source, since inside an
		// anonymous listener "this" is the listener.
		mContext = this;
		// Order matters: setupButtonsListeners needs the views found above, and getRecomenderData
		// runs last because its disable step clears the who-invites listener that
		// setupButtonsListeners installs.
		getServerProvidedContent();
		setupCustomTexts();
		setupButtonsListeners();
		getRecomenderData();


		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, but the call still reaches super either way.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_RECOMMENDER_NUMBER:
				onRecomenderNumberPicked(data);
				break;
			case PICK_INVITE_SMS_NUMBER:
				onInviteSmsPicked(data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onRecomenderNumberPicked(Intent data) {
		// The picker returns the chosen contact as a SipUri under "uri". A missing extra only logs
		// a warning, and the recommender stays unset.
		SipUri number = (SipUri) data.getParcelableExtra("uri");
		if (number != null) {
			// The number is normalized before it reaches the provider, whose
			// onRecomenderSetResponse then reloads the recommender data.
			String preparedNumber = SipContactsSynchronizationManager.prepareNumber(number.getUriString());
			Log.d("Tell friend activity: number picked and prepared: " + preparedNumber);
			mRecomendationProvider.setRecomenderFromPhonenumber(preparedNumber);
		} else {
			Log.w("No contact in activity result!");
		}
	}

	private void onInviteSmsPicked(Intent data) {
		SipUri number = (SipUri) data.getParcelableExtra("uri");
		if (number != null) {
			// Unlike the recommender path, the raw URI string goes to tellBySms without
			// prepareNumber.
			String num = number.getUriString();
			mTFUtils.tellBySms(num);
		}
	}

	private void getServerProvidedContent(){
	
		// Hides the whole server content section; nothing else is loaded here.
		mUrlDolarsSection.setVisibility(View.GONE);
	
	  		
	}
	
	/**
	 * Posted so it can be called from provider callbacks. Removing the listener and clickability
	 * locks the row, and INVISIBLE hides the icon while keeping its layout space.
	 */
	final void disableWhoInvitesOnCLick(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			     mWhoInvites.setOnClickListener(null);
			     mWhoInvites.setClickable(false);
			     mWhoInvitesIcon.setVisibility(View.INVISIBLE);	
			}
		});
		 
	}
	
	/**
	 * Each call registers a new listener on the same provider instance, replacing the earlier one,
	 * and then asks for the current recommender.
	 */
	final void getRecomenderData(){
		 IRecomendationProvider recomenderListener=new IRecomendationProvider() {
			
			@Override
			public void onWhoRecomendsResponse(final String type, final String displayName) {
				// An empty type or name means no recommender is known, so the row stays clickable
				// and the user can still pick one.
				if ("".equals(type)|| "".equals(displayName)){
					return;
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						String displayString="";
				        // Only type "pn" changes the text, using the name resolved by
				        // VippieApplication.getDisplayName. Any other non-empty type still reaches
				        // the disable call below.
				        if ("pn".equals(type)) {
				            String displayName_=VippieApplication.getDisplayName(displayName);
				    	    displayString=getString(R.string.tell_you_were_invited)+" "+displayName_;
							mWhoInvitesText.setText(displayString);
				        } else if ("un".equals(type)) {
				        	//not implemented
				        }
						disableWhoInvitesOnCLick();
					}
				});
			}
			
			@Override
			public void onRecomenderSetResponse(String recomender_) {
				Log.d("TellFriendActivity: onRecomenderSetResponse: "+recomender_);
				// After a recommender is stored, the listener queries again so the "invited by"
				// text shows the new value and the row gets locked.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						getRecomenderData();
					}
				});
			}
			
			@Override
			public void onRecomenderAlreadySet(String recomender_) {
				// A recommender already exists, so the row is locked without changing its text.
				disableWhoInvitesOnCLick();
			}
		};
	        mRecomendationProvider.setRecomendationProvider(recomenderListener);
	        mRecomendationProvider.getRecomender();		
	}
	
	/**
	 * Asks ResourceGeter for the "tf" string in the current locale, puts the result into
	 * mUrlDolars and flips the switcher to its next child.
	 */
	private void getUrlDolarsText(){
		IResourceProvider resourceProvider=new IResourceProvider() {
			
			@Override
			public void onResource(final String resource_) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mUrlDolars.setText(resource_);
				        mUrlDolarsSwitcher.showNext();					
					}
				});
				
			}
		};
		
		Context context_=getApplicationContext();
		ResourceGeter resourceGeter=new ResourceGeter();
		resourceGeter.setResourceProvider(resourceProvider);
		//get 'tf' resources using language with "-" instead of "_"
		resourceGeter.provideStringResource("tf", prepareLocaleString(context_.getResources().getConfiguration().locale.toString()));
		
	}

        /**
         * Only underscores are replaced. For example, "en_US" becomes "en-US", and "fr" stays
         * "fr".
         */
        public static String prepareLocaleString(String str){
            String ret=str.replace("_", "-");
            return ret;
        }
        


	private void setupInviteButtons() {
		mInviteSms = (ImageButton) findViewById(R.id.tell_sms);
		mInviteEmail = (ImageButton) findViewById(R.id.tell_mail);
		mInviteFacebook = (ImageButton) findViewById(R.id.tell_facebook);
		mInviteTwitter = (ImageButton) findViewById(R.id.tell_twitter);
		// option codes: 0 sms, 1 mail, 2 facebook, 3 twitter
		for (int button : VersionManager.INVITE_FRIENDS_OPTIONS){
			switch (button) {
			case 0:
				findViewById(R.id.tell_sms_container).setVisibility(View.VISIBLE);
				break;
	
			case 1:
				findViewById(R.id.tell_mail_container).setVisibility(View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.tell_facebook_container).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.tell_twitter_container).setVisibility(View.VISIBLE);
				break;
			}
		}
        
    }

    private void setupCustomTexts() {
        mInvitedBy.setText(String.format(getString(R.string.tell_invite_to_vippie), getString(R.string.app_name)));
        mInviteAndCall.setText(String.format(getString(R.string.tell_invite_and_call), getString(R.string.app_name)));
    }

        private void setupButtonsListeners() {
            mInviteSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // REORDER_TO_FRONT brings an existing ContactsFragmentActivity instance
                    // forward instead of stacking a new one.
                    Intent intent = new Intent(mContext,
	                    ContactsFragmentActivity.class)
		    .addFlags(
			    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	          	    ContactsFragment.setTypeFilter(intent,2);
	          	    // The mode tells the contacts screen which pick flow this is. The chosen
	          	    // number comes back through onActivityResult under PICK_INVITE_SMS_NUMBER.
	          	    ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_TELL_SMS,intent);
	          	    startActivityForResult(intent, PICK_INVITE_SMS_NUMBER);
	        }
	    });
            
            mInviteEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mTFUtils.tellByEmail();
	        }
	    });            

	    mInviteFacebook.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	mTFUtils.tellByFacebook();
	        }
	    });
	    
	    mInviteTwitter.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	mTFUtils.tellByTwitter();
	        }
	    });
	    
	    // The row stays clickable only until a recommender callback calls
	    // disableWhoInvitesOnCLick.
	    mWhoInvites.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//pick the number of the recommender
					Intent intent = new Intent(
							mContext,
							ContactsFragmentActivity.class)
							.addFlags(
									Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ContactsFragment.setTypeFilter(intent,1);
					ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_TELL,intent);
					startActivityForResult(intent, PICK_RECOMMENDER_NUMBER);
				
			}
		});
		
	    mUrlDolars.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
            
        }


        /**
         * Request codes that onActivityResult uses to tell the two picker results apart, so they
         * must stay distinct.
         */
        protected static final int PICK_INVITE_SMS_NUMBER = 2;
	private static final int PICK_RECOMMENDER_NUMBER = 1;
	Context mContext;
	private View mUrlDolarsSection;
	private ImageButton mInviteFacebook;
	private ImageButton mInviteTwitter;
	private ImageButton mInviteEmail;
	private ImageButton mInviteSms;
	private TextView mInviteAndCall;
	private TextView mInvitedBy;
	/**
	 * A single provider for the activity's lifetime; getRecomenderData swaps its listener on every
	 * call.
	 */
	private RecomendationProvider mRecomendationProvider=new RecomendationProvider();	
	LinearLayout mWhoInvites;
	ImageView mWhoInvitesIcon;
	TextView mWhoInvitesText;
	TextView mUrlDolars;	
	ViewSwitcher mUrlDolarsSwitcher;	
	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	Handler mHandler=new Handler();
        
        TellFriendUtils mTFUtils;

	@Override
	public String getName() {
		return getString(R.string.more_tell_friends);
	}

        /**
         * Writes the number under EXTRA_NUMBER and returns the same intent so calls can be
         * chained.
         */
        public static Intent setNumberExtra(String number, Intent in) {
            in.putExtra(EXTRA_NUMBER, number);
            return in;
        }


}
