package com.jalvatra.sip;

import android.content.Context;

import com.jalvatra.messages.Message;

import unique.packagename.messages.TypingManager$ITypingListener;
import unique.packagename.sip.IOnSipInfoListener;

public interface ISipMessagesManager {
    
    public void registerListener(ISipMessagesManager$MessagesManagerListener listener);

    public void unregisterListener(ISipMessagesManager$MessagesManagerListener listener);

    public boolean sendMessage(Context context, ISipMessagesManager$Message message, String conversationId);

    public boolean sendInfo(String contentType, String body, String conversationId, SipUri to);
    
    public void notifyOnSipInfo(SipUri from, String contentType);

    public boolean sendSmsReadToParty(Message message);

    void addTypingListener(TypingManager$ITypingListener listener);
    
    void removeTypingListener(TypingManager$ITypingListener listener);

    public void addInfoListener(IOnSipInfoListener listener);
    
    public void removeInfoListener(IOnSipInfoListener listener);
}
