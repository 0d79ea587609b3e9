/*
 * Builds the "more" menu shown inside TabsFragmentActivity: the user's avatar, a
 * registration-state icon, a presence status field, and rows that each start another activity.
 * onCreateView must inflate the views before onResume touches the status field. The profile
 * display name is fetched once, in a background task on the first resume, and is also rebuilt from
 * the result of the profile screen. The avatar is drawn from the stored bitmap when possible;
 * otherwise a listener is registered with the AvatarManager, which is removed again in onPause.
 * Rows that open another screen set mHide, and onStop then closes the drawer once.
 */
package unique.packagename.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.dialer.HelpActivity;
import unique.packagename.dialer.StateIconHandler;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.IAvatarListener;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.custom.BeepTool;
import unique.packagename.features.profile.IMyProfile;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.MyProfileManager;
import unique.packagename.features.profile.MyProfileProvider;
import unique.packagename.features.profile.UserProfile;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.search.UserAddActivity;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.features.transfer.TransferActivity;
import unique.packagename.settings.SettingsActivity;

public class MoreMenuFragment extends Fragment  {

	/**
	 * onActivityResult reacts only to results that carry this code, which startMyProfile sends.
	 */
	public static final int REQUEST_CODE_PROFILE = 15;
	/**
	 * Assigned only when the stored avatar could not be shown, so the AvatarManager can call back
	 * once the download finishes.
	 */
	private IAvatarListener mAvatarListener;
	TextView mProfileUsername;
	private StateIconHandler mStateIconHandler;
	ImageView mStatusIcon;
	/**
	 * Assigned in onAttach; a host of any other type makes that cast throw a ClassCastException.
	 */
	TabsFragmentActivity mTabsActivity;
	EditText status;
	UserProfile mUserProfile = null;
	/**
	 * Set by rows that leave for another screen and by startMyProfile; onStop clears it after
	 * closing the drawer.
	 */
	boolean mHide;
	/**
	 * Lives with the fragment instance, not its view, so a recreated view does not refetch the
	 * profile name.
	 */
	private Boolean usernameChanged = false;
	private AsyncTask<Void, Void, JSONObject> mGetProfileAsync;
	private TextView mVippieID;
    private IMyProfile myProfile = MyProfileProvider.getProfile();

    @Override
    public void onAttach(Activity activity) {
    	// Cast before super.onAttach so the host is known before any other callback runs.
    	mTabsActivity = (TabsFragmentActivity)activity;
    	super.onAttach(activity);
    }
    
    @Override
	public void onStop() {
       	// The drawer is closed only after a screen opened from this menu has taken over, not on
       	// every stop.
       	if (mHide)
    	{
       		mHide = false;
        	mTabsActivity.setDrawerState(false);
    	}
       	
		super.onStop();
	}


	@Override
	public void onResume() {
    	// getView and getActivity can be null while the fragment is not attached, so the avatar is
    	// refreshed only when it is added.
    	if (isAdded())
    	{
    	setMoreMenuAvatar(getView(),getActivity());
    	}
    	// Only the first resume starts the request; later resumes keep the name already shown or
    	// the one set from the profile screen.
    	if (!usernameChanged) 
    	{
    	mGetProfileAsync = new GetProfileUsername().execute();
        usernameChanged = true;
    	}   	
    	// Re-read on every resume so a presence text changed on another screen shows on return.
    	status.setText(MyProfileProvider.getProfile().getPresenceText());
		super.onResume();
	}


	@Override
	public void onPause() {
    	AvatarManager avatarManager = VippieApplication.getSipManager().getAvatarsManager();
    	// Paired with the registration in setMoreMenuAvatar; the next resume registers a new
    	// listener if the avatar is still missing.
    	avatarManager.removeAvatarListener(mAvatarListener);
    	super.onPause();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first because it assigns the status field used two lines below.
		View v = showMoreMenuPopup(getActivity(), inflater, container);
		mProfileUsername = (TextView)v.findViewById(R.id.profile_top_username);
		// Replaces the settings value set while inflating with the profile's presence text.
		status.setText(MyProfileProvider.getProfile().getPresenceText());
        return v;
	}
	
	protected View showMoreMenuPopup(final Context context, LayoutInflater inflater, ViewGroup container) {
		// inflate the layout
		View popupView = inflater.inflate(R.layout.more_fragment, container, false);
		
		// status alert icon
		mStatusIcon = (ImageView)popupView.findViewById(R.id.avatar_status_icon);
	    // The handler updates the icon as SIP registration changes; it registers here and
	    // unregisters in onDestroyView, one pair per created view.
	    mStateIconHandler = new StateIconHandler(mStatusIcon);
	    
	    mStateIconHandler.registerSipListener();
	    // Draws the current state at once rather than waiting for the next SIP event.
	    mStateIconHandler.updateRegistrationStatus();
	    
	    setMoreMenuPopupListeners(context, popupView);
		
		String stringFormat = getString(R.string.profile_my_status);
		// The string resource holds a format placeholder that is filled with the app name.
		String hint = String.format(stringFormat, getString(R.string.app_name));
		status = (EditText)popupView.findViewById(R.id.contact_info_status);
		// Not focusable, so a tap goes to the click listener and never opens the keyboard; editing
		// is handed to MyProfileActivity.
		status.setFocusable(false);
		Settings settings = VippieApplication.getSettings();
		status.setText(settings.getSipPresenceStatus());
		status.setHint(hint);
		
		status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("DialerTabsFragmentActivity: more edit text clicked");
				provideStatusOnClickAction(status, mStatusIcon, context);
			}
		});
		
		return popupView;
	}
	
	@Override
	public void onDestroyView() {
		mStateIconHandler.unregisterSipListener();
		super.onDestroyView();
	}

	public void provideStatusOnClickAction(final EditText status, ImageView statusIcon, final Context context) {
		// The context passed in is the host activity, so the cast holds for the calls made from
		// showMoreMenuPopup.
		MyProfileActivity.provideStatusOnClickAction(status, statusIcon, (Activity)context);
	}

	private void setMoreMenuAvatar(View more, final Context context) {
        final ImageView moreAvatarIV = (ImageView)more.findViewById(R.id.avatar_image);
	    
        final AvatarShape defaultAvatarShape = AvatarShapeFactory.getDefaultAvatarShape();
        // displayAvatar returns whether a bitmap was actually shown; false starts the download
        // fallback.
        boolean loaded = defaultAvatarShape.displayAvatar(moreAvatarIV, MyProfileManager.loadMyAvatarImageBitmap());
        
        if (!loaded) {
        	mAvatarListener = new IAvatarListener()
        	{
        		@Override
        		public void onMyProfileAvatarDownloaded() 
        		{
        			((Activity)context).runOnUiThread(new Runnable() {
        					public void run() {
        						// The fragment may have been detached between the callback and
        						// this run; the update is then dropped.
        						if (!isAdded()) {
        							Log.e("More menu fragment not added, drop avatar set");
        							return;
        						} else {
        							// The bitmap is read again from storage rather than passed in
        							// by the callback.
        							Bitmap b = MyProfileManager.loadMyAvatarImageBitmap();
        							defaultAvatarShape.displayAvatar(moreAvatarIV, b);
        						}
        					}
        				});
        		}

        		@Override
        		public void onNewAvatarDownloaded(String number) {
        		}

        		@Override
        		public void onNewAvatarThumbnailDownloaded(String number) {
        		}
        	};
        	AvatarManager avatarManager = VippieApplication.getSipManager().getAvatarsManager();
        	avatarManager.addAvatarListener(mAvatarListener);
        	// Requests the download; the listener above is called when it completes.
        	avatarManager.getMyAvatar();
        }
       
       // A tap on the avatar opens the profile screen for a result, handled in onActivityResult.
       moreAvatarIV.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View view) {
			startMyProfile(getActivity());
			}
       	});
	}
	private void setMoreMenuPopupListeners(final Context context, View more) {
        
		LinearLayout settings = (LinearLayout)more.findViewById(R.id.more_settings_click_receiver);
		LinearLayout tellFriends = (LinearLayout)more.findViewById(R.id.more_tell_friends_click_receiver);
		LinearLayout dialer = (LinearLayout)more.findViewById(R.id.more_dialer_click_receiver);
		LinearLayout topUp = (LinearLayout)more.findViewById(R.id.more_top_up_click_receiver);
		LinearLayout beepTool = (LinearLayout)more.findViewById(R.id.more_beep_tool_click_receiver);
		LinearLayout creditTransfer = (LinearLayout)more.findViewById(R.id.more_credit_transfer_click_receiver);
		LinearLayout mobileTopUp = (LinearLayout)more.findViewById(R.id.more_mobile_top_up_click_receiver);
		more.findViewById(R.id.more_top_up);
		LinearLayout help = (LinearLayout)more.findViewById(R.id.more_help_click_receiver);
		more.findViewById(R.id.more_search);
		LinearLayout search = (LinearLayout)more.findViewById(R.id.more_search_click_receiver);
		more.findViewById(R.id.more_exit);
		LinearLayout exit = (LinearLayout)more.findViewById(R.id.more_exit_click_receiver);
		RelativeLayout logsLayout = (RelativeLayout)more.findViewById(R.id.more_logs);
		more.findViewById(R.id.more_logs_click_receiver);
		more.findViewById(R.id.more_debug_click_receiver);
		RelativeLayout debugLayout = (RelativeLayout)more.findViewById(R.id.more_debug);
		
		// Credit transfer and mobile top-up start their screens without closing the drawer; dialer
		// and settings close it at once; top-up, tell friends, help and search set mHide so it
		// closes on stop.
		creditTransfer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getContext(), TransferActivity.class);
				startActivity(i);
			}
		});
		
		mobileTopUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getContext(), MobileTopUpActivity.class);
				startActivity(i);
			}
		});
		
		
		beepTool.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, BeepTool.class);
				startActivity(i);
			}
		});
		
		dialer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, DialerFragmentActivity.class);
				startActivity(i);
				// Closed right after the start, not through mHide.
				mTabsActivity.setDrawerState(false);
			}
		});
		
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SettingsActivity.class);
		        startActivity(i);
		        mTabsActivity.setDrawerState(false);
			}
		});
		
		topUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHide = true;
		        Intent intent = new Intent(context, AccountFragmentActivity.class);
		        startActivity(intent);
			}
		});
		
		tellFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHide = true;
				Intent i = new Intent(context, TellFriendActivity.class);
				startActivity(i);
			}
		});
		
		help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 mHide = true;					 
	             Intent i = new Intent(context, HelpActivity.class);
	             startActivity(i);
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHide = true;
				Intent i = new Intent(context, UserAddActivity.class);
	            startActivity(i);
			}
		});
		
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Ends the application first, then finishes the host activity.
                VippieApplication.exitApp();
                ((Activity) context).finish();
			}
		});
		
		// The logs and debug rows are always hidden.
		logsLayout.setVisibility(RelativeLayout.GONE);
		debugLayout.setVisibility(RelativeLayout.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Joins surname and username with a newline, skipping either one when empty: "X" and "Y"
		// give "X\nY", while an empty surname gives "Y" alone.
		if ((requestCode == REQUEST_CODE_PROFILE) && (resultCode == getActivity().RESULT_OK)) {
			String sName = data.getStringExtra("SurName");
			String uName = data.getStringExtra("UserName");
        	String str = "";
        	if (!sName.isEmpty())
        		str = data.getStringExtra("SurName");
				if (!sName.isEmpty() && !uName.isEmpty()) str=str+"\n";
				if (!uName.isEmpty())
					str = str + uName;
			setUserName(str);	
		}
	}
	
	private void setUserName(String name){
		mProfileUsername.setText(name);
	}
	/**
	 * Sets mHide so the drawer closes once the profile screen covers this one.
	 */
	protected void startMyProfile(Context context) {
		mHide = true;
        Intent i = new Intent(context, MyProfileActivity.class);
        startActivityForResult(i, REQUEST_CODE_PROFILE);
	}

	
	/**
	 * Fetches the profile JSON off the UI thread, then writes the display name into the header
	 * label on the UI thread.
	 */
	private class GetProfileUsername extends AsyncTask<Void, Void, JSONObject> {

        
        /** The system calls this to perform work in a worker thread and
          * delivers it the parameters given to AsyncTask.execute() */
        @Override
        protected JSONObject doInBackground(Void... params) {
             return new MyProfileManager().getProfile();
        }

        /** The system calls this to perform work in the UI thread and delivers
          * the result from doInBackground() */
       @Override
        protected void onPostExecute(JSONObject result) {
        	   // A null result leaves the label unchanged; otherwise first and last names are
        	   // joined the same way as in onActivityResult, e.g. "X" and "" give "X".
        	   if (result != null) {
        		   mUserProfile = new UserProfile(result);
            	   	String fname = mUserProfile.getFirtsName();
        	   		String lname = mUserProfile.getLastname();
        	   		String displayName = "";
        	   		if (!fname.isEmpty())
        	   			displayName = fname;
        	   					if (!fname.isEmpty() && !lname.isEmpty()) displayName=displayName+"\n";
        	   					if (!lname.isEmpty()) displayName = displayName + lname;
        	   		mProfileUsername.setText(displayName);
        	   	}
        }
       
        /**
         * Adds nothing beyond the base behaviour; a cancelled task never reaches onPostExecute.
         */
        @Override
    	protected  void onCancelled () {
        	super.onCancelled();
        }
    }	
}
