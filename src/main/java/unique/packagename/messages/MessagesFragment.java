/*
 * Supplies the one-to-one conversation screen on top of the shared messages base. It reads the
 * peer from the incoming intent and looks up the SIP login when only a number is known. From that
 * login it builds both the SIP URI that messages and typing notices go to and the scope that
 * stored messages are loaded by. It listens for typing only while resumed and shows a matching
 * peer through the title's typing indicator. It also provides the title, avatar, background and
 * contact info screen for the peer.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.BaseContactInputPanel;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactInputPanel;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.widget.BaseMessagesListAdapter;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.IImageRepository;
import unique.packagename.util.StringUtils;

/**
 * The one-to-one conversation over SIP MESSAGE. The peer comes from EXTRA_ADDRESS (the number or
 * name shown) and EXTRA_LOGIN (the SIP user), taken from the intent or, for an embedded screen,
 * from the fragment arguments. Without an address the contact input panel picks one.
 */
public class MessagesFragment extends BaseMessagesFragment implements TypingManager.ITypingListener {

	private static final String TYPING_CONTENT_TYPE = "application/xml";
	/**
	 * The %s slot takes start or stop, and the result is sent with the application/xml content
	 * type.
	 */
	private static final String TYPING_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>%s</typing_state></info>";

	protected String mLogin;
	protected String mDisplayName;
	/**
	 * Stays Message.Type.SMS unless the extras carry EXTRA_MESSAGES_TYPE.
	 */
	protected int mMessagesType = Message.Type.SMS;

	@Override
	public void onNewIntent(Intent i) {
		super.onNewIntent(i);
		android.os.Bundle extras = i.getExtras();
		// An embedded screen (e.g. during a call) gets its peer through the arguments.
		if ((extras == null || !extras.containsKey(EXTRA_ADDRESS)) && getArguments() != null) {
			extras = getArguments();
		}
		// Address, login and display name are overwritten from whichever bundle was chosen, so a
		// key missing there becomes null rather than keeping an earlier value; only the messages
		// type keeps its old value as the default.
		if (extras != null) {
			mReceiverAddress = extras.getString(EXTRA_ADDRESS);
			mLogin = extras.getString(EXTRA_LOGIN);
			mDisplayName = extras.getString(EXTRA_DISPLAY_NAME);
			mMessagesType = extras.getInt(EXTRA_MESSAGES_TYPE, mMessagesType);
			String body = extras.getString(EXTRA_MESSAGE_BODY);
			// A prefilled body is applied only if the edit text already exists, and is otherwise
			// dropped.
			if (body != null && mMessageEditText != null) {
				mMessageEditText.setText(body);
			}
		}
		// A conversation opened by number alone finds its login through the synchronized
		// contacts.
		if (StringUtils.isNullOrEmpty(mLogin) && isContactAddressAvailable()) {
			mLogin = VippieApplication.getSipManager().getSipContactsSynchronizationManager()
					.getVippieLoginForNumber(mReceiverAddress);
		}
		// Scroll, share and attachment extras are handled after the peer fields are set, and a
		// share is taken only when a peer address is known.
		handleScrollToExtra(i);
		if ((Intent.ACTION_SEND.equals(i.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(i.getAction()))
				&& i.getType() != null && isContactAddressAvailable()) {
			// Even for ACTION_SEND_MULTIPLE, only the single EXTRA_STREAM extra is read and cast
			// to a Uri.
			handleShareIntent(i, (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		handleAttachmentExtra(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is added here and removed in onPause, so typing updates reach this screen
		// only while it is resumed.
		VippieApplication.getSipManager().getMassagesManager().addTypingListener(this);
	}

	@Override
	public void onPause() {
		VippieApplication.getSipManager().getMassagesManager().removeTypingListener(this);
		super.onPause();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		if (mContactInputPanel != null && getView() != null) {
			View panel = getView().findViewById(R.id.contact_input_panel);
			if (panel != null) {
				// The contact picker panel is visible only while no peer address is known.
				panel.setVisibility(isContactAddressAvailable() ? View.GONE : View.VISIBLE);
			}
		}
		setupAvatar();
	}

	private void setupAvatar() {
		if (mActivityTitle == null || !isContactAddressAvailable()) {
			return;
		}
		Contact contact = VippieApplication.getContactsRepository().fetch(mReceiverAddress, true);
		// The repository may return a photo at once and also deliver one later through the
		// callback. The callback switches to the UI thread and sets the avatar only if the
		// fragment is still added and the title still exists.
		Bitmap photo = VippieApplication.getContactsRepository().getContactPhoto(contact,
				new IImageRepository.IImageRepositoryCallback<Contact>() {
					@Override
					public void onImageReady(Contact data, final Bitmap bitmap) {
						if (isAdded() && bitmap != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mActivityTitle != null) {
										mActivityTitle.setAvatar(bitmap);
									}
								}
							});
						}
					}
				});
		if (photo != null) {
			mActivityTitle.setAvatar(photo);
		}
	}

	/**
	 * Shows the "no messages" text over an empty list.
	 */
	@Override
	protected void refreshListMessageView() {
		// The message reflects the adapter's count at the time of the call, so it has to be called
		// again after the list changes.
		if (getAdapter().getCount() == 0) {
			setMessage(R.string.messages_empty_list);
		} else {
			setMessage((String) null);
		}
	}

	/**
	 * The typing state goes to the peer as SIP INFO; TypingManager on the other side reads the
	 * typing_state element.
	 */
	@Override
	protected void sendTyping(boolean isTyping) {
		// Without a login there is no URI to address, so no typing notice is sent.
		if (StringUtils.isNullOrEmpty(mLogin)) {
			return;
		}
		String body = String.format(TYPING_FORMAT, isTyping ? "start" : "stop");
		VippieApplication.getSipManager().getMassagesManager().sendInfo(body, TYPING_CONTENT_TYPE, null, provideUriToSend());
	}

	/**
	 * An incoming message shown here is marked read and the sender gets the read mark.
	 */
	@Override
	protected void confirmMessageRead(Message message) {
		// The read notice is sent to the peer first, and then the same message is marked read in
		// the repository.
		VippieApplication.getSipManager().getMassagesManager().sendSmsReadToParty(message);
		mMessageRepository.confirmMessageRead(message);
	}

	/**
	 * The picked number becomes the receiver of this conversation.
	 */
	@Override
	protected void handleOnContactsPicked() {
		String picked = mContactInputPanel.getContactEditText().getText().toString();
		if (StringUtils.isNullOrEmpty(picked)) {
			return;
		}
		// The login comes from the picked URI's user part, and the shown address is its display
		// name, or the user part when the display name is empty.
		SipUri uri = SipUri.parse(picked);
		mLogin = uri.getUser();
		mReceiverAddress = StringUtils.isNullOrEmpty(uri.getDisplayName()) ? uri.getUser() : uri.getDisplayName();
		// setupViews runs again so the picker panel hides and the avatar loads for the new peer,
		// and then the list is reloaded.
		setupViews();
		setEntriesIfPossible(true);
	}

	@Override
	protected SipUri provideUriToSend() {
		// The server is looked up from the login, and the receiver address becomes the URI's
		// display name.
		return SipUri.create(mLogin, SipServersManager.getServerForLogin(mLogin), mReceiverAddress, "");
	}

	@Override
	public BaseContactInputPanel provideContactInputPanel() {
		return new ContactInputPanel(this);
	}

	/** The attachment button opens the choice of attachments above the compose bar. */
	@Override
	protected void requestAttachmentsAction() {
		showAttachmentsActions(mContext, activityRootView);
	}

	@Override
	protected int getMessagesType() {
		return mMessagesType;
	}

	@Override
	public BaseMessageSender.MessageSenderType getSenderType() {
		return BaseMessageSender.MessageSenderType.SIP_MESSAGE;
	}

	/**
	 * Messages are stored by login, so the login is what is loaded; in starred mode it names what
	 * to load instead (LOAD_ALL_STARRED or the logins).
	 */
	@Override
	protected String provideScopeForFetch() {
		// A null login gives an empty scope.
		return mLogin != null ? mLogin : "";
	}

	@Override
	protected View.OnClickListener getAvatarOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactInfo();
			}
		};
	}

	@Override
	protected View.OnClickListener getTitleOnClickListener() {
		return getAvatarOnClickListener();
	}

	final void showContactInfo() {
		// Does nothing without a peer. A number that is not a saved contact still opens the info
		// screen, passing only the number.
		if (!isContactAddressAvailable()) {
			return;
		}
		Contact contact = VippieApplication.getContactsRepository().fetch(mReceiverAddress, true);
		Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
		if (contact != null) {
			intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
		}
		intent.putExtra("extra_show_call_log", false);
		intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", mReceiverAddress);
		startActivity(intent);
	}

	@Override
	protected BaseMessagesListAdapter provideMessagesListAdapter() {
		return new MessagesListAdapter(getActivity());
	}

	@Override
	protected String getActivityTitle() {
		return getProperName();
	}

	@Override
	protected boolean hasForward() {
		return true;
	}

	@Override
	public String getProperName() {
		// The name falls back in this order: the new-message title when there is no peer, then the
		// display name from the extras, then VippieApplication's display name for the fetched
		// contact and the address.
		if (!isContactAddressAvailable()) {
			return getString(R.string.fba_new_message);
		}
		if (!StringUtils.isNullOrEmpty(mDisplayName)) {
			return mDisplayName;
		}
		Contact contact = VippieApplication.getContactsRepository().fetch(mReceiverAddress, true);
		return VippieApplication.getDisplayName(contact, mReceiverAddress);
	}

	@Override
	protected Uri getBackgroundUriPath() {
		// No login means no background. Otherwise the image comes from the policy stored for this
		// login.
		if (StringUtils.isNullOrEmpty(mLogin)) {
			return null;
		}
		Policy policy = new PoliciesRepository().fetch(new Policy.FetchValues(mLogin, 0));
		return policy.getBackgroundImageUri();
	}

	/**
	 * Shows "typing" while the peer of this conversation (outside any group) is typing.
	 */
	@Override
	public void onTypingChanged(ArrayList<TypingUser> users) {
		boolean typing = false;
		// The loop runs over a copy of the list it was given.
		for (TypingUser user : new ArrayList<TypingUser>(users)) {
			// The constant is on the left of equals, so a null group id simply does not match.
			if (user.getLogin().equals(mLogin) && "-1".equals(user.getGroupId())) {
				typing = true;
				break;
			}
		}
		final boolean isTyping = typing;
		// The title changes run on the UI thread and only while the fragment is added, but the log
		// line runs in every case.
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mActivityTitle == null) {
						return;
					}
					if (isTyping) {
						mActivityTitle.startTyping();
					} else {
						mActivityTitle.stopTyping();
					}
				}
			});
		}
		Log.d("MessagesFragment: typing " + typing);
	}
}
