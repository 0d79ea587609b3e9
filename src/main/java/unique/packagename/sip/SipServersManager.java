/*
 * Keeps a prefix-to-server list and a turn address, fetched over HTTP on a background
 * ServersUpdateThread, cached in a private file, and used to pick the SIP server for a user
 * number. init requests a check, handleServersCheck uses the isSyncing flag to keep fetches from
 * overlapping, getServersRequest fetches and parses, and the result setter then runs
 * checkServerAfterUpdate. That step writes turn and server into settings and restarts or
 * re-registers the SIP manager when either changed. The server list is static, shared by every
 * instance and by the static getServerForLogin, while the turn address belongs to each instance.
 * Static helpers also rewrite incoming caller URIs and classify dialed numbers.
 */
package unique.packagename.sip;

import android.content.Context;

import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager.SipManagerException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.IResultSetter;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.StringUtils;

/**
 * Class managing servers used by Sip Service for various type of calls. this includes: getting servers from the web server, 
 * caching them in a file and choosing a server and turn server by user prefix.
 *
 */

public  class SipServersManager {

	public  static final String GSM_CALL_PREFIX = "int";
	private static final String TURN_PORT = "3478";
	
	
	public static final String NO_TURN = "turn_disabled";
	
	/**
	 * Holds "host:3478" from the last parsed response, or NO_TURN when the response had no turn
	 * entry or the list was cleared.
	 */
	private String mTurnDomain =  NO_TURN; 

	/**
	 * Incremented on each check request and reset to 0 once checkServerAfterUpdate has applied a
	 * new list.
	 */
	private int mServersCounter = 0;
	private static ArrayList<Server> mServers = new ArrayList<Server>();
	/**
	 * With a limit of 0, the counter is at least 1 after its increment in doServersCheckIfNeeded,
	 * so the counter test there passes on every call and a fetch is attempted each time.
	 */
	private static final int MAX_SERVER_COUNT = 0;

	private static final String serversFile = "vservlist";
	private static final String serversLink = "/balancing.ashx";

	Boolean mServersThreadResult;
	Boolean isSyncing = false;
	private Context mContext;

	public SipServersManager(Context context){
		mContext = context;
		mServersCounter = 0; 
	}

	/**
	 * When testCase is true, only the cached file is parsed: no network fetch and no settings
	 * update, and a missing or empty file gives a JSONException that is only logged. Otherwise a
	 * background check is requested. The return value is always 0.
	 */
	public int init(Boolean testCase){
		Log.i("SipServersManager called init(), serverCounter: " + mServersCounter);

		if (testCase){
			String json = readJsonFromFile();
			try {
				parseServersResponseAndPut(json);
			} catch (JSONException e) {
				Log.e("SipServersManager: problem parsing servers for push" ,e);
			}
		} else {
			doServersCheckIfNeeded();
		}
		return 0;
	}
	
	/**
	 * Parses the inline sample, logs every server it yields, and logs the turn value, which for
	 * this sample is "domain.example:3478".
	 */
	private void runTests() {
		ArrayList<Server> arl = new ArrayList<Server>();
		String json = "{\r\n    \"turn\": \"domain.example\",\r\n    \"servers\": [\r\n        {\r\n            \"prefix\": \"1\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"2\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"3\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"4\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"5\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"6\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"7\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"8\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"9\",\r\n            \"dns\": \"s1.sip-provider.example\"\r\n        },\r\n        {\r\n            \"prefix\": \"int\",\r\n            \"dns\": \"sint.sip-provider.example\"\r\n        }\r\n    ]\r\n}";  
		try {
			arl = parseServersResponse(json);
			Iterator<Server> iter = arl.iterator(); 
			while(iter.hasNext()){
				Log.e("Sip server found: "+iter.next().toString());
			}
		} catch (JSONException e) {
			Log.e(e);
		}
		Log.e("Turn server found: "+parseTurnResponse(json));
	}

	/**
	 * Synchronized so the counter increment and the test are done by one caller at a time; the
	 * fetch itself runs on another thread, so this returns without waiting for it.
	 */
	private synchronized void doServersCheckIfNeeded() {

		mServersCounter++;

		// no servers in cache means we have to perform check

		if ((mServers.size()==0)||(mServersCounter > MAX_SERVER_COUNT)||(mServersCounter ==0)){ 
			handleServersCheck();
		}
	}

	private void handleServersCheck() {

		// Only one update thread may run: a request arriving while isSyncing is true is logged and
		// dropped rather than queued.
		synchronized(isSyncing){
			if (isSyncing){
				// if thread is not finished, sync was already called - we shall not start new one
				// just drop response 
				dropNewSync();
				return;
			}else{
				isSyncing = true;
			}
		}


		// handle the result of the update thread
		IResultSetter resultSetter = new IResultSetter() {
			@Override
			public void setResult(Boolean result) {
				// Runs on the update thread after the fetch; the server check only runs on
				// success, but the flag is cleared in both cases so a later request can start a
				// new fetch.
				mServersThreadResult = result;

				if (mServersThreadResult){
					checkServerAfterUpdate();
				}
				synchronized (isSyncing){
					isSyncing = false;
				}
			}
		};

		Log.d("SipServersManager: thread start");
		ServersUpdateThread serversUpdateThread = new ServersUpdateThread(this);
		// The setter must be attached before start(), because run() reports its result through it.
		serversUpdateThread.setResultSetter(resultSetter);
		serversUpdateThread.start();

	}

	private void dropNewSync() {
		Log.e("SipServersManager: sync in progress droping new request!");
	}

	synchronized final void checkServerAfterUpdate(){

		Log.d("SipServersManager: check for server change");

		Boolean mServerChanged = false;
		Boolean mTurnChanged = false;


		// we got new servers list, what means we need to reregister if server or turn changed

		// get our server from settings
		Settings mSettings = VippieApplication.getSettings();
		String ourServer = mSettings.getSipServer();
		String newServer = getServerForLogin(mSettings.getUserName());

		Log.d("SipServersManager: server old: " + ourServer + "new: " + newServer);

		// get servers
		Log.d("SipServersManager: turn server : " + mTurnDomain);

		// The old turn value must be read before putTurnIntoSettings overwrites it, or the
		// comparison below could never see a change.
		String oldTurnServer = mSettings.getTurnServer();
		putTurnIntoSettings();

		if (!mTurnDomain.equals(oldTurnServer)){
			mTurnChanged = true;
		}

		// An empty result from getServerForLogin, meaning no prefix matched, leaves the stored
		// server unchanged.
		if (!newServer.equals("")){
			if (!ourServer.equals(newServer)){
				Log.d("SipServersManager: server changed, will reregister, old: " + ourServer + "new: " + newServer);
				// change server
				mServerChanged = true;
				// put into setting 
				mSettings.setSipServer(newServer);
			}
		}

		// A turn change closes, reopens and re-registers the whole SIP manager, which also picks
		// up a new server; only a server change on its own is handled by modifying the account.
		if (mTurnChanged){ 
			// restart Sip service to ensure proper turn set up
			VippieApplication.getSipManager().close();
			try {
				VippieApplication.getSipManager().open(false);
				VippieApplication.register();
			} catch (SipManagerException e) {
				Log.e("SipServersManager: Problem starting sipManager");
			}
		} else if (mServerChanged){
			// recreate or modify account
			VippieApplication.getSipManager().createOrModifyAccount();
		}
		
		// reset this counter , after handling eventual changes
		mServersCounter = 0;
	}

	/**
	 * Writes three settings in one commit: the turn enabled flag, the turn address (or NO_TURN),
	 * and stun mode 0 when a turn address is set, 1 otherwise.
	 */
	private void putTurnIntoSettings() {
		SettingsEditor mEditor = VippieApplication.getSettings().getEditor();
		mEditor.get("settings_key_enabled_turn").setValue(hasTurn());
		mEditor.get("settings_key_turn_server").setValue(mTurnDomain);
		mEditor.get("settings_key_stun_mode").setValue((hasTurn())?0:1);
		mEditor.commit();
	}

	private boolean hasTurn(){
		return !("turn_disabled".equals(mTurnDomain));
	}

	/**
	 * The longest matching prefix wins, and ties keep the earlier entry because the length test is
	 * strict. Example: entries "1" and "12" with user "1234": "1" sets length 1, then "12" beats
	 * it with 2, so the "12" entry's dns is returned. A null or empty user, or no match, returns
	 * "". An empty prefix matches any user but never wins, since length 0 is not greater than the
	 * starting 0.
	 */
	public static String getServerForLogin(final String userName) {
		final Settings mSettings = VippieApplication.getSettings();

		String server = "";

		if (isLocalDialingPlanEnabled(userName, mSettings)){
			//
			// localDialingPlanEnabled means that the server is chosen by the user's prefix
			// instead of a plain static server
			//

			Server theServerItem = null;
			if (!StringUtils.isNullOrEmpty(userName))
				if (userName.length() >0){
					int prefixLength = 0;
					for (int i=0; i< mServers.size(); i++){
						if (userName.startsWith(mServers.get(i).getPrefix())){
							if (prefixLength < mServers.get(i).getPrefix().length()){ // longest wins
								theServerItem = mServers.get(i);
								prefixLength =mServers.get(i).getPrefix().length();
							}
						}
					}

					if (theServerItem != null){
						server = theServerItem.getDns();
					}
				}	

		} else {
			// we return our server
			server = mSettings.getSipServer();
		}

		return server;
	}


	public static String fixSipUriForOffNetIncomingCall(String fromUriString){

		// get from uri
		SipUri fromUri = SipUri.parse(fromUriString);

		String displayName = fromUri.getDisplayName();

		// Example: a URI with no display name whose user is "int4812345" gets display name
		// "4812345", and the result is "\"4812345\"" followed by the original string. URIs that
		// already have a display name come back unchanged.
		if(displayName == null && fromUri.getUser().startsWith(SipServersManager.GSM_CALL_PREFIX)){
			displayName = fromUri.getUser().replace(SipServersManager.GSM_CALL_PREFIX, "");
			fromUriString = String.format("\"%s\"%s", displayName, fromUriString);
		}
		return fromUriString;

	}

	/**
	 * If the caller has no display name, the user part is used as one, then passed through
	 * fixIncomingCallPlusDisplayname; the returned URI is built from the original string and
	 * carries the new display name along with its scheme.
	 */
	public static String fixIncomingCallPlusFromUri(String fromUriString){
			SipUri fromUri = SipUri.parse(fromUriString);
		
			String displayName = fromUri.getDisplayName();
		
			if(displayName==null){
				String user = fromUri.getUser();
				fromUri = SipUri.create(user, fromUri.getHost(), user, fromUri.getParams());
				Log.d("SipServersManager no displayname in incoming call, swapping to user: " +user);
			}
		
			displayName = fixIncomingCallPlusDisplayname(fromUri.getDisplayName());
		
			SipUri sipUri = new SipUri(fromUriString, displayName);
			return sipUri.getUriStringWithSchemeWithDisplayname();
	}

	public static String fixIncomingCallPlusDisplayname(String displayName){
		// Example: "48123" becomes "+48123", while "+48123", "int48123" and values for which
		// isVippieId holds are returned as they are.
		if(!SipContactsSynchronizationManager.isVippieId(displayName) && !displayName.startsWith("+") && !displayName.startsWith("int"))
			return "+" + displayName;
		return displayName;
	}

	private static boolean isLocalDialingPlanEnabled(String userName,
			final Settings mSettings) {
		// the server is always chosen by the user's prefix
		return true;
	}

	private static boolean isForcingLocalServerEnabled(String userName,
			final Settings mSettings) {
		return (mSettings.isForcingRegServerEnabled()&&(userName.equals(mSettings.getUserName())));
	}

	private static boolean isForcingCustomServerEnabled(String userName,
			final Settings mSettings) {
		return (mSettings.isForceCallServerEnabled()&&(!userName.equals(mSettings.getUserName())));
	}

	// fetches the servers list from the web server, falls back to the cached file on a too short response
	final boolean getServersRequest() {

		String jsonStr = "";
		String json = "";

		Log.i("SipServersManager: reading servers from webserver");
		// process servers
		FastPostHttp fph = new FastPostHttp();

		try {
			// Blocks until the response arrives, which is why this method is only called from
			// ServersUpdateThread; any exception here returns false before the list or cache is
			// touched.
			jsonStr = fph.request(null, VippieApplication.getWAServersProvider().createUri(serversLink));

			Log.d("response: " + jsonStr);
		} catch (Exception e) {
			Log.e (e);
			return false;
		}

		// Responses shorter than 10 characters are treated as empty and the cached file is used
		// instead. The chosen text is written back to the file only after it parsed, so a parse
		// error returns false and leaves the cache as it was.
		if (jsonStr.length() < 10){
			//get from file 

			json = readJsonFromFile();
		}else{
			json = jsonStr;
		}

		try {
			parseServersResponseAndPut(json);


		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		// cache the servers list in a file
		saveJsonToFile(json);

		Log.i("SipServersManager: reading servers from webserver done");

		return true; 
	}

	/**
	 * The list is cleared and refilled only after the whole response parsed, so a JSONException
	 * keeps the old list. The turn address is then replaced, and a forced turn setting overrides
	 * whatever the response held.
	 */
	private void parseServersResponseAndPut(String json) throws JSONException {
		ArrayList<Server> servers = parseServersResponse(json);
		mServers.clear();
		mServers.addAll(servers);
		mTurnDomain = parseTurnResponse(json);
		if(VippieApplication.getSettings().isTurnForced()) {
			applyForceTurnSet();
		}
	}

	private void applyForceTurnSet(){
	    mTurnDomain = new StringBuilder().append("turn").append(".sip-provider.example").append(":").append(3478).toString();
	}
	

	/**
	 * Each array element needs both a "prefix" and a "dns" string; a missing "servers" array or
	 * field throws JSONException and no partial list is returned. Entry order is kept, which
	 * decides ties in getServerForLogin.
	 */
	public static ArrayList<Server> parseServersResponse(String jsonStr) throws JSONException {
		ArrayList<Server> servers = null;
		final JSONObject json = new JSONObject(jsonStr);
		JSONArray arr = json.getJSONArray("servers");
		String prefix;	
		String dns;
		servers = new ArrayList<Server>(arr.length());
		for (int i = 0; i < arr.length(); i++) {
			prefix = arr.getJSONObject(i).getString("prefix");
			dns = arr.getJSONObject(i).getString("dns");
			servers.add(new Server(prefix, dns));
		}

		return servers;
	}

	/**
	 * Appends the fixed port, so {"turn":"domain.example"} gives "domain.example:3478"; invalid
	 * JSON or a missing "turn" key leaves "turn_disabled".
	 */
	public static String parseTurnResponse(String jsonStr) {
		String turnDnsString = "turn_disabled";
		final JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			turnDnsString = json.getString("turn")+":"+TURN_PORT;
		} catch (JSONException e) {
			// no turn entry - turn stays disabled
		}

		return turnDnsString;
	}

	private int  saveJsonToFile(String json) {

		FileOutputStream outputStream;
		try {
			// MODE_PRIVATE replaces the file's content on each save; write errors are only
			// printed, and the method always returns 0.
			outputStream = mContext.openFileOutput(serversFile, Context.MODE_PRIVATE);
			outputStream.write(json.getBytes());
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	private String readJsonFromFile() {

		int length;
		char[] input;
		String json = "";
		FileInputStream openFileInput;
		try {
			openFileInput = mContext.openFileInput(serversFile);
			InputStreamReader isr =  new InputStreamReader(openFileInput);
			// The buffer is sized from available() on the freshly opened file; a missing file
			// leaves json as "", which later parsing rejects with a JSONException.
			length = openFileInput.available();
			input = new char[length];
			isr.read(input);
			json = new String(input);
			isr.close();
			openFileInput.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Resets to the state before any fetch; because the list is static, every instance and
	 * getServerForLogin see it empty, and the next doServersCheckIfNeeded fetches again.
	 */
	public void clearServersList() {
		mTurnDomain = NO_TURN;
		mServers.clear();
	}
	
	public static boolean isOffnetOrVoicemailNumber(String toNumber){
		// Takes the user part between "sip:" and the first "@": "sip:int48123@host" gives
		// "int48123", which starts with GSM_CALL_PREFIX and returns true. A user containing
		// "950msg" or equal to "750" also returns true. Input without "@" makes end -1, and
		// substring throws StringIndexOutOfBoundsException.
		int start = toNumber.indexOf("sip:")+"sip:".length();
		int end = toNumber.indexOf("@");
		String userPart = toNumber.substring(start, end);
		boolean mIsOffnetOrVoicemail = userPart.contains("950msg") ? true : false;
		mIsOffnetOrVoicemail = userPart.equals("750") ? true : mIsOffnetOrVoicemail;
		mIsOffnetOrVoicemail = userPart.startsWith(GSM_CALL_PREFIX)?true:mIsOffnetOrVoicemail;
		Log.i("SipServersManager.isOffnetOrVoicemailNumber(): number:" + userPart + " ? :  (" + mIsOffnetOrVoicemail + ")");
		return mIsOffnetOrVoicemail;
	}

	// server entry: user number prefix and the server's dns name
	public static class Server{

		private String prefix;
		private String dns;

	    public Server(String prefix, String dns){
	    	this.prefix = prefix;
	    	this.dns = dns;
	    }

		public String getPrefix(){
			return prefix;
		}

		public void setPrefix(String prefix){
			this.prefix = prefix;
		}

		public String getDns(){
			return dns;
		}

		public void setDns(String dns){
			this.dns = dns;
		}
		     
		@Override
		public String toString(){
				return "ServerItem: " + getPrefix() + " " + getDns();
		}
	}
}
