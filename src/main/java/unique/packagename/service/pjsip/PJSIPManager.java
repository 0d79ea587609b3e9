/*
 * Puts the native SIP wrapper behind static methods that share one set of static fields: the
 * application context, the current account id, the account's server, user and port, the transport
 * mode and an init flag. setContext should come first, because broadcasts and the ZRTP config path
 * use the context. init then reads settings, installs the callback listener, applies NAT,
 * user-agent and media-security settings, and starts the stack. createOrModifyAccount stores the
 * account fields and id that calls, messages and presence requests reuse, and release removes
 * every account and stops the stack. Most operations return early, or return -1, when init has not
 * completed.
 */
package unique.packagename.service.pjsip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.settings.Settings;
import com.jalvatra.settings.Settings.Transport;
import com.jalvatra.settings.Settings.TransportStream;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.util.VersionManager;

/**
 * Provides calls to PJSIP framework:
 * - SIP stack initialization
 * - making / receiving / hanging up calls
 * - account registration / unregistration
 * - call modes
 */
public class PJSIPManager {

	/**
	 * Used for the listener's broadcasts and activity launches and to locate the ZRTP config file;
	 * while it is null, broadcastIntent sends nothing.
	 */
	protected static Context sContext = null;

	/**
	 * -1 means no account; createOrModifyAccount passes the previous value to the wrapper and
	 * replaces it with the wrapper's result.
	 */
	private static int sAccountId = -1;
	
	/**
	 * SIP port of the account, also written onto the URIs of outgoing calls, info requests and
	 * presence subscriptions.
	 */
	private static int sPort;
	
	private static String sAuthUserName;
	private static String sDisplayName;
	private static String sServer;
	private static String sUserName;

	/**
	 * Transport mode from settings, set in init; addTransportTag turns it into URI parameters.
	 */
	private static int sTransport;
	
	/**
	 * Written by the listener on each registration callback and reset to -1 whenever an account is
	 * created or modified.
	 */
	static int sRegistrationStatus;

	/**
	 * Set only after both native init steps succeed and cleared at the start of release; nearly
	 * every public operation checks it first.
	 */
	private static boolean isInited;

	/**
	 * Sets context for PJSIPWrapper library.
	 * @param context
	 */
	public static void setContext(Context context) {
		// Must run before init when the ZRTP security transport is configured, because that config
		// file's path is resolved through this context.
		sContext = context;
	}

	/**
	 * Initializes PJSIP library structures.
	 * @return
	 */
	public static int create() {
		// Returns the wrapper's status unchanged and does not set the init flag; init performs the
		// separate init and main steps.
		return PJSIPWrapper.create();
	}

	/**
	 * The listener is installed and the configuration applied before the native init, and the flag
	 * is set only after main succeeds, so a thrown exception leaves the manager uninitialised.
	 */
	public static synchronized void init(Context context) throws PJSIPException {
		AndroidSettings settings = VippieApplication.getSettings();

		int transport = settings.getTransport();
		Log.v("SipService: Transport mode: " + Settings.Transport.getText(transport));
		// Stored before any config step, because the outbound-proxy value and later URIs read it
		// through addTransportTag.
		sTransport=transport;
		boolean isSipPresencePublishEnabled = settings.isSipPresencePublishEnabled();
		boolean isPushNotificationEnabled = settings.isPushNotificationEnabled();
		
		if (isPushNotificationEnabled) {
		    VippieApplication.registerPushNotificationService();
		}
		
		// No SRV domain is configured, so null is passed to the wrapper.
		String srvRecordsDomain = null;
		Log.d(String.format("PJSIPManager.init: transport=%s ,srvRecordsDomain=%s",
				Settings.Transport.getText(transport), srvRecordsDomain));
		PJSIPWrapper.setListener(new PJSIPManager$PJSIPListenerImpl());
		initPjSipConfig(settings);
		int status = PJSIPWrapper.init(context, transport, srvRecordsDomain, isSipPresencePublishEnabled, isPushNotificationEnabled, true);
		if (status != 0) {
			// A non-zero status aborts before main runs, leaving isInited false.
			throw new PJSIPException("PJSIPWrapper.init: " + status);
		}

		status = PJSIPWrapper.main();
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.main(): " + status);
		}
		isInited = true;
	}

	private static void initPjSipConfig(AndroidSettings settings) {
		setNatTraversal(settings);
		setUserAgent();
		setTransportStreamEncription(settings);
	}

	/**
	 * Also rerun by reloadNatTraversal, which applies changed settings without restarting the
	 * stack.
	 */
	private static void setNatTraversal(AndroidSettings settings) {
		setOutboundProxy(settings);
		setStunServer(settings);
		setIceEnabled(settings);
		setTurnServer(settings);
	}

	private static void setOutboundProxy(AndroidSettings settings) {
	    
	    // The value read from settings is passed to the wrapper; an empty one is sent as null.
	    String value = settings.getOutboundProxy();
	    
		// For example, with transport 1 a proxy value "host" becomes "sip:host;lr;transport=tcp",
		// while a value already starting with "sip:" is passed unchanged with no parameters added.
		if (isNullOrEmpty(value)) {
			value = null;
		} else if (!value.startsWith("sip:")) {
			value = "sip:" + value + addTransportTag();
		}

		Log.d("PJSipManager.setOutboundProxy=" +value);
		PJSIPWrapper.setOutboundProxy(value);
	}

	private static void setStunServer(AndroidSettings settings) {
		String value = null;
		int stunMode = settings.getStunMode();
		value = settings.getStunServer();
		// Mode 1 uses the SIP server as STUN server, mode 2 keeps the configured STUN server, and
		// any other mode passes null.
		switch (stunMode) {
		case 1:
			value = settings.getSipServer();
			break;
		case 2:
			break;
		default:
			value = null;
			break;
		}
		// An empty string from either source is also sent as null.
		if (isNullOrEmpty(value)) {
			value = null;
		}

		Log.d("PJSipManager.setStunServer=" +value);
		PJSIPWrapper.setStunServer(value);
	}

	private static void setIceEnabled(AndroidSettings settings) {
		boolean enabled = settings.isIceEnabled();
		Log.d("PJSipManager.setIceEnabled=" +enabled);
		PJSIPWrapper.setIceEnabled(enabled);
	}

	private static void setTurnServer(AndroidSettings settings) {
		boolean enabled = settings.isTurnEnabled();
		// When TURN is disabled, the wrapper receives no TURN call at all.
		if (enabled) {
			String turnServer = settings.getTurnServer();
			String realm = settings.getTurnRealm();
			String username = settings.getTurnUsername();
			String password = settings.getTurnPassword();
			Log.d(String.format("PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s", enabled, turnServer,realm,username,password));
			PJSIPWrapper.setTurnServer(enabled, turnServer, realm, username, password);			
		}

	}

	private static void setTransportStreamEncription(AndroidSettings settings) {
		int  secureTransport = settings.getSecurityTransport();
		// The signalling mode is always 1 here, whatever the settings hold.
		int secureSignalMode = 1;
		// Stays empty unless the ZRTP check below applies.
		String zrtpConfigPath = "";
		Log.d(String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d", 
				Settings.TransportStream.getText(secureTransport), secureSignalMode));
		// transport 3 uses ZRTP and needs its config file
		if (secureTransport == 3) {
			zrtpConfigPath = settings.getZrtpConfigFile(sContext).getAbsolutePath();
		}
		PJSIPWrapper.setTransportSecurity(secureTransport, secureSignalMode, zrtpConfigPath);
	}
	private static void setUserAgent() {
		PJSIPWrapper.setUserAgent(getUserAgent());
	}

	public synchronized static void release() throws PJSIPException {
		// Repeated calls after a release are logged and ignored.
		if (!isInited){
			Log.v("PJSIPManager release ignored - already released");
			return;
		}
		// Cleared before the native teardown, so once release starts, later calls are ignored even
		// if it then throws.
		isInited = false;
		// Accounts are removed while the stack is still running, before the wrapper is released.
		removeAccounts();

		int status = PJSIPWrapper.release();
		// The listener is detached even when release reports a failure, so no further callbacks
		// reach the broadcast code.
		PJSIPWrapper.setListener(null);
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.release(): " + status);
		}
	}

	public synchronized static void register() {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring register");
			return;
		}
		Log.d("PJSIPManager register accound id:"+sAccountId);
		// Passes the stored id as it is, including -1 when no account has been created.
		PJSIPWrapper.registerAccount(sAccountId);
	}
	/**
	 * Creates new account in PJSIP wrapper library settings block basing on Android settings object.
	 * @throws PJSIPException
	 */
	public synchronized static void createOrModifyAccount() throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring register");
			return;
		}
		Settings settings = VippieApplication.getSettings();
		VippieApplication.releaseSettings();
		
		String userName = settings.getUserName();
		String password = settings.getPassword();
		String sipServer = settings.getSipServer();
		int    sipPort = settings.getSipPort();
		String authUserName = settings.getAuthUserName();
		String displayName = settings.getDisplayName();    
		boolean allowContactRewrite = settings.getAllowContactRewrite(); 
		
		// forceUpdate is always false on this path.
		createOrModifyAccount(userName, password, sipServer, sipPort, authUserName, displayName, allowContactRewrite, false);
		
		Log.d("PJSIPManager createOrModifyAccount: id=" + sAccountId);
		// A negative id from the wrapper means the account was not created; the stored id keeps
		// that value.
		if (sAccountId < 0) {
			throw new PJSIPException("PJSIPWrapper.register(): accountId="+ sAccountId);
		}
	}

	public synchronized static void networkChanged(){
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring networkChanged");
			return;
		}
		PJSIPWrapper.networkChanged(sAccountId);
	}

	public synchronized static void unregister()  {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring unregister");
			return;
		}
		PJSIPWrapper.unregisterAccount(sAccountId);
	}

	private static void releaseSafely() {
		try {
			release();
		} catch (Exception e) {
			Log.w("PJSIPManager error in release: " + e);
		}
	}

	public synchronized static int makeCall(SipUri uri, boolean video, boolean autoAnswer) throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring call");
			return -1;
		}
			// A negative id means no account has been created successfully since init, or it was
			// removed.
			if (sAccountId < 0) {
				throw new PJSIPException("PJSIPWrapper.makeCall: Account not registered");
			}
			// The account's port and transport parameters overwrite those of the given SipUri, and
			// the caller's object stays changed afterwards.
			uri.setPort(sPort);
			uri.setParams(addTransportTag());
			Log.d(String.format(
					"PJSIPManager make call - uri: %s",
					uri));
			int callId = PJSIPWrapper.makeCall(sAccountId, uri.getFullUriString(), video, autoAnswer);
			// A negative call id signals failure; a valid id is what releaseCall, acceptCall and
			// the listener's events refer to.
			if (callId < 0) {
				throw new PJSIPException("PJSIPWrapper.makeCall: callId=" + callId);
			}
			return callId;
	}

	public synchronized static int makeCallToParking(SipUri uri, boolean video, String replaceHeader) throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring call");
			return -1;
		}
			if (sAccountId < 0) {
				throw new PJSIPException("PJSIPWrapper.makeCall: Account not registered");
			}
			// Unlike makeCall, the port of the given URI is kept; only the transport parameters
			// are replaced.
			uri.setParams(addTransportTag());
			Log.d(String.format(
					"PJSIPManager make call - uri: %s replaceHeader:%s",
					uri, replaceHeader));
			int callId = PJSIPWrapper.makeCallToParking(sAccountId, uri.getFullUriString(), video, replaceHeader);
			if (callId < 0) {
				throw new PJSIPException("PJSIPWrapper.makeCall: callId=" + callId);
			}
			return callId;
	}
	
	
	public synchronized static void releaseCall(int id) throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring release call");
			return;
		}
		// Negative ids, such as the -1 that makeCall returns before init, are ignored.
		if (id < 0) {
			Log.w("PJSIPManager releasing call with id < 0 ignored");
			return;
		}
			int status = PJSIPWrapper.hangupCall(id);
			if (status != 0) {
				throw new PJSIPException("PJSIPWrapper.makeCall: status="
						+ status);
			}
	}

	public synchronized static void acceptCall(int id, boolean enableVideo) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring accept call");
			return;
		}
		if (id < 0) {
			Log.w("PJSIPManager answering call with id < 0 ignored");
			return;
		}
		// 200 is the SIP success response, so the call is answered.
		answerCall(id, 200, enableVideo);
	}

	public synchronized static void rejectCall(int id) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring reject call");
			return;
		}
		if (id < 0) {
			Log.w("PJSIPManager rejecting call with id < 0 ignored");
			return;
		}
		// 486 is the SIP busy response, and video is never enabled when rejecting.
		answerCall(id, 486, false);
	}

	private synchronized static void answerCall(int id, int responseCode, boolean enableVideo) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring answer call");
			return;
		}
		// Failures are only logged here, while releaseCall throws on a non-zero status.
		int status = PJSIPWrapper.answerCall(id, responseCode, enableVideo);
		if (status != 0) {
			Log.w("PJSIPWrapper.answerCall: cannot answerCall on callId="
					+ id + " status=" + status);
		}
	}

	public synchronized static String getCallInfo(int id) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring answer call");
			return "";
		}

		Log.v("INFO: "+PJSIPWrapper.getCallInfo(id));

		return PJSIPWrapper.getCallInfo(id);
	}

	/**
	 * Dials DTMF.
	 * @param callId 
	 * @param digits
	 * @throws PJSIPException
	 */
	public synchronized static void dialDTMF(int callId, String digits, int mode) throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring dial DTMF");
			return;
		}
		int status = 0;
		status = PJSIPWrapper.dialDTMF(callId, digits, mode);
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.dialDTMF: status=" + status);
		}
	}

	/**
	 * Sets call on hold.
	 * 
	 * @param hold
	 *            true if call is to be held.
	 * @throws PJSIPException
	 */
	public static void setCallHold(int callId, boolean hold) throws PJSIPException {

		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring call hold");
			return;
		}

		int status = PJSIPWrapper.setCallHold(callId, hold);
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.setCallHold: status=" + status);
		}
	}

	/**
	 * Sets call video reinvite.
	 * 
	 * @throws PJSIPException
	 */
	public static void setCallReinvite(int callId) throws PJSIPException {

		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring call set video");
			return;
		}

		int status = 0;
		status = PJSIPWrapper.setCallReInvite(callId);
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.setCallReinvite: status="
					+ status);
		}
	}



	public synchronized static void addToConference(int callId) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring add to conference");
			return;
		}
		PJSIPWrapper.addToConference(callId);
	}

	public synchronized static void removeFromConference(int callId) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring remove from conference");
			return;
		}
		PJSIPWrapper.removeFromConference(callId);
	}

	public static void transferCall(int callId, SipUri to) throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring transfer call");
			return;
		}

		// Only the transport parameters are set on the target; its port is left as given.
		to.setParams(addTransportTag());
		int status = PJSIPWrapper.transferCall(callId, to.getFullUriString());
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.transferCall: status=" + status);
		}
	}

	public synchronized static void transferCalls(int callId1, int callId2) throws PJSIPException {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring transfers calls");
			return;
		}

		int status = PJSIPWrapper.transferCalls(callId1, callId2);
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.transferCalls: status=" + status);
		}
	}

	public static void sendInfo(String content, SipUri to, String charset, String contentType) throws PJSIPException {

		if (!isInited){
			Log.w("PJSIPManager not inited - send info");
			return;
		}

		// The sender URI is rebuilt from the account fields stored by createOrModifyAccount,
		// including the display name, so it reflects the last account set.
		String from = getMyURI().getFullUriString();
		// single-character content is padded with a space
		String message = (content.length() == 1) ? content + " " : content;

		to.setPort(sPort);
		to.setParams(addTransportTag());
		Log.d(String.format(
				"PJSIPManager - send info - uri: %s from: %s callId: %smessage: %d char(s)",
				to, from, contentType, content.length()));
		int status = PJSIPWrapper.sendInfo(sAccountId, message, to.getFullUriString(),	from, charset, contentType);
		Log.d(String.format("PJSIPWrapper send info - status: %d uri: %s", status, to));

		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.sendInfo: status=" + status);
		}

	}

	public static void sendMessage(String content, SipUri to, String charset, String contentType, String tag) throws PJSIPException {

		if (!isInited){
			Log.w("PJSIPManager not inited - send message");
			return;
		}

		String from = getMyURI().getFullUriString();

		// single-character content is padded with a space
		String message = (content.length() == 1) ? content + " " : content;

		// The port is not overwritten here, unlike in sendInfo; only the transport parameters are
		// added.
		to.setParams(addTransportTag());
		Log.d(String.format(
				"PJSIPManager - send message - uri: %s from: %s uri1: %s message: %d char(s) confirmationId: %s",
				to, from, to, content != null ? content.length() : -1, tag));
		// The tag is passed through as the message's confirmation id.
		int status = PJSIPWrapper.sendSMS(sAccountId, message, to.getFullUriString(), from, charset, contentType, tag);
		Log.d(String.format("PJSIPWrapper sendSMS - status: %d uri: %s", status, to));
		if (status != 0) {
			throw new PJSIPException("PJSIPWrapper.sendMessage: status=" + status);
		}

	}

	/**
	 * Sets codec priority.
	 * @param codecName
	 * @param encodingClockRate
	 * @param channelCount
	 */
	public synchronized static void setCodecPriority(String codecName, int encodingClockRate, int channelCount) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring set codec priority");
			return;
		}
		PJSIPWrapper.setCodecPriority(codecName, encodingClockRate, channelCount);

	}

	public synchronized static int publishMyPresence(int status, String location) {

		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring publishMyPresence");
			return -1;
		}
		return PJSIPWrapper.publishMyPresence(sAccountId, status, location);
	}

	public synchronized static int subscribeForPresence(SipUri user, boolean subscribe) {

		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring subscribeForPresence");
			return -1;
		}
		// Port and transport parameters are overwritten on the given URI, as in makeCall, before
		// subscribing.
		user.setPort(sPort);
		user.setParams(addTransportTag());

		Log.w(String.format("PJSIPManager subscribe to presence:%s subscribe:%b", user, subscribe ));
		return PJSIPWrapper.subscribeForPresence(user.getFullUriString() , subscribe);
	}
	
	public synchronized static int sendPresenceSubscribeRequestResponse(String user, boolean accept) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
			return -1;
		}
		return PJSIPWrapper.sendPresenceSubscribeRequestResponse(sAccountId,user, accept);
		
	}

	/**
	 * With transport 1 this returns ";lr;transport=tcp", with 2 ";lr;transport=tls", and with any
	 * other value an empty string, so no parameters are added.
	 */
	private static String addTransportTag() {
		String tag="";
		switch (sTransport) {
		case 1:
			tag = ";lr;transport=tcp";
			break;
		case 2:
			tag = ";lr;transport=tls";
			break;
		}
		return tag;
		
	}

	public static String getUserAgent() {
		// Joins the app version, the Android release in parentheses and the device model, with no
		// space before the model.
		String userAgent = "Phonelet/" + VersionManager.getAppVersion()
		        + " (Android " + Build.VERSION.RELEASE + ")" + Build.MODEL;
		Log.d("PJSIPManager.init: userAgent=" + userAgent);
		return userAgent;
	}

	/**
	 * Creates new account settings block of according to given parameters.
	 * @param userName
	 * @param password
	 * @param sipServer
	 * @param sipPort
	 * @param authUserName
	 * @param displayName
	 * @param allowContactRewrite
	 * @param forceUpdate
	 */
	private static void createOrModifyAccount(
			String userName, String password, String sipServer, int sipPort, String authUserName, String displayName,
			boolean allowContactRewrite, boolean forceUpdate) {

		// These fields are reused by getMyURI, makeCall and the presence calls, so later requests
		// always target the last account set here.
		sServer = sipServer;
		sUserName = userName;
		sDisplayName = displayName;
		sAuthUserName = authUserName;
		sPort    = sipPort;
		
		// Empty display and auth names are stored as null; a null auth name then falls back to the
		// user name in the wrapper call below.
		if (isNullOrEmpty(sDisplayName)) {
			sDisplayName = null;
		}

		if (isNullOrEmpty(sAuthUserName)) {
			sAuthUserName = null;
		}
		
		
		// The registration URI has an empty display name and carries the transport parameters.
		SipUri regUri = new SipUri(sUserName, sServer, sPort, "", addTransportTag());
		
		String  regUriStr = regUri.getFullUriString();
		
		// The contact URI is the registration URI with ";hide" appended.
		String contactUri = regUri.getFullUriString() + ";hide";
		// Setting the display name only after the two strings above keeps it out of them and puts
		// it in the from URI alone.
		regUri.setDisplayName(sDisplayName);
		String fromUri = regUri.getFullUriString();
		
		// Reset so getRegistrationStatus reports -1 until the listener delivers a new registration
		// state.
		sRegistrationStatus=-1;
		
		String sipInstance = prepareSipInstanceFromDeviceId();
		
		Log.d(String.format("SIP createOrModifyAccount: from=%s reguri=%s instance=%s", fromUri, regUriStr, sipInstance));
		
		// The realm is "*" and the previous account id is passed in; the result replaces it and is
		// negative on failure.
		sAccountId = PJSIPWrapper.createOrModifyAccount(fromUri, regUriStr, "*", (sAuthUserName!=null)?sAuthUserName:sUserName, password, contactUri , true, allowContactRewrite, forceUpdate, sipInstance, sAccountId);
	}

	private static String prepareSipInstanceFromDeviceId() {
		String deviceId = DeviceId.getDeviceIdSipInstanceLikeFormat();
		
		// For a device id D, the instance is "<urn:uuid:D>".
		return String.format("<urn:uuid:%s>", deviceId);
	}

	private static void removeAccount(int id) {
		if (id >= 0) {
			int status = PJSIPWrapper.removeAccount(id);
			// Only a successful removal clears the stored id; after a failure it keeps its value,
			// so later calls still use it.
			if (status == 0) {
				sAccountId = -1;
				Log.d("PJSIPManager: account removed: id=" + id);
			} else {
				Log.d("PJSIPManager: cannot remove account: id=" + id);
			}
		}
	}

	private static void removeAccounts() {
		// Each account the wrapper reports is removed, not only the one stored here.
		int accs[] = PJSIPWrapper.getAccounts();
		for (int id : accs) {
			removeAccount(id);
		}
	}

	private static SipUri getMyURI() {
		// Built fresh on each call from the stored account fields, with the display name and
		// transport parameters.
		return new SipUri(sUserName, sServer, sPort, sDisplayName,addTransportTag());
	}

	private static boolean isNullOrEmpty(String str) {
		return (str == null || str.equals(""));
	}

	public static int getAccountID() {
		return sAccountId;
	}

	public static int getRegistrationStatus() {
		// With no account this reports 0 instead of the last stored status.
		if (sAccountId < 0) {
			return 0;
		} else {
			return sRegistrationStatus;
		}
	}

	/**
	 * Resolves domain name to IP.
	 * 
	 * @param domain
	 *            domain name
	 * @return IP address
	 * @throws PJSIPException
	 */
	public static String resolveDomain(String domain) throws PJSIPException {
	    InetAddress addr;
	    try {
	        // May block on a DNS lookup; a literal IP address is returned as given.
	        addr = InetAddress.getByName(domain);
	        return addr.getHostAddress();
	    } catch (UnknownHostException e) {
	        throw new PJSIPException("Cannot resolve domain address.");
	    }
	}

	static final void broadcastIntent(Intent i) {
		if (sContext != null) {
			// Limiting the intent to this package keeps the broadcast inside the app; without a
			// context, events are dropped.
			i.setPackage(sContext.getPackageName());
			sContext.sendBroadcast(i);
		}
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private PJSIPManager() {
	}

	public synchronized static int rlmiSubscribeToList(String list) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring rlmiSubscribeToList");
			return -1;
		}
		// The transport tag is appended to the list argument.
		list = list + addTransportTag();
				
		Log.w(String.format("PJSIPManager rlmi subscribe to presence list:%s", list));
		
		// With transport 2, a list "buddies" is sent as "buddies;lr;transport=tls".
		return PJSIPWrapper.rlmiSubscribeToList(sAccountId, list);
	}
	
	public synchronized static boolean isInited() {
		return isInited;
	}
	
	public synchronized static int rlmiUnsubscribeFromList(String list) {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring rlmiUnsubscribeFromList");
			return -1;
		}
		
		// The list is passed without transport parameters, unlike in rlmiSubscribeToList.
		return PJSIPWrapper.rlmiUnsubscribeFromList(sAccountId, list);
	}

	public static void reloadNatTraversal() {
		if (!isInited){
			Log.w("PJSIPManager not inited - ignoring reloadNatTraversal");
			return;
		}

		AndroidSettings settings = VippieApplication.getSettings();
		// Reapplies the proxy, STUN, ICE and TURN settings to the running stack; the user agent
		// and media security are not touched.
		setNatTraversal(settings);		
	}	
}
