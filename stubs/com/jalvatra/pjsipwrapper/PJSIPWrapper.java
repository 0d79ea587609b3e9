// Stands in for the native SIP stack (the PJSIP library behind com.jalvatra.pjsipwrapper, whose
// methods were native) together with the SIP server it talks to. All accounts live on this one
// stack and one server, as with pjsua: an account registers when the server knows its user with
// that password (setServerAccount, called by a test or by the web-API replacement); calls,
// MESSAGEs, INFOs and presence go between accounts registered here; callbacks reach the single
// listener on the calling thread. SDP is taken from and handed to SipRTCClient the way the native
// side did (it reached the client's private members through JNI; reflection here).
package com.jalvatra.pjsipwrapper;

import android.content.Context;

import com.jalvatra.calling.SipRTCClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PJSIPWrapper {

	public interface PJSIPListener {
		void onRregState(int accountId, int status, String msg);

		void onIncomingCall(int id, String remoteUri, boolean enableVideo);

		void onCallState(int id, int callState, int statusCode, String statusInfo);

		void onPager(String from, String contentType, String message, String tag);

		void onPagerStatus(String to, String tag, int status);

		void onCallAudioMediaState(int id, int state);

		void onCallVideoMediaState(int callId, int isVideoCallRequested);

		void onCallRemoteVideoOfferCallback(int callId);

		void onMWI(int accountId, String message);

		void onPresence(String from, int status, String location);

		void onPresenceSubscriptionRequest(String user);

		void onRlmiNotifyCallback(String list, String xmlDocument);

		void onInfoCallback(String from, String message);

		void onAccountSet();
	}

	/** pjsip's PJ_EINVAL, returned for an unknown account or call. */
	private static final int EINVAL = 70004;

	private static final int PRESENCE_ONLINE = 2;
	private static final int PRESENCE_OFFLINE = 3;

	private static class Account {
		String fromUri;
		String regUri;
		String user;
		String authUser;
		String password;
		boolean mwiEnabled;
		boolean registered;
		int presenceStatus = PRESENCE_ONLINE;
		String presenceNote;
	}

	private static class Call {
		int id;
		int accountId;
		String remoteUri;
		boolean video;
		int state;
		String remoteOffer;
		String localSdp;
		Call peer;
	}

	private static PJSIPListener sListener;
	private static boolean sStarted;
	private static int sNextAccountId;
	private static int sNextCallId;
	private static int sNextServerMessage;
	private static final Map<Integer, Account> sAccounts = new LinkedHashMap<Integer, Account>();
	private static final Map<Integer, Call> sCalls = new HashMap<Integer, Call>();
	private static final Set<String> sPresenceSubscriptions = new LinkedHashSet<String>();

	// --- the server side: known users, their mailboxes and messages kept for them ---
	private static final Map<String, String> sServerAccounts = new HashMap<String, String>();
	private static final Map<String, int[]> sMailboxes = new HashMap<String, int[]>();
	/** The server's service user that answers the app's siplink commands (AbstractSiplinkManager). */
	private static final String SIPLINK_USER = "jalvatra";
	/** The voicemail messages of each user, as the voicemail list carries them. */
	private static final Map<String, List<String>> sVoicemailMessages = new HashMap<String, List<String>>();
	private static final Map<String, List<String[]>> sStoredMessages = new HashMap<String, List<String[]>>();
	/** The devices of other users (a test's second party): MESSAGEs and INFOs to them go to their own listener. */
	private static final Map<String, PJSIPListener> sPartyListeners = new HashMap<String, PJSIPListener>();

	/** Gives a user's account its own device: what is sent to that user, and its send statuses, reach listener. */
	public static synchronized void setPartyListener(String user, PJSIPListener listener) {
		sPartyListeners.put(user, listener);
	}

	/** The listener of the device where user is registered (the app's own, unless a party's). */
	private static PJSIPListener listenerOf(String user) {
		PJSIPListener party = sPartyListeners.get(user);
		return party != null ? party : sListener;
	}

	/**
	 * Makes the server know a user with this password (null forgets the user). Called where the
	 * operator creates or authorizes an account: a test or the web-API replacement.
	 */
	public static synchronized void setServerAccount(String user, String password) {
		if (password == null) {
			sServerAccounts.remove(user);
		} else {
			sServerAccounts.put(user, password);
		}
	}

	/**
	 * Sets the voicemail box of a user on the server; registered accounts of that user with MWI on
	 * get the notification.
	 */
	public static synchronized void setVoicemail(String user, int newMessages, int oldMessages) {
		sMailboxes.put(user, new int[] { newMessages, oldMessages });
		for (Map.Entry<Integer, Account> e : sAccounts.entrySet()) {
			if (e.getValue().registered && user.equals(e.getValue().user)) {
				notifyMwi(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * Leaves a message in a user's voicemail box; the list the app asks for with its siplink command
	 * (type 0 new, 1 unheard, 2 old) shows it.
	 */
	public static synchronized void addVoicemailMessage(String user, String callerAni, String displayName, int type,
			String start, int duration) {
		if (!sVoicemailMessages.containsKey(user)) {
			sVoicemailMessages.put(user, new ArrayList<String>());
		}
		List<String> box = sVoicemailMessages.get(user);
		box.add("<voicemail_message><id>" + (box.size() + 1) + "</id><caller_ani>" + callerAni + "</caller_ani><display_name>"
				+ displayName + "</display_name><message_type>" + type + "</message_type><message_start>" + start
				+ "</message_start><duration>" + duration + "</duration></voicemail_message>");
	}

	// --- stack life cycle and configuration ---

	public static synchronized int create() {
		return 0;
	}

	public static synchronized void setListener(PJSIPListener listener) {
		sListener = listener;
	}

	/**
	 * Every argument is ignored and 0 is always returned. No transport is opened and no SRV lookup
	 * of srvRecordsDomain is made; calls and messages travel only through these in-memory maps.
	 */
	public static synchronized int init(Context context, int transport, String srvRecordsDomain,
			boolean presencePublish, boolean pushNotification, boolean flag) {
		return 0;
	}

	public static synchronized int main() {
		sStarted = true;
		return 0;
	}

	public static synchronized int release() {
		if (!sStarted) {
			return EINVAL;
		}
		for (Call call : new ArrayList<Call>(sCalls.values())) {
			hangupCall(call.id);
		}
		sStarted = false;
		return 0;
	}

	/**
	 * This setter and the ones below ignore their arguments. Proxy, STUN, ICE, TURN, transport
	 * security, user agent and codec order change nothing here. A phone's offer always lists opus
	 * and telephone-event, plus VP8 for video, whatever priority was set.
	 */
	public static void setOutboundProxy(String proxy) {
	}

	public static void setStunServer(String server) {
	}

	public static void setIceEnabled(boolean enabled) {
	}

	public static void setTurnServer(boolean enabled, String server, String realm, String username, String password) {
	}

	public static void setTransportSecurity(int secureTransport, int secureSignalMode, String zrtpConfigPath) {
	}

	public static void setUserAgent(String userAgent) {
	}

	public static void setCodecPriority(String codecName, int encodingClockRate, int channelCount) {
	}

	// --- accounts and registration ---

	public static synchronized int createOrModifyAccount(String fromUri, String regUri, String realm,
			String authUserName, String password, String contactUri, boolean mwiEnabled,
			boolean allowContactRewrite, boolean forceUpdate, String sipInstance, int accountId) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			account = new Account();
			accountId = sNextAccountId++;
			sAccounts.put(accountId, account);
		}
		account.fromUri = fromUri;
		account.regUri = regUri;
		account.user = userOf(regUri);
		account.authUser = authUserName;
		account.password = password;
		account.mwiEnabled = mwiEnabled;
		if (sListener != null) {
			sListener.onAccountSet();
		}
		return accountId;
	}

	public static synchronized int[] getAccounts() {
		int[] ids = new int[sAccounts.size()];
		int i = 0;
		for (Integer id : sAccounts.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	public static synchronized int removeAccount(int accountId) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			return EINVAL;
		}
		unregisterAccount(accountId);
		sAccounts.remove(accountId);
		return 0;
	}

	/**
	 * No REGISTER goes out and nothing expires or needs refreshing. The outcome is a lookup of
	 * authUser and password in the server map, and onRregState fires before this returns. A wrong
	 * or unknown password gives 403 rather than a 401 challenge.
	 */
	public static synchronized int registerAccount(int accountId) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			return EINVAL;
		}
		String password = sServerAccounts.get(account.authUser);
		account.registered = password != null && password.equals(account.password);
		if (listenerOf(account.user) != null) {
			if (account.registered) {
				listenerOf(account.user).onRregState(accountId, 200, "OK");
			} else {
				listenerOf(account.user).onRregState(accountId, 403, "Forbidden");
			}
		}
		if (account.registered) {
			notifyMwi(accountId, account);
			notifyPresenceSubscribers(account);
			List<String[]> stored = sStoredMessages.remove(account.user);
			if (stored != null && listenerOf(account.user) != null) {
				for (String[] m : stored) {
					listenerOf(account.user).onPager(m[0], m[1], m[2], m[3]);
				}
			}
		}
		return 0;
	}

	public static synchronized int unregisterAccount(int accountId) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			return EINVAL;
		}
		if (account.registered) {
			account.registered = false;
			notifyPresenceSubscribers(account);
		}
		return 0;
	}

	/** The new address is announced by registering again. */
	public static synchronized int networkChanged(int accountId) {
		return registerAccount(accountId);
	}

	// --- calls ---

	public static synchronized int makeCall(int accountId, String uri, boolean video, boolean autoAnswer) {
		// autoAnswer is ignored, so the callee's leg still rings in state 3 until answerCall is
		// called on it.
		return startCall(accountId, uri, video);
	}

	/**
	 * The Replaces header names the parked call (the caller's call id, as the push announced it):
	 * while that call still rings, the server joins this call to it, as pjsip reports it from its
	 * own thread once the call is placed; otherwise the server routes it like any call to uri.
	 */
	public static synchronized int makeCallToParking(int accountId, String uri, boolean video, String replaceHeader) {
		String id = replaceHeader != null ? replaceHeader.replaceAll("[^0-9]", "") : "";
		final Call parked = id.isEmpty() ? null : sCalls.get(Integer.valueOf(id));
		if (parked == null || parked.state != 3 || !sAccounts.containsKey(accountId)) {
			return startCall(accountId, uri, video);
		}
		final Call call = new Call();
		call.id = sNextCallId++;
		call.accountId = accountId;
		call.remoteUri = sAccounts.get(parked.accountId).fromUri;
		call.video = video;
		call.localSdp = takeLocalSdp();
		sCalls.put(call.id, call);
		if (parked.peer != null && parked.peer.state != 6) {
			setState(parked.peer, 6, 487, reason(487)); // the replaced leg
		}
		call.peer = parked;
		parked.peer = call;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (PJSIPWrapper.class) {
					handRemoteSdp(call.id, parked.localSdp, 2);
					setState(call, 5, 200, reason(200));
					setState(parked, 5, 200, reason(200));
				}
			}
		}).start();
		return call.id;
	}

	private static int startCall(int accountId, String uri, boolean video) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			return -1;
		}
		Call call = new Call();
		call.id = sNextCallId++;
		call.accountId = accountId;
		call.remoteUri = uri;
		call.video = video;
		call.localSdp = takeLocalSdp();
		if (call.localSdp == null) {
			call.localSdp = phoneOffer(video);
		}
		sCalls.put(call.id, call);
		setState(call, 1, 100, "Trying");

		String user = userOf(uri);
		if (user != null && user.startsWith("int")) {
			user = user.substring(3); // "int" + number: the operator's gateway reaches the phone number
		}
		Integer calleeAccountId = registeredAccountOf(user);
		if (calleeAccountId == null) {
			if (sServerAccounts.containsKey(user)) {
				setState(call, 6, 480, "Temporarily Unavailable");
			} else {
				setState(call, 6, 404, "Not Found");
			}
			return call.id;
		}
		Call incoming = new Call();
		incoming.id = sNextCallId++;
		incoming.accountId = calleeAccountId;
		incoming.remoteUri = account.fromUri;
		incoming.video = video;
		incoming.remoteOffer = call.localSdp;
		incoming.state = 3;
		incoming.peer = call;
		call.peer = incoming;
		sCalls.put(incoming.id, incoming);
		if (sListener != null) {
			sListener.onIncomingCall(incoming.id, incoming.remoteUri, video);
		}
		setState(call, 3, 180, "Ringing");
		return call.id;
	}

	public static synchronized int answerCall(int id, int responseCode, boolean enableVideo) {
		Call call = sCalls.get(id);
		if (call == null || call.state == 6 || call.peer == null) {
			return EINVAL;
		}
		if (responseCode >= 300) {
			setState(call, 6, responseCode, reason(responseCode));
			setState(call.peer, 6, responseCode, reason(responseCode));
		} else if (responseCode >= 200) {
			if (call.localSdp == null) {
				call.localSdp = takeLocalSdp();
			}
			call.video = enableVideo;
			handRemoteSdp(call.peer.id, call.localSdp, 2);
			setState(call.peer, 5, responseCode, reason(responseCode));
			setState(call, 5, responseCode, reason(responseCode));
			if (sListener != null) {
				for (Call leg : new Call[] { call, call.peer }) {
					sListener.onCallAudioMediaState(leg.id, 1);
					sListener.onCallVideoMediaState(leg.id, enableVideo && leg.video ? 1 : 0);
				}
			}
		} else {
			setState(call.peer, 3, responseCode, reason(responseCode));
		}
		return 0;
	}

	public static synchronized int hangupCall(int id) {
		Call call = sCalls.get(id);
		if (call == null || call.state == 6) {
			return EINVAL;
		}
		int code = call.state == 5 ? 200 : 487;
		setState(call, 6, code, reason(code));
		if (call.peer != null && call.peer.state != 6) {
			setState(call.peer, 6, code, reason(code));
		}
		return 0;
	}

	public static synchronized String getCallInfo(int id) {
		Call call = sCalls.get(id);
		if (call == null) {
			return "";
		}
		return String.format("Call %d: %s, state %d, %s", id, call.remoteUri, call.state, call.video ? "audio+video" : "audio");
	}

	/**
	 * Only the call state is checked: digits and mode are ignored and no tone reaches the peer.
	 */
	public static synchronized int dialDTMF(int callId, String digits, int mode) {
		Call call = sCalls.get(callId);
		return call != null && call.state == 5 ? 0 : EINVAL;
	}

	public static synchronized int setCallHold(int callId, boolean hold) {
		Call call = sCalls.get(callId);
		if (call == null || call.state != 5) {
			return EINVAL;
		}
		if (sListener != null) {
			sListener.onCallAudioMediaState(call.id, hold ? 2 : 1);
			sListener.onCallAudioMediaState(call.peer.id, hold ? 3 : 1);
		}
		// the peer's answer to the re-INVITE: its description again, a new version of it
		if (call.peer.localSdp != null) {
			Matcher version = Pattern.compile("(?m)^(o=\\S+ \\S+ )(\\d+)").matcher(call.peer.localSdp);
			call.peer.localSdp = version.find() ? version.replaceFirst("$1" + (Long.parseLong(version.group(2)) + 1))
					: call.peer.localSdp;
			handRemoteSdp(call.id, call.peer.localSdp, 2);
		}
		return 0;
	}

	/** Sends a fresh local offer; the peer learns of it as a remote offer. */
	public static synchronized int setCallReInvite(int callId) {
		Call call = sCalls.get(callId);
		if (call == null || call.state != 5) {
			return EINVAL;
		}
		call.localSdp = takeLocalSdp();
		handRemoteSdp(call.peer.id, call.localSdp, 0);
		if (sListener != null) {
			sListener.onCallRemoteVideoOfferCallback(call.peer.id);
		}
		return 0;
	}

	/**
	 * Both conference hooks are empty, so no audio is mixed between calls.
	 */
	public static void addToConference(int callId) {
	}

	public static void removeFromConference(int callId) {
	}

	/** Blind transfer: the peer calls the target and this call ends. */
	public static synchronized int transferCall(int callId, String to) {
		// The transfer completes at once with 202. The peer's new call starts from inside this
		// method, and no progress of the transfer is reported back to this side.
		Call call = sCalls.get(callId);
		if (call == null || call.state != 5) {
			return EINVAL;
		}
		Call peer = call.peer;
		setState(call, 6, 202, "Accepted");
		peer.peer = null;
		setState(peer, 6, 200, "OK");
		startCall(peer.accountId, to, peer.video);
		return 0;
	}

	/** Attended transfer: the two peers are joined and both calls of this side end. */
	public static synchronized int transferCalls(int callId1, int callId2) {
		Call call1 = sCalls.get(callId1);
		Call call2 = sCalls.get(callId2);
		if (call1 == null || call2 == null || call1.state != 5 || call2.state != 5) {
			return EINVAL;
		}
		Call peer1 = call1.peer;
		Call peer2 = call2.peer;
		call1.peer = null;
		call2.peer = null;
		setState(call1, 6, 200, "OK");
		setState(call2, 6, 200, "OK");
		peer1.peer = peer2;
		peer2.peer = peer1;
		return 0;
	}

	// --- hooks of SipRTCClient (native there) ---

	public static synchronized boolean isCallAllowed(int id) {
		Call call = sCalls.get(id);
		return call != null && call.state != 6;
	}

	/** The remote offer of an incoming call. */
	public static synchronized String onIncomingUiConnected(int id) {
		Call call = sCalls.get(id);
		return call != null ? call.remoteOffer : null;
	}

	/** The local answer is ready: it goes to the caller as early media with 183. */
	public static synchronized void onLocalAnswerReady(int id) {
		Call call = sCalls.get(id);
		if (call == null || call.state == 6 || call.peer == null) {
			return;
		}
		call.localSdp = takeLocalSdp();
		handRemoteSdp(call.peer.id, call.localSdp, 1);
		setState(call.peer, 3, 183, "Session Progress");
	}

	// --- MESSAGE and INFO ---

	/**
	 * PJSIPManager hands the content type as mimeType and the message id as messageId; the
	 * receiver gets both, the sender gets the final status with its tag.
	 */
	public static synchronized int sendSMS(int accountId, String message, String to, String from,
			String mimeType, String messageId, String tag) {
		if (!sAccounts.containsKey(accountId)) {
			return EINVAL;
		}
		String user = userOf(to);
		Integer receiver = registeredAccountOf(user);
		int status;
		String reply = null;
		if (SIPLINK_USER.equals(user) && message.startsWith("SIPLINK_COMMAND : Get VoiceMail messages")) {
			status = 200;
			List<String> box = sVoicemailMessages.get(userOf(from));
			StringBuilder list = new StringBuilder("SIPLINK_COMMAND : voicemail messages : <voicemail_messages>");
			for (int i = 0; box != null && i < box.size(); i++) {
				list.append(box.get(i));
			}
			reply = list.append("</voicemail_messages>\r\n").toString();
		} else if (receiver != null) {
			status = 200;
			if (listenerOf(user) != null) {
				listenerOf(user).onPager(from, mimeType, message, messageId);
			}
		} else if (sServerAccounts.containsKey(user)) {
			status = 202;
			List<String[]> stored = sStoredMessages.get(user);
			if (stored == null) {
				stored = new ArrayList<String[]>();
				sStoredMessages.put(user, stored);
			}
			stored.add(new String[] { from, mimeType, message, messageId });
		} else {
			status = 404;
		}
		if (listenerOf(userOf(from)) != null) {
			listenerOf(userOf(from)).onPagerStatus(to, tag, status);
			if (reply != null) {
				listenerOf(userOf(from)).onPager(to, "text/plain", reply, "srv" + (sNextServerMessage++));
			}
		}
		return 0;
	}

	/**
	 * A MESSAGE the server itself sends on behalf of a user (e.g. a group chat's): delivered to the
	 * registered receiver, else kept until it registers.
	 */
	public static synchronized void deliverFromServer(String from, String toUser, String message) {
		String id = "srv" + (sNextServerMessage++);
		if (registeredAccountOf(toUser) != null && listenerOf(toUser) != null) {
			listenerOf(toUser).onPager(from, "text/plain", message, id);
		} else if (sServerAccounts.containsKey(toUser)) {
			List<String[]> stored = sStoredMessages.get(toUser);
			if (stored == null) {
				stored = new ArrayList<String[]>();
				sStoredMessages.put(toUser, stored);
			}
			stored.add(new String[] { from, "text/plain", message, id });
		}
	}

	public static synchronized int sendInfo(int accountId, String message, String to, String from,
			String charset, String contentType) {
		if (!sAccounts.containsKey(accountId)) {
			return EINVAL;
		}
		// A receiver that is not registered drops the INFO without notice, and 0 is still
		// returned. The sender gets no final status for an INFO.
		if (registeredAccountOf(userOf(to)) != null && listenerOf(userOf(to)) != null) {
			listenerOf(userOf(to)).onInfoCallback(from, message);
		}
		return 0;
	}

	// --- presence ---

	public static synchronized int publishMyPresence(int accountId, int status, String location) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			return EINVAL;
		}
		account.presenceStatus = status;
		account.presenceNote = location;
		notifyPresenceSubscribers(account);
		return 0;
	}

	public static synchronized int subscribeForPresence(String uri, boolean subscribe) {
		String user = userOf(uri);
		if (!subscribe) {
			sPresenceSubscriptions.remove(user);
			return 0;
		}
		sPresenceSubscriptions.add(user);
		Integer target = registeredAccountOf(user);
		if (sListener != null) {
			if (target != null) {
				Account subscriber = firstRegisteredAccount();
				if (subscriber != null) {
					sListener.onPresenceSubscriptionRequest(subscriber.regUri);
				}
				Account account = sAccounts.get(target);
				sListener.onPresence(account.regUri, account.presenceStatus, account.presenceNote);
			} else {
				sListener.onPresence(uri, PRESENCE_OFFLINE, null);
			}
		}
		return 0;
	}

	/** A refused subscriber stops getting this account's presence. */
	public static synchronized int sendPresenceSubscribeRequestResponse(int accountId, String user, boolean accept) {
		if (!sAccounts.containsKey(accountId)) {
			return EINVAL;
		}
		if (!accept) {
			sPresenceSubscriptions.remove(sAccounts.get(accountId).user);
		}
		return 0;
	}

	/** The resource list of the account holds the users whose presence it subscribed to. */
	public static synchronized int rlmiSubscribeToList(int accountId, String list) {
		Account account = sAccounts.get(accountId);
		if (account == null) {
			return EINVAL;
		}
		if (sListener != null) {
			sListener.onRlmiNotifyCallback(list, rlmiNotify(account));
		}
		return 0;
	}

	public static synchronized int rlmiUnsubscribeFromList(int accountId, String list) {
		return sAccounts.containsKey(accountId) ? 0 : EINVAL;
	}

	// --- helpers ---

	private static void setState(Call call, int state, int code, String reason) {
		call.state = state;
		if (sListener != null) {
			sListener.onCallState(call.id, state, code, reason);
		}
	}

	private static String reason(int code) {
		switch (code) {
		case 180:
			return "Ringing";
		case 183:
			return "Session Progress";
		case 200:
			return "OK";
		case 486:
			return "Busy Here";
		case 487:
			return "Request Terminated";
		case 603:
			return "Decline";
		default:
			return "";
		}
	}

	private static void notifyMwi(int accountId, Account account) {
		int[] box = sMailboxes.get(account.user);
		if (account.mwiEnabled && box != null && sListener != null) {
			sListener.onMWI(accountId, String.format("Messages-Waiting: %s\r\nVoice-Message: %d/%d (0/0)\r\n",
					box[0] > 0 ? "yes" : "no", box[0], box[1]));
		}
	}

	private static void notifyPresenceSubscribers(Account account) {
		if (sPresenceSubscriptions.contains(account.user) && sListener != null) {
			sListener.onPresence(account.regUri, account.registered ? account.presenceStatus : PRESENCE_OFFLINE,
					account.presenceNote);
		}
	}

	private static String rlmiNotify(Account subscriber) {
		String boundary = "rlmi-boundary";
		StringBuilder body = new StringBuilder();
		body.append("--").append(boundary).append("\r\n")
				.append("Content-Type: application/rlmi+xml;charset=\"UTF-8\"\r\nContent-ID: <list>\r\n\r\n")
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list xmlns=\"urn:ietf:params:xml:ns:rlmi\" uri=\"")
				.append(subscriber.regUri).append("\" version=\"1\" fullState=\"true\">");
		int i = 0;
		for (String user : sPresenceSubscriptions) {
			body.append("<resource uri=\"").append(presenceEntity(user)).append("\"><instance id=\"").append(i)
					.append("\" state=\"active\" cid=\"p").append(i++).append("\"/></resource>");
		}
		body.append("</list>\r\n");
		i = 0;
		for (String user : sPresenceSubscriptions) {
			Integer id = registeredAccountOf(user);
			Account account = id != null ? sAccounts.get(id) : null;
			int status = account != null ? account.presenceStatus : PRESENCE_OFFLINE;
			String entity = presenceEntity(user);
			body.append("--").append(boundary).append("\r\n")
					.append("Content-Type: application/pidf+xml;charset=\"UTF-8\"\r\nContent-ID: <p").append(i++)
					.append(">\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?><presence xmlns=\"urn:ietf:params:xml:ns:pidf\"")
					.append(" xmlns:dm=\"urn:ietf:params:xml:ns:pidf:data-model\"")
					.append(" xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\" entity=\"").append(entity)
					.append("\"><tuple id=\"t\"><status><basic>").append(status == PRESENCE_OFFLINE ? "closed" : "open")
					.append("</basic></status>");
			if (account != null && account.presenceNote != null) {
				body.append("<note><text>").append(account.presenceNote).append("</text></note>");
			}
			body.append("</tuple>");
			if (status == 4 || status == 5) {
				body.append("<dm:person><rpid:activities>").append(status == 4 ? "<rpid:away/>" : "<rpid:busy/>")
						.append("</rpid:activities></dm:person>");
			}
			body.append("</presence>\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		return "NOTIFY " + subscriber.regUri + " SIP/2.0\r\n"
				+ "Event: presence\r\n"
				+ "Require: eventlist\r\n"
				+ "Content-Type: multipart/related;type=\"application/rlmi+xml\";boundary=" + boundary + "\r\n"
				+ "Content-Length: " + body.length() + "\r\n\r\n" + body;
	}

	private static String presenceEntity(String user) {
		Integer id = registeredAccountOf(user);
		return id != null ? sAccounts.get(id).regUri : "sip:" + user;
	}

	private static Integer registeredAccountOf(String user) {
		for (Map.Entry<Integer, Account> e : sAccounts.entrySet()) {
			if (e.getValue().registered && e.getValue().user != null && e.getValue().user.equals(user)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static Account firstRegisteredAccount() {
		for (Account account : sAccounts.values()) {
			if (account.registered) {
				return account;
			}
		}
		return null;
	}

	/** The user part of "sip:user@host...", also inside a display name form "Name" <sip:...>. */
	static String userOf(String uri) {
		if (uri == null) {
			return null;
		}
		int start = uri.indexOf("sip:");
		String rest = start >= 0 ? uri.substring(start + 4) : uri;
		int end = 0;
		while (end < rest.length() && "@;:>".indexOf(rest.charAt(end)) < 0) {
			end++;
		}
		return rest.substring(0, end);
	}

	/** The offer of a caller outside the app (a SIP phone): opus and DTMF events, VP8 when video. */
	private static String phoneOffer(boolean video) {
		String media = "c=IN IP4 127.0.0.1\r\na=sendrecv\r\n";
		String sdp = "v=0\r\no=- " + sNextCallId + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
				+ "m=audio 40000 RTP/AVP 111 126\r\n" + media
				+ "a=rtpmap:111 opus/48000/2\r\na=rtpmap:126 telephone-event/8000\r\n";
		return video ? sdp + "m=video 40002 RTP/AVP 100\r\n" + media + "a=rtpmap:100 VP8/90000\r\n" : sdp;
	}

	/** SipRTCClient's current local description as SDP text (SipRTCClient.getLocalSdp waits for it). */
	private static String takeLocalSdp() {
		try {
			Object client = rtcClient();
			if (client == null) {
				return null;
			}
			Method m = SipRTCClient.class.getDeclaredMethod("getLocalSdp");
			m.setAccessible(true);
			Object sdp = m.invoke(client);
			return sdp != null ? sdp.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Hands a remote description to SipRTCClient.setRemoteSdp (type 0 offer, 1 provisional, 2 answer). */
	private static void handRemoteSdp(int callId, String sdp, int type) {
		if (sdp == null) {
			return;
		}
		try {
			Object client = rtcClient();
			if (client != null) {
				Method m = SipRTCClient.class.getDeclaredMethod("setRemoteSdp", int.class, String.class, int.class);
				m.setAccessible(true);
				m.invoke(client, callId, sdp, type);
			}
		} catch (Exception e) {
			// no client to take it
		}
	}

	private static Object rtcClient() throws Exception {
		Method m = SipRTCClient.class.getDeclaredMethod("getClient");
		m.setAccessible(true);
		return m.invoke(null);
	}
}
