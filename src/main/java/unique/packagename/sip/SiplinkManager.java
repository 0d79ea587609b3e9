/*
 * Fetches offline SMS, and voicemail messages when voicemail is enabled in settings, on the first
 * siplink message after open or close and on every message of type 1, then passes each message to
 * the base class.
 */
package unique.packagename.sip;

import com.jalvatra.sip.AbstractSiplinkManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISiplinkManager.SiplinkMessage;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;

public class SiplinkManager extends AbstractSiplinkManager {

	private boolean mIsSupported;

	@Override
	public void open(ISipManager mgr) {
		super.open(mgr);
	}

	@Override
	public void close() {		
		mIsSupported = false;
		super.close();
	}

	@Override
	public boolean isSupported() {
		return mIsSupported;
	}

	@Override
	public void onSiplinkMessage(SiplinkMessage msg) {
		// Each fetch has its own try, so a failure in one still lets the other run; mIsSupported
		// stays true until close resets it.
		if(!mIsSupported || msg.getType() == 1) {
			try {
				Log.d("SiplinkManager: call get offline sms messages");
				getSmsMessages();
			} catch (Exception e) {
				Log.e(e);
			}
		
			try {
				Log.d("SiplinkManager: call get voicemail messages");
				if(VippieApplication.getSettings().getVoicemailEnabled()) {
					getVoicemailMessages();
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}

		mIsSupported = true;
		super.onSiplinkMessage(msg);
	}
}
