package com.jalvatra.sip;

public interface ISipMessagesManager$MessagesManagerListener {
	public void onSendMessage(ISipMessagesManager messagesManager, ISipMessagesManager$Message message, String conversationId);
	
	public void onNewMessage(ISipMessagesManager messagesManager, ISipMessagesManager$Message message);
    }
