/*
 * Turns each callback from the native SIP wrapper into an Android broadcast or, for an incoming
 * call, an activity launch. Every broadcast goes through PJSIPManager.broadcastIntent, which
 * limits it to this app's package and drops it while the manager has no context. Callback
 * arguments are copied into extras under fixed keys, so receivers must read the same keys with the
 * same value types. The registration callback also writes PJSIPManager's shared registration
 * status. PJSIPManager.init installs an instance as the wrapper's listener, and release removes
 * it.
 */
package unique.packagename.service.pjsip;

import android.content.Intent;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.calling.CallActivity;

final class PJSIPManager$PJSIPListenerImpl implements PJSIPWrapper.PJSIPListener {

	/**
	 * The status is stored before broadcasting, so getRegistrationStatus already returns it when
	 * receivers react; that getter reports it only while an account id is held.
	 */
	@Override
	public final void onRregState(int accountId, int status, String msg) {

		PJSIPManager.sRegistrationStatus = status;
		Intent i = new Intent("com.beeptool.beeptool.REGSTATE_CHANGED");
		i.putExtra("EXTRA_REGSTATE", status);
		i.putExtra("EXTRA_REGSTATE_INFO", msg);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onIncomingCall(int id, String remoteUri, boolean enableVideo) {
		// Reads PJSIPManager.sContext directly, so setContext must have run before any incoming
		// call arrives.
		Intent i = new Intent(PJSIPManager.sContext, CallActivity.getClassInstance());

		// NEW_TASK lets the activity start from a context that need not be an activity; CLEAR_TOP
		// reuses a call screen already in the task instead of stacking another.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);

		i.putExtra("EXTRA_CALL_ID", id);
		i.putExtra("EXTRA_CALL_URI", SipUri.parse(remoteUri));
		// Every incoming call is marked with type 0 here.
		i.putExtra("EXTRA_CALL_TYPE", 0);
		i.putExtra("EXTRA_CALL_VIDEO", enableVideo);
		PJSIPManager.sContext.startActivity(i);
	}

	@Override
	public final void onCallState(int id, int callState, int statusCode, String statusInfo) {
		Intent i = new Intent("com.beeptool.beeptool.CALLSTATE_CHANGED");
		i.putExtra("EXTRA_CALL_ID", id);
		i.putExtra("EXTRA_CALLSTATE", callState);
		i.putExtra("EXTRA_STATUS", statusCode);
		i.putExtra("EXTRA_STATUS_INFO", statusInfo);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onPager(String from, String contentType, String message, String tag) {
		
		Intent i = new Intent("com.beeptool.beeptool.MESSAGE_RECEIVED");
		i.putExtra("EXTRA_MESSAGE_FROM", from);
		i.putExtra("EXTRA_CONTENT_TYPE", contentType);
		i.putExtra("EXTRA_MESSAGE_BODY", message);
		i.putExtra("EXTRA_MESSAGE_ID", tag);
		PJSIPManager.broadcastIntent(i);
	}

	// tag - confirmationId
	@Override
	public final void onPagerStatus(String to, String tag, int status) {
		// The tag goes under the confirmation-id key, the same value sendMessage logs as
		// confirmationId.
		Intent i = new Intent("com.beeptool.beeptool.MESSAGE_SEND_STATUS");
		i.putExtra("EXTRA_MESSAGE_TO", to);
		i.putExtra("EXTRA_MESSAGE_CONFIRMATION_ID", tag);
		i.putExtra("EXTRA_STATUS", status);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onCallAudioMediaState(int id, int state) {
		Intent i = new Intent("com.beeptool.beeptool.MEDIASTATE_CHANGED");
		i.putExtra("EXTRA_CALL_ID", id);
		i.putExtra("EXTRA_AUDIO_MEDIA_STATE", state);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onCallVideoMediaState(int callId, int isVideoCallRequested) {
		Intent i = new Intent("com.beeptool.beeptool.VIDEOMODE_CHANGED");
		i.putExtra("EXTRA_CALL_ID", callId);
		// The request flag stays an int extra, so receivers must read it with getIntExtra rather
		// than as a boolean.
		i.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", isVideoCallRequested);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onCallRemoteVideoOfferCallback(int callId) {
		Intent i = new Intent("com.beeptool.beeptool.INTENT_REMOTE_VIDEO_OFFER");
		i.putExtra("EXTRA_CALL_ID", callId);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onMWI(int accountId, String message) {
		Intent i = new Intent("com.beeptool.beeptool.MWI");
		// The account id is not forwarded; receivers only get the message text.
		i.putExtra("EXTRA_MESSAGE_BODY", message);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onPresence(String from, int status, String location) {
		Intent i = new Intent("com.beeptool.beeptool.SIP_PRESENCE");
		i.putExtra("EXTRA_URI", from);
		i.putExtra("EXTRA_STATUS", status);
		i.putExtra("EXTRA_STATUS_INFO", location);
		PJSIPManager.broadcastIntent(i);
	}

	@Override
	public final void onPresenceSubscriptionRequest(String user) {
		Intent i = new Intent("com.beeptool.beeptool.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
		i.putExtra("EXTRA_URI", user);
		PJSIPManager.broadcastIntent(i);
		
	}
	
	@Override
	public final void onRlmiNotifyCallback(String list,String xmlDocument) {
		Intent i = new Intent("com.beeptool.beeptool.SIP_PRESENCE_NOTIFY");
		// The list name is carried under the content-type key and the XML document under the
		// content key.
		i.putExtra("EXTRA_CONTENT_TYPE", list);
		i.putExtra("EXTRA_CONTENT", xmlDocument);
		PJSIPManager.broadcastIntent(i);
	}
	
	@Override
	public final void onInfoCallback(String from, String message) {
		Log.d("PJSIPManager info from:"+from);
		
		Intent i = new Intent("com.beeptool.beeptool.SIP_INFO_MSG");
		i.putExtra("EXTRA_URI", from);
		i.putExtra("EXTRA_SIP_INFO_BODY", message);
		PJSIPManager.broadcastIntent(i);

	}

	@Override
	public final void onAccountSet() {
		Log.d("PJSIPManager Account set");
		// The broadcast has no extras; it only signals that the account was set.
		Intent i = new Intent("com.beeptool.beeptool.SIP_ACOUNTS_MSG");
		PJSIPManager.broadcastIntent(i);
		
	}

}
