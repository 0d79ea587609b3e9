/*
 * Message thread for one group chat, taking its chat id from the last message, counting only
 * normal messages and showing a group label as its address. The label depends on the group's
 * status and subject, looked up on each call.
 */
package com.jalvatra.messages;

import android.content.Context;

import com.beeptool.beeptool.R;

import java.util.Vector;

import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChat.GroupStatus;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.util.StringUtils;

public class GroupChatThread extends MessagesThread 
{
		/**
		 * Chat id used when the thread is built from a null or empty message list.
		 */
		private static final int DEFAULT_ID = -1;
		private long chatId;
		
		public GroupChatThread(Vector<Message> messages, int status) 
		{
			super(messages, status, "");
			
			if (messages!=null && messages.size() > 0) 
			{
				 Message lastMessage = messages.get(messages.size() - 1);
				 // Every message in the thread is assumed to be a GroupChatMessage; any other
				 // subtype makes this cast throw ClassCastException.
				 this.chatId = ((GroupChatMessage)lastMessage).getChadId();
			} 
			else 
			{
				chatId = DEFAULT_ID;
			}	
		}
		
		public long getChatId()
		{
			return this.chatId;
		}
		
		@Override
		public int getMessagesCount()
		{
			int count = 0;
			
			if (super.getMessagesCount() > 0)
			{
				for (int i = 0; i < super.getMessagesCount(); i++)
				{
					// Entries whose type is not MESSAGE are skipped, so a thread holding only a
					// placeholder reports 0.
					if (getMessage(i).isNormalMessage())
					{
						count++;
					}
				}
				
				return count;
			}
			else
			{
				return count;
			}
		}
		
		@Override
		public String getAddress(Context context) 
		{
			return this.getGroupName(context);
		}

		private String getGroupName(Context context) 
		{
			// The invitation label is kept while the group status is STARTED; otherwise the
			// subject is used, or the generic group-chat label when the group is missing or has no
			// subject.
			String groupName = context.getString(R.string.msg_threads_invitation);
			
			if(GroupEntityImpl.getInstance().getGroupStatus(this.chatId) != GroupStatus.STARTED)
			{
				GroupChat gc = GroupEntityImpl.getInstance().fetchGroup(this.chatId);
				
				if(gc != null && !StringUtils.isNullOrEmpty(gc.getSubject()))
				{
					groupName = gc.getSubject();
				}
				else
				{
					groupName = context.getString(R.string.msg_threads_group_chat);
				}
			}

			return groupName;
		}
}
