/*
 * Holds SIP response status codes as int constants and turns a code into a short reason text.
 * getReasonMessage maps each listed code to a fixed string and falls back to the code's decimal
 * form for any other value, so it never returns null.
 */
package com.jalvatra.sip;

public class SipStatusCodes {
	/**
	 * 1xx codes are provisional responses.
	 */
	public static final int TRYING = 100;
	public static final int RINGING = 180;
	public static final int CALL_BEING_FORWARDED = 181;
	public static final int CALL_QUEUED = 182;
	public static final int SESSION_PROGRESS = 183;
	/**
	 * 2xx codes report success.
	 */
	public static final int OK = 200;
	public static final int ACCEPTED = 202;
	/**
	 * 3xx codes redirect the request.
	 */
	public static final int MULTIPLE_CHOICES = 300;
	public static final int MOVED_PERMANENTLY = 301;
	public static final int MOVED_TEMPORARILY = 302;
	public static final int USE_PROXY = 305;
	public static final int ALTERNATIVE_SERVICE = 380;
	/**
	 * 4xx codes are failures attributed to the request.
	 */
	public static final int BAD_REQUEST = 400;
	public static final int UNAUTHORIZED = 401;
	public static final int PAYMENT_REQUIRED = 402;
	public static final int FORBIDDEN = 403;
	public static final int NOT_FOUND = 404;
	public static final int METHOD_NOT_ALLOWED = 405;
	public static final int NOT_ACCEPTABLE = 406;
	public static final int PROXY_AUTHENTICATION_REQUIRED = 407;
	public static final int REQUEST_TIMEOUT = 408;
	public static final int CONFLICT = 409;
	public static final int GONE = 410;
	public static final int LENGTH_REQUIRED = 411;
	public static final int REQUEST_ENTITY_TOO_LARGE = 413;
	public static final int REQUEST_URI_TOO_LONG = 414;
	public static final int UNSUPPORTED_MEDIA_TYPE = 415;
	public static final int UNSUPPORTED_URI_SCHEME = 416;
	public static final int BAD_EXTENSION = 420;
	public static final int EXTENSION_REQUIRED = 421;
	public static final int INTERVAL_TOO_BRIEF = 423;
	public static final int TEMPORARILY_UNAVAILABLE = 480;
	public static final int CAL_OR_TRANSACTION_DOES_NOT_EXIST = 481;
	public static final int LOOP_DETECTED = 482;
	public static final int TOO_MANY_HOPS = 483;
	public static final int ADDRESS_INCOMPLETE = 484;
	public static final int AMBIGUOUS = 485;
	public static final int BUSY_HERE = 486;
	public static final int REQUEST_TERMINATED = 487;
	public static final int NOT_ACCEPTABLE_HERE = 488;
	public static final int REQUEST_PENDING = 491;
	public static final int UNDECIPHERABLE = 493;
	/**
	 * 5xx codes are server failures.
	 */
	public static final int SERVER_INTERNAL_ERROR = 500;
	public static final int NOT_IMPLEMENTED = 501;
	public static final int BAD_GATEWAY = 502;
	public static final int SERVICE_UNAVAILABLE = 503;
	public static final int SERVER_TIME_OUT = 504;
	public static final int VERSION_NOT_SUPPORTED = 505;
	public static final int MESSAGE_TOO_LARGE = 513;
	/**
	 * 6xx codes are global failures.
	 */
	public static final int BUSY_EVERYWHERE = 600;
	public static final int DECLINED = 603;
	public static final int DOES_NOT_EXIST_ANYWHERE = 604;
	/**
	 * NOT_ACCEPTABLE already names 406, so 605 uses this name; getReasonMessage gives both the
	 * same text.
	 */
	public static final int NOT_ACCEPTABLE2 = 605;
	
	/**
	 * Resolves a code through a switch over the constants above. Values with no constant here,
	 * such as 412 or 422, reach the default branch.
	 */
	public static String getReasonMessage(int reason) {
		// Every branch assigns this, so the null start value is never returned.
		String reasonMessage = null;
		switch (reason) {
		// Labels are the constants, not literals, so changing a constant's value changes which
		// code reaches its case; two constants with equal values would stop the switch from
		// compiling.
		case TRYING:
			reasonMessage = "Trying";
			break;
		case RINGING:
			reasonMessage = "Ringing";
			break;
		case CALL_BEING_FORWARDED:
			reasonMessage = "Call Being Forwarded";
			break;
		case CALL_QUEUED:
			reasonMessage = "Call Queued";
			break;
		case SESSION_PROGRESS:
			reasonMessage = "Session Progress";
			break;
		case OK:
			reasonMessage = "Ok";
			break;
		case ACCEPTED:
			reasonMessage = "Accepted";
			break;
		case MULTIPLE_CHOICES:
			reasonMessage = "Multiple Choices";
			break;
		case MOVED_PERMANENTLY:
			reasonMessage = "Moved Permanently";
			break;
		case MOVED_TEMPORARILY:
			reasonMessage = "Moved Temporarily";
			break;
		case USE_PROXY:
			reasonMessage = "Use Proxy";
			break;
		case ALTERNATIVE_SERVICE:
			reasonMessage = "Alternative Service";
			break;
		case BAD_REQUEST:
			reasonMessage = "Bad Request";
			break;
		case UNAUTHORIZED:
			reasonMessage = "Unauthorized";
			break;
		case PAYMENT_REQUIRED:
			reasonMessage = "Payment Required";
			break;
		case FORBIDDEN:
			reasonMessage = "Forbidden";
			break;
		case NOT_FOUND:
			reasonMessage = "Not Found";
			break;
		case METHOD_NOT_ALLOWED:
			reasonMessage = "Method Not Allowed";
			break;
		case NOT_ACCEPTABLE:
			reasonMessage = "Not Acceptable";
			break;
		case PROXY_AUTHENTICATION_REQUIRED:
			reasonMessage = "Proxy Authentication Required";
			break;
		case REQUEST_TIMEOUT:
			reasonMessage = "Request Timeout";
			break;
		case CONFLICT:
			reasonMessage = "Conflict";
			break;
		case GONE:
			reasonMessage = "Gone";
			break;
		case LENGTH_REQUIRED:
			reasonMessage = "Length Required";
			break;
		case REQUEST_ENTITY_TOO_LARGE:
			reasonMessage = "Request Entity Too Large";
			break;
		case REQUEST_URI_TOO_LONG:
			reasonMessage = "Request URI Too Long";
			break;
		case UNSUPPORTED_MEDIA_TYPE:
			reasonMessage = "Unsupported Media Type";
			break;
		case UNSUPPORTED_URI_SCHEME:
			reasonMessage = "Unsupported URI Scheme";
			break;
		case BAD_EXTENSION:
			reasonMessage = "Bad Extention";
			break;
		case EXTENSION_REQUIRED:
			reasonMessage = "Extension Required";
			break;
		case INTERVAL_TOO_BRIEF:
			reasonMessage = "Interval Too Brief";
			break;
		case TEMPORARILY_UNAVAILABLE:
			reasonMessage = "Temporarily Unavailable";
			break;
		case CAL_OR_TRANSACTION_DOES_NOT_EXIST:
			reasonMessage = "Call Or Transaction Does Not Exist";
			break;
		case LOOP_DETECTED:
			reasonMessage = "Loop Detected";
			break;
		case TOO_MANY_HOPS:
			reasonMessage = "Too Many Hops";
			break;
		case ADDRESS_INCOMPLETE:
			reasonMessage = "Address Incomplete";
			break;
		case AMBIGUOUS:
			reasonMessage = "Ambiguous";
			break;
		case BUSY_HERE:
			reasonMessage = "Busy Here";
			break;
		case REQUEST_TERMINATED:
			reasonMessage = "Request Terminated";
			break;
		case NOT_ACCEPTABLE_HERE:
			reasonMessage = "Not Acceptable Here";
			break;
		case REQUEST_PENDING:
			reasonMessage = "Request Pending";
			break;
		case UNDECIPHERABLE:
			reasonMessage = "Undecipherable";
			break;
		case SERVER_INTERNAL_ERROR:
			reasonMessage = "Server Internal Error";
			break;
		case NOT_IMPLEMENTED:
			reasonMessage = "Not Implemented";
			break;
		case BAD_GATEWAY:
			reasonMessage = "Bad Gateway";
			break;
		case SERVICE_UNAVAILABLE:
			reasonMessage = "Service Unanvailable";
			break;
		case SERVER_TIME_OUT:
			reasonMessage = "Server Timeout";
			break;
		case VERSION_NOT_SUPPORTED:
			reasonMessage = "Version Not Supported";
			break;
		case MESSAGE_TOO_LARGE:
			reasonMessage = "Message Too Large";
			break;
		case BUSY_EVERYWHERE:
			reasonMessage = "Busy Everywhere";
			break;
		case DECLINED:
			reasonMessage = "Declined";
			break;
		case DOES_NOT_EXIST_ANYWHERE:
			reasonMessage = "Does Not Exist Anywhere";
			break;
		// Returns the same text as 406, so the reason string alone cannot tell the two codes
		// apart.
		case NOT_ACCEPTABLE2:
			reasonMessage = "Not Acceptable";
			break;
		// Any unlisted value becomes its decimal string: 412 gives "412", and 0 or -1 give "0" and
		// "-1".
		default:
			reasonMessage = String.valueOf(reason);
			break;
		}

		return reasonMessage;
	}
	
}
