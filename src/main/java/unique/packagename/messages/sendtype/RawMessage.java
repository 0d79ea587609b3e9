/*
 * Holds one message to send: its text, receiver, media type and int type, plus optional resend and
 * forward details. The plain constructor builds a new message, and the confirmationId constructor
 * marks it as a resend. getForwardMessageInstance and the with... methods fill the forward fields
 * by chaining on the same instance.
 */
package unique.packagename.messages.sendtype;

import android.content.Context;

import com.jalvatra.sip.SipUri;

public class RawMessage {

	public static enum MediaType {
		OFF_NET_TEXT_MESSAGE, ON_NET_TEXT_MESSAGE, IMAGE_MESSAGE, AUDIO_MESSAGE, VIDEO_MESSAGE, LOCATION_MESSAGE, CONTACT_VCARD, FILE
	}

	/**
	 * Null until setContext is called, because no constructor sets it.
	 */
	private Context mContext;

	private MediaType mediaType;

	/**
	 * Protected and mutable through setRawText. The sendtype AttachmentMessage passes its caption,
	 * or an empty string, here.
	 */
	protected String rawText;

	private SipUri receiverUri;

	/**
	 * Set only by the resend constructor, so it is null for new and forwarded messages.
	 */
	private String confirmationId;

	private int type;

	private boolean isResend=false;

	/**
	 * An empty forwardBody means "not forwarded", and isForward tests exactly this, so any
	 * non-empty body marks the message as a forward.
	 */
	private String forwardBody="";
	private String forwardPath="";

	public RawMessage(String rawText, SipUri receiverUri, MediaType mediaType, int type) {
		this.rawText = rawText;
		this.receiverUri = receiverUri;
		this.mediaType = mediaType;
		SipUri dummySenderSipUri = new SipUri("15550100000");
		this.type = type;
	}

	/**
	 * Delegates to the main constructor first, then records the confirmation id and sets isResend.
	 * A resend therefore starts with empty forward fields unless with... calls follow.
	 */
	public RawMessage(String rawText, SipUri receiverUri, MediaType mediaType, int type, String confirmationId) {
		this(rawText, receiverUri, mediaType, type);
		this.confirmationId = confirmationId;
		this.isResend = true;
	}

	public static RawMessage getForwardMessageInstance(String rawText, SipUri receiverUri, MediaType mediaType,
													   int type, String forwardBody) {
		return new RawMessage(rawText, receiverUri, mediaType, type).withForwardBody(forwardBody);
	}

	/**
	 * @return the mediaType
	 */
	public MediaType getMediaType() {
		return mediaType;
	}

	public String getRawText() {
		return rawText;
	}

	public void setRawText(String rawText) {
		this.rawText = rawText;
	}

	public SipUri getReceiverUri() {
		return receiverUri;
	}

	public String getConfirmationId() {
		return confirmationId;
	}

	public int getType() {
		return type;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public boolean isForward() {
		return !"".equals(forwardBody);
	}

	public String getForwardBody() {
		return forwardBody;
	}

	/**
	 * Mutates and returns this same instance so calls can be chained, as getForwardMessageInstance
	 * does.
	 */
	public RawMessage withForwardBody(String forwardBody) {
		this.forwardBody = forwardBody;
		return this;
	}

	/**
	 * Returns the forward path, which stays empty unless withForwardPath was called.
	 */
	public String getPath() {
		return forwardPath;
	}

	public RawMessage withForwardPath(String forwardPath) {
		this.forwardPath = forwardPath;
		return this;
	}

	public boolean isResend() {
		return isResend;
	}
}
