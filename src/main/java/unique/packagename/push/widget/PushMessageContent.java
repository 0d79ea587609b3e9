/*
 * Fills and drives the popup shown for an incoming one-to-one message push. onFinishInflate looks
 * up the child views and wires their listeners once. setNotificationContentFromIntent then loads
 * each push from its intent extras into shared fields that the click handlers read later, so a
 * click acts on the most recently shown push. Every user action goes to the
 * PushMessageContentListener, which must be set before a button is pressed.
 * showMessageNotification and getDisplayname are static and need only an intent, with no view.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipMediaManager;
import com.jalvatra.util.Log;

import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.MessageBodyEscapingHelper;
import unique.packagename.messages.MessageHtmlFormater;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.NotificationHelper;

/**
 * Popup body for a one-to-one message: sender, time, the text and a reply box. "cl" carries the
 * sender's login and "cdn" the name or number shown.
 */
public class PushMessageContent extends PushNotificationContent {

  /**
   * Actions of the popup; the activity decides what each does.
   */
  public interface PushMessageContentListener {
    void onMessageStarted();

    void onMessageClick(int messageContentType, String userName, String senderDisplayName);

    void onCallButtonClick(String userName, String senderDisplayName);

    void onMessageSend(String senderDisplayName, String userName, String label);

    void onVideoButtonClick(String userName, String senderDisplayName);
  }

  /**
   * Reset to 0 for every intent and passed to onMessageClick as the content type; it is protected,
   * so a subclass can set another value.
   */
  protected int mMessagesType = 0;
  /**
   * Sender login from the "cl" extra; the call, video, click and send handlers all pass it on.
   */
  protected String mAddress;
  protected String mMessageBody;
  protected String mMessageDisplayName;

  protected TextView mDisplayNameTextView;
  protected TextView mTimeTextView;
  protected TextView mMessageBodyTextView;
  protected ImageView mAvatar;
  protected EditText mMessageInputEditText;
  protected View mMessageSendButton;
  protected ImageButton mCallButton;
  protected ImageButton mVideoButton;
  protected PushMessageContentListener mListener;

  public PushMessageContent(Context context) {
    super(context);
  }

  public PushMessageContent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PushMessageContent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getNotificationLayout() {
    return R.layout.push_notification_message_content;
  }

  public void setListener(PushMessageContentListener listener) {
    mListener = listener;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mAvatar = (ImageView) findViewById(R.id.avatar_image);
    mDisplayNameTextView = (TextView) findViewById(R.id.push_message_notification_from);
    mTimeTextView = (TextView) findViewById(R.id.push_message_notification_time);
    mMessageBodyTextView = (TextView) findViewById(R.id.push_message_notification_message_body);
    mMessageInputEditText = (EditText) findViewById(R.id.push_message_notification_reply_msg_text);
    mMessageSendButton = findViewById(R.id.push_message_notification_reply_btn);
    mCallButton = (ImageButton) findViewById(R.id.push_message_vippie_call);
    mVideoButton = (ImageButton) findViewById(R.id.push_message_video_call);

    mMessageBodyTextView.setOnClickListener(getMessageClickBtnListener());
    mMessageSendButton.setOnClickListener(getMessageSendBtnListener());
    // Typing a reply keeps the popup open: the listener is told once the text starts.
    mMessageInputEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after every edit while the box is non-empty, so the listener may be told several
        // times during one reply.
        if (mListener != null && s.length() > 0) {
          mListener.onMessageStarted();
        }
      }
    });
    // The call and video buttons may be absent from the layout, so each is wired only when found.
    if (mCallButton != null) {
      mCallButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListener.onCallButtonClick(mAddress, mMessageDisplayName);
        }
      });
    }
    if (mVideoButton != null) {
      mVideoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListener.onVideoButtonClick(mAddress, mMessageDisplayName);
        }
      });
    }
  }

  @Override
  public void setNotificationContentFromIntent(Intent intent) {
    // The fields are set before the views are filled, because setMessageView reads mMessageBody
    // and the avatar and the sound use the display name.
    mMessagesType = 0;
    mAddress = intent.getStringExtra("cl");
    mMessageBody = intent.getStringExtra("message");
    mMessageDisplayName = getDisplayname(intent);
    mDisplayNameTextView.setText(VippieApplication.getDisplayName(mMessageDisplayName));

    setupMessageTime();
    setMessageView(intent);
    // A sound plays unless the intent explicitly sets "play_notification" to false.
    if (intent.getBooleanExtra("play_notification", true)) {
      ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
      // When no media manager is available, no sound plays.
      if (mediaManager != null) {
        mediaManager.playNotification(mMessageDisplayName);
      }
    }
    setAvatar(mAvatar, mMessageDisplayName);
  }

  /**
   * The name shown for the sender: "cdn", or the login when no name came.
   */
  public static String getDisplayname(Intent intent) {
    String displayName = intent.getStringExtra("cdn");
    // Example: an intent with only "cl" set returns that login; with neither extra set it returns
    // null.
    return displayName != null ? displayName : intent.getStringExtra("cl");
  }

  /**
   * Shows a message push in the notification bar without the popup.
   */
  public static void showMessageNotification(Intent intent) {
    String login = intent.getStringExtra("cl");
    String body = intent.getStringExtra("message");
    String key = intent.getStringExtra("key");
    String displayName = getDisplayname(intent);
    Log.d("PushMessageContent: message notification from " + login);
    // Uses the application context rather than a view's, so it can run when no popup exists.
    NotificationHelper.showMessageNotification(0, VippieApplication.getContext(), displayName, login, body, key, false);
  }

  protected void setupMessageTime() {
    // Shows the time the push is displayed, taken from the device clock, not a time from the
    // intent.
    mTimeTextView.setText(DateAndTimeFormater.formatDateTimeAsListRow(getContext(), new Date()));
  }

  @SuppressWarnings("deprecation")
  protected void setMessageView(Intent intent) {
    // Clears the reply box each time a push is shown, so text typed for the previous sender does
    // not carry over.
    mMessageInputEditText.setText("");
    // A missing "message" extra becomes an empty body, so unescaping and HTML formatting always
    // get a string.
    String body = mMessageBody != null ? mMessageBody : "";
    // Order matters: the body is unescaped first, then formatted as HTML, then parsed with
    // emoticon images.
    mMessageBodyTextView.setText(Html.fromHtml(MessageHtmlFormater.formatAsHtml(MessageBodyEscapingHelper.unescape(body)),
        new EmotIconsImageGetter(getContext()), null));
  }

  protected View.OnClickListener getMessageClickBtnListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.onMessageClick(mMessagesType, mMessageDisplayName, mAddress);
      }
    };
  }

  protected View.OnClickListener getMessageSendBtnListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only an empty box is ignored; text made of spaces is still sent. The box is not cleared
        // here after sending.
        String messageText = mMessageInputEditText.getText().toString();
        if (messageText.length() > 0) {
          mListener.onMessageSend(mAddress, mMessageDisplayName, messageText);
        }
      }
    };
  }
}
