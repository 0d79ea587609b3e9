/*
 * Declares the siplink command interface: requests for account state, voicemail, SMS messages and
 * call rates, which return nothing and may throw SiplinkException, so any reply can only reach
 * callers through registered SiplinkManagerListener callbacks. RateInfo turns a
 * semicolon-separated rate reply into fields, and SiplinkMessage pairs a type code with its text.
 */
package com.jalvatra.sip;

public interface ISiplinkManager {

	static final String SIPLINK_COMMAND_PREFIX = "SIPLINK_COMMAND";

	void getAccountState() throws SiplinkException;

	void getVoicemailMessages() throws SiplinkException;

	void deleteVoicemailMessage(int messageId) throws SiplinkException;

	void setVoicemailMessageType(int messageId, int type) throws SiplinkException;

	void getSmsMessages() throws SiplinkException;

	void checkRate(String destinationNumber) throws SiplinkException;

	/**
	 * Checks whether siplink is supported.
	 * 
	 * @return true if supported
	 */
	boolean isSupported();

	void registerListener(SiplinkManagerListener listener);

	void unregisterListener(SiplinkManagerListener listener);

	static interface SiplinkManagerListener {
		void onAccountState(ISiplinkManager manager, String responseBody);
		void onCallCost(ISiplinkManager manager, String costValue);
		void onRate(ISiplinkManager manager, RateInfo rateInfo);
	}

	/**
	 * Immutable rate reply; the private constructor leaves buildRateInfo as the only way to create
	 * one from outside.
	 */
	static class RateInfo {
		public final String mDestination;

		public final String mRate;

		public final String mDuration;

		public final String mCallID;

		private RateInfo(String destination, String rate, String duration, String callID) {
			mDestination = destination;
			mRate = rate;
			mDuration = duration;
			mCallID = callID;
		}

		/**
		 * Parses a "destination;rate;duration;callID" response. A null or malformed
		 * response gives a RateInfo with all fields null.
		 */
		public static RateInfo buildRateInfo(final String response) {
			final RateInfo result;

			if (null == response) {
				result = new RateInfo(null, null, null, null);
			} else {
				// Trimming first lets leading and trailing whitespace through; String.split drops
				// trailing empty parts, so "a;b;c;" yields 3 parts and all-null fields, while
				// "a;;c;d" yields 4 with an empty rate. " d;r;t;c " gives destination "d", rate
				// "r", duration "t" and callID "c".
				final String[] responseSplit = response.trim().split(";");
				if (responseSplit.length != 4) {
					result = new RateInfo(null, null, null, null);
				} else {
					result = new RateInfo(responseSplit[0], responseSplit[1], responseSplit[2], responseSplit[3]);
				}
			}

			return result;
		}
	}
	
	/**
	 * Exception class specific for siplink. 
	 */
	class SiplinkException extends Exception {

		private static final long serialVersionUID = -9023977343271437541L;

		public SiplinkException() {
		}

		public SiplinkException(Throwable throwable) {
			super(throwable);
		}

		public SiplinkException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Holds a type code and its text; no setters are shown and the constructor is package-private,
	 * so instances are created only inside this package.
	 */
	static class SiplinkMessage {

		private int mType;
		private String mInfo;

		SiplinkMessage(int type, String info) {
			mType = type;
			mInfo = info;
		}

		public int getType() {
			return mType;
		}

		public String getInfo() {
			return mInfo;
		}

		/**
		 * Class that contains types of SiplinkMessages
		 */
		public static class Type {
			public static final int UNKNOWN = 0;
			public static final int ACCOUNT_STATE = 1;
			public static final int CALL_COST = 2;
			public static final int RATE = 3;
			public static final int VOICEMAIL_MESSAGES = 4;
			public static final int SMS_MESSAGES = 5;
			public static final int CONTACTS_ADD = 6;
			public static final int CONTACTS_DEL = 7;
		}
	}
}
