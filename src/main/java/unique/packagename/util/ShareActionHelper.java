/*
 * Handles an incoming share intent by waiting until the SIP manager is registered, then tells the
 * caller through IShareActionHelper.onRegistered; it also forwards the shared content to the
 * messages screen. handleShareFromIntentIfProvided creates the waiting dialog and posts
 * MSG_SHARE_ATTACHMENT. The handler then either finishes at once, or shows the dialog and listens
 * for a registration result, which posts the message again. clean removes the listener and closes
 * the dialog once the wait ends or fails.
 */
package unique.packagename.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipManager.SipManagerListener;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragment.Mode;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;

public class ShareActionHelper {

	public static interface IShareActionHelper {
		void onRegistered();
	}

	private static final int MSG_SHARE_ATTACHMENT = 9;
	IShareActionHelper mListener;
	ProgressDialog progressDialog;
	private Context mContext;

	public ShareActionHelper(Context context, IShareActionHelper clbk) {
		mListener = clbk;
		mContext = context;
	}

	/**
	 * Runs on the looper of the thread that created this helper, so each registration callback
	 * becomes a message that is handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_SHARE_ATTACHMENT:
				// Any exception in either branch is logged and ends the wait through clean, so the
				// listener does not stay registered.
				try {
					Log.d("ShareActionHelper handle attachment");
					if (VippieApplication.getSipManager().isRegistered()) {
						Log.d("ShareActionHelper: register and ready to go!");
						progressDialog.dismiss();
						mListener.onRegistered();
						clean();
					} else {
						progressDialog.show();
						waitUntilRegistered();
					}
				} catch (Exception e) {
					Log.w("ShareActionHelper Error while handling attachment: ",
							e);
					clean();
				}

				break;
			}
		};
	};

	final void scheduleShareAttachmentAfterRegistration() {
		handler.sendEmptyMessage(MSG_SHARE_ATTACHMENT);
	}

	/**
	 * Can be called when nothing is showing, because the dialog is dismissed only if it is
	 * visible.
	 */
	final void clean() {
		unregisterSipManagerListener();
		if (progressDialog != null)
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

	}

	public void handleShareFromIntentIfProvided(Intent receivedIntent) {
		if (isActionShareForIntent(receivedIntent)) {
			Log.d("ShareActionHelper: handleShareFromIntentIfProvided");

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("Waiting for registration");
			scheduleShareAttachmentAfterRegistration();
		}
	}

	public static boolean isActionShareForIntent(Intent receivedIntent) {
		String action = receivedIntent.getAction();
		String type = receivedIntent.getType();
		// Only SEND and SEND_MULTIPLE count, and a null action gives false.
		return Intent.ACTION_SEND.equals(action)
				|| Intent.ACTION_SEND_MULTIPLE.equals(action);
	}

	final void waitUntilRegistered() {
		Log.d("ShareActionHelper waiting until register");
		registerSipManagerListener();
		// Registration is checked again after the listener is added, because it may finish between
		// the handler's check and registerListener, and then no callback would arrive.
		if (VippieApplication.getSipManager().isRegistered()) {
			scheduleShareAttachmentAfterRegistration();
		}
	}

	private void registerSipManagerListener() {
		VippieApplication.getSipManager().registerListener(sipManagerListener);
	}

	private void unregisterSipManagerListener() {
		VippieApplication.getSipManager()
				.unregisterListener(sipManagerListener);
	}

	private SipManagerListener sipManagerListener = new SipManagerListener() {

		@Override
		public void onRegistrationResult(ISipManager manager, int stateNumeric,
				int previousState, String state) {
			// Only a move into state 200 schedules the share. A repeated 200 or any other state is
			// only logged.
			if (stateNumeric == 200 && previousState != 200) {
				scheduleShareAttachmentAfterRegistration();
			} else {
				Log.d("ShareActionHelper: share failed");
			}
		}

		@Override
		public void onRegistrationStarted(ISipManager paramISipManager) {

		};

		@Override
		public void onReady(ISipManager manager) {
		}

		@Override
		public void onOpen(ISipManager manager) {
		}

		@Override
		public void onClose(ISipManager manager) {
		}

		@Override
		public void onAccounts(ISipManager manager) {
		}

	};

	public static void extractDataFromStartIntent(Intent receivedIntent,
			Intent sharedIntent) {
		// With a null action nothing is copied, and the target's action is then set to null.
		String action = receivedIntent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_SEND)) {
				// SEND carries one Uri in EXTRA_STREAM and SEND_MULTIPLE carries a list, and each
				// is copied under the same key.
				Uri uri = (Uri) receivedIntent
						.getParcelableExtra(Intent.EXTRA_STREAM);
				Log.d("ShareActionHelper: uri: " + uri);
				sharedIntent.putExtra(Intent.EXTRA_STREAM, uri);
			} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				ArrayList<Uri> uris = receivedIntent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				sharedIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);
			}
		}

		// setType alone would clear the data (a native call's number) set on the intent before
		sharedIntent.setDataAndType(sharedIntent.getData(), receivedIntent.getType());

		sharedIntent.setAction(action);
	}
	
	/**
	 * Opens the messages screen for destNumber with the login the sync manager returns for that
	 * number and the pick-number-for-share mode. The shared stream and type are copied over from
	 * intent.
	 */
	public static void startShareMessagesActivity(Context context, 
			Intent intent, String destNumber) {
		SipContactsSynchronizationManager syncManager = SipContactsSynchronizationManager
				.getInstance(context);
		Intent msgActivityIntent = new Intent(context,
				MessagesFragmentActivity.class);

		String destSipLogin = syncManager
				.getVippieLoginForNumber(destNumber);
		
		BaseMessagesFragment.setReceiverAddress(msgActivityIntent,
				destNumber);
		BaseMessagesFragment.setLogin(msgActivityIntent,
				destSipLogin);
		ContactsFragment.setMode(
				Mode.PICK_PHONE_NUMBER_FOR_SHARE, msgActivityIntent);
		
		extractDataFromStartIntent(intent, msgActivityIntent);
		context.startActivity(msgActivityIntent);
				
	}

}
