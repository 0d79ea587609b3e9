/*
 * Declares string constants only. The INTENT_ values are dotted, action-style names for call,
 * registration, message, presence, video, audio media and service-start events. Each EXTRA_ value
 * is exactly its own field name, the key under which a value is attached. A sender and a receiver
 * only match when both refer to the same constant.
 */
package unique.packagename.service;

/**
 * The class holds no state or behaviour. Every member is a public static final String in one
 * comma-separated declaration, so a new constant goes before the closing semicolon.
 * EXTRA_CALLSTATE and EXTRA_CALL_STATE are two distinct keys. Some INTENT_ values also differ from
 * their field names, as INTENT_VIDEO_MEDIA_STATE_CHANGED ends in VIDEOMODE_CHANGED.
 */
public class SipServiceCallbacks 
{
	//Constants
	public static final String EXTRA_CALLSTATE = "EXTRA_CALLSTATE",
			EXTRA_REGSTATE = "EXTRA_REGSTATE",
			EXTRA_REGSTATE_INFO = "EXTRA_REGSTATE_INFO",
			EXTRA_URI = "EXTRA_URI",
			EXTRA_STATUS = "EXTRA_STATUS",
			EXTRA_SIP_INFO_BODY = "EXTRA_SIP_INFO_BODY",
			INTENT_INCOMING_CALL = "com.beeptool.beeptool.INCOMING_CALL",
			INTENT_SIP_INFO_MSG = "com.beeptool.beeptool.SIP_INFO_MSG",
			INTENT_SIP_ACCOUNTS_MSG = "com.beeptool.beeptool.SIP_ACOUNTS_MSG",
			INTENT_SIP_PRESENCE = "com.beeptool.beeptool.SIP_PRESENCE",
			INTENT_SIP_PRESENCE_NOTIFY = "com.beeptool.beeptool.SIP_PRESENCE_NOTIFY",
			INTENT_SIP_PRESENCE_SUBSCRIPTION_REQUEST = "com.beeptool.beeptool.SIP_PRESENCE_SUBSCRIPTION_REQUEST",
			INTENT_REGSTATE_CHANGED = "com.beeptool.beeptool.REGSTATE_CHANGED",
			INTENT_CALLSTATE_CHANGED = "com.beeptool.beeptool.CALLSTATE_CHANGED",
			INTENT_MESSAGE_RECEIVED = "com.beeptool.beeptool.MESSAGE_RECEIVED",
			INTENT_SERVICE_INITED = "com.beeptool.beeptool.SERVICE_INITED",
			INTENT_SERVICE_ALREADY_INITED = "com.beeptool.beeptool.SERVICE_ALREADY_INITED",
			INTENT_MESSAGE_SEND_STATUS = "com.beeptool.beeptool.MESSAGE_SEND_STATUS",
			EXTRA_CALL_VIDEO = "EXTRA_CALL_VIDEO",
			INTENT_VIDEO_MEDIA_STATE_CHANGED = "com.beeptool.beeptool.VIDEOMODE_CHANGED",
			INTENT_REMOTE_VIDEO_OFFER = "com.beeptool.beeptool.INTENT_REMOTE_VIDEO_OFFER",
            INTENT_MWI = "com.beeptool.beeptool.MWI",

			EXTRA_CALL_TYPE="EXTRA_CALL_TYPE",
			EXTRA_CALL_URI="EXTRA_CALL_URI",
			EXTRA_STATUS_INFO ="EXTRA_STATUS_INFO",
			EXTRA_CALL_ID ="EXTRA_CALL_ID",
			EXTRA_CALL_STATE ="EXTRA_CALL_STATE",
			EXTRA_IS_VIDEO_CALL_REQUESTED="EXTRA_IS_VIDEO_CALL_REQUESTED",
			EXTRA_AUDIO_MEDIA_STATE = "EXTRA_AUDIO_MEDIA_STATE",
			INTENT_AUDIO_MEDIA_STATE_CHANGED = "com.beeptool.beeptool.MEDIASTATE_CHANGED",
			EXTRA_MESSAGE_CONFIRMATION_ID = "EXTRA_MESSAGE_CONFIRMATION_ID",
			EXTRA_MESSAGE_FROM = "EXTRA_MESSAGE_FROM",
			EXTRA_MESSAGE_TO = "EXTRA_MESSAGE_TO",
			EXTRA_MESSAGE_BODY = "EXTRA_MESSAGE_BODY",
			EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID",
			EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE",
			EXTRA_CONTENT = "EXTRA_CONTENT"
			;

}
