/*
 * Routes a siplink message to the siplink manager: records the message id, then feeds every
 * non-empty CRLF-separated line through AbstractSiplinkManager.parse to onSiplinkMessage.
 */
package com.jalvatra.sip;

import com.jalvatra.sip.ISipMessagesManager.Message;
import com.jalvatra.util.Log;

public class MessageSipLink implements ContentType {

	public String getContentType() {
		return null;
	}

	public void handleContent(ISipManager manager, Message message) {
		// Throws ClassCastException if the manager's siplink manager is not an
		// AbstractSiplinkManager.
		AbstractSiplinkManager privSiplinkManager = (AbstractSiplinkManager) manager.getSiplinkManager();
		privSiplinkManager.setMessagId(message.getId());
		Log.d("MessageSipLink: siplinkManager mMessage id set to:" + message.getId());

		for (String line : message.getBody().split("\r\n")) {
			if ((line != null) && !line.equals("")) {
				privSiplinkManager.onSiplinkMessage(AbstractSiplinkManager.parse(line));
			}
		}
	}

}
