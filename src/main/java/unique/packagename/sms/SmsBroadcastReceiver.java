/*
 * Turns SMS-received broadcasts into SmsMessage objects and forwards them to registered listeners,
 * but only when the sender of the first message ends with the configured filter value. Listeners
 * sit in a plain list that callers fill through add and remove, and onReceive walks that list when
 * it dispatches, so a listener sees only broadcasts that arrive after it is added.
 */
package unique.packagename.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	public static interface IncomingSmsLisener {
		public void onIncomingSms(SmsMessage[] messagesForMe);
	}
	
	private List<IncomingSmsLisener> incomingSmsListeners = new ArrayList<IncomingSmsLisener>();

	/**
	 * When null, every SMS with at least one PDU is forwarded; otherwise the trimmed sender must
	 * end with this value, so leading characters before it still match.
	 */
	private String mFilterByNumber = "Examplesender";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SmsBroadcastReceiver: " + intent);
		
		if (SmsBroadcastReceiver.SMS_RECEIVED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			
			if(bundle != null) {
				Object[] data = (Object[]) bundle.get("pdus");
				// One SmsMessage per PDU, kept in the order the extras hold them, so a long
				// message split into several PDUs is forwarded as one array.
				SmsMessage[] messages = new SmsMessage[data.length];
				
				for(int i = 0; i < data.length; i++) {
					byte[] pdu = (byte[])data[i];
					messages[i] = SmsMessage.createFromPdu(pdu);
				}
				
				if(messages.length > 0) {
					String from = messages[0].getDisplayOriginatingAddress();
					// the message body may hold the activation code, so it is not logged
					Log.i(String.format("SmsBroadcastReceiver: Message recieved for number %s", from));
					
					// Only the first part's sender is checked; the whole array is then either
					// forwarded or dropped together.
					if(mFilterByNumber!=null && !from.trim().endsWith(mFilterByNumber)) {
						Log.i(String.format("SmsBroadcastReceiver: Ignoring sms"));
					} else {
						Log.i(String.format("SmsBroadcastReceiver: Handling sms as activation code sms..."));
						onIncomingSms(context, messages);
					}
				}
			}
		}
	}
	
	public void onIncomingSms(Context context, SmsMessage[] messages) {
		for(IncomingSmsLisener l : incomingSmsListeners) {
			l.onIncomingSms(messages);
		}
	}
	
	public void addIncomingSmsListener(IncomingSmsLisener messageHandler) {
		incomingSmsListeners.add(messageHandler);
	}
	
	public void removeIncomingSmsListener(IncomingSmsLisener messageHandler) {
		incomingSmsListeners.remove(messageHandler);
	}
}
