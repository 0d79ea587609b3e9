/*
 * Delivers a text/plain message unchanged to the messages manager's onNewMessage; the cast
 * requires that manager to be an AbstractSipMessagesManager.
 */
package com.jalvatra.sip;

import com.jalvatra.sip.ISipMessagesManager.Message;

public class MessageTextPlain implements ContentType {
	public static final String CONTENT_TYPE = "text/plain";

	public String getContentType() {
		return CONTENT_TYPE;
	}

	public void handleContent(ISipManager manager, Message message) {
		AbstractSipMessagesManager privManager = (AbstractSipMessagesManager)manager.getMassagesManager();
		privManager.onNewMessage(message);
	}

}
