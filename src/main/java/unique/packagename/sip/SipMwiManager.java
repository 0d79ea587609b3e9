/*
 * Handles voicemail message-waiting notices for the SIP stack. open() registers a broadcast
 * receiver for the MWI action, but only when voicemail is enabled, and close() unregisters it.
 * Each broadcast's body goes to the inherited onMwiNotify(), and a positive count shows a
 * notification.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.sip.AbstractSipMwiManager;
import com.jalvatra.sip.ISipManager;

import unique.packagename.VippieApplication;
import unique.packagename.util.NotificationHelper;

public class SipMwiManager extends AbstractSipMwiManager {
	
	Context mContext;
	
	protected SipMwiManager(Context context) {
		mContext = context;
	}

	public void open(ISipManager sipManager) {
		super.open(sipManager);
		 registerReceiver();
	}
	
	public void registerReceiver() {
		if (VippieApplication.getSettings().getVoicemailEnabled()) {
			// Dynamic broadcast receiver definition
			mContext.registerReceiver(mMwiReceiver, new IntentFilter(
					"com.beeptool.beeptool.MWI"));
		}
	}

	public void close() {
		super.close();
		unregisterReceiver();
	}

	/**
	 * Any exception is swallowed, because the receiver may never have been registered when
	 * voicemail was disabled at open().
	 */
	public void unregisterReceiver() {
		try {
			mContext.unregisterReceiver(mMwiReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Created along with the object, so it exists before open() registers it.
	 */
	private BroadcastReceiver mMwiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
			int numberWaiting = onMwiNotify(body);
			// Zero or negative counts show nothing.
			if (numberWaiting > 0) {
				NotificationHelper.showMwiNotification(context, numberWaiting);
			}
		}
	};
	


}
