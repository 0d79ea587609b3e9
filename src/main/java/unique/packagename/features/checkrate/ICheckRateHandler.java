package unique.packagename.features.checkrate;

import android.content.Context;

/**
 * Interface managing check for rates of calls
 */
public interface ICheckRateHandler {

	/**
	 * Public interface for listeners of checkRate actions
	 */
	public interface ICheckRateListener {
		/**
		 * Implementations in this package call this only on success and never call onError.
		 */
		public void onCheckRate(RateInfo rateInfo);
		public void onError();
	}

	/**
	 * Data retrieved from a check rate query.
	 */
	public class RateInfo {
		public final String mDestination;
		public final String mRate;
		/**
		 * Null in the HTTP and reseller handlers; only the SIP-link handler supplies a duration.
		 */
		public final String mDuration;
		/**
		 * The SIP-link handler stores the call ID here, while the reseller handlers store the
		 * called number.
		 */
		public final String mPrefix;
		/**
		 * The only mutable field; none of the handlers set it when building a result.
		 */
		private String mSipNumber;
        public final String mSmsRate;

		@Override
		public String toString() {
			return "RateInfo [mDestination=" + mDestination + ", mRate=" + mRate + ", mSmsRate=" + mSmsRate + ", mDuration=" + mDuration + ", mPrefix=" + mPrefix + "]";
		}

		RateInfo(String destination, String rate, String duration, String prefix) {
			super();
			mDestination = destination;
			mRate = rate;
			mDuration = duration;
			mPrefix = prefix;
            // "-1" is the SMS rate when the source gives no SMS rate, as opposed to "" from the
            // JSON handlers when the key is absent.
            mSmsRate = "-1";
		}

        RateInfo(String destination, String callRate, String smsRate, String duration, String prefix) {
            super();
            mDestination = destination;
            mRate = callRate;
            mDuration = duration;
            mPrefix = prefix;
            mSmsRate = smsRate;
        }

		public String getSipNumber() {
			return mSipNumber;
		}

		public void setSipNumber(String sipNumber) {
			mSipNumber = sipNumber;
		}
	}

	/**
	 * Registers given listener for callbacks.
	 * 
	 * @param listener listener to callback when checkRate data is received.
	 */
	void registerListener(ICheckRateListener listener);
	
	/**
	 * Unregisters previously added listener.
	 * 
	 * @param listener listener to be removed from callbacks .
	 */
	void unregisterListener(ICheckRateListener listener);
	
	/**
	 * Sends checkRate request.
	 * 
	 * @param callerId ID of the caller on the far end
	 * @param callerName	Name of the caller on the far end
	 * @param calledNumber	Number called.
	 */
	void check(Context context, String callerId, String callerName, String calledNumber);


}
