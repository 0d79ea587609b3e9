/*
 * Group-chat message that adds a chat id, a gcMid and a SipGChatMessageDTO.Type to the base
 * Message, passing a fixed kind of 2 to the parent. Static factories build incoming, outgoing and
 * placeholder messages with id -1, preset statuses and empty strings for unused fields. clone goes
 * through the copy constructor, and the Parcelable write and read paths must handle the three
 * extra fields in the same order after the parent's own data.
 */
package com.jalvatra.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import unique.packagename.sip.SipGChatMessageDTO;

public class GroupChatMessage extends Message implements Parcelable {

	/**
	 * Required by Parcelable; Android calls createFromParcel to rebuild a message from the data
	 * written by writeToParcel.
	 */
	public static final Parcelable.Creator<GroupChatMessage> CREATOR = new Parcelable.Creator<GroupChatMessage>() {

		@Override
		public final GroupChatMessage createFromParcel(Parcel parcel) {
			return new GroupChatMessage(parcel);
		}

		@Override
		public final GroupChatMessage[] newArray(int size) {
			return new GroupChatMessage[size];
		}
	};

	/**
	 * Stays 0 for outgoing and placeholder messages, which pass 0 as gcId.
	 */
	private long gcMid = 0;
	private SipGChatMessageDTO.Type type;
	private long chatId;
	

	public GroupChatMessage(long id, long chatid, SipGChatMessageDTO.Type type, String remoteId, String remoteName, String remoteName2, Date timestamp, int status, String statusMsg, int mediaStatus,
			String uri, String content, boolean isStarred, boolean isGlobalyStarred, boolean isOutgoing, String lastModified, long gcId) {
		super(id, 2, remoteId, remoteName, remoteName2, timestamp, status, statusMsg, mediaStatus, uri, content, isStarred, isGlobalyStarred, isOutgoing, lastModified);
		this.type = type;
		this.chatId = chatid;
		this.gcMid = gcId;
	}

	protected GroupChatMessage(Parcel parcel) {
		super(parcel);
		// read in the same order as writeToParcel writes
		gcMid = parcel.readLong();
		// Matches writeValue in writeToParcel, which also carries a null type through as null.
		type = (SipGChatMessageDTO.Type) parcel.readValue(SipGChatMessageDTO.Type.class.getClassLoader());
		chatId = parcel.readLong();
	}

	/**
	 * Used by clone; the type is an enum constant, so sharing it between copies is harmless.
	 */
	protected GroupChatMessage(GroupChatMessage groupChatMessage) {
		super(groupChatMessage);
		this.type = groupChatMessage.getChatType();
		this.chatId = groupChatMessage.getChadId();
		this.gcMid = groupChatMessage.getGCMid();
	}

	public SipGChatMessageDTO.Type getChatType() {
		return type;
	}

	/**
	 * Changes this instance and returns it for chaining; no copy is made.
	 */
	public GroupChatMessage withChatType(SipGChatMessageDTO.Type type) {
		this.type = type;
		return this;
	}
	
	@Override
	public boolean isNormalMessage() {
		// Only MESSAGE counts as normal, so GroupChatThread leaves every other type, such as
		// EMPTY_FAKE, out of its message count.
		return type == SipGChatMessageDTO.Type.MESSAGE;
	}

	public long getChadId() {
		return this.chatId;
	}
	
	public long getGCMid()
	{
		return this.gcMid;
	}
	
	public void setGCMid(long id)
	{
		this.gcMid = id;
	}
	
	public static Message createNewIncoming(SipGChatMessageDTO.Type type, long groupch, String remoteNumber, String remoteName, String remoteName2, Date timestamp, int mediaStatus, String content, long gcMid) {
		// Incoming messages start with status 0 and no uri, star or outgoing flag.
		return new GroupChatMessage(-1L, groupch, type, remoteNumber, remoteName, remoteName2, timestamp, getDefaultIncomingMessageStatus(), "", mediaStatus, "", content, false, false, false,
				"", gcMid);
	}

	private static int getDefaultIncomingMessageStatus() {
		return 0;
	}

	public static Message createNewOutgoing(SipGChatMessageDTO.Type type, long groupCh, String name, Date timestamp, String statusMessage, int mediaStatus, String uri, String content, boolean isStarred) {
		return new GroupChatMessage(-1L, groupCh,type, "", "", name, timestamp, getDefaultOutgoingMessageStatus(), statusMessage, mediaStatus, uri, content, false, false, isStarred,
				"", 0);
	}

	private static int getDefaultOutgoingMessageStatus() {
		return 1;
	}

	/**
	 * Placeholder stamped with the current time and media status -1; its EMPTY_FAKE type keeps it
	 * out of thread message counts.
	 */
	public static Message createFakeMessage(long chatId) {
		Date ts = new Date(System.currentTimeMillis());
		return new GroupChatMessage(-1L, chatId,SipGChatMessageDTO.Type.EMPTY_FAKE, "", "", "", ts, getDefaultOutgoingMessageStatus(), "", -1, "", "", false, false, false, "", 0);
	}

	@Override
	public GroupChatMessage clone() {
		return new GroupChatMessage(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Parent data is written first because the parcel constructor calls super(parcel) before
		// reading these three fields.
		super.writeToParcel(parcel, flags);
		parcel.writeLong(this.gcMid);
		parcel.writeValue(type);
		parcel.writeLong(chatId);
	}
}
