/*
 * Shows an incoming or missed call push notification. setNotificationContentFromIntent reads the
 * caller fields from the Intent and fills in the display name and avatar. For an incoming call it
 * starts ringing; otherwise it plays a notification sound, shows the missed-call action row and
 * posts a system missed-call notification. The action buttons pass the address and display name to
 * a listener set through setListener. View references are bound in onFinishInflate and cleared in
 * onDetachedFromWindow, so content must be set between those two calls.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;
import unique.packagename.push.VippiePushNotification;
import unique.packagename.push.VippiePushNotification$CallInfoPushNotification;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.NotificationHelper;

public class PushCallInfoContent extends PushNotificationContent {

    private ImageView mAvatar;
    private TextView mDisplayNameTextView;
    private ImageView mCallActionImage;
    private TextView mCallActionText;

    private LinearLayout mMissedCallActionsView;

    private ImageButton mAudioCallButton;
    private ImageButton mVideoCallButton;
    private ImageButton mSendSmsButton;
    PushCallInfoContentListener mListener;
    String mAddress;
    String mMessageDisplayName;
    private String mCallerReplaceheader;
    /**
     * Every constructor keeps the context here for the missed-call notification.
     */
    private Context mContext;
    
    public PushCallInfoContent(Context context) {
        super(context);
        mContext = context;
    }

    public PushCallInfoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PushCallInfoContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Clears the view and listener references; mAddress and the name fields are kept.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAvatar = null;
        mDisplayNameTextView = null;
        mCallActionImage = null;
        mCallActionText = null;
        mMissedCallActionsView = null;
        mAudioCallButton = null;
        mVideoCallButton = null;
        mSendSmsButton = null;
        mListener = null;
    }

    /**
     * The three missed-call buttons are optional and checked for null, but the avatar, name and
     * action row are looked up without checks and used later, so the layout must provide them.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mAvatar = (ImageView)findViewById(R.id.call_avatar);
        mDisplayNameTextView = (TextView)findViewById(R.id.push_call_info_display_name);
        mCallActionImage = (ImageView)findViewById(R.id.push_call_info_call_image);
        mMissedCallActionsView = (LinearLayout)findViewById(R.id.push_missied_call_info_actions);
        mAudioCallButton = (ImageButton)findViewById(R.id.push_missied_call_vippie_call);
        if(mAudioCallButton != null) {
            mAudioCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read when a button is clicked, so setListener must be called
                    // before the buttons can be pressed; the values sent are the ones stored by
                    // the last setNotificationContentFromIntent.
                    mListener.onMissedCallCall(mAddress, mMessageDisplayName);
                }
            });
        }
        mVideoCallButton = (ImageButton)findViewById(R.id.push_missied_call_vippie_video_call);
        if (mVideoCallButton != null) {
            mVideoCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onMissedCallVideo(mAddress, mMessageDisplayName);
                }
            });
        }
        mSendSmsButton = (ImageButton)findViewById(R.id.push_missied_call_vippie_freesms);
        if(mSendSmsButton != null) {
            mSendSmsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onMissedCallSMS(mAddress, mMessageDisplayName);
                }
            });
        }
    }

    public void setListener(PushCallInfoContentListener listener) {
        mListener = listener;
    }
    
    protected int getNotificationLayout() {
        return R.layout.push_notification_call_info_content;
    }

    @Override
    public void setNotificationContentFromIntent(Intent pushNotificationIntent) {
        mAddress = VippiePushNotification.getPushNotificationSenderAddressFromIntent(pushNotificationIntent);
        mCallerReplaceheader = VippiePushNotification.getPushNotificationCallerReplaceHeaderFromIntent(pushNotificationIntent);
        mMessageDisplayName = VippiePushNotification.getPushNotificationCallerDisplayNameFromIntent(pushNotificationIntent);
        // Keeps the name as received, before fixIncomingCallPlusDisplayname rewrites it, for the
        // avatar lookup below.
        String callerTo = mMessageDisplayName;
        mMessageDisplayName = SipServersManager.fixIncomingCallPlusDisplayname(mMessageDisplayName);
        // The rewritten name is also what the listener callbacks and the missed-call notification
        // receive.
        String displayName = VippieApplication.getDisplayName(mMessageDisplayName);

        
        mDisplayNameTextView.setText(displayName);

        String value = VippiePushNotification.getPushNotificationTypeTagFromIntent(pushNotificationIntent);
        // Only the "ic" tag counts as incoming; "mc", null or any unrecognized tag goes to the
        // missed-call branch.
        if(VippiePushNotification$CallInfoPushNotification.isIncomingCallInfo(value)) {
            mMissedCallActionsView.setVisibility(View.GONE);
            VippieApplication.getSipManager().getMediaManager().startRinging(null);
        } else {
            
            // A missed call plays the notification sound for the caller address instead of
            // ringing.
            VippieApplication.getSipManager().getMediaManager().playNotification(mAddress);
            
            mMissedCallActionsView.setVisibility(View.VISIBLE);

            NotificationHelper.showMissedCallNotification(mContext, mMessageDisplayName);
        }
        
        // the avatar is looked up by the display name as received
        setAvatar(mAvatar, callerTo);
    }

    /**
     * Callbacks for the missed-call buttons; address comes from the "cl" extra and displayName is
     * the rewritten display name.
     */
    public interface PushCallInfoContentListener {
        public void onMissedCallCall(String address, String displayName);

        public void onMissedCallVideo(String address, String displayName);

        public void onMissedCallSMS(String address, String displayName);
    }
}
