/*
 * Tracks which users are typing in which conversation, driven by SIP INFO bodies, and notifies
 * listeners. onSipInfo pulls the typing_state and group_id tags out of the body, then calls
 * addUser for "start" or removeUser for any other state. Each of these calls ends in
 * onTypingChanged, which hands the shared mUsers list to every listener. addUser also posts a
 * delayed Handler message keyed by the user's id, so a user who stops sending "start" is dropped
 * by TypingHandler when that message arrives.
 */
package unique.packagename.messages;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.sip.IOnSipInfoListener;

public class TypingManager implements IOnSipInfoListener {

	ArrayList<TypingUser> mUsers = new ArrayList<TypingUser>();
	private Random mRandom = new Random();
	private Handler mHandler = new TypingHandler(this);
	private CopyOnWriteArraySet<ITypingListener> mListeners = new CopyOnWriteArraySet<ITypingListener>();
	public static final long EXPIRE_TIME = 12000L;

	public TypingManager() {
		Log.d("TypingManager: Create");
	}

	public void addTypingListener(ITypingListener listener) {
		mListeners.add(listener);
		// A new listener gets the current list at once instead of waiting for the next change.
		onTypingChanged();
	}

	public void removeTypingListener(ITypingListener listener) {
		mListeners.remove(listener);
	}

	public void addUser(SipUri login, String groupId) {
		String user = login.getUser();
		TypingUser tu = getTypingUser(user, groupId);
		// The random number is only kept for a new user; it becomes the message "what" that keys
		// that user's expiry.
		int id = mRandom.nextInt();
		if (tu != null) {
			id = tu.getUserId();
			Log.d("TypingManager: Adding EXISTING typing user");
		} else {
			tu = new TypingUser(user, groupId, id);
			mUsers.add(tu);
			Log.d("TypingManager: Adding NEW typing user");
		}
		Message message = mHandler.obtainMessage();
		message.obj = tu;
		message.what = id;

		// Cancelling the pending message first restarts the timer: "start" at 0 s and again at 5 s
		// gives one expiry at 18 s, not two.
		mHandler.removeMessages(id);
		// 12000 + 1000 = 13000 ms after the latest "start".
		mHandler.sendMessageDelayed(message, EXPIRE_TIME + 1000);
		onTypingChanged();
	}

	public void removeUser(SipUri login, String msgId) {
		TypingUser tu = getTypingUser(login.getUser(), msgId);

		if (tu != null) {
			mUsers.remove(tu);
			mHandler.removeMessages(tu.getUserId());
		}
		onTypingChanged();
	}

	private TypingUser getTypingUser(String user, String groupId) {
		TypingUser tu = null;

		for (TypingUser typingUser : mUsers) {
			// A user is identified by login and group together, so the same login can be typing in
			// several groups at once.
			if (typingUser.getLogin().equals(user) && typingUser.getGroupId().equals(groupId)) {
				tu = typingUser;
				break;
			}
		}
		return tu;
	}

	final void onTypingChanged() {
		Log.d("TypingManager: Notify listeners");
		for (ITypingListener emergencyListener : mListeners) {
			emergencyListener.onTypingChanged(mUsers);
		}
	}

	@Override
	public void onSipInfo(SipUri from, String contentType) {
		Log.d("TypingManager: " + contentType);
		String state = null;
		String msgId = null;
		try {
			// The +14 skips the 14 characters of the opening tag; a malformed body throws and is
			// logged by the catch below.
			state = contentType.substring(contentType.indexOf("<typing_state>") + 14,
							contentType.indexOf("</typing_state>"));
			// "-1" is the group id used when the body has no group_id tag, matching TypingUser's
			// default.
			msgId = "-1";
			if (contentType.contains("<group_id>")) {
				msgId = contentType.substring(
								contentType.indexOf("<group_id>") + 10, contentType.indexOf("</group_id>"));
			}

			if ("start".equals(state)) {
				addUser(from, msgId);
			} else {
				// Any state other than "start" counts as stopped typing.
				removeUser(from, msgId);
			}
		} catch (Exception ex) {
			Log.e("TypingManager: ", ex);
		}

	}

	public interface ITypingListener {
		void onTypingChanged(ArrayList<TypingUser> users);
	}

	// Removes a typing user once its expiry message is delivered
	private static class TypingHandler extends Handler {
		final TypingManager typingManager;
		TypingHandler (TypingManager _typingManager) {
			typingManager = _typingManager;
		}
		@Override
		public void handleMessage(Message msg) {
			TypingUser tu = (TypingUser) msg.obj;
			// Removal is by the object carried in the message; removeUser cancels that message, so
			// a user removed there is not removed twice.
			typingManager.mUsers.remove(tu);
			typingManager.onTypingChanged();
			Log.d("TypingManager: Removing message with id: " + msg.what);
		}
	}
}
