/*
 * Routes one incoming SIP message: a body starting with SIPLINK_COMMAND is split into CRLF lines,
 * and each line is parsed and dispatched to the siplink manager, while any other body goes to a
 * content-type handler chosen by MIME type prefix.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log;

public class ContentTypeHandler {
    
    public static void handleContent(ISipManager sipManager, ISipMessagesManager.Message message){
	String body = message.getBody();
	String messageContentType = message.getContentType();
	ContentType contentType = null;
	if (body.startsWith("SIPLINK_COMMAND")) {
	    // Requires the siplink manager to be an AbstractSiplinkManager; command messages never
	    // reach the content-type handlers because contentType stays null.
	    AbstractSiplinkManager siplinkManager = (AbstractSiplinkManager)sipManager.getSiplinkManager();
	    Log.d("ContentTypeHandler: siplinkManager mMessage id set to:" + message.getId());
	    String[] lines = body.split("\r\n");
	    for (String line : lines) {		
		// Empty pieces from consecutive CRLF pairs are skipped.
		if (line != null && !line.equals("")) {
		    ISiplinkManager.SiplinkMessage siplinkMessage = AbstractSiplinkManager.parse(line);
		    // contacts add messages (type 6) leave the message id unchanged
		    if(siplinkMessage.getType()!=6)
			siplinkManager.setMessagId(message.getId());
		    siplinkManager.onSiplinkMessage(siplinkMessage);
		}
	    }
	} else {
	    if(messageContentType != null) {
		// Example: " Text/Plain; charset=utf-8" normalises to "text/plain; charset=utf-8" and
		// selects MessageTextPlain; unknown types are logged and dropped.
		messageContentType = messageContentType.trim().toLowerCase();
		if (messageContentType.startsWith("text/")) {
		    contentType = new MessageTextPlain();
		} else if (messageContentType.startsWith("message/cpim")) {
		     contentType = new MessageCPIM();
		} else {
		    Log.w("ContentTypeHandler: unsuported content type: " + messageContentType);
		}
	    } else {
		// a missing content type is handled as plain text
		contentType = new MessageTextPlain();
	    }
	}
	if(contentType != null){
	    contentType.handleContent(sipManager, message);
	}
    }
}
