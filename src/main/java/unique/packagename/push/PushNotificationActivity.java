/*
 * Shows a single pop-up dialog for an incoming push and routes the user's choice to the matching
 * screen or action. Each push arrives as an Intent whose "push_notification_type" extra picks one
 * of eight content views: onCreate wires every view to a listener and then hands the launch Intent
 * to onNewIntent, so the first push and later pushes take the same path. onNewIntent hides the
 * other views, may wake the screen and arms a 10-second timeout. The dialog then closes through
 * the user's choice, the close button or that timeout. Each close runs
 * finishPushNotificationActivity, which decides whether the SIP manager restarts or the app exits.
 */
package unique.packagename.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.ActivityFinishRequestHandler;
import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.voicemail.MainVoicemailActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.MessagesManager;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.sendtype.RawMessage;
import unique.packagename.push.widget.PushCallInfoContent;
import unique.packagename.push.widget.PushCallInfoContent.PushCallInfoContentListener;
import unique.packagename.push.widget.PushFeedbackContent;
import unique.packagename.push.widget.PushFeedbackContent.PushFeedbackContentListener;
import unique.packagename.push.widget.PushGroupChatInviteContent;
import unique.packagename.push.widget.PushGroupChatInviteContent.PushInviteContentListener;
import unique.packagename.push.widget.PushGrupChatMessageContent;
import unique.packagename.push.widget.PushMessageContent;
import unique.packagename.push.widget.PushMessageContent.PushMessageContentListener;
import unique.packagename.push.widget.PushPaymentRequiredContent;
import unique.packagename.push.widget.PushPaymentRequiredContent.PushPaymentContentListener;
import unique.packagename.push.widget.PushSocialContent;
import unique.packagename.push.widget.PushVoiceMailContent;
import unique.packagename.push.widget.PushVoiceMailContent.PushVoiceMailContentListener;
import unique.packagename.util.KeyguardUtil;
import unique.packagename.util.NotificationHelper;
import unique.packagename.util.StringUtils;

public class PushNotificationActivity extends VippieActivity {

	/**
	 * Intent extra key; on recreation onCreate overwrites it with the saved flag, so a restored
	 * dialog gets false rather than the value from the original push.
	 */
	public static final String PLAY_SOUND_NOTIFICATION = "play_notification";

	/**
	 * The "what" code shared by mHandler's timeout and the feedback redirect messages, so
	 * removeMessages with it cancels either kind on its own handler.
	 */
	private static final int HANDLER_MESSAGE_SCREEN_TIMEOUT = 1;
	/**
	 * Ten seconds, in milliseconds, before an unanswered dialog closes itself.
	 */
	private static final long SCREEN_TIMEOUT = 10 * 1000;
	private static final String SAVED_FIRST_SHOWN = "first_shown";

	private PushMessageContent mMessageContent;
	private PushGrupChatMessageContent mGroupChatMessageContent;
	private PushGroupChatInviteContent mGroupChatInviteContent;
	private PushCallInfoContent mCallInfoContent;
	private PushVoiceMailContent mVoiceMailContent;
	private PushSocialContent mSocialContent;
	private PushPaymentRequiredContent mPaymentContent;
	private PushFeedbackContent mFeedbackContent;
	/**
	 * Kept in a field, unlike the other listeners, so onDestroy can cancel its pending redirect
	 * messages.
	 */
	private PushFeedbackContentListenerImpl mFeedbackListener;

	private RelativeLayout mPushDialogContainer;
	TextView mCloseButton;
	/**
	 * Set by onNewIntent from the Intent action and passed as closeService when the close button
	 * is pressed.
	 */
	boolean isStartedFromPush;

	private TextView mCallActionText;
	/**
	 * Non-null only while a wake lock created by enableWakeLock is held; disableWakeLock resets
	 * it.
	 */
	private PowerManager.WakeLock mWakeLock;

	Context mContext;

	private final MessagesManager msgManager = new MessagesManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock-screen unlock parameters are added only when pop-up notifications are enabled in
		// settings.
		if (isDialogAllowed()) {
			KeyguardUtil.addUnlockParams(this);
		}

		setContentView(R.layout.push_notification_dialog);

		mContext = this;
		mPushDialogContainer = (RelativeLayout) findViewById(R.id.push_notification_dialog_container);
		mCloseButton = (TextView) findViewById(R.id.message_notification_close_btn);
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishPushNotificationActivity(isStartedFromPush);
			}
		});
		mMessageContent = (PushMessageContent) findViewById(R.id.push_message_content);
		mMessageContent.setListener(new PushMessageContentListenerImpl());
		mGroupChatMessageContent = (PushGrupChatMessageContent) findViewById(R.id.push_group_chat_message_content);
		mGroupChatMessageContent.setListener(new PushGroupChatMessageContentListenerImpl());
		mGroupChatInviteContent = (PushGroupChatInviteContent) findViewById(R.id.push_group_chat_invite_content);
		mGroupChatInviteContent.setListener(new PushGroupChatInviteContentListenerImpl());
		mCallInfoContent = (PushCallInfoContent) findViewById(R.id.push_call_info_content);
		mCallInfoContent.setListener(new PushCallInfoContentListenerImpl());
		mVoiceMailContent = (PushVoiceMailContent) findViewById(R.id.push_voicemail_content);
		mVoiceMailContent.setListener(new PushVoiceMailContentListenerImpl());
		mSocialContent = (PushSocialContent) findViewById(R.id.push_social_content);
		// The social view reuses the call-info listener, so its actions behave like the
		// missed-call buttons.
		mSocialContent.setListener(new PushCallInfoContentListenerImpl());
		mPaymentContent = (PushPaymentRequiredContent) findViewById(R.id.push_payment_content);
		mPaymentContent.setListener(new PushPaymentContentListenerImpl());
		mFeedbackContent = (PushFeedbackContent) findViewById(R.id.push_feedback_content);
		mFeedbackListener = new PushFeedbackContentListenerImpl();
		mFeedbackContent.setListener(mFeedbackListener);

		mCallActionText = (TextView) findViewById(R.id.call_status);

		Intent intent = getIntent();
		// onSaveInstanceState always stores false, so a recreated activity reads false here; the
		// true default applies only if the key is absent.
		if (savedInstanceState != null) {
			intent.putExtra(PLAY_SOUND_NOTIFICATION, savedInstanceState.getBoolean(SAVED_FIRST_SHOWN, true));
		}
		// The launch Intent goes through the same handling as any later Intent delivered to a
		// running instance.
		onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_FIRST_SHOWN, false);
	}

	protected void unscheduleScreenTimeout() {
		mHandler.removeMessages(HANDLER_MESSAGE_SCREEN_TIMEOUT);
	}

	protected void scheduleScreenTimeout() {
		// Earlier timeout messages are not removed here; unscheduleScreenTimeout removes every
		// pending one.
		Message timeoutMessage = mHandler.obtainMessage(HANDLER_MESSAGE_SCREEN_TIMEOUT);
		mHandler.sendMessageDelayed(timeoutMessage, SCREEN_TIMEOUT);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case HANDLER_MESSAGE_SCREEN_TIMEOUT:
					// The dialog closes with closeService true, so if the app is not running and
					// the SIP manager was started from a push, the whole app exits.
					if (!PushNotificationActivity.this.isFinishing()) {
						finishPushNotificationActivity(true);
					}
					// Releases the wake lock even when the activity was already finishing, so the
					// screen can turn off.
					lockScreen();
					break;
			}
		}
	};

	protected void unlockScreen() {

		enableWakeLock();
	}

	protected void lockScreen() {
		disableWakeLock();
	}

	/**
	 * Stops ringing and finishes first; only when the SIP manager was started from a push does it
	 * then restart that manager or exit the app. Example: closeService true with the app not
	 * running calls exitApp(true); closeService false, or an app that is running, restarts the SIP
	 * manager instead.
	 */
	protected void finishPushNotificationActivity(boolean closeService) {
		Log.d("PushNotificationActivity finishPushNotificationActivity"
						+ " closeService: " + closeService
						+ " enable keyguard after finish if was one before");

		VippieApplication.getSipManager().getMediaManager().stopRinging();

		finish();
		boolean isAppRunning = VippieApplication.isApplicationRunning();
		boolean startedFromPush = VippieApplication.getSipManager().isStartedFromPushNotification();
		Log.d(String.format("PushNotificationActivity finishPushNotificationActivity" +
				" isAppRunning:%b startedFromPush:%b", isAppRunning, startedFromPush));
		if (startedFromPush) {
			if (!closeService || isAppRunning) {
				VippieApplication.restartSipManager();
			} else {
				VippieApplication.exitApp(true);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A missing type extra defaults to 1, which is treated as a plain message.
		int pusNotificationType = intent.getIntExtra("push_notification_type", 1);

		// voicemail, payment and feedback pushes do not wake the screen; feedback also has no timeout
		if (pusNotificationType == 2
				|| pusNotificationType == 5
				|| pusNotificationType == 4) {
			if (pusNotificationType != 5) {
				scheduleScreenTimeout();
			}
		} else {
			if (isDialogAllowed()) {
				unlockScreen();
			}
			scheduleScreenTimeout();
		}

		// A null action marks the dialog as not push-started, ACTION_PUSH_NOTIFICATION_INTENT
		// marks it as push-started, and any other action keeps the earlier value.
		if (intent.getAction() == null) {
			isStartedFromPush = false;
		} else if (intent.getAction().equals("ACTION_PUSH_NOTIFICATION_INTENT")) {
			isStartedFromPush = true;
		}

		// Views are reset before the switch; a type outside 0 to 6 leaves every content view
		// hidden and the title unchanged.
		hideAllContents();

		switch (pusNotificationType) {
			case 0: // call info
				mCallInfoContent.setNotificationContentFromIntent(intent);
				mCallInfoContent.setVisibility(View.VISIBLE);

				setupCallInfoTitle(intent);
				break;
			case 1: // message
				mMessageContent.setNotificationContentFromIntent(intent);
				mMessageContent.setVisibility(View.VISIBLE);

				mCallActionText.setText(mContext.getString(R.string.push_notyfication_sms));
				break;
			case 6: // group chat
				String notyficationKey = intent.getStringExtra("key");
				// The "gc_ng" key selects the invitation view; any other key, or none, is treated
				// as a message in an existing group.
				if (notyficationKey != null && notyficationKey.equals("gc_ng")) {
					mGroupChatInviteContent.setNotificationContentFromIntent(intent);
					mGroupChatInviteContent.setVisibility(View.VISIBLE);

					mCallActionText.setText(mContext.getString(R.string.gc_invitation_header));

				} else {
					mGroupChatMessageContent.setNotificationContentFromIntent(intent);
					mGroupChatMessageContent.setVisibility(View.VISIBLE);

					// The "gid" extra must hold a decimal number; Long.parseLong throws
					// NumberFormatException on null or non-numeric text.
					long gId = Long.parseLong(intent.getStringExtra("gid"));
					checkGroupMessageTitle(gId);
				}
				break;
			case 2: // voicemail
				mVoiceMailContent.setNotificationContentFromIntent(intent);
				mVoiceMailContent.setVisibility(View.VISIBLE);

				mCallActionText.setText(mContext.getString(R.string.push_notyfication_voicemail));
				break;
			case 3: // social
				mSocialContent.setNotificationContentFromIntent(intent);
				mSocialContent.setVisibility(View.VISIBLE);

				mCallActionText.setText(mContext.getString(R.string.push_notyfication_social));

				break;
			case 4: // payment
				mPaymentContent.setNotificationContentFromIntent(intent);
				mPaymentContent.setVisibility(View.VISIBLE);

				mCallActionText.setText(mContext.getString(R.string.push_notyfication_payment));
				break;
			case 5: // feedback
				mFeedbackContent.setNotificationContentFromIntent(intent);
				mFeedbackContent.setVisibility(View.VISIBLE);

				// The feedback title is a format string filled with the application name.
				String text = String.format(mContext.getString(R.string.push_notyfication_feedback), mContext.getString(R.string.app_name));
				mCallActionText.setText(text);
				break;
		}
	}

	private boolean isDialogAllowed() {
		return VippieApplication.getSettings().isPopUpNotificationEnabled();
	}

	/**
	 * Uses the group's subject as the title when the group is found locally and has a non-empty
	 * subject; otherwise it falls back to the generic group-message string.
	 */
	private void checkGroupMessageTitle(long groupChatId) {
		GroupChat gChat = GroupEntityImpl.getInstance().fetchGroup(groupChatId);
		if (gChat != null && !StringUtils.isNullOrEmpty(gChat.getSubject())) {
			mCallActionText.setText(gChat.getSubject());
		} else {
			mCallActionText.setText(mContext.getString(R.string.push_notyfication_gc_sms));
		}
	}

	private void setupCallInfoTitle(Intent intent) {
		final String key = intent.getStringExtra("key");
		// The push key decides between the incoming-call and missed-call titles.
		boolean isIncomingCall = VippiePushNotification$CallInfoPushNotification.isIncomingCallInfo(key);
		if (isIncomingCall) {
			mCallActionText.setText(mContext.getString(R.string.push_notyfication_incoming));
		} else {
			mCallActionText.setText(mContext.getString(R.string.push_notyfication_missed));
		}
	}

	/**
	 * Every content view is reset here, so after a switch only the new content stays visible.
	 */
	private void hideAllContents() {
		mMessageContent.setVisibility(View.GONE);
		mGroupChatMessageContent.setVisibility(View.GONE);
		mGroupChatInviteContent.setVisibility(View.GONE);
		mFeedbackContent.setVisibility(View.GONE);
		mCallInfoContent.setVisibility(View.GONE);
		mVoiceMailContent.setVisibility(View.GONE);
		mSocialContent.setVisibility(View.GONE);
		mPaymentContent.setVisibility(View.GONE);

		// Any ringing or knocking from an earlier push stops when new content is shown.
		VippieApplication.getSipManager().getMediaManager().stopRinging();
		VippieApplication.getSipManager().getMediaManager().stopKnocking();
	}

	@Override
	public boolean needFinishOnDialerExit(ActivityFinishRequestHandler expectedFinish) {
		// Returning false keeps this dialog open when the dialer exits.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Both the screen timeout and the feedback redirect are cancelled here; they use separate
		// handlers, so each needs its own removeMessages call.
		disableWakeLock();
		unscheduleScreenTimeout();
		if (mFeedbackListener != null) {
			mFeedbackListener.redirectionHandler.removeMessages(HANDLER_MESSAGE_SCREEN_TIMEOUT);
		}
		super.onDestroy();
		// Runs after super.onDestroy so that no sound outlives the dialog, however it was closed.
		VippieApplication.getSipManager().getMediaManager().stopRinging();
		VippieApplication.getSipManager().getMediaManager().stopKnocking();
	}

	protected void enableWakeLock() {
		// Only one lock is created while one is held, so repeated unlockScreen calls do not stack
		// locks.
		if (mWakeLock == null) {
			Log.d("Calling: acquiring WakeLock");
			try {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				// A full wake lock keeps the screen and keyboard light on until disableWakeLock
				// releases it.
				mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Vippie");
				mWakeLock.acquire();
				Log.i("Calling: acquired WakeLock");
			} catch (Exception e) {
				Log.w("Calling: error acquiring WakeLock: " + e);
			}
		}
	}

	protected void disableWakeLock() {
		if (mWakeLock != null) {
			Log.d("Calling: Releasing WakeLock");
			try {
				mWakeLock.release();
				Log.i("Calling: Released WakeLock");
			} catch (Exception e) {
				Log.w("Calling: error releasing WakeLock: " + e);
			}
			// Cleared even if release threw, so the next enableWakeLock creates a new lock.
			mWakeLock = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The fade animation is applied on every finish, including those from the listeners and
		// the timeout.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	class PushMessageContentListenerImpl implements PushMessageContentListener {

		@Override
		public void onMessageStarted() {
			// Typing a reply cancels the auto-close so the dialog stays open while the user
			// writes.
			unscheduleScreenTimeout();
		}

		@Override
		public void onMessageClick(int messageContentType, String userName, String senderDisplayName) {

			startMessagesActivity(messageContentType, senderDisplayName, userName);
			// closeService false means a push-started SIP manager is restarted rather than the app
			// exiting.
			finishPushNotificationActivity(false);
		}

		@Override
		public void onCallButtonClick(String userName, String senderDisplayName) {

			// Call and video buttons only close the dialog; the SIP restart logic in
			// finishPushNotificationActivity is skipped.
			finish();

		}

		@Override
		public void onMessageSend(String senderDisplayName, String userName, String label) {
			// The sender's display name and user name fill the SIP URI; the two empty strings fill
			// the other two fields.
			SipUri sipUri = SipUri
					.create(senderDisplayName,
							"",
							userName,
							"");
			// SIP_MESSAGE maps to message type 0 in sendSimpleMessage.
			sendSimpleMessage(sipUri, label, BaseMessageSender.MessageSenderType.SIP_MESSAGE);

			finishPushNotificationActivity(false);

			hideKeyboard();
		}

		@Override
		public void onVideoButtonClick(String userName, String senderDisplayName) {
			finish();
		}
	}

	/**
	 * Same actions as the one-to-one listener, but replies go through the web API and clicks open
	 * the group chat.
	 */
	class PushGroupChatMessageContentListenerImpl implements PushMessageContentListener {

		@Override
		public void onMessageStarted() {
			unscheduleScreenTimeout();
		}

		@Override
		public void onMessageClick(int messageContentType, String userName, String senderDisplayName) {

			startGroupChatActivity(messageContentType, senderDisplayName);
			finishPushNotificationActivity(false);
		}

		@Override
		public void onCallButtonClick(String userName, String senderDisplayName) {

			finish();

		}

		@Override
		public void onMessageSend(String senderDisplayName, String userName, String label) {
			// Only the third field is filled, and it gets senderDisplayName.
			SipUri sipUri = SipUri
					.create("",
							"",
							senderDisplayName,
							"");
			// WEP_API_MESSAGE maps to message type 2 in sendSimpleMessage.
			sendSimpleMessage(sipUri, label, BaseMessageSender.MessageSenderType.WEP_API_MESSAGE);

			finishPushNotificationActivity(false);
			hideKeyboard();
		}

		@Override
		public void onVideoButtonClick(String userName, String senderDisplayName) {
			finish();
		}

	}

	class PushCallInfoContentListenerImpl implements PushCallInfoContentListener {

		@Override
		public void onMissedCallCall(String userId, String userName) {
			// Clears the missed-call-push flag before the dialog closes.
			VippieApplication.getSipManager().setMissedCallPushDisplayed(false);
			finish();
		}

		@Override
		public void onMissedCallVideo(String userId, String userName) {
			VippieApplication.getSipManager().setMissedCallPushDisplayed(false);
			finish();

		}

		@Override
		public void onMissedCallSMS(String userId, String userName) {
			// Opens a one-to-one conversation (type 0), with userId as the login and userName as
			// the receiver address.
			startMessagesActivity(0, userId, userName);
			finishPushNotificationActivity(false);

		}

	}

	class PushGroupChatInviteContentListenerImpl implements PushInviteContentListener {

		@Override
		public void onDecline(long groupChatId) {
			finish();
		}

		@Override
		public void onJoin(long groupChatId) {
			// Opens the group conversation as type 2, with the group id as text for the receiver
			// address.
			startGroupChatActivity(2, String.valueOf(groupChatId));
			finishPushNotificationActivity(false);

		}

		@Override
		public void onGetGroupState(boolean isMember) {

		}

	}

	class PushVoiceMailContentListenerImpl implements PushVoiceMailContentListener {

		@Override
		public void onCallButtonClick(String username, String subject) {
			finish();
		}

		@Override
		public void onListenButtonClick(int messageType, String id) {
			// Listening opens the voicemail screen and finishes with closeService false.
			startVoiceMailActivity();
			finishPushNotificationActivity(false);
		}

		@Override
		public void onSmsButtonClick(String messageType, String id) {
			// The first argument becomes the login and the second the receiver address of a type-0
			// conversation.
			startMessagesActivity(0, messageType, id);
			finish();
		}
	}

	class PushPaymentContentListenerImpl implements PushPaymentContentListener {

		@Override
		public void onPaymentRequired() {
			// Opens the account screen; only finish runs, so no SIP restart or app exit follows.
			startRechargeActivity();
			finish();
		}

	}

	public void startVoiceMailActivity() {
		Intent voicemailIntent = new Intent(VippieApplication.getContext(), MainVoicemailActivity.class);
		// The voicemail screen always opens with type 0.
		voicemailIntent.putExtra("type", 0);
		startActivity(voicemailIntent);
	}

	public void startRechargeActivity() {
		Intent accountIntent = new Intent(getApplicationContext(), AccountFragmentActivity.class);
		startActivity(accountIntent);
	}

	public void startGroupChatActivity(int messageType, String login) {
		// Both message and group-chat notifications are cleared before the conversation opens.
		NotificationHelper.clearMessageNotification(VippieApplication.getContext());
		NotificationHelper.clearGroupChatNotification(VippieApplication.getContext());

		Intent messagesIntent = new Intent(VippieApplication.getContext(), MessagesFragmentActivity.class);
		// CLEAR_TOP brings back an existing messages screen from the task instead of stacking a
		// new one above it.
		messagesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BaseMessagesFragment.setMessageType(messagesIntent, messageType);
		BaseMessagesFragment.setReceiverAddress(messagesIntent, login);
		startActivity(messagesIntent);
	}

	/**
	 * Unlike startGroupChatActivity, this also sets the login on the Intent.
	 */
	public void startMessagesActivity(int messageType, String login, String userName) {
		NotificationHelper.clearMessageNotification(VippieApplication.getContext());
		NotificationHelper.clearGroupChatNotification(VippieApplication.getContext());

		Intent messagesIntent = new Intent(VippieApplication.getContext(), MessagesFragmentActivity.class);
		messagesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BaseMessagesFragment.setReceiverAddress(messagesIntent, userName);
		BaseMessagesFragment.setMessageType(messagesIntent, messageType);
		BaseMessagesFragment.setLogin(messagesIntent, login);
		startActivity(messagesIntent);
	}

	final void sendSimpleMessage(SipUri sipUri, final String label, final BaseMessageSender.MessageSenderType sendType) {
		int messageType;
		// SIP messages use type 0; every other sender type uses 2, the group-chat type also passed
		// by onJoin.
		if (sendType == BaseMessageSender.MessageSenderType.SIP_MESSAGE) {
			messageType = 0;
		} else {
			messageType = 2;
		}

		// Replies are always sent as on-net text, whatever content the push carried.
		RawMessage message = new RawMessage(label, sipUri, RawMessage.MediaType.ON_NET_TEXT_MESSAGE, messageType);

		msgManager.sendMessage(message, sendType);
	}

	/**
	 * After a rating click, waits four seconds and then opens the chosen destination. The close
	 * button is rebound so pressing it redirects at once instead.
	 */
	class PushFeedbackContentListenerImpl implements PushFeedbackContentListener {

		/**
		 * Separate from mHandler, so unscheduleScreenTimeout does not cancel these delayed
		 * redirects.
		 */
		Handler redirectionHandler;

		PushFeedbackContentListenerImpl() {
			redirectionHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					// The message's arg1 picks the destination: 1 for the store page, 2 for the
					// feedback screen; other values do nothing.
					switch(msg.arg1){
						case 1:{
							redirectionToMarket();
							// closeService true means a push-started SIP manager leads to an app
							// exit when the app is not running.
							finishPushNotificationActivity(true);
							break;
						}
						case 2:{
							redirectionToFeedback();
							finishPushNotificationActivity(true);
							break;
						}
					}
				};
			};
		}

		@Override
		public void redirectionToMarket() {
			Log.d("Redirection to Market");

			String packageName = VippieApplication.getVippiePackageName();
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=" + packageName));
			startActivity(goToMarket);
		}

		@Override
		public void redirectionToFeedback() {
			Log.d("Redirection to FeedbackActivity");

			Intent feedbackActivty = new Intent(mContext, FeedbackActivity.class);
			startActivity(feedbackActivty);
		}

		@Override
		public void onNegativeFeedbackClicked() {
			Message message = Message.obtain();
			// what is set so that removeMessages with the timeout code, as called by the close
			// button and onDestroy, can cancel this message.
			message.what = HANDLER_MESSAGE_SCREEN_TIMEOUT;
			message.arg1 = 2;
			// Delayed by four seconds (4 * 1000 ms) before the redirect runs.
			redirectionHandler.sendMessageDelayed(message, 4 * 1000);

			// The close button is rebound so it redirects at once instead of only closing the
			// dialog.
			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pending delayed message is removed first, so the redirect does not run a
					// second time.
					redirectionHandler.removeMessages(HANDLER_MESSAGE_SCREEN_TIMEOUT);

					redirectionToFeedback();
					finishPushNotificationActivity(true);
				}
			});
		}

		@Override
		public void onPositiveFeedbackClicked() {
			Message message = Message.obtain();
			message.what = HANDLER_MESSAGE_SCREEN_TIMEOUT;
			message.arg1 = 1;
			// Same four-second delay, with arg1 1 selecting the store page.
			redirectionHandler.sendMessageDelayed(message, 4 * 1000);

			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling first stops the handler from opening the store page again after
					// this click already did.
					redirectionHandler.removeMessages(HANDLER_MESSAGE_SCREEN_TIMEOUT);

					redirectionToMarket();
					finishPushNotificationActivity(true);
				}
			});
		}

	}
}
