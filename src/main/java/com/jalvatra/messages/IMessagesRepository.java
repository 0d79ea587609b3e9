/*
 * Contract for a message store: lookups by message type, remote id, id, thread, starred state and
 * attachment type; add, modify, remove and archive operations; and confirmations of sent,
 * delivered and read state. Observers register to learn when a message, or the messages of one
 * chat, have changed.
 */
package com.jalvatra.messages;

import com.jalvatra.contacts.Contact;

import java.util.Vector;

import org.json.JSONArray;

public interface IMessagesRepository {
	
	/**
	 * The three callbacks report a general change, a change to one message, or a change to one
	 * chat by id.
	 */
	public interface IMessagesRepositoryChangeListener {
		void onMessageChanged();
		
		void onMessageChanged(Message msg);
		
		void onMessageRepositoryChanged(int chatId);
	}

	public void registerListener(IMessagesRepositoryChangeListener listener);

	public void unregisterListener(IMessagesRepositoryChangeListener listener);

	public Vector<Message> fetch(int type);
	
	public Vector<Message> fetch(int type, String remoteId);

	public Message fetch(int type, long id);

	public Vector<MessagesThread> fetchThreads(int type);
	
	public Vector<MessagesThread> fetchThreadsArchived(int type);
	
	public Vector<MessagesThread> fetchThreadsNotArchived(int type);
	
	public Vector<Message> fetchStarred(int chatType, JSONArray ids);

	public int getStarredSmsCount(Contact contact);
	
	public int getStarredSmsCount(String remoteId);

	public int getStarredGCCount(long chatId);

	public Vector<MessagesThread> fetchThreadsStarred(int type);

	/**
	 * mediaTypes is a variable-length argument, so callers may pass any number of media types,
	 * including none.
	 */
	public Vector<Message> fetchAttachmentsByAttachmentType(int type, String remoteId, int... mediaTypes);

	public Vector<Message> fetchStarredAll();

	public Vector<Message> fetchMediaAttachments(int type, String remoteId);

	public Vector<Message> fetchImageAttachments(int type, String remoteId);

	public Message add(Message msg, boolean sync);

	public void modify(Message msg);

	public void remove(int type, long id);

	public void remove(int type, Message msg);

	public void remove(int type, MessagesThread thread);

	public void archiveAllMessages(boolean selfStatus);

	public void archiveAllGC(boolean selfStatus);

	public void archiveThread(MessagesThread thread, boolean selfStatus);

	public void removeAll();

	public boolean isWaitingForConfirmation(Message msg);

	/**
	 * Delivery confirmations exist in two forms, one taking a remote id and one taking a Message.
	 */
	public void confirmMessageSent(String remoteId, String remoteRef, boolean imDeliveryReceipt);

	public void confirmMessageRead(String remoteId);

	public void confirmMessageRead(Message msg);

	public void confirmMessageDelivered(String remoteId);

	public void confirmMessageDelivered(Message msg);

	public void starrMessage(Message msg, boolean isStarred);
}
