/*
 * Shows a group chat message using the inherited message panel. Its fields are filled from the
 * push intent plus the group id. The group id then keys the message-click and send callbacks on
 * the inherited listener.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.util.NotificationHelper;

public class PushGrupChatMessageContent  extends PushMessageContent{

 
  @SuppressWarnings("unused")
  public PushGrupChatMessageContent(Context context) {
    super(context);
  }

  @SuppressWarnings("unused")
  public PushGrupChatMessageContent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @SuppressWarnings("unused")
  public PushGrupChatMessageContent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  String mGroupId;

  @Override
  public void setNotificationContentFromIntent(Intent intent) {
    // group chat message type
    mMessagesType = 2;
    mAddress               = intent.getStringExtra("cl");
    mMessageBody           = intent.getStringExtra("message");
    mGroupId               = intent.getStringExtra("gid");
    mMessageDisplayName    = getDisplayname(intent);
    // The raw display name is kept for the click callback and the avatar lookup; only the resolved
    // name is shown.
    String dispayName = VippieApplication.getDisplayName(mMessageDisplayName);
    mDisplayNameTextView.setText(dispayName);
    
    setupMessageTime();
    setMessageView(intent);
    // The sound plays unless the intent carries play_notification=false; a missing extra defaults
    // to true. The group id is passed along with the address.
    boolean play_sound = intent.getBooleanExtra("play_notification", true);
    if(play_sound)
      VippieApplication.getSipManager().getMediaManager().playNotification(mAddress, mGroupId);	
    setAvatar(mAvatar, mMessageDisplayName);
  }
  
  
  public static void showGcMessageNotification(Intent intent) {
    String phoneNumber = intent.getStringExtra("cl");
    String body        = intent.getStringExtra("message");
    // "key" is used only by the system notification, never by the in-view panel.
    String key         = intent.getStringExtra("key");
    String groupId = intent.getStringExtra("gid");
    String displayname = getDisplayname(intent);;
    
    NotificationHelper.showGroupChatMessageNotification(VippieApplication.getContext(),
        phoneNumber, displayname, body, groupId, key, false);
  }

  @Override
  protected View.OnClickListener getMessageClickBtnListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends message type 2 with the raw display name and the group id, so the listener can
        // open the group conversation.
        mListener.onMessageClick(mMessagesType, mMessageDisplayName, mGroupId);
      }
    };
  }
  @Override
  protected View.OnClickListener getMessageSendBtnListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String messageText = mMessageInputEditText.getText().toString();
        Log.d("GroupChatMesage SEND: address: "+ mGroupId );
        // The group id goes where a recipient address is expected, and the second argument is
        // always empty for group messages.
        mListener.onMessageSend(mGroupId, "", messageText);
      }
    };
  }
}
