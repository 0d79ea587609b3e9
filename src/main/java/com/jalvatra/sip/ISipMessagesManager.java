/*
 * Contract for sending and receiving SIP instant messages and INFO requests, with listener hooks
 * for new and sent messages, typing and INFO events. The nested Message is the value passed
 * between the SIP layer and the siplink manager, and MessagesManagerListener is how observers
 * learn of outgoing and incoming messages.
 */
package com.jalvatra.sip;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import com.jalvatra.messages.Message;

import unique.packagename.messages.TypingManager;
import unique.packagename.sip.IOnSipInfoListener;

public interface ISipMessagesManager {
    
    public void registerListener(MessagesManagerListener listener);

    public void unregisterListener(MessagesManagerListener listener);

    /**
     * Within this interface the name Message means the nested class, which shadows the imported
     * com.jalvatra.messages.Message; sendSmsReadToParty names the other type in full.
     */
    public boolean sendMessage(Context context, Message message, String conversationId);

    public boolean sendInfo(String contentType, String body, String conversationId, SipUri to);
    
    public void notifyOnSipInfo(SipUri from, String contentType);

    public boolean sendSmsReadToParty(com.jalvatra.messages.Message message);

    void addTypingListener(TypingManager.ITypingListener listener);
    
    void removeTypingListener(TypingManager.ITypingListener listener);

    public void addInfoListener(IOnSipInfoListener listener);
    
    public void removeInfoListener(IOnSipInfoListener listener);

	/**
	 * All fields are fixed at construction except the body, which setBody may replace; date and
	 * name get defaults when not given.
	 */
	public class Message {

    private final String mContentType;
    private final SipUri mUri;
    private final String mId;
    private final Date mDate;
    private String mBody;
    private final String mName;
    
    public Message(String contentType, SipUri uri, String id, String body) {
	mContentType = contentType;
	mUri = uri;
	mId = id;
	mBody = body;
	// The creation time is used as the message date when no date is supplied.
	mDate = Calendar.getInstance().getTime();
	mName = "";
    }
    
    public Message(String contentType, SipUri uri, String id, String body, Date date) {
	mContentType = contentType;
	mUri = uri;
	mId = id;
	mBody = body;
	// A null date also falls back to the current time, which AbstractSiplinkManager relies on for
	// SMS without a parsable delivery time.
	if (date == null) {
	    mDate = Calendar.getInstance().getTime();
	} else {
	    mDate = date;
	}
	mName = "";
    }
    
    public Message(String contentType, SipUri uri, String id, String body, String name) {
	mContentType = contentType;
	mUri = uri;
	mId = id;
	mBody = body;
	mDate = Calendar.getInstance().getTime();
	mName = name;
    }
    
    public void setBody(String newBody){
	mBody = newBody;
    }

    public String getContentType() {
	return mContentType;
    }

    public SipUri getUri() {
	return mUri;
    }

    public String getId() {
	return mId;
    }

    public String getBody() {
	return mBody;
    }
    
    public Date getDate() {
	return mDate;
    }
    public String getName(){
	return mName;
    }
}

	public class MessagesException extends Exception {

    private static final long serialVersionUID = 5578532739912314229L;

    public MessagesException() {
	super();
    }

    public MessagesException(Throwable cause) {
	super(cause);
    }

    public MessagesException(String message) {
	super(message);
    }

}

	public interface MessagesManagerListener {
	public void onSendMessage(ISipMessagesManager messagesManager, Message message, String conversationId);
	
	public void onNewMessage(ISipMessagesManager messagesManager, Message message);
    }
}
