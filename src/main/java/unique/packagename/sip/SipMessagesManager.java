/*
 * Routes incoming SIP text messages by the marker in their body (group chat, delivery
 * confirmation, read receipt, or plain message) to handlers that update the messages repository,
 * the group store and the notifications, and it sends delivery and read receipts back to the
 * sender. Outgoing sends pass through the SIP service first and then through the superclass, so
 * both must succeed. A nested broadcast receiver turns service intents into calls on this manager
 * or the repository. SIP INFO payloads are cut down to their XML and fanned out to registered info
 * listeners, the typing manager among them.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.AbstractSipMessagesManager;
import com.jalvatra.sip.ContentTypeHandler;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipMessagesManager;
import com.jalvatra.sip.ISipPresenceManager.ISipPresenceListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AttachmentManager.AttachmentData;
import unique.packagename.features.avatar.AvatarManager.AvatarType;
import unique.packagename.messages.AndroidMessage;
import unique.packagename.messages.TypingManager;
import unique.packagename.messages.TypingManager.ITypingListener;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChat.GroupStatus;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.messages.groupchat.IGroupChatProvider;
import unique.packagename.messages.types.notification.Notification;
import unique.packagename.settings.SettingsManagerImpl;
import unique.packagename.util.NotificationHelper;

public class SipMessagesManager extends AbstractSipMessagesManager implements ISipPresenceListener {

	/**
	 * A copy-on-write set: a listener added twice is kept once, and notifyOnSipInfo can iterate
	 * while other threads add or remove listeners without a ConcurrentModificationException.
	 */
	private final CopyOnWriteArraySet<IOnSipInfoListener> mListeners = new CopyOnWriteArraySet<IOnSipInfoListener>();
	private TypingManager mTypingManager;
	
	/**
	 * Markers searched for in message bodies; a tagged body starts a section with one of these
	 * prefixes and ends it with idCloseMark.
	 */
	public static final String msgConfMar = "~[CONF:";
	public static final String msgReadMar = "~[READ:";
	public static final String gChatConfMar = "~[GC";
	public static final String idMark = "~[ID:";
	public static final String idCloseMark = "]";
	
	/**
	 * Classifies a body by the first marker found, and cuts the marked section off a body.
	 */
	public enum SipMessageType {
		
		GROUPCHAT_MSG(gChatConfMar),
		NORMAL_MSG(idMark),
		CONFIRMATION_MSG(msgConfMar),
		READ_MSG(msgReadMar),
		/**
		 * An empty mark matches every string, because indexOf("") returns 0, so this constant is
		 * always the fallback.
		 */
		UNKNOWN_TYPE("");
		
		private String typeMark;

		private SipMessageType(String typeMark) {
			this.typeMark = typeMark;
		}
		
		private SipMessageType() {
			this("");
		}
		
		public final boolean isTypeOf(String messageToCheck) {
			return messageToCheck.indexOf(this.typeMark) != -1;
		}

		/**
		 * Tests the constants in declaration order and returns the first match, so a body
		 * containing both "~[GC" and "~[ID:" is GROUPCHAT_MSG. For example, "~[CONF:12]" matches
		 * neither of the first two marks and becomes CONFIRMATION_MSG.
		 */
		public static SipMessageType getTypeOfMessage(ISipMessagesManager.Message msg) {
			
			// get the body of the content
			String body = msg.getBody();
			for (SipMessageType sipSMSType : values()) {
				if (sipSMSType.isTypeOf(body)) {
					return sipSMSType;
				}
			}
			return SipMessageType.UNKNOWN_TYPE;			
		}
		
		/**
		 * Returns the text after the first idCloseMark that follows this type's mark. For
		 * NORMAL_MSG and "~[ID:42]hello", mark is 0, the "]" is at 7, end is 8, and the result is
		 * "hello". If the mark is absent the result is an empty string.
		 */
		public final String ofuscate(String plainText) {
			
			int mark = plainText.indexOf(this.typeMark);
			String rawBody = "";
			if (mark != -1) {
				int end = plainText.indexOf(idCloseMark, mark) + idCloseMark.length();
				try {
					rawBody = plainText.substring(end);
				} catch (Exception e) {
					// don't care about it
				}
			}
			return rawBody;
		}
	}
	
	// constructor
	protected SipMessagesManager() {
		// Registering the typing manager as an info listener is what lets SIP INFO payloads reach
		// it; the typing listener methods below depend on this.
		mTypingManager = new TypingManager();
		addInfoListener(mTypingManager);
	}
			
	public void addInfoListener(IOnSipInfoListener listener) {
		mListeners.add(listener);
	}
	
	public void removeInfoListener(IOnSipInfoListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * Calls every registered listener synchronously on the caller's thread, in the set's iteration
	 * order.
	 */
	public void notifyOnSipInfo(SipUri from, String msg) {
        for (IOnSipInfoListener l : mListeners) {
            l.onSipInfo(from, msg);
        }
	}

	/**
	 * Returns the slice from "<?xml" through the end of "</info>" (the 7 is the length of
	 * "</info>"), or an empty string when no "<?xml" is present or parsing throws. Callers treat
	 * the empty string as "no payload".
	 */
	static public String getXmlFromSipInfo(String all){
		try{
			int start = all.indexOf("<?xml");
			int stop = all.indexOf("</info>", start) + 7;
			if(start >= 0 && stop > 0){
				return all.substring(start, stop );
			}
			
		}catch (Exception e) {
			Log.e("SipMessagesManager: error parsing sipinfo: " +  all, e);
		 }
		return "";
		
	}
	/**
	 * Skips the 7 characters of From: followed by a quote and reads up to the next quote, so From:
	 * "Ann" <sip:a@b> gives Ann.
	 */
	static public String getDisplaynameFromSipInfo(String all){
		int start = all.indexOf("From: \"") + 7;
		int stop = all.indexOf("\"", start);
		return all.substring(start, stop );
	}
	/**
	 * The offset of 6 keeps the opening quote, so the string handed to SipUri.parse runs from the
	 * quoted display name up to, but not including, the closing ">".
	 */
	static public SipUri getUriFromSipInfo(String all){
		int start = all.indexOf("From: \"") + 6;
		int stop = all.indexOf(">", start);
		String ret = all.substring(start, stop );
		return SipUri.parse(ret);
	}
	

	/**
	 * Appends CRLF to the body before handing it to the service. It returns the service result, or
	 * false if the call throws.
	 */
	public boolean sendInfo(String body, String mimeType, String callID, SipUri uri) {
			try {
				boolean res = SipManager.getService().sendInfo(body + "\r\n", uri, mimeType, callID);
				Log.d("SipMessagesManager message sent: " + res);
				
				return res;
				
			} catch (Exception e) {
				Log.e(e);
			}
			return false;
	}


	/**
	 * Runs the block check on the recipient first; an exception anywhere is logged and yields
	 * false. The && short-circuits, so the superclass is told about the send only when the SIP
	 * service reported success, and true means both steps succeeded. The receipt senders below
	 * pass a null context.
	 */
	public boolean sendMessage(Context context, ISipMessagesManager.Message message, String callId) {
			try {
				SipUri sipUri = message.getUri();
				VippieApplication.getSipManager().getSipContactsSynchronizationManager().checkIfNotBlockedMsg(context, sipUri.getUser());
				boolean res = SipManager.getService().sendMessage(message.getBody(), sipUri, message.getContentType(), message.getId(), callId);
				Log.d("SipMessagesManager message sent: " + res);
				if(res && super.sendMessage(context, message, callId))
					return true;
			} catch (Exception e) {
				Log.e(e);
			}
			return false;
	}

	// on new message from sip STACK
	public void onNewMessage(ISipMessagesManager.Message msg) {
		
		// Every branch is followed by super.onNewMessage, so the superclass sees receipts as well
		// as content messages.
		switch (SipMessageType.getTypeOfMessage(msg)) {
			
		case GROUPCHAT_MSG:
			handleGroupChatSMS(msg);
			break;
			
		case CONFIRMATION_MSG:
			confirmSmsMessageDeliveredToParty(msg);
			break;
			
		case READ_MSG:
			confirmSmsMessageReadByParty(msg);
			break;
			
		case NORMAL_MSG:
		// Untagged bodies are handled like normal messages, and each one gets a delivery receipt
		// back; sendSmsConfirmationToParty sends one only when it finds an id in the body.
		case UNKNOWN_TYPE:
			handleNormalSipSMS(msg);
			sendSmsConfirmationToParty(msg);
			break;
		}
		// notify the super class
		super.onNewMessage(msg);
	}
    
    // handler for normal SMS    
    private void handleNormalSipSMS(ISipMessagesManager.Message msg){
    	
    	// Incoming transfer alerts that contain a fixed phrase are rewritten into a friendlier
    	// sentence before they are stored.
    	IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();
    	
    	// rewrite incoming transfer alerts
    	if(msg.getBody().contains("Thank you for using BeepTool MicroCash") ){
    		String newBody = msg.getBody();
    		String displayName = VippieApplication.getDisplayName(
    				VippieApplication.getContactsRepository().fetch(msg.getUri().getDisplayName(), true),
    				msg.getUri().getDisplayName());
    		
    		// The amount is the text between the end of "sent" and "micro". If "sent" is missing,
    		// stPos is -1 + 4 = 3, the guard fails and the body stays unchanged. For "... sent 5
    		// micro..." the amount is " 5 ".
    		int stPos = newBody.indexOf("sent") + 4;
    		int endPos = newBody.indexOf("micro" );
    		if (stPos >= 4 && endPos >= stPos) {
    		String amount = newBody.substring(stPos, endPos);
    		newBody = "You have received " + amount + " from " + displayName + " " 
    		+ msg.getUri().getDisplayName() ;
    		newBody +=  ". Enjoy your MicroCash Transfer from Samplecom";
    		msg.setBody(newBody);
    		}
    	}
    	
    	// The stored text has the confirmation mark removed, while the untouched body is kept
    	// alongside it as the raw body.
    	String trimmedRawBody = com.jalvatra.messages.Message.trimConfirmationMark(msg.getBody());
    	AttachmentData att = AttachmentData.parseFirst(trimmedRawBody);
    	
    	// A message with no display name is neither stored nor notified.
    	if (msg.getUri().getDisplayName() != null) {
	    	AndroidMessage androidMessage = (AndroidMessage) AndroidMessage.createNewIncoming(0, 
	    					SipServersManager.fixIncomingCallPlusDisplayname(msg.getUri().getDisplayName()),
	    					msg.getUri().getUser(), trimmedRawBody, msg.getDate(), 
		    				AttachmentManager.getAttMessageType(att), msg.getBody());
	    	
	    	messagesRepo.add(androidMessage, false);
	    	
	    	ArrayList<String> lastMsgs = VippieApplication.getLastRecievedMessageIDs();
			// An id already in the recently received list is removed from the list and produces no
			// notification, but the message was already added to the repository above.
			if(lastMsgs != null && lastMsgs.contains(msg.getId())){
				Log.i("SipMessagesManager: Message already recieved, ignoring.");
				VippieApplication.removeLastRecievedMessageID(msg.getId());
			}
			else{ 
				NotificationHelper.showMessageNotification(0, VippieApplication.getContext(), msg.getUri().getDisplayName(), msg.getUri().getUser(), trimmedRawBody);
			}
    	}
    }
    
    // handler for outgoing SMS confirmation
    private void confirmSmsMessageDeliveredToParty(ISipMessagesManager.Message msg) {
    	
    	IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();
    	
    	// grab message body
    	String msgBody = msg.getBody(); 
    	
    	
    	// An empty id means the body carried no usable confirmation, and nothing is changed.
    	String vippieId = com.jalvatra.messages.Message.getVippieConfId(msgBody);
    	if (!"".equals(vippieId)) {
    		Log.i("Sip messages manager: confirming outgoing sms: " + msgBody);
    		messagesRepo.confirmMessageDelivered(com.jalvatra.messages.Message.createOnOutgoingMessageConfirmationId(vippieId));
    	}	
	}

    // handler to send confirmation of SMS receive - to src party
    private void sendSmsConfirmationToParty(ISipMessagesManager.Message msg) {
    
    	// The reply goes to the sender's login on the server chosen for that login. It is sent as
    	// text/plain with no message id and call id "-1", through this class's sendMessage, so the
    	// block check and the superclass update apply to it too.
    	String vippieId = com.jalvatra.messages.Message.getVippieIDId(msg.getBody());
    	if (!"".equals(vippieId)) {
    		String confirmMessage = com.jalvatra.messages.Message.createOnIncomingMessageConfirmationId(vippieId);
    		String login = msg.getUri().getUser();
    		
    		if (!"".equals(login)) {
    			SipUri sipUri = SipUri.create(
    					login,
    					SipServersManager.getServerForLogin(login),
    					"",
    					"");
    			ISipMessagesManager.Message confMsg = new ISipMessagesManager.Message("text/plain", sipUri, null, confirmMessage);
    			
    			// send message
    			Log.i("Sip messages manager: confirming incoming sms for: " + sipUri.getUriString()); 
    			sendMessage(null, confMsg, "-1");
    			
    		} else {
    			Log.e("Sip messages manager: problem confirming incoming sms for: " + msg.getUri());
    		}
    	}
	}
    
    /**
     * Sends a read receipt for a stored incoming message. It returns false when the raw body has
     * no id, when the login is empty, or when the send fails.
     */
    public boolean sendSmsReadToParty(com.jalvatra.messages.Message msg) {
    	
    	boolean sendResult = false;
    	
    	String vippieId = com.jalvatra.messages.Message.getVippieIDId(msg.getRawBody());
    	if (!"".equals(vippieId)) {
    		String readMessage = com.jalvatra.messages.Message.createOnIncomingMessageReadId(vippieId);
    		String login = msg.getLogin();
    		
    		if (!"".equals(login)) {
    			SipUri sipUri = SipUri.create(
    					login,
    					SipServersManager.getServerForLogin(login),
    					"",
    					"");
    			
    			ISipMessagesManager.Message confMsg = new ISipMessagesManager.Message("text/plain", sipUri, null, readMessage);
    			
    			// send message
    			Log.i("Sip messages manager: confirming read incoming sms for: " + sipUri.getUriString());
    			sendResult = sendMessage(null, confMsg, "-1");
    			
    		} else {
    			Log.e("Sip messages manager: problem confirming read incoming sms for: " + msg);
    		}
    	}
    	
    	return sendResult;
    }
    
    private void confirmSmsMessageReadByParty(ISipMessagesManager.Message msg) {
    	
    	IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();
    	
    	// grab message body
    	String msgBody = msg.getBody(); 
    	
    	
    	// Mirrors the delivery path but reads the read-marker id and marks the outgoing message
    	// read.
    	String vippieId = com.jalvatra.messages.Message.getVippieReadId(msgBody);
    	if (!"".equals(vippieId)) {
    		Log.i("Sip messages manager: confirming read outgoing sms: " + msgBody);
    		messagesRepo.confirmMessageRead(com.jalvatra.messages.Message.createOnOutgoingMessageConfirmationId(vippieId));
    	}
	}

	// handler for incoming group chat messages
	private void handleGroupChatSMS(ISipMessagesManager.Message msg) {
		
		// The DTO parses the group chat body; its type picks the handler below.
		SipGChatMessageDTO gcMessage = new SipGChatMessageDTO(msg.getBody());
		switch (gcMessage.getType()) {
		
		// GC normal message
		case MESSAGE:
			storeNormalGCMessage(msg, gcMessage);			
			confirmGcMessageDeliveredToParty(msg, gcMessage);
			
			break;
			
		// confirmation of group members
		case NOTIFICATION_CONFIRM_MESSAGE:
			confirmMessage(gcMessage);
			break;
		
		// receiver has read the message
		case NOTIFICATION_READ_MESSAGE:
			readMessage(gcMessage);
			break;
			
		// other notifications
		default:
			storeNotificationMessage(msg, gcMessage);
			break;
		}
	}

	// confirmation of sent message
	private void confirmMessage(SipGChatMessageDTO gcMessage) {
		
		IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();
		
		// Long.valueOf throws NumberFormatException when the message id is not numeric, and
		// nothing here catches it.
		long msgId = Long.valueOf(gcMessage.getMessageId()).longValue();
		com.jalvatra.messages.Message msg = messagesRepo.fetch(2, msgId);
		
		if (msg != null) {
			msg.setAsSent(true);
			msg.setAsDelivered(true);
			messagesRepo.modify(msg);
		}
	}

	private void readMessage(
			SipGChatMessageDTO gcMessage) {
		
		IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();
		
		long msgId = Long.valueOf(gcMessage.getMessageId()).longValue();
		com.jalvatra.messages.Message msg = messagesRepo.fetch(2, msgId);
		
		// All three flags are set, so a read receipt that arrives before the delivery confirmation
		// still leaves the message sent and delivered.
		if (msg != null) {
			msg.setAsSent(true);
			msg.setAsDelivered(true);
			msg.setAsRead(true);
			messagesRepo.modify(msg);
		}
	}

	// send confirmation for GC message
	private void confirmGcMessageDeliveredToParty(ISipMessagesManager.Message msg, SipGChatMessageDTO gcMessage) {
		// The error callback does nothing, so a failed confirmation is silently ignored.
		GroupChatProvider groupChatProvider = new GroupChatProvider(new IGroupChatProvider() {
			public void handleError(String errorMessage) {
				
			}
		});
		// The confirmation names this user by the display name from settings.
		groupChatProvider.confirmMessage(gcMessage.getGroupChatId(), 
				SettingsManagerImpl.getInstance().getDisplayName(),
						Long.valueOf(gcMessage.getMessageId()));
	}

	// store normal GC message
	private void storeNormalGCMessage(ISipMessagesManager.Message msg, SipGChatMessageDTO gcMessage) {
		
		// Strips the confirmation mark from the DTO's inner message, not from the whole SIP body,
		// before parsing attachments.
		String trimmedRawBody = com.jalvatra.messages.Message.trimConfirmationMark(gcMessage.getMessage());
    	AttachmentData att = AttachmentData.parseFirst(trimmedRawBody); // parse attachments from body
    	
    	IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository(); 
    	// Stored only when the sender has a user part. Duplicate suppression works as it does for
    	// one-to-one messages.
    	if (msg.getUri().getUser() != null) {
	    	com.jalvatra.messages.Message gMessage = GroupChatMessage.createNewIncoming(gcMessage.getType(),
	    			gcMessage.getGroupChatId(),
	    			msg.getUri().getDisplayName(), msg.getUri().getUser(), 
	    			trimmedRawBody, msg.getDate(), 
		    				att.getType(), msg.getBody(), 
		    				Long.valueOf(gcMessage.getMessageId()));
	    	messagesRepo.add(gMessage, false);
    		
    		ArrayList<String> lastMsgs = VippieApplication.getLastRecievedMessageIDs();
    		if(lastMsgs != null && lastMsgs.contains(msg.getId())){
    			Log.i("SipMessagesManager: Message already recieved, ignoring.");
    			VippieApplication.removeLastRecievedMessageID(msg.getId());
    		}
    		else{
	    		NotificationHelper.showGroupChatMessageNotification(
	   					VippieApplication.getContext(),
	   					msg.getUri().getUser(), msg.getUri().getDisplayName(),
	   					trimmedRawBody, String.valueOf(gcMessage.getGroupChatId()));
    		}
    	}
	}

	/**
	 * Asynchronous: getGroup below starts a request, and the work happens in the callbacks. A
	 * successful response refreshes the local group and then stores the notification; error code
	 * 444 marks the group closed and still stores it. Other errors store nothing.
	 */
	private void storeNotificationMessage(final ISipMessagesManager.Message msg,
			final SipGChatMessageDTO gcMessage) {
		
		GroupChatProvider groupChatProvider = new GroupChatProvider(new IGroupChatProvider() {
			
			public void handleError(String errorMessage) {
				
			}
			
			public void handleGetGroupResponse(GroupChat groupChat) {
				
				long chatId = gcMessage.getGroupChatId();
				GroupChat fetchGroup = GroupEntityImpl.getInstance().fetchGroup(chatId);
				
				// check if group is not closed
				if (fetchGroup != null && fetchGroup.getStatus() != GroupStatus.CLOSED) {
					groupChat = new GroupChat(groupChat.getSubject(), groupChat.getOwner(), 
							groupChat.getTimeStamp(), groupChat.getMembers(), fetchGroup.getStatus(), chatId);
				}
				
				GroupEntityImpl.getInstance().saveGroup(chatId, groupChat);
				storeMsg();
				
				// The new-group broadcast goes out only after the group is saved and the
				// notification is stored.
				if(gcMessage.getType() == SipGChatMessageDTO.Type.NOTIFICATION_NEW_GROUP) {
					propagateNewGroupEvent(gcMessage.getGroupChatId(), groupChat.getOwner());
				}
			}

			@Override
			public void handleProviderError(final int errorCode) {
				switch (errorCode) {
				case 444:
					GroupEntityImpl.getInstance().saveGroupStatus(
							gcMessage.getGroupChatId(),
							GroupChat.GroupStatus.CLOSED);
					storeMsg();
					break;
				default:
					break;
				}
			}

			private void storeMsg() {
		    	// notification Message
		    	final String body = Notification.getGCNotificationContent(gcMessage, msg.getUri());
		    	IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();

		    	if (msg.getUri().getUser() != null) {
		    		
		    		// The invite is shown, and the status set to STARTED, only when the group is
		    		// neither ACTIVE nor CLOSED, so a repeated invite for a joined or closed group
		    		// shows nothing.
		    		if(gcMessage.getType() == SipGChatMessageDTO.Type.NOTIFICATION_NEW_GROUP) {
		    			
		    			GroupStatus groupStatus = GroupEntityImpl.getInstance().getGroupStatus(gcMessage.getGroupChatId());
		    			if (groupStatus != GroupStatus.ACTIVE && groupStatus != GroupStatus.CLOSED) {
		    				GroupEntityImpl.getInstance().saveGroupStatus(gcMessage.getGroupChatId(), GroupChat.GroupStatus.STARTED);	    			
		    				NotificationHelper.showInviteChatNotification(
		    								VippieApplication.getContext(),  
		    								msg.getUri().getDisplayName(), String.valueOf(gcMessage.getGroupChatId()), 
		    								msg.getUri().getUser(), true);
		    			}
		    		}
		    		if(gcMessage.getType() == SipGChatMessageDTO.Type.NOTIFICATION_DELETE_GROUP) {
		    			GroupEntityImpl.getInstance().saveGroupStatus(gcMessage.getGroupChatId(), GroupStatus.CLOSED);
		    		}
		    		
					// Notification messages carry no attachment (-1) and message id 0.
					com.jalvatra.messages.Message gMessage = GroupChatMessage.createNewIncoming(gcMessage.getType(),
			    			gcMessage.getGroupChatId(),
			    			msg.getUri().getDisplayName(), msg.getUri().getUser(), 
			    			body, msg.getDate(), -1, msg.getBody(), 0L);
					// Subject-change notifications are added only after the avatar fetch returns
					// on a background thread; all others are added at once.
					if(gcMessage.getType() == SipGChatMessageDTO.Type.NOTIFICATION_SUBJECT_CHANGE) {
						downloadAvatar(gcMessage.getGroupChatId(), gMessage);
					} else {
						messagesRepo.add(gMessage, false);
					}
		    	}
			}
		});
		groupChatProvider.getGroup(gcMessage.getGroupChatId());
	}

	/**
	 * Runs on a new unpooled thread; the message is added only after getGCAvatar returns, even if
	 * the fetch did not get an avatar.
	 */
	final void downloadAvatar(final long groupChatId, final com.jalvatra.messages.Message newIncoming) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VippieApplication.getSipManager().getAvatarsManager().getGCAvatar(Long.toString(groupChatId), AvatarType.FULL_SIZE);
				VippieApplication.getMessagesRepository().add(newIncoming, false);
			}
		}).start();
	}

	/**
	 * Receivers read the group id as a long extra and the owner as a string extra under these
	 * keys.
	 */
	final void propagateNewGroupEvent(final long groupChatId, final String ownerId) {
		final Intent intent = new Intent("groupChat.newGroupEvent"); // $NON-NLS-1$
		intent.putExtra("groupChat.id", groupChatId); // $NON-NLS-1$
		intent.putExtra("groupChat.owner", ownerId); // $NON-NLS-1$
		VippieApplication.getContext().sendBroadcast(intent);
	}
	
	public void onSendMessage(ISipMessagesManager.Message msg, String callId) {
		super.onSendMessage(msg, callId);
	}

	public void open(ISipManager manager) {
		super.open(manager);
	}

	public void close() {
		super.close();
	}
	/**
	 * Handles three intent actions in independent if blocks; an action matching none of them is
	 * ignored.
	 */
	public static class MessagesReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.beeptool.beeptool.MESSAGE_RECEIVED".equals(action))
			{
				String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
				String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
				String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
				String messageID = intent.getStringExtra("EXTRA_MESSAGE_ID");
				String debug = "form=" + from 
						+ " content-type: " + contentType
						+ " body: " + body
						+ " messageId=" + messageID;
				
				Log.i("Message Received: " + debug);
				// A message with a null body is logged and dropped. Otherwise the message is
				// handed to ContentTypeHandler, and the same body is also passed to the voicemail
				// parser.
				if (body != null) {
					ISipMessagesManager.Message msg = new ISipMessagesManager.Message(contentType, SipUri.parse(from), messageID, body);
					ContentTypeHandler.handleContent(VippieApplication.getSipManager(), msg);
					VippieApplication.getVoicemailManager().parse(body);
				} else {
					Log.e("SipMessagesManager message droped: body is null");
				}
			}
			if("com.beeptool.beeptool.MESSAGE_SEND_STATUS".equals(action))
			{
				String messageTo = intent.getStringExtra("EXTRA_MESSAGE_TO");
				String confirmationId = intent.getStringExtra("EXTRA_MESSAGE_CONFIRMATION_ID");
				// A missing status extra defaults to -1 and counts as failure; only 2xx codes
				// confirm the message as sent.
				int responseCode = intent.getIntExtra("EXTRA_STATUS", -1);
				IMessagesRepository messagesRepo = VippieApplication.getMessagesRepository();

				if(responseCode >= 200 && responseCode < 300)
				{
					messagesRepo.confirmMessageSent(messageTo, confirmationId, true);
					Log.d("Sip Messages confirm: " + messageTo);

				}
				else
				{
					messagesRepo.confirmMessageSent(messageTo, confirmationId, false);
					Log.d("Sip Messages not confirm: " + messageTo);

				}
			}
			if("com.beeptool.beeptool.SIP_INFO_MSG".equals(action))
			{
				String body = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
				SipUri from = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
				// Only payloads that contain an XML info block reach the listeners. They are
				// delivered through the application's manager instance, not through a receiver
				// field.
				String xml = SipMessagesManager.getXmlFromSipInfo(body);
				if(!"".equals(xml)){
					VippieApplication.getSipManager().getMassagesManager().notifyOnSipInfo(from,xml);
				}
			}
		}
	}

	// typing handlers

	public void addTypingListener(ITypingListener typingListener){
		// Delegates to the typing manager created in the constructor.
		mTypingManager.addTypingListener(typingListener);
	}
	
	public void removeTypingListener(ITypingListener typingListener){
		mTypingManager.removeTypingListener(typingListener);
	}
	/**
	 * The presence callbacks are required by ISipPresenceListener but do nothing here.
	 */
	public void onPresenceChanged(SipUri contact, int status, String note) {
		// not used
	}
	public void onAllPresencesChanged() {
		// not used
	}
	public void onPresenceSubscriptionRequestPermissionChanged(SipUri contact, int status) {
		// not used
	}
	public void onPresenceHasAlc(SipUri contact, String alc) {
		// not used
	}
}
