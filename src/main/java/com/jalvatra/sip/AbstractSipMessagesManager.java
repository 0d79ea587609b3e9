/*
 * Keeps message listeners and the SIP manager given to open, and passes message events on to the
 * listeners. sendMessage does not send anything here: it reports the message to listeners and
 * returns true. sendInfo returns false.
 */
package com.jalvatra.sip;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSipMessagesManager implements ISipMessagesManager {

	private List<MessagesManagerListener>	mListeners;
	/**
	 * Set by open and cleared by close, so getSipManager returns null before open and after close.
	 */
	private ISipManager						mSipManager;

	public AbstractSipMessagesManager() {
		mListeners = new LinkedList<MessagesManagerListener>();
	}

	@Override
	public boolean sendInfo(String method, String contentType, String content, SipUri callId3) {
		return false;
	}

	public void registerListener(MessagesManagerListener listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(MessagesManagerListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean sendMessage(Context context, Message message, String uri) {
		// The uri argument is passed on in the sipCallId position of the listener call.
		onSendMessage(message, uri);
		return true;
	}

	public void open(ISipManager manager) {
		mSipManager = manager;
	}

	public void close() {
		mSipManager = null;
	}

	protected ISipManager getSipManager() {
		return mSipManager;
	}

	public void onNewMessage(Message message) {

		for (MessagesManagerListener l : mListeners) {
			l.onNewMessage(this, message);
		}
	}

	public void onSendMessage(Message message, String sipCallId) {
		for (MessagesManagerListener l : mListeners) {
			l.onSendMessage(this, message, sipCallId);
		}
	}

}
