/*
 * Shows a group chat invitation inside a push notification. setNotificationContentFromIntent reads
 * the inviter and group id from the intent and asks the provider for the group. When the provider
 * answers, the invite text and avatar are filled in and the group is stored as STARTED. The Join
 * and Decline buttons call the provider with the same group id and show the progress bar. The
 * provider callbacks then hide the bar, store the group as ACTIVE or CLOSED, and notify the
 * listener. mGroupId is shared by all of these, so an intent must be applied before a button is
 * used. A listener must also be set before any provider callback, because each callback calls
 * mListener without a null check.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.messages.groupchat.IGroupChatProvider;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.NotificationHelper;

public class PushGroupChatInviteContent extends PushNotificationContent{
 
  private ProgressBar mProgress;
  private TextView    mInviteText;
  private ImageView   mAvatar;
  private LinearLayout mDecline;
  private LinearLayout mJoin;
  
  PushInviteContentListener mListener;
  
  private String mMessageDisplayName;
  private String mAddress;
  private String mSubject;
  String mGroupId;
  
  /**
   * Each callback parses mGroupId, not the groupId argument it receives, so it acts on whichever
   * group this view was last given. Both error callbacks report false to the listener and hide the
   * progress bar.
   */
  GroupChatProvider mProvider = new GroupChatProvider(new IGroupChatProvider() {
 
    @Override
    public void handleError(String error) {
      mListener.onGetGroupState(false);
      showProgress(false);
    }
    @Override
    public void handleProviderError(int code) {
      mListener.onGetGroupState(false);
      showProgress(false);
    }
    @Override
    public void handleGetGroupResponse(GroupChat groupChat) {
      long id = Long.valueOf(mGroupId);
      GroupEntityImpl.getInstance().saveGroup(id, groupChat);
      GroupEntityImpl.getInstance().saveGroupStatus(id, GroupChat.GroupStatus.STARTED);
      // mInviteText is null once the view has been detached. A response that arrives after that
      // still saves the group and notifies the listener, but leaves the views alone.
      if (mInviteText != null) {
        setInviteContent(groupChat);
      }
      mListener.onGetGroupState(true);
    }
    @Override
    public void handleJoinResponse(String groupId) {
      long id = Long.valueOf(mGroupId);
      showProgress(false);
      GroupEntityImpl.getInstance().saveGroupStatus(id, GroupChat.GroupStatus.ACTIVE);
      mListener.onJoin(id);
    }
    @Override
    public void handleLeaveGroup(String groupId) {
      long id = Long.valueOf(mGroupId);
      showProgress(false);
      GroupEntityImpl.getInstance().saveGroupStatus(id, GroupChat.GroupStatus.CLOSED);
      mListener.onDecline(id);
    }
  });
  
  public PushGroupChatInviteContent(Context context) {
    super(context);
  }

  public PushGroupChatInviteContent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PushGroupChatInviteContent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Views can be looked up here because the base constructors have already inflated
    // getNotificationLayout into this view.
    mProgress    = (ProgressBar)findViewById(R.id.push_invite_progress);
    mInviteText = (TextView) findViewById(R.id.groupchat_text_invite_user);
    mAvatar     = (ImageView)findViewById(R.id.invite_avatar);
    mDecline   = (LinearLayout) findViewById(R.id.push_invite_decline);
    mJoin      = (LinearLayout) findViewById(R.id.push_invite_join);
    
    mDecline.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // mGroupId is read at click time, so Long.parseLong throws if no intent with a numeric
        // "gid" has been applied yet.
        mProvider.leaveGroup(Long.parseLong(mGroupId), GroupChatFragment.getLocalName()); 
        showProgress(true);       
      }
    });
    
    mJoin.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
       mProvider.joinGroup(Long.parseLong(mGroupId), GroupChatFragment.getLocalName());
       showProgress(true);
      }
    });
    // The progress bar starts hidden and only appears while a join or leave request is waiting for
    // its callback.
    showProgress(false);
  }  
  
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Dropping the view references makes showProgress and the group-response callback skip view
    // updates that arrive late.
    mProgress = null;
    mInviteText = null;
    mAvatar = null;
    mDecline = null;
    mJoin = null;
  }

  @Override
  protected int getNotificationLayout() {
    return R.layout.push_notification_invite_content;
  }

  @Override
  public void setNotificationContentFromIntent(Intent intent) {
    mAddress = intent.getStringExtra("cl");
    mMessageDisplayName = getDisplayname(intent);
    mGroupId = intent.getStringExtra("gid");
    
    // "gid" must be a decimal long. The lookup result comes back through handleGetGroupResponse or
    // one of the error callbacks.
    long id = Long.parseLong(mGroupId);
    mProvider.getGroup(id);
  }

  @NonNull
  private static String getDisplayname(Intent intent) {
    String displayname = intent.getStringExtra("cdn");
    // A missing "cdn" extra becomes an empty string, so SipServersManager always receives a
    // non-null name.
    if(displayname == null){
      displayname = "";
    }
    return SipServersManager.fixIncomingCallPlusDisplayname(displayname);
  }
  
  /**
   * Posts a system notification built from the same "cl", "gid" and "cdn" extras that
   * setNotificationContentFromIntent reads, without using a view instance.
   */
  public static void showInviteNotification(Intent intent) {
    String phoneNumber = intent.getStringExtra("cl");
    String groupId = intent.getStringExtra("gid");
    String displayname = getDisplayname(intent);
    
    NotificationHelper.showInviteChatNotification(VippieApplication.getContext(), displayname, groupId, phoneNumber, false);
  }
  
  final void setInviteContent(GroupChat chat){
    String name = VippieApplication.getDisplayName(mMessageDisplayName);
    mSubject = chat.getSubject();
    // The member count is passed as a string, so a group with 3 members fills the third
    // placeholder of gc_invitation_info with "3".
    int nusers = chat.getMembers().size();
    String text = String.format(getContext().getString(R.string.gc_invitation_info), name, mSubject, String.valueOf(nusers));
    mInviteText.setText(text);
    setAvatar(mAvatar, mMessageDisplayName);
  }
  
  final void showProgress(boolean showProgress){
    if(mProgress != null){
      mProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);  
    }
  }
  
  public void setListener(PushInviteContentListener listener) {
    mListener = listener;
  }

  public interface PushInviteContentListener {
    void onJoin(long groupId);
    void onDecline(long groupId);
    void onGetGroupState(boolean ok);
  }
}
