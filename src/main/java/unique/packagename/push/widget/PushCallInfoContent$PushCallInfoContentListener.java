package unique.packagename.push.widget;

/**
 * Missed-call button callbacks, each given the sender address and the fixed display name.
 */
public interface PushCallInfoContent$PushCallInfoContentListener {
	public void onMissedCallCall(String address, String displayName);

	public void onMissedCallVideo(String address, String displayName);

	public void onMissedCallSMS(String address, String displayName);
}
