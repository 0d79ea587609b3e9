/*
 * Handler for one message content type, applied to an incoming SIP message.
 */
package com.jalvatra.sip;

public interface ContentType {
	public String getContentType();

	public void handleContent(ISipManager sipManager, ISipMessagesManager.Message message);
}
