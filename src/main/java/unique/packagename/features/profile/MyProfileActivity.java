/*
 * Shows and edits the signed-in user's profile: phone number, email, username (ID), presence
 * status, password and avatar. onCreate opens a progress dialog and runs GetProfileClass. Its
 * result fills the views and then asks the password manager whether a password exists. Password
 * callbacks are moved back to the UI thread with runOnUiThread. An avatar change runs as a chain
 * of activity results (camera or gallery pick, then crop into a temp file, then onCrop uploads on
 * a worker thread and redraws through mHandler), and the static URIs carry state between those
 * steps. If mUserProfile reports edits when the activity is destroyed, SendDataClass sends it to
 * the server.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageActivityNew;
import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipPresenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.StateIconHandler;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.IAvatarListener;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.profile.dialog.SetEmailDialog;
import unique.packagename.features.profile.dialog.SetPasswordDialog;
import unique.packagename.features.profile.dialog.SetVippieIdDialog;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.registration.fragment.IOnRegistrationBtnListener;
import unique.packagename.registration.number.ChangeNumberFragment;
import unique.packagename.registration.number.ChangeNumberFragment.OnChangeNumberResult;
import unique.packagename.ui.StatusInputAlert;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

/**
 * Implements the registration-button and change-number callbacks, so a ChangeNumberFragment placed
 * over this activity's content can report a new number back through onChangeNumberSuccess.
 */
public class MyProfileActivity extends VippieActionBarActivity implements IOnRegistrationBtnListener, OnChangeNumberResult
{
    /** temporary file with image taken from the camera */
    public static final String VIPPIE_AVATAR_TEMP = "VippieAvatarTemp.jpg";
    /**
     * Name of the crop output file in the avatars folder. onCrop's upload thread deletes it,
     * together with the camera temp file, when it finishes.
     */
    public static final String VIPPIE_CROP_TEMP ="VippieCropTemp.jpg";
    
	/**
	 * SendDataClass compares setProfile's response code with this value. Any other code is
	 * forwarded to mHandler as the message what.
	 */
	private static final int SENT_OK = 200;
	
	/** output size of the cropped avatar image */
	private static final int AVATAR_SIZE = 400;
	
	/**
	 * When the profile's email equals this marker after a successful send, SendDataClass stores an
	 * empty email in settings instead of the marker.
	 */
	public static final String DELETE_VALUE_JSON = "NULL";

	/**
	 * Stays null until GetProfileClass or GetProfileUsername gets a result or DetailsActivity
	 * returns a profile. While it is null, finish sets no result and onDestroy sends nothing.
	 */
	UserProfile mUserProfile = null;

	/**
	 * Kept so the progress dialog's cancel and dismiss listeners can cancel the load, and so
	 * onRestart can see that it was cancelled and start it again.
	 */
	AsyncTask<Void, Void, JSONObject> mGetProfileAsync;

	protected ImageView mAvatar;
	
	/**
	 * Registered with the avatars manager in onResume only when no own avatar is stored yet, and
	 * removed in onPause.
	 */
	private IAvatarListener mAvatarListener;
    /** URI of photo image */
    private static Uri mPhotoImageUri;
    /** URI of photo cropped image */
    private static Uri mCroppedImageUri;
    
	public static final String PLUS_SIGN = "+";

	/**
	 * Result extra keys that finish fills with the first and last name when the profile was
	 * edited.
	 */
	public static final String KEY_USER_NAME = "UserName";

	public static final String KEY_USER_SURNAME = "SurName";

	/**
	 * One extra key serves both ways: it sends mUserProfile to DetailsActivity and reads the
	 * returned profile in onActivityResult.
	 */
	public static final String EXTRA_USER_PROFILE = "extraUserProfile";

	/**
	 * Set when the loaded profile already has a username. wasVippieIDChanged then returns false
	 * whatever the field holds.
	 */
	boolean isLoginStored = false;
	
	/**
	 * Set as soon as a crop result path is decoded, before the upload thread starts.
	 */
	private boolean isAvatarChanged = false;
	Context mContext;
    
    /** constant responses */
    private static final String RESPONSE_OK = "200";
    /**
     * Response strings from MyProfileManager.setUsername, compared in handleResponseForVippieId.
     */
    private static final String USERNAME_ALREADY_EXISTS = "408";
    private static final String USERNAME_SERVER_ERROR = "405";
    
    /**
     * Message codes that mHandler turns into toasts. SendDataClass posts setProfile's non-success
     * response code as the message what. A code equal to one of these shows the matching toast,
     * and any other code falls into the handler's default branch and shows nothing.
     */
    private static final int ERROR_SETTING_ID = -1;
    private static final int ERROR_USED_EMAIL = 409;
    private static final int ERROR_WRONG_EMAIL = 410;

	EditText mStatus;

	private Uri mImageCaptureUri;
    /**
     * Drives the presence icon. Its SIP listener is registered in onResume and unregistered in
     * onPause.
     */
    private StateIconHandler mStateIconHandler;
	
	ImageView mPresenceIcon;

	/** view that shows current phone number; clicking it opens ChangeNumberFragment */
	private TextView mPhone;
	
	TextView mEmail;
	
	TextView mVippieID;

	/**
	 * Request codes for startActivityForResult that onActivityResult switches on. The camera, crop
	 * and file codes are public because the static intent starters launch from whatever Activity
	 * context they receive, and that activity then gets the result.
	 */
	public static final int PICK_AVATAR_FROM_CAMERA = 11;
	public static final int CROP_AVATAR_FROM_CAMERA = 12;
    public static final int PICK_AVATAR_FROM_FILE = 13;
	private static final int SELECT_PICTURE = 4;
	private static final int GET_PROFILE = 4;
	public static final int SHOW_DETAILS = 6;
    public static final int CHANGE_NUMBER = 7;
    public static final int SHOW_NUMBER_DETAILS = 8;
	
	private SetPasswordDialog setPasswordDialog;

	/**
	 * Created during construction, so it is bound to the UI thread's looper. SendDataClass posts
	 * error codes to it from its background thread, and avatar redraws from worker threads are
	 * posted through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_SETTING_ID:
				showMessageInToast(String.format(getString(R.string.profile_error_id_error),
				        getString(R.string.app_name)));
				break;

			case ERROR_USED_EMAIL:
			    showMessageInToast(R.string.profile_error_email_used);
				break;

			case ERROR_WRONG_EMAIL:
                showMessageInToast(R.string.profile_error_email_wrong);
				break;

        	default:
        		break;
			}
		}
	};

	/**
	 * Resolves the string resource and shows it as a long toast.
	 */
	private void showMessageInToast(final int idMsg) {
		showMessageInToast(getString(idMsg));
	}
	
	private void showMessageInToast(final String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	ProgressDialog mProgress;

	UserPasswordManager passManager;

	/**
	 * The steps run in a fixed order. The content view must be set before any findViewById, and
	 * mContext must be set before the password manager and dialogs use it. The password manager
	 * must exist before the profile load finishes, because onPostExecute calls it. The avatar
	 * chooser dialog is built once and reused for every tap.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Sets the content view. A subclass may override it to supply another layout, as long as
		// it keeps every id looked up below.
		getLayoutID();
		mContext = this;
		
        mAvatar = (ImageView) findViewById(R.id.avatar_image);
        mAvatar.requestFocus();
        
        mPresenceIcon = (ImageView) findViewById(R.id.avatar_status_icon);
        
		mPhone = (TextView) findViewById(R.id.profile_your_number_val);
        // Installs the tap-to-change-number listener. It needs mPhone, which is assigned just
        // above.
        setupPhoneSection();
		
		mEmail = (TextView) findViewById(R.id.profile_email_val);
		mEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSetEmailDialog();
			}
		});
		
		mVippieID = (TextView) findViewById(R.id.profile_vippie_id_val);
		mVippieID.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSetVippieIdDialog();
			}
		});
		final String vippieIDHint = String.format(getString(R.string.profile_vippie_id),
		        getString(R.string.app_name));
        mVippieID.setHint(vippieIDHint);
		
		mStatus = (EditText) findViewById(R.id.profile_status);
		mStatus.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                VippieApplication.getSettings();
                provideStatusOnClickAction(mStatus, mPresenceIcon);
            }
        });

		mProfileDetailsSection = (LinearLayout) findViewById(R.id.profile_details_section);
		mNumberDetailsSection = (LinearLayout) findViewById(R.id.dids_details_section);
        mAccountDetailsSection = (LinearLayout) findViewById(R.id.account_details_section);
		mPasswordTv = (TextView) findViewById(R.id.profile_password_val);
		
		String statusHint = getString(R.string.profile_my_status);
		mStatus.setHint(statusHint);
        // Must come before the profile load is started, because GetProfileClass.onPostExecute
        // calls passManager.checkForPasswordSet.
        setupPasswordManager();

		setupProgresDialog();
		// Opens the progress dialog first, so the user can cancel the load it covers.
		mGetProfileAsync = new GetProfileClass().execute();
		
		AlertDialog.Builder builder = avatarChooseDialogBuilder();
        final AlertDialog dialog = builder.create();
        
        mAvatar.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View me)
			{
			    dialog.show();
			}
		});
        
        mProfileDetailsSection.setOnClickListener(prepareProfileDetailsOnClickListener());
        mNumberDetailsSection.setOnClickListener(prepareNumberDetailsOnClickListener());
        mAccountDetailsSection.setOnClickListener(prepareAccountOnClickListener());
		 
        setupStateIconHandler();
        
        // The listener is only created here. onResume registers it with the avatars manager when
        // needed, and the locally stored avatar is drawn right away.
        setupAvatarListener();
        setMyOwnAvatarImage();
    }

    protected void getLayoutID() {
		setContentView(R.layout.my_profile_activity);
    }

	/**
	 * When a ChangeNumberFragment is found by its tag, back is passed to it only if it is added
	 * and visible, and the activity is not finished either way. Without the fragment, the default
	 * back handling runs.
	 */
	@Override
	public void onBackPressed() {
		ChangeNumberFragment changeNumberFragment = (ChangeNumberFragment) getSupportFragmentManager()
				.findFragmentByTag(ChangeNumberFragment.class.getSimpleName());
		if (changeNumberFragment != null) {
			if (changeNumberFragment.isAdded() && changeNumberFragment.isVisible()) {
				changeNumberFragment.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The password manager may call these callbacks from a background thread, so each callback
	 * wraps its UI work in runOnUiThread. onRequestStart reopens the progress dialog only when one
	 * exists and is hidden. onRequestEnd dismisses it unless the activity is finishing.
	 */
	private void setupPasswordManager() {
		passManager = new UserPasswordManager(mContext, new IUserPasswordManager() {
			
			public void onRequestStart() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						// mProgress is null after onStop, so no dialog is reopened while the
						// activity is stopped.
						if (mProgress!=null && !mProgress.isShowing()) {
							setupProgresDialog();
						}
					}
				});
			}
			
			public void onRequestEnd() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
				        if (mProgress!=null && mProgress.isShowing() && !isFinishing()) {
				        	mProgress.dismiss();
				        }
					}
				});
			}
			
			public void onPasswordSetResult() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						showToast(getString(R.string.password_set_success));
						// After a successful set, the field shows a mask and its click now opens
						// the dialog in change mode (true).
						mPasswordTv.setText("******");
						mPasswordTv.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mPasswordTv.setOnClickListener(onPasswordClicked(true));
					}
				});
			}
			

			public void onPasswordExistResult(final boolean passwordExist) {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						// The click listener is swapped according to whether a password exists, so
						// the dialog opens in set mode or change mode.
						mPasswordTv.setOnClickListener(onPasswordClicked(passwordExist));
						if (passwordExist) {
							mPasswordTv.setText("******");
							mPasswordTv.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							mPasswordTv.setHint(R.string.set_password);
						}
					}
				});
			}
			
			public void onPasswordErrorUnknown() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						showToast(getString(R.string.password_unknown_error));
					}
				});
			}
			
			public void onPasswordErrorWrongOldPassword() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						showToast(getString(R.string.password_wrong_old_pass));
					}
				});
			}
			
			public void onPasswordChangedResult() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						showToast(getString(R.string.password_changed));
					}
				});
			}
			
			public void onCommunicationError() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						showToast(getString(R.string.password_communication_error));
					}
				});
			}

			
			public void onPasswordErrorNewPassEqualsOld() {
			    runOnUiThread(new Runnable() {
					
					public void run() {
						showToast(getString(R.string.new_password_equals_old_error));
					}
				});
			}
		});
	}

	/**
	 * Shows a short toast using mContext.
	 */
	final void showToast(final String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
	}

	
	/**
	 * Dismisses any earlier dialog before showing a new one, so only one progress dialog is
	 * tracked. Outside touches are ignored but back cancels. Cancelling stops the profile load,
	 * shows a toast and finishes the activity.
	 */
	final void setupProgresDialog() {
		if (mProgress!=null) {
			mProgress.dismiss();
		}
	    mProgress = ProgressDialog.show(MyProfileActivity.this, getText(R.string.profile_progress_title), getText(R.string.profile_progress_message));
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
            	if (mGetProfileAsync != null)
            	{
            		mGetProfileAsync.cancel(true);
            	}
            	com.jalvatra.util.Log.d("MyProfile: profile data obtaining canceled");
            	Toast.makeText(mContext, getString(R.string.profile_data_canceled), Toast.LENGTH_LONG).show();
            	MyProfileActivity.this.finish();
            }
        });
		
        // Every dismiss cancels a load that is still running, including the dismiss in onStop and
        // the one that follows a cancel. Cancelling a finished task has no effect. onRestart
        // depends on this to know it must reload.
        mProgress.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
            	if (mGetProfileAsync != null)
            	{
            		mGetProfileAsync.cancel(true);
            	}
            }
        });
	}

	/**
	 * Sends whatever mUserProfile holds at click time. The edited copy comes back under
	 * SHOW_DETAILS.
	 */
	private View.OnClickListener prepareProfileDetailsOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailsActivity.class);
				intent.putExtra(EXTRA_USER_PROFILE, mUserProfile);
				startActivityForResult(intent, SHOW_DETAILS);
			}
		};
	}

	private View.OnClickListener prepareNumberDetailsOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startNumberDetailsActivity();
			}
		};
	}

	private View.OnClickListener prepareAccountOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startAccountDetailsActivity();
			}
		};
	}

	private void updateUserProfileData() {
	}

	/**
	 * Registers the presence listener, then refreshes the status text from the stored profile and
	 * the phone number from settings. A non-empty stored avatar timestamp means the avatar is
	 * redrawn from local storage. With no timestamp and no recorded avatar check, the listener is
	 * registered and the own avatar is requested, and the download callback later posts a redraw.
	 * If neither holds, nothing is requested.
	 */
	@Override
	public void onResume() {
		super.onResume();
        mStateIconHandler.registerSipListener();
        
        Settings settings = VippieApplication.getSettings();
        mStatus.setText(MyProfileProvider.getProfile().getPresenceText());
        
        // Registered number is kept in settings
        String phoneNumber = settings.getRegistrationNumber();
        if (!StringUtils.isNullOrEmpty(phoneNumber)) {
            setPhoneNumber(phoneNumber);
        }
        
        if (!settings.getMyProfileAlc().equals("")) {
        	setMyOwnAvatarImage();
            	
		} else if (!settings.isMyProfileAvatartChecked()) {
            /*
             * No own avatar stored yet: register listener and make request for
             * own avatar
             */
            VippieApplication.getSipManager().getAvatarsManager().addAvatarListener(
            		mAvatarListener);
            VippieApplication.getSipManager().getAvatarsManager().getMyAvatar();
        }
        
	}

	
	
	/**
	 * Precondition: phoneNumber is not null. An empty value clears the view and reinstalls the tap
	 * listener. Any other value gets the plus prefix, so "48123" is shown as "+48123".
	 */
	final void setPhoneNumber(String phoneNumber) {
		if (phoneNumber.length()==0) {
			mPhone.setText("");
			setupPhoneSection();
		} else {
			mPhone.setText(PLUS_SIGN + phoneNumber);
		}
	}
	/**
	 * Draws the bitmap in the default avatar shape and returns displayAvatar's result.
	 */
	private boolean setAvatartImage(final Bitmap avatar) {
		return AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(mAvatar, avatar);
	}

	/**
	 * Shows the profile's last name in the top username view. It requires mUserProfile to be
	 * non-null.
	 */
	private void setMyMenuUsername() {
	    TextView username = (TextView) findViewById(R.id.profile_top_username);
        username.setText(mUserProfile.getLastname());
	}
	/**
	 * Loads the locally stored own avatar and draws it, but only once mAvatar has been looked up.
	 */
	final void setMyOwnAvatarImage() {
		final Bitmap avatar = MyProfileManager.loadMyAvatarImageBitmap();
        if (mAvatar != null) {
        	setAvatartImage(avatar);
        }
	}
	
	/**
	 * Of the three callbacks, only the own-avatar download acts. It may arrive off the UI thread,
	 * so the redraw is posted through mHandler.
	 */
	private void setupAvatarListener() {
		mAvatarListener = new IAvatarListener() {
			
			public void onNewAvatarThumbnailDownloaded(String oldAlcWithMiliseconds) {
			}
			
			public void onNewAvatarDownloaded(String oldAlcWithMiliseconds) {
			}
			
			public void onMyProfileAvatarDownloaded() {
				mHandler.post(new Runnable() {
					
					public void run() {
                        setMyOwnAvatarImage();
					}
				});
			}
		};
	}
	
	/**
	 * Sets the icon from the current registration state straight away. The listener that keeps it
	 * current is registered in onResume.
	 */
	private void setupStateIconHandler() {
		mStateIconHandler = new StateIconHandler(mPresenceIcon);
		mStateIconHandler.updateRegistrationStatus();
	}

	/**
	 * This activity's chooser includes the delete option and clears mAvatar when delete is picked.
	 */
	public AlertDialog.Builder avatarChooseDialogBuilder() {
		return avatarChooseDialogBuilder(this, true, mAvatar);
	}

	
	
	/**
	 * List positions map to actions: 0 opens the camera, 1 opens the gallery, and any other
	 * position (only 2 exists, when showDelete is true) deletes the avatar. The context must be an
	 * Activity, because both starters cast it in order to call startActivityForResult.
	 */
	public static AlertDialog.Builder avatarChooseDialogBuilder(final Context context, boolean showDelete, final ImageView avatar) {
		ArrayAdapter<String> adapter = null;
		String[] strings;
		if (showDelete) {
			strings = new String[] { 
					context.getString(R.string.profile_camera),
					context.getString(R.string.profile_phone),
					context.getString(R.string.date_delete),
			};
		} else
			strings = new String[] { 
					context.getString(R.string.profile_camera),
					context.getString(R.string.profile_phone),
		};
		adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, strings);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.profile_select_image);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                	startImageCaptureIntent(context);
                } else if (which == 1) {
		    		startPickFromFileIntent(context);
                } else {
                    deleteAvatar(context, avatar);
                }
            }
        });
        return builder;
	}
	
	
	/**
	 * Same list as the overload above, but its click handler acts only on positions 0 and 1.
	 */
	public static AlertDialog.Builder avatarChooseDialogBuilder(final Context context, boolean showDelete) {
		ArrayAdapter<String> adapter = null;
		String[] strings;
		if (showDelete) {
			strings = new String[] { 
					context.getString(R.string.profile_camera),
					context.getString(R.string.profile_phone),
					context.getString(R.string.date_delete),
			};
		} else
			strings = new String[] { 
					context.getString(R.string.profile_camera),
					context.getString(R.string.profile_phone),
		};
		adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, strings);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.profile_select_image);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                	startImageCaptureIntent(context);
                } else if (which == 1) {
		    		startPickFromFileIntent(context);
                }
            }
        });
        return builder;
	}
	
	/**
	 * Removes the current user's avatar rows from the local store and deletes the local
	 * "<user>av.jpg" file on the calling thread. The server delete runs on a new thread. If the
	 * server returns a non-empty timestamp, that value is saved as the profile avatar timestamp
	 * and presence is republished with a note built from it and the current status.
	 */
	static void deleteAvatar(Context context, ImageView avatar) {
		String userName = VippieApplication.getSettings().getUserName();
		AvatarManager am = new AvatarManager();
		am.open();
		int num = am.deleteAvatar(userName);
		
		
		new File(StorageUtils.getFolder("avatars/") + userName + "av.jpg").delete();
		com.jalvatra.util.Log.d("Delete Avatar items: "+num);
		
		
		Thread deleteAvatarThread = new Thread(new Runnable() {
			
			public final void run() {
				String nTime = AvatarManager.deleteMyAvatar();
				if (nTime !=null && !nTime.equals(""))
				{
					// The server timestamp's 'T' separator is replaced with a space before it is
					// stored, so "aTb" becomes "a b".
					nTime = nTime.replace("T", " ");
					com.jalvatra.util.Log.d("AvatarManager: myOwn alc: "+nTime);
					VippieApplication.getSettings().setMyProfileAlc(nTime);
					String statusText = VippieApplication.getSettings().getSipPresenceStatus();
					String prepareNoteMsg = MyProfileManager.prepareNoteMsg(nTime, statusText);
					publishStatus(prepareNoteMsg, statusText);
				}
			}
		});
		deleteAvatarThread.start();
		
		// The view is cleared immediately, without waiting for the server thread. A null view or
		// context skips only this step.
		if (avatar == null || context == null) {
			return;
		}
		avatar.setImageDrawable(null);
	}
	
	/**
	 * Publishes the note and status text through the SIP presence manager, and does nothing when
	 * no presence manager is available.
	 */
	public static void publishStatus(final String prepareNoteMsg, final String statusText) {
		final ISipPresenceManager pManager = VippieApplication.getSipManager().getPresenceManager();
		
		if (pManager != null) {
			pManager.publishMyPresence(2, prepareNoteMsg, statusText);
		}
	}

	/**
	 * Called when the profile load returns null, so the email and ID fields cannot be tapped for
	 * editing.
	 */
	final void disableEditTexts() {
		disableEmailEditText();
		disableVippieIdEditText();
	}
	
	final void disableVippieIdEditText() {
		mVippieID.setOnClickListener(null);
		mVippieID.setFocusable(false);
	}
	
	private void disableEmailEditText() {
		mEmail.setOnClickListener(null);
		mEmail.setFocusable(false);
	}

	/**
	 * Undoes what onResume registered, so no avatar or SIP callback reaches a paused activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		com.jalvatra.util.Log.d("MyProfileActivity: onPause");
		VippieApplication.getSipManager().getAvatarsManager().removeAvatarListener(mAvatarListener);
        mStateIconHandler.unregisterSipListener();
	}

	/**
	 * Sets RESULT_OK with first and last name when the loaded profile was edited, and
	 * RESULT_CANCELED when it was loaded but not edited. When no profile was loaded, no result is
	 * set here. The progress dialog's cancel path also comes through this method.
	 */
	@Override
	public void finish() {
		Intent data=new Intent();
		if(mUserProfile != null) {
			if(mUserProfile.isEdited()) {
				data.putExtra(KEY_USER_NAME, mUserProfile.getFirtsName());
				data.putExtra(KEY_USER_SURNAME, mUserProfile.getLastname());
				this.setResult(Activity.RESULT_OK, data);
			} else {
				this.setResult(Activity.RESULT_CANCELED);
			}
		}
		super.finish();
	}	

	
    @Override
    protected void onRestart() {
        super.onRestart();
        // A profile load cancelled by the dismiss in onStop is started again on return.
        if (mUserProfile == null && mGetProfileAsync != null && mGetProfileAsync.isCancelled()) {
            // A fresh progress dialog is shown first, so the restarted load can be cancelled
            // again.
            setupProgresDialog();
            mGetProfileAsync = new GetProfileClass().execute();
        }
    }

    /**
     * Dismissing fires the dismiss listener, which cancels a load still in flight. Nulling
     * mProgress stops password callbacks from reopening or dismissing a dialog while the activity
     * is stopped.
     */
    @Override
    public void onStop() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
        super.onStop();
    }

	/**
	 * When the profile reports edits, one SendDataClass run sends them all together, whether they
	 * came from the email dialog, the ID dialog or DetailsActivity.
	 */
	@Override
	public void onDestroy() {
		com.jalvatra.util.Log.d("MyProfileActivity: onDestroy");
		if (mUserProfile != null) {
			updateUserProfileData();
			if(mUserProfile.isEdited()) {
		        new SendDataClass().execute();
			}
		}
		super.onDestroy();
	}

	private SetEmailDialog setEmailDialog;

    /** section that contains all show details part into widget */
    private LinearLayout mProfileDetailsSection;
    
    /** section that contains all user did part into widget */
    private LinearLayout mNumberDetailsSection;
    
    /** section that contains account details part into widget */
    private LinearLayout mAccountDetailsSection;
	TextView mPasswordTv;
	SetEmailDialog showSetEmailDialog;
	SetVippieIdDialog setVippieIdDialog;
	
	private void checkMyOwnAvatartOnFirstStart() {
	}
	
	/**
	 * Opens the status input alert bound to this activity's status field and presence icon.
	 */
	public void provideStatusOnClickAction(EditText editText, ImageView iconHandler) {
		provideStatusOnClickAction(editText, iconHandler, this);
	}

	
	/**
	 * Static so other screens can open the same status alert for their own views.
	 */
	public static void provideStatusOnClickAction(EditText editText, ImageView iconHandler,
			Activity activity) {
		StatusInputAlert alert = new StatusInputAlert(activity);
		alert.showInputAlert(editText, iconHandler);
	}

    /**
     * True only when no username was stored at load time and the ID field now holds text.
     */
    private boolean wasVippieIDChanged() {
		return !isLoginStored && mVippieID.getText().length()>0;
	}

    /**
     * Any result other than RESULT_OK is ignored, including a cancelled camera, gallery or crop,
     * so the avatar chain simply stops.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode !=  Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case SHOW_DETAILS:
            // Replaces the profile with the copy edited in DetailsActivity, so finish and
            // onDestroy see its edited flag.
            mUserProfile = (UserProfile) data.getParcelableExtra(EXTRA_USER_PROFILE);
            break;
        case SHOW_NUMBER_DETAILS:
            // The chosen number comes back as the intent action string.
            VippieApplication.getSettings().getEditor().get("settings_key_display_name").setValue(data.getAction());
            // The display name is committed first, and then the SIP account is created or modified
            // so it picks up the new value.
            VippieApplication.getSettings().getEditor().commit();
            VippieApplication.getSipManager().createOrModifyAccount();
            break;
        case PICK_AVATAR_FROM_CAMERA:
            // The camera wrote its image to mPhotoImageUri, set in startImageCaptureIntent, and
            // the crop step reads from that URI.
            startImageCropIntent();
            break;

        case CROP_AVATAR_FROM_CAMERA:
            // The crop activity wrote to the file behind mCroppedImageUri, and its filesystem path
            // is handed to onCrop.
            onCrop(mCroppedImageUri.getPath());
            break;
            
        case PICK_AVATAR_FROM_FILE:
            Uri uri = data.getData();
            String uriLocal = uri.toString();
            if (!uriLocal.startsWith("content://com.google.android.apps.photos.content")) {
                String filePath = getPath(uri);
                if (StringUtils.isNullOrEmpty(filePath)) {
                    // if we were not able to get filePath, we can not process this image
                    showWrongProviderToast();
                    return;
                }
                uriLocal = fixImagePath(filePath);
            }
            mPhotoImageUri = Uri.parse(uriLocal);
            // If the parsed URI text is empty, the picker's raw URI is used instead. Both branches
            // go on to crop.
            if (!StringUtils.isNullOrEmpty(mPhotoImageUri.toString())) {
                startImageCropIntent();
            } else {
                mPhotoImageUri = data.getData();
                startImageCropIntent();
            }
            break;
        }
        
    }

    /** changes image path that is not identified by filesystem to the path that is recognized by us */
    public static String fixImagePath(String imagePath) {
        if(!imagePath.startsWith("file://")) {
            imagePath = "file://" + imagePath;
        }
        return imagePath;
    }

    static void startImageCaptureIntent(Context context) {
        /**
         * Open default camera, send result to activity
         */
        final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // The camera writes the full image to the temp file in the avatars folder. The URI is kept
        // in the static field so this activity's onActivityResult can crop it. If no camera app
        // exists, the exception is printed and nothing else happens.
        File file  = new File(StorageUtils.getFolder("avatars/") +VIPPIE_AVATAR_TEMP);
        mPhotoImageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoImageUri);
        try {
            ((Activity) context).startActivityForResult(intent, PICK_AVATAR_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

	public static void startPickFromFileIntent(Context context) {
	        Intent intent = new Intent(Intent.ACTION_PICK,
	                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    try {
	        intent.setType("image/*");
	        if (VersionManager.getApiLevel() >= 11) {
	            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
	        }
	        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_AVATAR_FROM_FILE);
	    } catch (ActivityNotFoundException e) {
	        e.printStackTrace();
	    }

    }
	
    private void startImageCropIntent() {
        // Crops the image at mPhotoImageUri into the crop temp file as a 400 by 400 square. The
        // result arrives as CROP_AVATAR_FROM_CAMERA.
        Intent intent = new Intent(this, CropImageActivityNew.class);
        intent.setDataAndType(mPhotoImageUri, "image/*");
        setCropIntentProperties(intent);
        
        File temp  = new File(StorageUtils.getFolder("avatars/") +VIPPIE_CROP_TEMP);
        mCroppedImageUri = Uri.fromFile(temp);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCroppedImageUri);
        startActivityForResult(intent, CROP_AVATAR_FROM_CAMERA);
    }
    
    /**
     * Asks for a 1:1 crop scaled to AVATAR_SIZE on each side (400 by 400). It is public and static
     * so other crop launchers can share the same settings.
     */
    public static void setCropIntentProperties(Intent intent) {
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
    }
    
    /**
     * Decodes the cropped file on the UI thread. The worker thread re-encodes it as JPEG at
     * quality 95 into the camera temp file and uploads it. A null path does nothing.
     */
    protected void onCrop(final String path)
    {
        com.jalvatra.util.Log.d("On crop from camera result");

    	
        if (path != null) {
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            isAvatarChanged = true;

            /**
             * Saves bitmap to a temp file, uploads it and stores a local copy
             */
            Thread sendServerAvatar = new Thread(new Runnable() {
                public void run()
                {
                    try
                    {
                        File temp  = new File(StorageUtils.getFolder("avatars/") +VIPPIE_AVATAR_TEMP);
                        OutputStream fOut = new FileOutputStream(temp);
                        boolean saveStatus = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
                        com.jalvatra.util.Log.d("On crop from camera result of saveing: " + saveStatus);
                        fOut.flush();
                        fOut.close();
                        String alcString = AvatarManager.sendAvatar(temp.getPath());
                        Settings settings = VippieApplication.getSettings();

                        // Responses of three characters or fewer are not stored. Only a longer
                        // response is taken as the new avatar timestamp, saved to the profile and
                        // written to the local "<user>av.jpg" file before a redraw is posted.
                        if (alcString.length() > 3) {
                            MyProfileProvider.getProfile().edit().setAvatarTimestamp(alcString).commit();


                            File avatarFile = new File(StorageUtils.getFolder("avatars/") +settings.getUserName() + "av.jpg");
                            OutputStream fOut2 = new FileOutputStream(avatarFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut2);
                            fOut2.flush();
                            fOut2.close();
                            mHandler.post(new Runnable() {
								
								public void run() {
									setMyOwnAvatarImage();
								}
							});
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while writing, uploading or saving is only logged, and the
                        // avatar on screen stays unchanged.
                        com.jalvatra.util.Log.e("MyProfileActivity: error sending avatar", e);
                    }
                    finally
                    {
                        // Deletes both temp files whether or not the upload succeeded.
                        File temp  = new File(StorageUtils.getFolder("avatars/") +VIPPIE_AVATAR_TEMP);
                        if (temp.exists()) {
                        	temp.delete();
                        }
                        temp = new File(StorageUtils.getFolder("avatars/") + VIPPIE_CROP_TEMP);
                        if (temp.exists()) {
                        	temp.delete();
                        }
                    }
                }
            });

            sendServerAvatar.start();
        }
    }

    /**
     * Queries the DATA column for the URI and returns the first row's file path. Any exception,
     * such as a missing column or a failed query, returns null, which onActivityResult reports
     * with a toast. The cursor is released from activity management right after the query.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };

        try {
            Cursor cursor = managedQuery(uri, projection, null /* selection */,null /* selection args */, null /* sort order */);
            stopManagingCursor(cursor);
        

        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        }
    }

    
    /**
     * Opens the account screen without expecting a result.
     */
    final void startAccountDetailsActivity() {
        Intent intent = new Intent(mContext, AccountFragmentActivity.class);
        startActivity(intent);
    }

    /** starts number details activity */
    final void startNumberDetailsActivity() {
        // Passes the current display name. The chosen number comes back under SHOW_NUMBER_DETAILS
        // as the intent action.
        Intent intent = new Intent(mContext, UserDidNumberActivity.class);
        intent.putExtra("settings_key_display_name", VippieApplication.getSettings().getDisplayName());
        startActivityForResult(intent, SHOW_NUMBER_DETAILS);
    }

    /**
     * Yes opens the number details screen, and cancel only closes the dialog.
     */
    public void showSureNumberDetailsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_username_title);
        builder.setMessage(getString(R.string.profile_username_alert));
        builder.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                startNumberDetailsActivity();
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
    
    /**
     * Makes a blocking server call and returns the response string, so it must run off the UI
     * thread, as fireSetVippieID does.
     */
    final String setVippieId(final String vippieID) {
		com.jalvatra.util.Log.d("MyProfileActivity: setVippieId");
		final String response = new MyProfileManager().setUsername(vippieID);
		com.jalvatra.util.Log.d("response for login: "+vippieID+": "+response);
		return response;
	}

	/**
	 * @param response Response from {@link MyProfileManager#setUsername(java.lang.String)}
	 * @param userInputName The name that user enteres when trying to change username
	 */
	final void handleResponseForVippieId(final String response, final String userInputName) {
        // Runs on the UI thread. USERNAME_ALREADY_EXISTS keeps the dialog open with a hint and
        // toggles its button and progress back. USERNAME_SERVER_ERROR and any other response that
        // is not RESPONSE_OK only show a toast. RESPONSE_OK shows the name, locks the field,
        // stores it on the profile and closes the dialog.
        runOnUiThread(new Runnable() {
			
			public void run() {
		        if(USERNAME_ALREADY_EXISTS.equals(response)) {
		            setVippieIdDialog.setHintMsg(R.string.set_username_already_in_use_please_choose_another);
		            setVippieIdDialog.switchVisibilityOfBtnAndProgress();
		            
	            } else if(USERNAME_SERVER_ERROR.equals(response)) {
	                showMessageInToast(R.string.set_username_server_error_try_again_later);
	            } else if(!RESPONSE_OK.equals(response)) {
	                showMessageInToast(R.string.set_username_unexpected_error_try_again_later);
	            } else {
	                mVippieID.setText(userInputName);
	                disableVippieIdEditText();
	                mUserProfile.setUsername(userInputName);
	                setVippieIdDialog.dismiss();
	            }
			}
		});
	} 

	
	/**
	 * The optional login is passed to getProfile, and the no-argument constructor leaves it null.
	 * Once cancelled, the task does not call onPostExecute, so nothing is filled in, and onRestart
	 * can reload.
	 */
	public class GetProfileClass extends AsyncTask<Void, Void, JSONObject> {
		private String mCheckLogin = null;
		public GetProfileClass () {
			super();
		}
		public GetProfileClass (String login) {
			super();
			mCheckLogin = login;
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {

			return new MyProfileManager().getProfile(mCheckLogin);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// A null result means nothing was loaded, so email and ID editing are locked. The
			// password check still follows.
			if (result != null) {
				mUserProfile = new UserProfile(result);
				if (mUserProfile != null) {
					String username = mUserProfile.getUsername();
					mVippieID.setText(username);
					
					mEmail.setText(mUserProfile.getEmail());
					
					// A stored username makes the ID read-only and makes wasVippieIDChanged return
					// false.
					if (!StringUtils.isNullOrEmpty(username)) {
						isLoginStored = true;
						disableVippieIdEditText();
					}

					MyProfileManager pm = new MyProfileManager();
					String phoneNumber = mUserProfile.getPhoneNumber();
					// The phone number and email from the server are also written into settings,
					// so onResume can show them later.
					if (!StringUtils.isNullOrEmpty(phoneNumber)) {
						setPhoneNumber(phoneNumber);
						pm.savePhoneNumberIntoSettings(phoneNumber);
					}
					pm.saveEmailIntoSettings(mUserProfile.getEmail());
	
				}
			} else {
				disableEditTexts();
			}

			// Skipped once the activity is finishing.
			if (!isFinishing()) {
				passManager.checkForPasswordSet();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Loads the profile and shows its last name in the top username view. The view is looked up in
	 * the constructor, so the task must be created after the content view is set.
	 */
	class GetProfileUsername extends AsyncTask<Void, Void, JSONObject> {

		private TextView profileUsername = null;

		private GetProfileUsername () {
			super();
			profileUsername = (TextView) findViewById(R.id.profile_top_username);
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			return new MyProfileManager().getProfile();
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if (result != null) {
				mUserProfile = new UserProfile(result);
				profileUsername.setText(mUserProfile.getLastname());
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Sends mUserProfile with setProfile on a background thread. On SENT_OK the email is copied
	 * into settings, with the delete marker stored as an empty string. Any other code goes to
	 * mHandler, which shows a toast only for the codes it knows. A null profile sends nothing.
	 */
	class SendDataClass extends AsyncTask<Void, Void, Void> {

		SendDataClass() {
			super();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(mUserProfile != null) {
    			MyProfileManager pm = new MyProfileManager();
    			int responseCode = pm.setProfile(mContext, mUserProfile);
				if(responseCode == SENT_OK) {
					if(!DELETE_VALUE_JSON.equals(mUserProfile.getEmail())) {
						pm.saveEmailIntoSettings(mUserProfile.getEmail());
					} else {
						pm.saveEmailIntoSettings("");
					}
					
	    			
				} else {
					mHandler.sendEmptyMessage(responseCode);
				}
			}
			return null;
		}
		
	}

	/**
	 * The mode is fixed when the listener is created. onPasswordSetResult and
	 * onPasswordExistResult install a new listener to change it.
	 */
	final View.OnClickListener onPasswordClicked(final boolean isPasswordSet) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				showPasswordDialog(isPasswordSet);
			}
		};
	}
	
	/**
	 * A new dialog is built on every open and kept in the field, so handleResponseForVippieId can
	 * reach the current one. OK swaps the button for progress, then runs the request on a
	 * background thread.
	 */
	final void showSetVippieIdDialog() {
		com.jalvatra.util.Log.d("MyProfileActivity: showSetVippieIdDialog");
		setVippieIdDialog = new SetVippieIdDialog(MyProfileActivity.this);

		setVippieIdDialog.setOkBtnListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	final String userInputName = setVippieIdDialog.getUserInputName();
	            setVippieIdDialog.switchVisibilityOfBtnAndProgress(); //disable OK btn
	            fireSetVippieID(userInputName);
	        }
	    });
	    setVippieIdDialog.show();
	}

	/**
	 * A new thread for each request runs the blocking call, and the reply is handed to
	 * handleResponseForVippieId, which switches back to the UI thread.
	 */
	protected void fireSetVippieID(final String vippieID) {
		Thread setAsyncVippieID = new Thread(new Runnable() {
            public void run() {
                String response = setVippieId(vippieID);
            	handleResponseForVippieId(response, vippieID);
        	}
		});
		setAsyncVippieID.start();
	}

	
	/**
	 * OK only writes the email into mUserProfile and the view. Sending is left to SendDataClass in
	 * onDestroy, which runs only when the profile reports itself edited.
	 */
	protected void showSetEmailDialog() {
		showSetEmailDialog = new SetEmailDialog(MyProfileActivity.this, mEmail);

        showSetEmailDialog.setOkBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userInputEmail = showSetEmailDialog.getUserInputEmail();
				
				mUserProfile.setEmail(userInputEmail);
				mEmail.setText(userInputEmail);
				
				showSetEmailDialog.dismiss();
			}
		});
        
        showSetEmailDialog.show();
	}
	
	
	final void showPasswordDialog(boolean isPasswordSet) {
		// The dialog gets passManager, so its requests report back through the callbacks installed
		// in setupPasswordManager.
		setPasswordDialog = new SetPasswordDialog(MyProfileActivity.this, isPasswordSet, passManager);
		setPasswordDialog.show();
	}
    
	/**
	 * True only while the ID dialog exists, is showing and the activity is not finishing.
	 */
	private boolean isDialogAvaiable() {
	    return setVippieIdDialog != null && setVippieIdDialog.isShowing()
	     && !isFinishing();
	      
	}
	
    /** setups phone section on the profile page */
    private void setupPhoneSection() {
    	com.jalvatra.util.Log.d("xxx mPhone.getText()"+mPhone.getText());
		// Tapping replaces the whole content area with a ChangeNumberFragment tagged with its
		// class's simple name. onBackPressed finds it again by that tag. The transaction is not
		// added to the back stack.
		mPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChangeNumberFragment changeNumberFragment = new ChangeNumberFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(android.R.id.content, changeNumberFragment,
                        ChangeNumberFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        });
    }

	/**
	 * Registration-step callbacks have no effect on this screen.
	 */
	@Override
	public void onRegistrationZeroStep(int screenId) {
	}

	@Override
	public void onRegistrationTypeChangeClicked() {
	}

	/**
	 * Called by ChangeNumberFragment when the number was changed, so the new number is shown with
	 * the plus prefix.
	 */
	@Override
	public void onChangeNumberSuccess(String newRegistrationPhoneNumber) {
        setPhoneNumber(newRegistrationPhoneNumber);
	}

	private void showWrongProviderToast() {
		Toast.makeText(mContext, getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Screen name taken from a string resource.
	 */
	@Override
	public String getName() {
		return getString(R.string.more_my_profile);
	}

}
