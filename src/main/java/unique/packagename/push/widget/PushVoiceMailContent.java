/*
 * Shows a voicemail push notification as an inflated view with an avatar, a name, and listen, call
 * and SMS buttons. onFinishInflate looks up the child views and wires each button it finds to the
 * listener. Those click handlers read the address and display name that
 * setNotificationContentFromIntent later stores from the push intent. The listener must be
 * supplied through setListener before a button is tapped, and onDetachedFromWindow drops the view
 * and listener references.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;

public class PushVoiceMailContent extends PushNotificationContent {
	private ImageView mAvatar;
	private TextView mDisplayNameTextView;
	private TextView mVoiceMailInfoTextView;
	private ImageButton mListenButton;
	private ImageButton mCall;
	private ImageButton mSms;
	
	
	/**
	 * Receives all three button actions; it is set by setListener and cleared on detach.
	 */
	PushVoiceMailContentListener mListener;
	
	/**
	 * Caller address taken from the push intent; each button handler reads it, and it is also
	 * passed to the notification sound.
	 */
	String mAddress;
	/**
	 * Raw display name from the intent, kept before formatting so the call and SMS handlers and
	 * the avatar lookup get the unformatted value.
	 */
	String mMessageDisplayName;
	
	private Context mContext;
	
	public PushVoiceMailContent(Context context) {
		super(context);
		mContext = context;
	}
	
	public PushVoiceMailContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PushVoiceMailContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAvatar = null;
		mDisplayNameTextView = null;
		mDisplayNameTextView = null;
		mVoiceMailInfoTextView =  null;
		mListenButton = null;
		mCall = null;
		mSms = null;
		mListener = null;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAvatar = (ImageView) findViewById(R.id.call_avatar);
		mDisplayNameTextView = (TextView) findViewById(R.id.push_voicemail_display_name);
		mListenButton = (ImageButton) findViewById(R.id.push_voicemail_listen_btn);
		
		// Each button is optional in the layout, so a click listener is attached only when
		// findViewById found it.
		if (mListenButton != null) {
			mListenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listen action always passes a voicemail id of 0 together with the stored
					// address.
					mListener.onListenButtonClick(0, mAddress);
				}
			});
		}
		
		mCall = (ImageButton) findViewById(R.id.push_voicemail_freecall);
		if (mCall != null) {
			mCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onCallButtonClick(mAddress, mMessageDisplayName);
				}
			});		
		}
		
		mSms = (ImageButton) findViewById(R.id.push_voicemail_freesms);
		if (mSms != null) {
			mSms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onSmsButtonClick(mAddress, mMessageDisplayName);
				}
			});		
		}
	}
	
	public void setListener(PushVoiceMailContentListener listener) {
		mListener = listener;
	}

	@Override
	public void setNotificationContentFromIntent(Intent pushIntent) {
		// Both extras are stored in the fields before the name is formatted for display, so later
		// clicks use the raw values.
		String fromCallId = pushIntent.getStringExtra("cl");
		String fromDisplayName = pushIntent.getStringExtra("cdn");
		mAddress = fromCallId;
		mMessageDisplayName = fromDisplayName;
		fromDisplayName = VippieApplication.getDisplayName(fromDisplayName); 
		
		mDisplayNameTextView.setText(fromDisplayName);
		
		VippieApplication.getSipManager().getMediaManager().playNotification(mAddress);
		
		setAvatar(mAvatar,mMessageDisplayName);
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_voicemail_content;
	}

	public interface PushVoiceMailContentListener {
		void onSmsButtonClick(String address, String displayName);

		void onCallButtonClick(String address, String displayName);

		void onListenButtonClick(int voiceMailId, String address);
		
	}

}
