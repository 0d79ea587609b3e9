/*
 * Builds siplink command texts, sends them as plain-text SIP messages to a fixed service user, and
 * turns the replies back into typed callbacks. A caller must call open with a SIP manager before
 * sending. The static parse splits each reply into a numeric type and a payload, and
 * onSiplinkMessage then routes it. Account state, call cost and rate go to registered listeners,
 * contact add and delete payloads go to the contacts synchronization manager, and SMS XML is
 * parsed and delivered message by message. An SMS that itself carries a siplink command from the
 * service user is parsed and routed again.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import unique.packagename.VippieApplication;

/**
 * Subclasses inherit listener bookkeeping, sending and reply routing, and can override the
 * protected on* hooks to change how replies are delivered.
 */
public abstract class AbstractSiplinkManager implements ISiplinkManager {
    
        
    /**
     * Set by open and cleared by close; sending commands and handling contact payloads both go
     * through it, so open must come first.
     */
    private ISipManager mSipManager;
    
    /**
     * Passed as the message id on every outgoing command; it stays null until a subclass calls
     * setMessagId.
     */
    private String mMessageId = null;
    
    private static final String TAG_SMS_MESSAGES = "sms_messages";
    private static final String TAG_SMS_MESSAGE = "sms_message";
    private static final String TAG_FROM_NUMBER = "from_number";
    private static final String TAG_TO_NUMBER = "to_number";
    private static final String TAG_ID_TAG = "id_sms";
    private static final String TAG_DELIVERY_TIME = "delivery_time";
    private static final String TAG_SMS_TEXT = "sms_text";
    private static final String TAG_DISPLAYNAME = "display_name";
    
    /**
     * These are compared against the trimmed, lowercased second colon-separated segment of a
     * reply, so they must stay lower case.
     */
    private static final String ACCOUNT_STATE = "account state";
    private static final String CALL_COST = "last call cost";
    private static final String RATE = "rate";
    private static final String GET_VOICEMAIL_MESSAGES = "voicemail messages";
    private static final String GET_SMS_MESSAGES = "sms messages";
    // the user that siplink commands are sent to and answered by
    private static final String SIPLINK_USER = "jalvatra";
        
    /**
     * Listeners are notified in the order they were registered.
     */
    private List<ISiplinkManager.SiplinkManagerListener> mListeners = new LinkedList<ISiplinkManager.SiplinkManagerListener>();
    
    @Override
    public void registerListener(ISiplinkManager.SiplinkManagerListener listener) {
	// Membership uses equals, so registering the same listener twice keeps one entry and one
	// callback per event.
	if (mListeners.contains(listener) == false) {
	    mListeners.add(listener);
	}
    }

    @Override
    public void unregisterListener(ISiplinkManager.SiplinkManagerListener listener) {
	mListeners.remove(listener);
    }
    
    public void open(ISipManager manager) {
	mSipManager = manager;
    }
    
    public void close() {
	// After close, sendMessage fails with SiplinkException until open is called again.
	mSipManager = null;
    }
    
    protected ISipManager getSipManager() {
	return mSipManager;
    }
    
    protected void setMessagId(String id) {
	mMessageId = id;
    }
    
    protected String getMessagId() {
	return mMessageId;
    }
         
    @Override
    public void checkRate(String number) throws ISiplinkManager.SiplinkException {
	// The number is written twice, separated by a semicolon; for "123" the text is
	// "SIPLINK_COMMAND : Check rate : 123;123" followed by CRLF.
	String message = String.format("SIPLINK_COMMAND : Check rate : %s;%s\r\n", number, number);
	
	sendMessage(message);
    }
   
    @Override
    public void getSmsMessages() throws ISiplinkManager.SiplinkException {
	final String message = "SIPLINK_COMMAND : Get SMS messages\r\n";
	
	sendMessage(message);
    }
    
    @Override
    public void getVoicemailMessages() throws ISiplinkManager.SiplinkException {
	final String message = "SIPLINK_COMMAND : Get VoiceMail messages\r\n";
	
	sendMessage(message);
    }
    
    @Override
    public void getAccountState() throws ISiplinkManager.SiplinkException {
	final String message = "SIPLINK_COMMAND : Get account\r\n";
	Log.d("AbstractSiplinkManager force message to obtain account state");
	sendMessage(message);
    }
    
    @Override
    public void setVoicemailMessageType(int idMessage, int newType) throws ISiplinkManager.SiplinkException {
	// Both ids are written as decimals inside tags; for example, 7 and 1 give
	// <id>7</id><message_type>1</message_type>.
	final String message = String.format("SIPLINK_COMMAND : Set VoiceMail message type : <id>%d</id><message_type>%d</message_type>\r\n", idMessage, newType);
	Log.d("AbstractSiplinkManager set voicemail message type, eg unheared");
	sendMessage(message);
    }
    
    @Override
    public void deleteVoicemailMessage(int idMessage) throws ISiplinkManager.SiplinkException {
	final String message = String.format("SIPLINK_COMMAND : Delete VoiceMail message : <id>%d</id>\r\n", idMessage);
	Log.d("AbstractSiplinkManager delete voicemail message ");
	sendMessage(message);
    }
    
    // message types: 0 none, 1 account state, 2 call cost, 3 rate, 4 voicemail messages,
    // 5 sms messages, 6 contacts add, 7 contacts del
    public static ISiplinkManager.SiplinkMessage parse(String message) {
	String info = null;
	String command;
	int type = 0;
	
	// Trace: "SIPLINK_COMMAND : rate : 0.05" splits into three parts. The second part trims and
	// lowercases to "rate", which gives type 3 with info "0.05". With fewer than three parts info
	// stays null, and with fewer than two parts the type stays 0.
	final String[] parts = message.split(":");
	if(parts.length > 1) { 
	    command = parts[1].trim().toLowerCase();
	    Log.d("Abstract siplink manager commandtype: " + command);	
		// A command that matches none of these keeps type 0, which onSiplinkMessage ignores.
		if (command.equals(ACCOUNT_STATE)) type = 1;
		else if (command.equals(CALL_COST)) type = 2;
		else if (command.equals(RATE)) type = 3;
		else if (command.equals(GET_VOICEMAIL_MESSAGES)) type = 4;
		else if (command.equals(GET_SMS_MESSAGES)) type = 5;
		else if (command.equals("contacts add")) type = 6;
		else if (command.equals("contacts del")) type = 7;

	    Log.d("AbstractSiplinkManager: parsed as type: " + type + " | add is 6 and del is 7 number of parts: " + parts.length);
	    //JSON could have been split (has :)
	    if(parts.length > 2){
		//JSON split by :
		if(type == 5 || type == 6 || type == 7){
		    info = "";
		    for(int i = 2; i < parts.length ; i++){
			info += parts[i].trim(); 
			if(i < parts.length - 1){
			    info += ":";
			} 
		    }
		} else {
		    // Other types keep only the third segment as their info.
		    info = parts[2].trim();
		 }
	    }
	 }
	
		
	return new ISiplinkManager.SiplinkMessage(type, info);
    }
    
    protected void sendMessage(String message) throws ISiplinkManager.SiplinkException {
	// Any failure, such as a missing SIP manager or a messages manager that is not an
	// AbstractSipMessagesManager, is rethrown as SiplinkException. The recipient is the siplink
	// user on the SIP server taken from settings.
	try{
	    ((AbstractSipMessagesManager)mSipManager.getMassagesManager()).sendMessage(null, new ISipMessagesManager.Message("text/plain", new SipUri(SIPLINK_USER, VippieApplication.getSettings().getSipServer(), ""), mMessageId, message), "");
	} catch (Exception e) {
	    throw new ISiplinkManager.SiplinkException(e);
	}
    }
    
    public void onSiplinkMessage(ISiplinkManager.SiplinkMessage message) {
	// Type 4 is only logged, and type 0 or any other value passes through without action.
	switch(message.getType()) {
	    case 1:
		onAccountState(message.getInfo());
		break;
	    case 2:
		onCallCost(message.getInfo());
		break;
	    case 3:
		onRate(message.getInfo());
		break;
	    case 4:
		Log.w("SIPLINK_COMMAND + voicemail messages NOT IMPLEMENTED!");
		break;
	    case 5:
		// parseSMSMessages returns null when parsing fails, and in that case no SMS callback
		// fires.
		List<AbstractSiplinkManager$SmsMessage> messagesSMS = parseSMSMessages(message.getInfo());
		if (messagesSMS != null) {
		    onSmsMessages(messagesSMS);
		}
		break;
	    case 6:
		Log.d("Abstract sipling manager got json contacts to add: " + message.getInfo());
		onContactsAdd(message.getInfo());
		break;
	    case 7:
		Log.d("Abstract sipling manager got json contacts to del: " + message.getInfo());
		onContactsDel(message.getInfo());
		break;	
	}
    }
        
    /**
     * Passes the raw payload text to the synchronization manager, so open must have been called
     * first.
     */
    private void onContactsDel(String msgFromServer) {
	Log.d("AbstractSipLinkManager: onConstactsDel");
	mSipManager.getSipContactsSynchronizationManager().onNewToDelete(msgFromServer);
    }

    /**
     * Passes the raw payload text to the synchronization manager, so open must have been called
     * first.
     */
    private void onContactsAdd(String msgFromServer) {
	Log.d("AbstractSipLinkManager: onConstactsAdd");
	mSipManager.getSipContactsSynchronizationManager().onNewToAdd(msgFromServer);
    }

    protected void onAccountState(String element) {
	for (ISiplinkManager.SiplinkManagerListener listener : mListeners) {	
	    listener.onAccountState(this, element);
	}
    }
    
    protected void onRate(String element) {
	// A single RateInfo is built and the same object is handed to every listener.
	ISiplinkManager.RateInfo rateInfo = ISiplinkManager.RateInfo.buildRateInfo(element);
	
	for (ISiplinkManager.SiplinkManagerListener listener : mListeners) {	
	    listener.onRate(this, rateInfo);
	}
    }

    protected void onCallCost(String element) {
	for (ISiplinkManager.SiplinkManagerListener listener : mListeners) {
	    listener.onCallCost(this, element);
	}
    }

    protected void onSmsMessages(List<AbstractSiplinkManager$SmsMessage> messagesSMS) {
	for (AbstractSiplinkManager$SmsMessage sms : messagesSMS) {
	    //recognize command phone message from the siplink service and perform defaultbehaviour
	    if(sms.mBody != null && sms.mBody.contains("SIPLINK_COMMAND") && sms.mFrom != null && SIPLINK_USER.equals(sms.mFrom.getUser())){
		 Log.d("AbstractSiplinkManager: SiplinkMessage covered in offline sms found");
		 onSiplinkMessage(AbstractSiplinkManager.parse(sms.mBody));
	    } else {
		if (mSipManager != null) {
		    ((AbstractSipMessagesManager)mSipManager.getMassagesManager()).onNewMessage(new ISipMessagesManager.Message(null, sms.mFrom, sms.mID, sms.mBody != null ? sms.mBody : "", sms.mDate));
		} else {
		    // Without an open SIP manager, the message is logged and dropped.
		    Log.w("AbstractSiplinkManager: SipManager is null. We cannot handle message!");
		}
		
	    }
	}
    }
    
    private List<AbstractSiplinkManager$SmsMessage> parseSMSMessages(String xml) {
	List<AbstractSiplinkManager$SmsMessage> list = null;
	
	try {
	    SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	    SAXParser parser = saxFactory.newSAXParser();
	    XMLReader reader = parser.getXMLReader();
	    // The handler collects messages while the reader streams through the XML, so getMessages
	    // is read only after parse returns.
	    AbstractSiplinkManager$SmsContentHandler smsHandler = new AbstractSiplinkManager$SmsContentHandler();
	    
	    reader.setContentHandler(smsHandler);
	    // external entities are never loaded
	    reader.setEntityResolver(new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
		    // Any entity the document references resolves to empty text.
		    return new InputSource(new StringReader(""));
		}
	    });
	    // The text is handed to the parser as UTF-8 bytes.
	    reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	    
	    list = smsHandler.getMessages();
	    
	} catch (Exception e) {
	    // Any failure, including null xml when a reply had no payload, is logged here, and the
	    // method then returns null.
	    Log.e(e);
	}   
	
	return list;	
    }
      
}
