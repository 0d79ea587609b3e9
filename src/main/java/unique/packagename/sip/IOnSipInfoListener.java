/*
 * Callback for a received SIP INFO request, giving the sender's URI and the body text.
 */
package unique.packagename.sip;

import com.jalvatra.sip.SipUri;

/**
 * Receives SIP INFO bodies handed out by SipMessagesManager.notifyOnSipInfo.
 */
public interface IOnSipInfoListener {

	void onSipInfo(SipUri from, String content);
}
