/*
 * Parses message-waiting notification bodies and tells listeners when the number of new voice
 * messages changes. onMwiNotify upper-cases the body and reads it line by line. A MESSAGES-WAITING
 * line gives a yes/no flag, and a VOICE-MESSAGE line gives new and old counts. Listeners are
 * called, and the new count returned, only when the new count changed and either waiting is YES or
 * the count fell to zero; otherwise the method returns 0. Counts and flags persist between
 * notifications until close() calls reset.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.util.LinkedList;
import java.util.List;

public class AbstractSipMwiManager implements ISipMwiManager {

	protected static final String VOICE_MESSAGE = "VOICE-MESSAGE:";
	protected static final String MESSAGES_WAITING = "MESSAGES-WAITING:";

	private boolean mMessagesWaiting;
	private int mVoiceMessagesNew;
	private int mVoiceMessagesOld;
	private boolean mNewVoiceMessagesChanged;
	private boolean mCancel;
	private List<MwiManagerListener> mListeners;

	public AbstractSipMwiManager() {
		mListeners = new LinkedList<MwiManagerListener>();
	}

	@Override
	public void registerListener(MwiManagerListener listener) {
		mListeners.add(listener);
		// A listener added while new messages are known is sent onMwiOpen at once.
		if (mVoiceMessagesNew > 0) {
			listener.onMwiOpen(this);
		}
	}

	@Override
	public void unregisterListener(MwiManagerListener listener) {
		mListeners.remove(listener);
		if (null != listener) {
			listener.onMwiClose();
		}
	}

	@Override
	public void registerReceiver() {
	}

	@Override
	public void unregisterReceiver() {
	}

	public void open(ISipManager manager) {
		for (MwiManagerListener l : mListeners) {
			l.onMwiOpen(this);
		}
	}

	public void close() {
		for (MwiManagerListener l : mListeners) {
			l.onMwiClose();
		}
		reset();
	}

	protected void reset() {
		mMessagesWaiting = false;
		mVoiceMessagesNew = 0;
		mVoiceMessagesOld = 0;
		mNewVoiceMessagesChanged = false;
		mCancel = false;
	}

	public int onMwiNotify(String body) {

		int newMessages = 0;

		parse(body);

		/*
		 * update message count if changed
		 */

		Log.d("MWI: mMessagesWaiting=" + mMessagesWaiting + " mVoiceMessagesNew=" + mVoiceMessagesNew + " mVoiceMessagesOld=" + mVoiceMessagesOld);

		if (mNewVoiceMessagesChanged) {
			Log.v("MWI: VoiceMessagesChanged");
			// A change in the new count clears any cancel flag set earlier.
			mCancel = false;
			for (MwiManagerListener l : mListeners) {
				l.onNewVoiceMessages(mVoiceMessagesNew, mVoiceMessagesOld);
			}
			// When nothing changed the result stays 0, even if messages are waiting.
			newMessages = mVoiceMessagesNew;
		}

		return newMessages;
	}

	private void parse(String body) {

		boolean voiceMessages = false;

		if (null != body) {

			// Upper-casing makes the header search and the later "YES" check ignore case.
			body = body.toUpperCase();

			String[] lines = body.split("\n");
			int length = lines.length;
			for (int i = 0; i < length; ++i) {
				String line = lines[i];
				int index = line.indexOf(MESSAGES_WAITING);
				if (index >= 0) {
					mMessagesWaiting = parseMessagesWaiting(index, line);
				} else {
					index = line.indexOf(VOICE_MESSAGE);
					if (index >= 0) {
						voiceMessages = parseVoiceMessages(index, line);
					}
				}
			}
			// Listeners fire when the new count changed and waiting is YES or the count dropped to zero.
			mNewVoiceMessagesChanged = voiceMessages && (mMessagesWaiting || mVoiceMessagesNew == 0);
		}
	}

	private boolean parseMessagesWaiting(int index, String line) {

		// 17 is the length of "MESSAGES-WAITING:", so only the text after the colon is compared.
		String messagesWaiting = line.substring(index + 17).trim();

		return messagesWaiting.equals("YES");
	}

	private boolean parseVoiceMessages(int index, String line) {

		boolean result = true;
		// 14 is the length of "VOICE-MESSAGE:". The first space-separated token after it, such as
		// "2/8", is split on the slash into new and old counts.
		String waitingVoiceMessages = line.substring(index + 14).trim();
		String[] tokens = waitingVoiceMessages.split(" ");

		try {
			String[] voiceMessagesCount = tokens[0].split("/");

			int voiceMessagesNew = Integer.parseInt(voiceMessagesCount[0]);
			// The old count is stored even when the new count turns out unchanged.
			mVoiceMessagesOld = Integer.parseInt(voiceMessagesCount[1]);

			// Example: a line "VOICE-MESSAGE: 2/8" with a stored new count of 0 sets old to 8 and
			// new to 2 and returns true; the same line again returns false because 2 is already
			// stored.
			if (voiceMessagesNew == mVoiceMessagesNew) {
				return false;
			}
			mVoiceMessagesNew = voiceMessagesNew;

		} catch (Exception e) {
			// A count that is not a number, or has no slash part, throws here; the error is logged
			// and false is returned, so no listener is called.
			result = false;
			Log.e(e);
		}

		return result;
	}

	public int getNewVoiceMessagesCount() {
		return mVoiceMessagesNew;
	}

	public int getOldVoiceMessagesCount() {
		return mVoiceMessagesOld;
	}

	public void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	public boolean isCanceled() {
		return mCancel;
	}

}
