/*
 * Groups the messages of one conversation and works out the thread's address, display name and
 * unread state from them. The address is taken from the last message in the vector when the thread
 * is built. The display name is worked out again each time a tag is set, using the Contact tag
 * when there is one. The unread state is cached after the first scan and refreshed only by
 * getCounterUnreadMessages.
 */
package com.jalvatra.messages;

import android.content.Context;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.util.Vector;

import unique.packagename.VippieApplication;

public class MessagesThread {
	/**
	 * Address used when the thread is built with a null or empty message list.
	 */
	private final static String DEFAULT_ADDRESS = "Error";
	private Vector<Message> mMessages;
	private String mAddress;
	private String mLogin;
	private String nameMsgThreadOpt;
	private int mType;
	private Object mTag;
	/**
	 * Null until the first scan; after that it holds the cached answer of containsUnreadMessages.
	 */
	private Boolean mContainsUnreadMessages;
	
	public String getNameMsgThreadOpt() {
		return nameMsgThreadOpt;
	}

	public void setNameMsgThreadOpt(String nameMsgThreadOpt) {
		this.nameMsgThreadOpt = nameMsgThreadOpt;
	}

	/**
	 * The third argument is stored as the login, not as the address. The tag is still null at this
	 * point, so the display name starts out equal to the address.
	 */
	public MessagesThread(Vector<Message> messages, int type, String deafaultAddress) {
		this.mMessages = messages;
		this.mType = type;
		if(messages != null && messages.size() > 0) {
			mAddress = messages.get(messages.size() - 1).getAddress();
		} else {
			mAddress = DEFAULT_ADDRESS;
		}
		// initialize nameMsgThreadOpt from the address
		nameMsgThreadOpt = getContactName();
		mLogin = deafaultAddress;
	}
	
	public Message getMessage(int index) {
		Message msg = null;
		if(mMessages != null) {
			msg = mMessages.get(index);
		}
		return msg;
	}
	
	/**
	 * Throws when the vector is empty, because it asks for index -1; it returns null only when the
	 * vector itself is null.
	 */
	public Message getLastMessage() {
		Message msg = null;
		if(mMessages != null) {
			msg = mMessages.get(mMessages.size() - 1);
		}
		return msg;
	}
	
	public int getMessagesCount() {
		int count = 0;
		if(mMessages != null) {
			count = mMessages.size();
		}
		return count;
	}
	
	public String getLogin() {
		return mLogin;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public int getType() {
		return mType;
	}
	
	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
		nameMsgThreadOpt = getContactName();
	}

	public Vector<Message> getMessages() {
		return mMessages;
	}
	
	/**
	 * Scans from the newest message backwards and stops at the first incoming unread one. The
	 * result is cached, so later changes to the messages are not seen until
	 * getCounterUnreadMessages runs again. A null vector throws.
	 */
	public boolean containsUnreadMessages() {		
		boolean localUnreadMessages = false;
		if(mContainsUnreadMessages == null) {
			for (int i = mMessages.size() - 1; i >= 0; i--) {
				Message message = mMessages.get(i);
				if(message.getDirection() == Message.DIRECTION_INCOMING && !message.isRead()) {
					localUnreadMessages = true;
					break;
				}
			}
			mContainsUnreadMessages = localUnreadMessages;
		} else {
			localUnreadMessages = mContainsUnreadMessages;
		}
		return localUnreadMessages;
	}
		
	/**
	 * Counts every incoming unread message and also refreshes the cached unread flag.
	 */
	public int getCounterUnreadMessages(){
		boolean thereIsUnreadMessages = false;
		int unreadMsgsCounter = 0;
		for (int i = mMessages.size() - 1; i >= 0; i--) {
			Message message = mMessages.get(i);
			if(message.getDirection() == Message.DIRECTION_INCOMING && !message.isRead()) {
				thereIsUnreadMessages = true;
				unreadMsgsCounter++;
			}
		}
		mContainsUnreadMessages = thereIsUnreadMessages;
		return unreadMsgsCounter;
	}
	
	
	/**
	 * With a Contact tag, the name comes from the application's display-name lookup for the thread
	 * address; any other tag, or no tag, gives the address itself.
	 */
	private String getContactName() {

		Object tag = getTag();
		if (tag instanceof Contact)
		{
			Log.d("Messages list adapter, mContact: " + getAddress());
			return VippieApplication.getDisplayName((Contact) tag,getAddress());
		}
		else
			return getAddress();
	}
	
	/**
	 * Returns the localized "me" string when the display name equals the user name in settings,
	 * and otherwise the display name; the display name must be non-null.
	 */
	public String getAddress(Context mContext){
		String nameContact = getNameMsgThreadOpt();
		String myName = VippieApplication.getSettings().getUserName();
		if(nameContact.equals(myName)){
			return mContext.getString(R.string.messages_me);
		}else{
			return nameContact;	
		}
		
	}

	/**
	 * ALL and any unknown filter value match every thread; SMS and FREE split threads by
	 * isExternalSmsThread.
	 */
	public boolean matchesType(int filter) {
		boolean outcome = true;
		switch (filter) {
		case Filter.ALL:
			return outcome;
		case Filter.SMS:
			outcome = isExternalSmsThread();
			break;
		case Filter.FREE:
			outcome = !isExternalSmsThread();
		}
		return outcome;
	}	
	
	/**
	 * Needs at least one message, and the last message's login must be non-null.
	 */
	public boolean isExternalSmsThread() {
		return getLastMessage().getLogin().startsWith("int");  // external sms threads have a login starting with "int"
	}
	
	public boolean isGroupChatThread() {
		return getType() == Message.Type.GROUP_CHAT;
	}
	
	public static class Filter 
	{
        public static final int ALL = 1;
        public static final int SMS = 2;
        public static final int FREE = 3;
    } 	
}
