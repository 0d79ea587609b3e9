/*
 * Holds one chat or SMS message as a mutable value that can be copied, sent between Android
 * components as a Parcel, and queried through a packed status bit field. The read, sent, delivered
 * and direction flags all share mStatus. The setAs methods change them only through setBits and
 * clearBits, so each of those setters leaves the other flags untouched. The static helpers build
 * and parse confirmation markers of the form "~[ID:x]", "~[CONF:x]" and "~[READ:x]" that travel
 * inside message text. Parcel reading and writing must list the fields in the same order.
 */
package com.jalvatra.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Date;
import java.util.UUID;

public class Message implements Parcelable
{
	
	/**
	 * Message kinds; every nonzero value is a distinct power of two, and SMS is zero.
	 */
	public static class Type
	{
		public static final int INFO_GC = 64;
		public static final int INFO_SMS = 32;
		public static final int STARRED_GC = 16;
		public static final int STARRED_SMS = 8;
		public static final int DATE = 4;		
		public static final int GROUP_CHAT = 2;
		public static final int SMS = 0;
	}
	
	/**
	 * Bit flags packed into mStatus; when DIRECTION is set the message is outgoing, and when it is
	 * clear the message is incoming. For example, status 13 (DELIVERED 8 + SENT 4 + DIRECTION 1)
	 * is an outgoing message that is sent, delivered and not read.
	 */
	public static class Status
	{
		public static final int DELIVERED = 8;
		public static final int SENT = 4;
		public static final int READ = 2;
		public static final int DIRECTION = 1;
	}	
	
	public static class Orientation
	{
		public static final int SQUARE = 3;
		public static final int HORIZONTAL = 2;
		public static final int VERTICAL = 1;
		public static final int UNKNOWN = 0;
	}
		
	/**
	 * These codes are plain values, not bit flags; EMPTY (-1) means the message has no attachment,
	 * which isNormalMessage checks for.
	 */
	public static class AttachmentType 
    {
    	@Deprecated
    	public static final int LOCATION    = 3;
    	public static final int AUDIO       = 2;
        public static final int VIDEO       = 1;
        public static final int IMAGE       = 0;
        public static final int UNKNOWN     = 4;
        public static final int CONTACT_VCARD = 5;
        public static final int FILE		= 6;
        public static final int LINK		= 7;
        public static final int EMPTY		= -1;
    }
    
	/**
	 * The constants are powers of two so they can be combined; an instance pairs a selection
	 * string with its argument array as given.
	 */
	public static class Policy
	{
		public static final int ALL = 1;
		public static final int OMMIT_ARCHIVED = 2;
		public static final int ONLY_ARCHIVED = 4;
		public static final int ONLY_STARRED = 8;
		
		public final String selection;
		public final String[] args;
				
		public Policy(String selection, String[] args)
		{
			this.selection = selection;
			this.args = args;
		}		
	}	
		
	public static final int DIRECTION_INCOMING = 0;
	public static final int DIRECTION_OUTGOING = 1;
	
	private long id;
	private int mType;
	private String mAddress;
	private String mLogin;
	private String mBody;
	private String mRawBody;
	private Date mDate;
	private String mPath;
	private int mStatus;
	private int mAttachmentType;
	/**
	 * Holds the marker string from which getRawVippieIDid extracts the id; null means the message
	 * carries no confirmation (see containVippieConfirmation).
	 */
	private String mVippieConfirmationId;
	private boolean mArchived;
	private boolean mStarred;
	private boolean mForwarded;
	private String mForwardBody; // initially a copy of body
	private String mApiAttId; // attached file id used in api
	
	public static final String idMark = "~[ID:";
	public static final String outgoingConfirmationIdFormat = "~[ID:%s]";
	public static final String idCloseMark = "]";
	public static final String readConfirmationIdFormat = "~[READ:%s]";
	public static final String incomingConfirmationIdFormat = "~[CONF:%s]";		
	public static final String idConfMark = "~[CONF:";
	public static final String idReadMark = "~[READ:";

	public Message(long id, int type, String address, String login, String body, Date date, int status, String imagePath, int attachmentType, String vippieConfirmationId, String rawBody, boolean isArchived, boolean isStarred, boolean isForwarded, String apiAttId)
	{
		this.id = id;
		this.mType = type;
		this.mAddress = address;
		this.mLogin = login;
		this.mBody = body;
		this.mRawBody = rawBody;
		this.mPath = imagePath;
		this.mDate = date;
		this.mStatus = status;
		this.mAttachmentType = attachmentType;
		this.mVippieConfirmationId = vippieConfirmationId;
		this.mArchived = isArchived;
		this.mStarred = isStarred;
		this.mForwarded = isForwarded;
		mForwardBody = mBody;
		this.mApiAttId = apiAttId;
	}
	
	/**
	 * Copies every field through the getters, including a forward body changed after construction;
	 * object fields such as the Date are assigned by reference, so both messages share one Date
	 * instance.
	 */
	protected Message(Message m)
	{
		this.id = m.getId();
		this.mType = m.getType();
		this.mAddress = m.getAddress();
		this.mLogin = m.getLogin();
		this.mBody = m.getBody();
		this.mRawBody = m.getRawBody();
		this.mDate = m.getDate();
		this.mPath = m.getPath();
		this.mStatus = m.getStatus();
		this.mAttachmentType = m.getAttachmentType();
		this.mVippieConfirmationId = m.getVippieConfirmationId();
		this.mArchived = m.isArchived();
		this.mStarred = m.isStarred();
		this.mForwarded = m.isForwarded();
		this.mForwardBody = m.getForwardBody();
		this.mApiAttId = m.getApiAttId();
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return mType;
	}
	
	protected void setType(int type) {
		this.mType = type;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	protected void setAddress(String address) {
		this.mAddress = address;
	}
	
	public boolean isForwarded() {
		return mForwarded;
	}
	
	public String getLogin() {
		return mLogin;
	}
	
	protected void setLogin(String login) {
		this.mLogin = login;
	}
	
	public String getBody() {
		return mBody;
	}
	
	protected void setBody(String body) {
		this.mBody = body;
	}
	
	public String getRawBody() {
		return mRawBody;
	}
	
	protected void setRawBody(String body) {
		this.mRawBody = body;
	}
	
	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	public String getPath() {
		return mPath;
	}
	
	public void setPath(String path) {
		this.mPath = path;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	/**
	 * Replaces the whole status word, including the direction bit, unlike the setAs methods, which
	 * change a single flag.
	 */
	protected void setSatus(int status) {
		this.mStatus = status;
	}
	
	public boolean isRead() {
		return (mStatus & Status.READ) != 0;
	}
	
	/**
	 * Changes only the READ bit; for example, status 13 with isRead true becomes 15.
	 */
	public void setAsRead(boolean isRead) {
		if(isRead)
			mStatus = setBits(mStatus, Status.READ);
		else
			mStatus = clearBits(mStatus, Status.READ);
	}

	/**
	 * Builds the result with the copy constructor instead of Object.clone, so no Cloneable check
	 * takes place.
	 */
	@Override
	public Message clone()
	{
		return new Message(this);
	}
	
	/**
	 * Changes this instance in place and returns it for chaining; it makes no copy.
	 */
	public Message withType(int type)
	{
		setType(type);
		return this;
	}
	
	public boolean isSent() {
		return (mStatus & Status.SENT) != 0;
	}
	
	public void setAsSent(boolean sent) {
		if(sent)
			mStatus = setBits(mStatus, Status.SENT);
		else
			mStatus = clearBits(mStatus, Status.SENT);
	}
	
	public boolean isDelivered() {
		return (mStatus & Status.DELIVERED) != 0;
	}
	
	public void setAsDelivered(boolean delivered) {
		if(delivered)
			mStatus = setBits(mStatus, Status.DELIVERED);
		else
			mStatus = clearBits(mStatus, Status.DELIVERED);
	}
	
	/**
	 * setBits ORs the flags in and clearBits masks them out; for example, clearBits(15,
	 * Status.READ) gives 13.
	 */
	protected int setBits(int input, int flags) { return input | flags; } 
	protected int clearBits(int input, int flags) { return input & ~flags; }
	
	/**
	 * Requires a non-null body; true only when there is no attachment and the body does not begin
	 * with the location prefix checked here.
	 */
	public boolean isNormalMessage() { return ((mAttachmentType == AttachmentType.EMPTY) && (!mBody.startsWith("~[LOC J:'"))); }  
	
	/**
	 * Returns 1 (DIRECTION_OUTGOING) when the DIRECTION bit is set, otherwise 0
	 * (DIRECTION_INCOMING).
	 */
	public int getDirection() { return (mStatus & Status.DIRECTION) != 0 ? 1 : 0; }
	
	public static int determineMessageTypeFromUriScheme(SipUri uri) 
	{
		int type = Type.SMS;
		return type;
	}
	
	/**
	 * Uses the id when it is positive; for an id of zero or below it falls back to the body's hash
	 * code, so two such messages with equal bodies get the same id, and a null body throws.
	 */
	public String getConfirmationId() {
		String cId = null;
		if(id > 0) {
			cId = String.valueOf(id);		
		} else {
			Log.w("Confirmation id calculated from message body");
			cId = String.valueOf(mBody.hashCode());
		}
		return cId;
	}

	public int getAttachmentType() 
    {
        return mAttachmentType;
    }

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a stored date of -1 comes
	 * back as a null date.
	 */
	protected Message(Parcel in)
	{
		id = in.readLong();
		mType = in.readInt();
		mAddress = in.readString();
		mLogin = in.readString();
		mBody = in.readString();
		mRawBody = in.readString();
		mPath = in.readString();
		long date = in.readLong();
		mDate = date != -1 ? new Date(date) : null;
		mStatus = in.readInt();
		mAttachmentType = in.readInt();
		mVippieConfirmationId = in.readString();
		mArchived = in.readByte() != 0;
		mStarred = in.readByte() != 0;
		mForwarded = in.readByte() != 0;
		mForwardBody = in.readString();
		mApiAttId = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(id);
		out.writeInt(mType);
		out.writeString(mAddress);
		out.writeString(mLogin);
		out.writeString(mBody);
		out.writeString(mRawBody);
		out.writeString(mPath);
		// A null date is written as -1 so the Parcel constructor can restore null.
		out.writeLong(mDate != null ? mDate.getTime() : -1);
		out.writeInt(mStatus);
		out.writeInt(mAttachmentType);
		out.writeString(mVippieConfirmationId);
		// Each boolean is written as one byte, 1 for true and 0 for false, and read back as "not
		// zero".
		out.writeByte((byte) (mArchived ? 1 : 0));
		out.writeByte((byte) (mStarred ? 1 : 0));
		out.writeByte((byte) (mForwarded ? 1 : 0));
		out.writeString(mForwardBody);
		out.writeString(mApiAttId);
	}		
	
	/**
	 * Lets Android rebuild Message objects and arrays from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>()
	{
		@Override
		public Message createFromParcel(Parcel in)
		{
			return new Message(in);
		}

		@Override
		public Message[] newArray(int size)
		{
			return new Message[size];
		}
	};
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Message{");		
		sb.append(", mType=").append(mType);
		sb.append(", mAddress='").append(mAddress).append('\'');
		sb.append(", mLogin='").append(mLogin).append('\'');
		sb.append(", mBody='").append(mBody).append('\'');
		sb.append(", mRawBody='").append(mRawBody).append('\'');
		sb.append(", mPath='").append(mPath).append('\'');
		sb.append(", mDate=").append(mDate);
		sb.append(", mStatus=").append(mStatus);
		sb.append(", mAttachmentType=").append(mAttachmentType);
		sb.append(", mVippieConfirmationId='").append(mVippieConfirmationId).append('\'');
		sb.append(", mArchived=").append(mArchived);
		sb.append(", mStarred=").append(mStarred);
		sb.append(", mForwarded=").append(mForwarded);
		sb.append(", mApiAttId='").append(mApiAttId).append('\'');
		sb.append('}');
		return sb.toString(); 
	}	
	
	public static String createOnOutgoingMessageConfirmationId() {
		return createOnOutgoingMessageConfirmationId("");
	}
	
	/**
	 * A non-empty id is wrapped directly, so "42" gives "~[ID:42]"; an empty id is replaced by the
	 * six characters at positions 2 to 7 of a random UUID string.
	 */
	public static String createOnOutgoingMessageConfirmationId(String id) {
		if(!"".equals(id)) {
			return String.format(outgoingConfirmationIdFormat, id);
		} else {
			UUID uuid = UUID.randomUUID();
			String myRandom = uuid.toString().substring(2, 8);		
			return String.format(outgoingConfirmationIdFormat, myRandom);		
		}
	}
	
	/**
	 * Wraps the id as "~[CONF:id]", which getVippieConfId parses back out.
	 */
	public static String createOnIncomingMessageConfirmationId(String id) {
		return String.format(incomingConfirmationIdFormat, id);
	}

	/**
	 * Wraps the id as "~[READ:id]", which getVippieReadId parses back out.
	 */
	public static String createOnIncomingMessageReadId(String id) {
		return String.format(readConfirmationIdFormat, id);
	}
	
	public static String getVippieReadId(final String input) {
		return getIdForMark(input, idReadMark);
	}
	
	public static String getVippieConfId(final String input) {
		return getIdForMark(input, idConfMark);
	}
	
	public static String getVippieIDId(final String input) {
		return getIdForMark(input, idMark);
	}
	
	/**
	 * Finds the first occurrence of the mark and the first close mark after it, and returns the
	 * text between them. For example, "hi ~[CONF:42] x" with the CONF mark gives "42". Null or
	 * empty input, a missing mark or a missing close mark all give an empty string.
	 */
	private static String getIdForMark(final String input, final String mark) {
		String output = "";
		if(!TextUtils.isEmpty(input)) {
			int idStartIndex = input.indexOf(mark);
			if(idStartIndex != -1) {
				int idEndIndex = input.indexOf(idCloseMark, idStartIndex);
				if(idEndIndex != -1) {
					output = input.substring(idStartIndex + mark.length(), idEndIndex);
				}
			}
		}
		return output;
	}
	
	/**
	 * Parses the ID marker out of the stored confirmation string; a null field gives "".
	 */
	public String getRawVippieIDid() {
		return getVippieIDId(mVippieConfirmationId);
	}
	
	/**
	 * Drops everything up to and including the first "]" after the ID mark, so "~[ID:ab]hello"
	 * becomes "hello", and any text before the mark is dropped too. If no "]" follows, indexOf
	 * gives -1, the start becomes 0 and the input comes back unchanged. The input must be
	 * non-null.
	 */
	public static String trimConfirmationMark(String input) {
		String trimmedString = input;
		int markPosition = input.indexOf(idMark);
		if(markPosition != -1) {
			int markEndPosition = input.indexOf(idCloseMark, markPosition) + 1;
			try {
				trimmedString = input.substring(markEndPosition);
			}
			catch (Exception e) {
				trimmedString = "";
			}			
		}
		return trimmedString;
	}

	public boolean containVippieConfirmation() { return mVippieConfirmationId != null; }

	public String getVippieConfirmationId() {
		return mVippieConfirmationId;
	}

	public boolean isOutgoing() {
		return getDirection() == DIRECTION_OUTGOING;
	}	

	public boolean isStarred() {
		return mStarred;
	}

	public boolean isArchived() {
		return mArchived;
	}

	public Message withAttachmentType(int attachmentType)
	{
		mAttachmentType = attachmentType;
		return this;
	}

	public Message withBody(String body) 
	{
		setBody(body);
		return this;
	}

	public boolean isIncoming() {
		return getDirection() == DIRECTION_INCOMING;
	}	

	/**
	 * True only for an outgoing message that also has the forwarded flag set.
	 */
	public boolean isOutgoingAfterForward() {
		return isOutgoing() && isForwarded();
	}
	
	public String getForwardBody() {
		return mForwardBody;
	}
	
	/**
	 * Replaces only the forward body; the body and the raw body stay as they are.
	 */
	public void setForwardBody(String rawBody) {
		mForwardBody = rawBody;
	}
	
	public String getApiAttId() {
		return mApiAttId;
	}
	
	public void setApiAttId(String attId) {
		mApiAttId = attId;
	}
	
	public Message withApiAttId(String attId) {
		mApiAttId = attId;
		return this;
	}
}
