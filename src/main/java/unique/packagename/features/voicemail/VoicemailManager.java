/*
 * Caches the account's voicemail list in a lazily created singleton and passes each change to
 * registered listeners. The first getVoiceMessagesList call sends a siplink request; the answer
 * comes back later, when a received message body passed to parse replaces the list and notifies.
 * Deleting one message and deleteAll also replace or clear the list and notify. mRequested stops
 * repeat requests while the first is pending, and it is reset on a failed request or by deleteAll
 * so the next read asks again.
 */
package unique.packagename.features.voicemail;

import android.content.Context;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISiplinkManager;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.features.voicemail.VoicemailXmlParser.VoiceMessage;
import unique.packagename.settings.CallthroughActivity;

import com.jalvatra.sip.SipUri;

/**
 * Keeps the voicemail messages of the account. The list is asked from the server by a siplink
 * command and arrives as a SIP MESSAGE ("SIPLINK_COMMAND : voicemail messages : xml"), which
 * every received message body is checked for. Listeners hear each change of the list.
 */
public class VoicemailManager {

	/**
	 * Compared with the trimmed, lowercased text between the first and second colons of a siplink
	 * body.
	 */
	private static final String VOICEMAIL_MESSAGES_COMMAND = "voicemail messages";

	/**
	 * Created on the first getInstance; that method is synchronized, so concurrent first calls
	 * share one instance.
	 */
	private static VoicemailManager sInstance;

	/** Null until the first list arrives. */
	private ArrayList<VoiceMessage> mVoiceMessages;
	/**
	 * True once a request has been sent; stops every getVoiceMessagesList call from sending again
	 * while mVoiceMessages is still null.
	 */
	private boolean mRequested;
	/**
	 * Copy-on-write lets notifyChange iterate while a listener removes itself, e.g. from
	 * onDestroy, without a ConcurrentModificationException.
	 */
	private final List<VoicemailManagerListener> mListeners = new CopyOnWriteArrayList<VoicemailManagerListener>();

	public static synchronized VoicemailManager getInstance() {
		if (sInstance == null) {
			sInstance = new VoicemailManager();
		}
		return sInstance;
	}

	/**
	 * Calls the voicemail box, where the greeting is recorded.
	 */
	public static void record(Context context) {
		getInstance().callVoicemailNumber(context);
	}

	/**
	 * Returns the messages; the first call asks the server for them, and until they arrive the
	 * list is empty (never null: the call log adds its listener only once it has a list).
	 */
	public ArrayList<VoiceMessage> getVoiceMessagesList() {
		if (mVoiceMessages == null && !mRequested) {
			requestVoiceMessages();
		}
		// Returns the cached list itself, not a copy. This class never changes that list in place;
		// it always assigns a new one.
		return mVoiceMessages != null ? mVoiceMessages : new ArrayList<VoiceMessage>();
	}

	public void addListener(VoicemailManagerListener listener) {
		// The contains check prevents duplicate registration, which would deliver each change
		// twice.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(VoicemailManagerListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Takes the voicemail list out of a received message body; other bodies are ignored.
	 */
	public void parse(String body) {
		// The cheap prefix test comes first, so ordinary chat bodies are dropped without any
		// splitting.
		if (body == null || !body.startsWith(ISiplinkManager.SIPLINK_COMMAND_PREFIX)) {
			return;
		}
		// In the body form the class comment shows, the command is the text between the first two
		// colons. Colons inside the XML do no harm, because only the first two split the body.
		int first = body.indexOf(':');
		// second stays -1 when there is no first colon, so a body with fewer than two colons is
		// rejected below.
		int second = first < 0 ? -1 : body.indexOf(':', first + 1);
		if (second < 0 || !VOICEMAIL_MESSAGES_COMMAND.equals(body.substring(first + 1, second).trim().toLowerCase())) {
			return;
		}
		String xml = body.substring(second + 1).trim();
		VoicemailXmlParser parser = new VoicemailXmlParser();
		try {
			// Only a successful parse replaces the list; a false result or an exception keeps the
			// old list and notifies nobody.
			if (parser.parse(xml)) {
				mVoiceMessages = parser.getVoiceMessages();
				notifyChange();
			}
		} catch (Exception e) {
			Log.e("VoicemailManager error parsing voicemail list", e);
		}
	}

	/**
	 * Calls the voicemail box to listen to the message.
	 */
	public void callToVoicemail(Context context, String messageId) {
		// The message id is only logged; the call dials the same voicemail number as record.
		Log.d("VoicemailManager call to voicemail, message " + messageId);
		callVoicemailNumber(context);
	}

	/**
	 * Asks the server to delete the message (siplink command) and takes it off the list.
	 */
	public void deleteVoicemailSipLink(String messageId) throws ISiplinkManager.SiplinkException {
		// The server call comes first. If it throws, or parseInt rejects a null or non-numeric id
		// with NumberFormatException, the local list is left untouched.
		VippieApplication.getSipManager().getSiplinkManager().deleteVoicemailMessage(Integer.parseInt(messageId));
		// With no list loaded yet there is nothing to trim and no listener is told.
		if (mVoiceMessages != null) {
			// Removes entries from a copy while iterating the original, which avoids
			// ConcurrentModificationException and leaves a list already handed out unchanged.
			// Every entry with the matching id is removed.
			ArrayList<VoiceMessage> list = new ArrayList<VoiceMessage>(mVoiceMessages);
			for (VoiceMessage message : mVoiceMessages) {
				if (messageId.equals(message.id)) {
					list.remove(message);
				}
			}
			mVoiceMessages = list;
			notifyChange();
		}
	}

	/**
	 * Forgets the loaded messages, e.g. when the account's data is cleared.
	 */
	public void deleteAll() {
		// Resetting mRequested as well makes the next getVoiceMessagesList ask the server again;
		// listeners receive null in this notice.
		mVoiceMessages = null;
		mRequested = false;
		notifyChange();
	}

	/**
	 * Keeps the settings that were sent to the server in the local settings.
	 */
	public void saveSentSettings(Voicemail.Settings settings) {
		// Any mode other than "-1" counts as enabled, e.g. "0" enables voicemail.
		VippieApplication.getSettings().setVoicemailEnabled(!"-1".equals(settings.mode));
		VippieApplication.getSettings().setVoicemailSendEmail(settings.email);
	}

	private void requestVoiceMessages() {
		try {
			// Set before sending and cleared again on failure, so a later getVoiceMessagesList
			// retries.
			mRequested = true;
			VippieApplication.getSipManager().getSiplinkManager().getVoicemailMessages();
		} catch (Exception e) {
			mRequested = false;
			Log.e("VoicemailManager error requesting voicemail list", e);
		}
	}

	/**
	 * The call carries the voicemail display name: the call screen shows it, and the call log
	 * recognises the voicemail entry by it.
	 */
	private void callVoicemailNumber(Context context) {
		String number = VippieApplication.getSettings().getVoiceMailNumber();
		CallthroughActivity.vippieCallVoip(context, new SipUri(number, context.getString(R.string.call_voicemail_displayname)));
	}

	private void notifyChange() {
		// Listeners run on whichever thread made the change, so UI listeners must post to their
		// own thread.
		for (VoicemailManagerListener listener : mListeners) {
			listener.onChange(mVoiceMessages);
		}
	}

	public interface VoicemailManagerListener {
		void onChange(ArrayList<VoiceMessage> voiceMessagesList);
	}
}
