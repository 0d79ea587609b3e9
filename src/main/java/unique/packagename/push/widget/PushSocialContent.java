/*
 * Shows a social push notification: the sender's name with a platform icon, a fixed text naming
 * the app, and three action buttons. Each button passes the stored address and display name to a
 * PushCallInfoContentListener missed-call method. Filling the panel from an intent also plays the
 * notification sound for the sender's address.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;
import unique.packagename.push.VippiePushNotification$SocialPushNotification;

public class PushSocialContent extends PushNotificationContent{

  private LinearLayout mVippieActionsView;
  private TextView mDisplayNameTextView;
  private TextView mSocialBodyTextView;
  
  private ImageButton mAudioCallButton;
  private ImageButton mVideoCallButton;
  private ImageButton mSendSmsButton;
  
  String mAddress;
  String mMessageDisplayName;
  PushCallInfoContent.PushCallInfoContentListener mListener;
  private Context mContext;
  
  public PushSocialContent(Context context) {
    super(context);
    mContext = context;
  }

  public PushSocialContent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  public PushSocialContent(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

   
  
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After detach, the view references and the listener are cleared. onFinishInflate does not run
    // again on reattach, so setNotificationContentFromIntent must be called while the view is
    // still attached.
    mDisplayNameTextView       = null;
    mSocialBodyTextView        = null;
    mVippieActionsView         = null;
    mAudioCallButton           = null;
    mVideoCallButton           = null;
    mSendSmsButton             = null;
    mListener                  = null;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    mDisplayNameTextView       = (TextView)findViewById(R.id.push_call_info_display_name);
    mSocialBodyTextView        = (TextView)findViewById(R.id.push_social_info_text);
    
    // Each view here is null-checked, so a layout may leave out the body text or any of the
    // buttons.
    if(mSocialBodyTextView != null){
      // The push_notification_social_text format receives the app name as its only argument.
      String body = String.format(mContext.getString(R.string.push_notification_social_text),mContext.getString(R.string.app_name));
      mSocialBodyTextView.setText(body);
    }
    mVippieActionsView         = (LinearLayout)findViewById(R.id.push_social_info_actions);
    mAudioCallButton           = (ImageButton)findViewById(R.id.push_social_vippie_call);
    if(mAudioCallButton != null ){
      mAudioCallButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // The address and name are read at click time, so they reflect the most recent intent
          // applied to this view.
          mListener.onMissedCallCall(mAddress, mMessageDisplayName);
        }
      });
    }
    
    mVideoCallButton           = (ImageButton)findViewById(R.id.push_social_vippie_video_call);
    if(mVideoCallButton != null){
      mVideoCallButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          mListener.onMissedCallVideo(mAddress, mMessageDisplayName);
        }
      });
    }
    
    mSendSmsButton             = (ImageButton)findViewById(R.id.push_social_vippie_freesms);
    if(mSendSmsButton != null){
      mSendSmsButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          mListener.onMissedCallSMS(mAddress, mMessageDisplayName);
        }
      });
    }
  }
  
  public void setListener(PushCallInfoContent.PushCallInfoContentListener listener) {
    this.mListener = listener;
  }
  
  @Override
  public void setNotificationContentFromIntent(Intent intent) {
    mAddress = intent.getStringExtra("cl");
    // Unlike the message and invite panels, "cdn" is used as is: a missing extra is not defaulted
    // to an empty string, and there is no plus-sign fix.
    mMessageDisplayName = intent.getStringExtra("cdn");
    String displayName = VippieApplication.getDisplayName(mMessageDisplayName);
    mDisplayNameTextView.setText(displayName);
    String os = intent.getStringExtra("os");
    // The "os" extra is turned into a platform id by getPlatrofmFromKey, then into a drawable id.
    int image = getImageForPlatform(VippiePushNotification$SocialPushNotification.getPlatrofmFromKey(os));
    // The icon sits to the right of the name; a resource id of 0 leaves that side without a
    // drawable.
    mDisplayNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
    
    VippieApplication.getSipManager().getMediaManager().playNotification(mAddress);
  }

  // maps a platform id to its icon, 0 for none
  private int getImageForPlatform(int platform) {
    // Only ids 0 to 4 have icons. For example, 3 gives platform_symbian, while 5 or -1 fall
    // through to default and keep 0.
    int resourceId = 0;
    switch (platform) {
    case 0:
      resourceId = R.drawable.platform_android;
      break;
    case 1:
      resourceId = R.drawable.platform_iphone;
      break;
    case 2:
      resourceId = R.drawable.platform_bb;
      break;
    case 3:
      resourceId = R.drawable.platform_symbian;
      break;
    case 4:
      resourceId = R.drawable.platform_pc;
      break;     

    default:
      break;
    }
    return resourceId;
  }
  
  @Override
  protected int getNotificationLayout() {
    return R.layout.push_notification_social_content;
  }
}
