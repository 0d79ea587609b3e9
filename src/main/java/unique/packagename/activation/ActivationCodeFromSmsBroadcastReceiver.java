/*
 * Handles an incoming SMS broadcast by building an SmsMessage from each PDU in the extras. Each
 * body is checked with ActivationCodeFromSms.getActivationCode, and the first code found is sent
 * out as an app broadcast, after which processing stops.
 */
package unique.packagename.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.jalvatra.util.Log;

/**
 * Reads incoming SMS (android.provider.Telephony.SMS_RECEIVED) and, when one carries the
 * activation code, broadcasts ACTIVATION_CODE_ACTION with the code in ACTIVATION_CODE.
 */
public class ActivationCodeFromSmsBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTIVATION_CODE_ACTION = "com.beeptool.beeptool.ACTIVATION_CODE";
	public static final String ACTIVATION_CODE = "activation_code";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// The PDUs of a multi-part message arrive as an array of byte arrays under "pdus".
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		// When "format" is present it is passed on, so the PDU is decoded as the format it names.
		String format = extras.getString("format");
		for (Object pdu : pdus) {
			SmsMessage sms = format != null ? SmsMessage.createFromPdu((byte[]) pdu, format)
					: SmsMessage.createFromPdu((byte[]) pdu);
			// A PDU that cannot be decoded is skipped and the remaining parts are still checked.
			if (sms == null) {
				continue;
			}
			// Each part is checked on its own, so a code split across parts is not found.
			String code = ActivationCodeFromSms.getActivationCode(sms.getMessageBody());
			if (code != null) {
				Log.d("ActivationCodeFromSmsBroadcastReceiver: activation code received");
				Intent codeIntent = new Intent(ACTIVATION_CODE_ACTION);
				codeIntent.putExtra(ACTIVATION_CODE, code);
				context.sendBroadcast(codeIntent);
				// Only the first code found is broadcast.
				return;
			}
		}
	}
}
