/*
 * Keeps the server's copy of the user's address book in step with the device, and records which
 * numbers belong to service users. Contacts are turned into JSON: the name, the filtered numbers
 * and the user names, each with its stored os and mark. This JSON is compared with the last
 * snapshot saved in a private file, and only the differences are sent as part updates or removals.
 * When no snapshot can be read, the whole address book is uploaded instead. Network work runs on a
 * single-thread executor, while delayed checks and verification go through a Handler. Server
 * pushes reach onNewToAdd and onNewToDelete and are written to the vippie_numbers table and an
 * in-memory cache. The same endpoint also serves the block list.
 */
package unique.packagename.sip;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.ISipManager.SipManagerListener;
import com.jalvatra.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.VippieDatabase;
import unique.packagename.features.block.BlockedListResponse;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.IResultSetter;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.sip.ex.CallBlockedException;
import unique.packagename.sip.ex.MsgBlockedException;
import unique.packagename.util.ExecutionWatcher;
import unique.packagename.util.StringUtils;

public abstract class SipContactsSynchronizationManager implements ContactsRepository.ContactsChangeListener, ISipManager.SipManagerListener
		{
	
	/**
	 * Private app file holding the JSON snapshot of the contacts the server last accepted. doInit
	 * compares the address book against it, and a missing or unreadable file forces a full upload.
	 */
	public static final String contactsFile = "vconlist";
	
	public static final String blockFile = "vblocklist";
	
	/**
	 * Milliseconds a scheduled contact check waits. checkForChanges restarts this wait each time,
	 * so a burst of address-book changes collapses into one check.
	 */
	public static final int CHECK_DELAY = 3000;

	/**
	 * Both bounds are exclusive, so isNumberProperLength(String) accepts 8 to 14 characters. For
	 * example "48123456789" (11) passes and "1234567" (7) fails.
	 */
	public static int MAX_NUMBER_LENGTH = 15;
	public static Long MAX_NUMBER_AS_LONG = 999999999999999L;
	
	public static int MIN_NUMBER_LENGTH = 7;
	/**
	 * Bounds for the Long overload: the value must be above 999999 and below the fifteen-nine
	 * value. So numbers of 7 to 15 digits pass, except 999999999999999 itself.
	 */
	public static Long MIN_NUMBER_AS_LONG = 999999L;
		
	/**
	 * Milliseconds before a scheduled MSG_VERIFY makes the handler call verifyContacts.
	 */
	public static final int VERIFY_DELAY = 60000;
	
	/**
	 * Column positions within localProjection, in the same order as its entries.
	 */
	private static final int INDEX_ID = 0;
	private static final int INDEX_VIPPIE_ID = 1;
	private static final int INDEX_PHONE_NUMBER = 2;
	private static final int INDEX_VIPPIE_NUMBER = 3;
	private static final int INDEX_OS = 4;
	private static final int INDEX_MARK = 5;
	
	private static final String[] localProjection = new String[] {
		"id", "vippie_id", 
		"phone_number",
		"vippie_number",
		"vippie_os",
		"vippie_mark"};
	
	/**
	 * Handler message codes: MSG_CHECK runs doCheckForChanges and MSG_VERIFY runs verifyContacts.
	 */
	public static final int MSG_CHECK = 0;
	public static final int MSG_VERIFY = 1;
	
	/**
	 * Values of the "method" field that requestBlockAction sends to the same contacts endpoint.
	 */
	private static final String GET_BLOCK_LIST_METHOD = "getBlock";
	private static final String SET_BLOCK_METHOD = "setBlock";
	private static final String DEL_BLOCK_METHOD = "delBlock";

	private static final String WS_PROFILE_LINK = "/contacts.ashx";
	
	/**
	 * Keys of the contact JSON built from the address book, and of the objects the server pushes
	 * to onNewToAdd and onNewToDelete.
	 */
	protected static final String JSON_CONTACT_ID = "id";
	protected static final String JSON_CONTACT_NAME = "name";
	protected static final String JSON_CONTACT_NUMBERS = "numbers";
	protected static final String JSON_CONTACT_USERS = "users";
	protected static final String JSON_CONTACT_PHONES = "phones";
	protected static final String JSON_CONTACT_NUMBER = "number";
	protected static final String JSON_CONTACT_UNBLOCKED = "unblocked";
	protected static final String JSON_CONTACT_BLOCKED = "blocked";
	protected static final String JSON_CONTACT_OS = "os";
	protected static final String JSON_CONTACT_MARK = "mark";
	
	protected static final String LIST_VERIFY = "verify";
	
	protected static final String VERIFY_POST_ERROR = "verify_error";
	
	/**
	 * Values of the "sm" field, which tells the server what kind of contact sync a request
	 * carries.
	 */
	private final static String LIST_PART_UPDATE = "update";
	private final static String LIST_PART_REMOVE = "remove";
	private final static String LIST_FULL_UPDATE = "full";
	private static final String LIST_FACEBOOK_SYNC = "facebook";
	private static final String LIST_GOOGLE_SYNC = "google";
	
	/**
	 * The last contact snapshot the server accepted. It is replaced after a handled full or part
	 * update, and those writes happen on worker threads.
	 */
	protected JSONArray mContacts;

	/**
	 * Mirror of the phone_number to vippie_number pairs in the vippie_numbers table, read by the
	 * cached lookup methods.
	 */
	private SipContactsSynchronizationManager$VippieContactsCache mCache = new SipContactsSynchronizationManager$VippieContactsCache(this);

	private SQLiteDatabase mDb;
	
	private Context mContext;
	
	/**
	 * Set when init starts initialising, so doInit runs once until close resets it.
	 */
	private Boolean mInited = false;
	
	/**
	 * One worker thread that runs check jobs, thread-pool full updates and block list refreshes
	 * strictly one after another.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();
	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * manager; checks and verification are dispatched there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CHECK:
				doCheckForChanges();
				break;
			case MSG_VERIFY:
				verifyContacts();
				break;
			}
		}
	};
	
	/**
	 * Copy-on-write set, so listeners can be added or removed while a notify loop is iterating
	 * over it.
	 */
	private final CopyOnWriteArraySet<IOnSyncContactsListener> mListeners = new CopyOnWriteArraySet<IOnSyncContactsListener>();
	
	/**
	 * The last block list fetched from the server. It starts as an empty response until
	 * getBlockedList replaces it.
	 */
	private BlockedListResponse mBlockedResponse = new BlockedListResponse();


	protected SipContactsSynchronizationManager(Context context) 
	{
		mContext = context;
		mDb = VippieDatabase.getDatabase();
	}
	
	/**
	 * Creates a new concrete manager on each call, so callers that need shared state must keep the
	 * returned instance.
	 */
	public static SipContactsSynchronizationManager getInstance(Context context)
	{
		return new SipContactsSynchronizationManagerNew(context);
	}

	public void addContactListener(IOnSyncContactsListener listener) {
		mListeners.add(listener);
	}
	
	public void removeContactListener(IOnSyncContactsListener listener) {
		mListeners.remove(listener);
	}
	
	/**
	 * Calls every listener. An empty string is passed when no single number applies, as after
	 * deletions.
	 */
	public void notifyContactChanged(String myNumber) {
		for (IOnSyncContactsListener listener : mListeners) {
			listener.onSynchronizedContactsChanged(myNumber);
		}
	}
	
	public void notifyContactsSyncManagerInited() {
		for (IOnSyncContactsListener listener : mListeners) {
			listener.onSipContactsSyncInited();
		}
	}

	public void notifyBlockedListChanged() {
		for (IOnSyncContactsListener listener : mListeners) {
			listener.onBlockedListChange();
		}
	}
	
	
	/**
	 * Clears the initialised flag and all listeners, so a later open runs the initialisation
	 * again.
	 */
	public void close()
	{
		mInited = false;
		mListeners.clear();
	}
	
	public void open() {
		Log.d("Sip contacts synchronisation: open() registering contacts listener");
		// Registering before init means address-book changes reach checkForChanges through
		// onContacsChanged.
		VippieApplication.getContactsRepository().registerListener(this);
		init();
		
	}
	
	private void init()
	{
		// Nothing is initialised for an unregistered account; open has to be called again once the
		// account is registered.
		if (VippieApplication.getSettings().isRegistered()) 
		{
			boolean doInit = false;
			// Only the caller that finds the flag false and sets it to true goes on to doInit.
			synchronized (mInited) {
				if (mInited == false){
					mInited = true;
					doInit = true;
				}
				else
				{
					doInit = false;
				}
			}
			
			if (doInit)
			{
				doInit();
			}
		}		
	}
	
	private void doInit()
	{
		// The cache is filled first, so cached lookups made during initialisation already see the
		// stored numbers.
		rebuildCache();

		String fromFile = readJsonFromFile();
		// readJsonFromFile returns the string "error" when the snapshot cannot be opened or read.
		// In that case the stored numbers are dropped and a full upload is queued.
		if (fromFile.equals("error")) 
		{
			mDb.delete("vippie_numbers", null, null);
			Log.d("SipContactsSync: error reading contacs file, clear all vippie numebrs and do full update!");
			handleContactsFullUpdateTP();
		} 
		else 
		{
			try 
			{
				// A readable snapshot becomes the baseline and is compared with the current
				// address book on the executor.
				mContacts = new JSONArray(fromFile);
				checkForChanges(mContacts);
			} 
			catch (JSONException e) 
			{
				Log.d("SipContactsSync: error reading contacs file, clear all vippie numebrs and do full update!", e);
				mDb.delete("vippie_numbers", null, null);
				handleContactsFullUpdateTP();
			}
		}
		// Also queues a handler check, which compares again against mContacts once 3000 ms have
		// passed.
		checkForChanges();
		scheduleVerify();
		
		// Listeners are told at once, while the queued full update or check may still be running.
		notifyContactsSyncManagerInited();
	}
	
	public void scheduleVerify() {
		// wasVerifyDoneToday returns false in every case, so each call queues a verify. Removing
		// any pending MSG_VERIFY first keeps at most one in the queue.
		if (wasVerifyDoneToday() == false){
			mHandler.removeMessages(MSG_VERIFY);
			mHandler.sendEmptyMessageDelayed(MSG_VERIFY, VERIFY_DELAY );
			Log.d("SipContactsSync: verify scheduled");
		}else {
			Log.d("SipContactsSync: verify not needed");
		}
	}

	private boolean wasVerifyDoneToday()
	{
		return false;
	}

	/**
	 * Returns true only when first's year is not earlier than second's and first's day of year is
	 * strictly later. For example, 10 March against 9 March of the same year gives true.
	 */
	public boolean isDayAfter(Date first, Date second) 
	{
		Calendar firstCalendar = Calendar.getInstance();
		Calendar secondCalendar = Calendar.getInstance();
		firstCalendar.setTime(first);
		secondCalendar.setTime(second);
		return firstCalendar.get(Calendar.YEAR) >= secondCalendar.get(Calendar.YEAR) 
				&& firstCalendar.get(Calendar.DAY_OF_YEAR) > secondCalendar.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * A number passes when it contains neither '*' nor '#' and has 8 to 14 characters. For example
	 * "48123456789" passes and "*100#" fails.
	 */
	public static boolean verifyNumber(String number) {
		boolean containForbiddenChars = doNumbercontainForbiddenChars(number);
		boolean isProperLength = isNumberProperLength(number);
		return !containForbiddenChars && isProperLength;
	}
	
	public static boolean doNumbercontainForbiddenChars(String number) {
		return number.contains("*") || number.contains("#");
	}
	
	public static boolean isNumberProperLength(String number) {
		return number.length()>MIN_NUMBER_LENGTH && number.length()<MAX_NUMBER_LENGTH; 
	}
	
	public static boolean isNumberProperLength(Long number) {
		return number>MIN_NUMBER_AS_LONG && number<MAX_NUMBER_AS_LONG; 
	}
	
	
	/**
	 * Service ids are returned unchanged; any other string is normalised by PhoneNumberVippie with
	 * the country code from settings.
	 */
	public static String prepareNumber(String number) {
		if (!isVippieId(number)){
			String prepared = PhoneNumberVippie.prepareNumber(number, VippieApplication.getSettings().getCoutryCode());
			return prepared;
		}
		else {
			return number;
		}
	}
	
	/**
	 * True for strings that start with a letter, unless they start with "int" followed by seven
	 * digits. So "john" is an id, while "int1234567x" and "+4812" are not.
	 */
	public static boolean isVippieId(String number) {
		boolean startsWithLetter = number.matches("\\A[A-Za-z].*");
		boolean isInformalNumber = number.matches("\\Aint[0-9]{7}.*");
		return startsWithLetter && !isInformalNumber;
	}
	
	/**
	 * Phone numbers get a "+" in front of their prepared form; service ids are returned unchanged.
	 */
	public static String getIsoNumber(String number) {

		
		if (!isVippieId(number)){
			String prepared = "+"+ prepareNumber(number);
			return prepared;
		}
		else {
			return number;
		}
	}
	
	
	
	/**
	 * Runs the full upload on a new thread rather than the executor, so it can run alongside
	 * queued jobs. requestFullUpdate is synchronized, so two full uploads on this manager never
	 * overlap.
	 */
	public void handleContactsFullUpdate()
	{
		IResultSetter resultSetter = new IResultSetter() {
			
			public void setResult(Boolean result) {
				if (result)
				{
					notifyContactsSyncManagerInited();
				}
			}
		};
		Log.d("SipContactsSynchronizationManager: full thread start");
		SipContactsSynchronizationManager$FullContactsUpdateThread thread = new SipContactsSynchronizationManager$FullContactsUpdateThread(this);
		thread.setResultSetter(resultSetter);
		thread.start();
	}
	
	/**
	 * Queues the full upload on the single-thread executor, so it runs after every job already
	 * submitted there.
	 */
	public void handleContactsFullUpdateTP() {
		
		Runnable task = new Runnable() {

			public void run() {
				Log.d("SipContactsSynchronizationManager: full thread(thread pool) start");
				if (requestFullUpdate())
				{
					notifyContactsSyncManagerInited();
				}
			}

		};
		pool.submit(task);
	}

	/**
	 * Builds the form fields for a contact sync: login "l", password "p", the contact JSON "cl"
	 * and the sync method "sm".
	 */
	protected List<NameValuePair> buildRequestParams(String jsonArray,
			String syncMethod) {
		Settings settings = VippieApplication.getSettings();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
		nvps.add(new BasicNameValuePair("l", settings.getUserName()));
		nvps.add(new BasicNameValuePair("p", settings.getPassword()));
		nvps.add(new BasicNameValuePair("cl", jsonArray));
		nvps.add(new BasicNameValuePair("sm", syncMethod));
		
		return nvps;
	}
	
	
	
	/**
	 * Uploads every address-book contact. Only when the subclass accepts the reply does that
	 * upload become mContacts and get written to the snapshot file, so a rejected upload keeps the
	 * old baseline.
	 */
	protected synchronized boolean requestFullUpdate()
	{
		Log.e("SipContactsSynchronizationManager I'm doing full update!");
		JSONArray contactsJsonArray = getJsonFromPhone();
		String response = request(buildRequestParams(contactsJsonArray.toString(), LIST_FULL_UPDATE),LIST_FULL_UPDATE);
		Log.d("SipContactsSynchronizationManager Full update sent contacts " + contactsJsonArray.length());
		boolean handleFullUpdateResponse = handleFullUpdateResponse(response);
		if (handleFullUpdateResponse){
			mContacts = contactsJsonArray;
			saveContactsJsonToFile(mContacts.toString());
		}
		Log.d("SipContactsSysaveContactsJsonToFile(mContacts.toString());nchronizationManager response after full update: "+response);
		return handleFullUpdateResponse;
	}
	
	/**
	 * Sends the new or changed contacts as a part update and returns the raw reply for
	 * handlePartUpdateResponse.
	 */
	protected String requestPartUpdate(JSONArray toUpdateArray)
	{
		
		String response = request(buildRequestParams(toUpdateArray.toString(), LIST_PART_UPDATE),LIST_PART_UPDATE);
		
		boolean registered = SipManager.getInstance().isRegistered();
		Log.d("SipContactsSynchronizationManager response after part update: "+response + "| Sip server registration status: " + registered);
		return response;
	}
	
	/**
	 * Sends a JSON array of deleted contact ids, such as [12,40], as a part removal and returns
	 * the raw reply.
	 */
	protected String requestPartDelete(JSONArray toDeleteArray)
	{
		
		String serverResponse = request(buildRequestParams(toDeleteArray.toString(), LIST_PART_REMOVE),LIST_PART_REMOVE);
		boolean registered = SipManager.getInstance().isRegistered();
		Log.d("SipContactsSynchronizationManager response after part delete: "+serverResponse+ "| Sip server registration status: " + registered);
		return serverResponse;
	}

	
	/**
	 * Wraps the single number in a list, so both overloads send the same setBlock request.
	 */
	public String setBlocked(String number)
	{
		ArrayList<String> one = new ArrayList<String>();
		one.add(number);
		return setBlocked(one);
	}
	
	public String setBlocked(List<String> numbers)
	{
		return requestBlockAction(numbers, SET_BLOCK_METHOD);
	}
	
	public String setUnblocked(String number)
	{
		ArrayList<String> one = new ArrayList<String>();
		one.add(number);
		return setUnblocked(one);
	}
	
	public String setUnblocked(List<String> numbers)
	{
		return requestBlockAction(numbers, DEL_BLOCK_METHOD);
	}
	
	/**
	 * Refreshes the block list on the executor. A JSON parse failure is logged and the stored list
	 * is kept.
	 */
	public void scheduleBlockedListUpdate()
	{
		Runnable task = new Runnable() {

			public void run() {
				try {
					getBlockedList();
				} catch (JSONException e) {
					Log.e("SipContactsSynchronizationmanager: Problem obtaining blocked list ", e);
				}
			}

		};
		pool.submit(task);
	}
	
	/**
	 * The request carries no params field. The stored response is replaced only when parsing
	 * succeeds, because a thrown exception skips the assignment.
	 */
	public BlockedListResponse getBlockedList() throws JSONException
	{
		String server = requestBlockAction(null, GET_BLOCK_LIST_METHOD);
		mBlockedResponse = new BlockedListResponse(server);
		return mBlockedResponse;
	}
	
	public BlockedListResponse getStoredBlockedList()
	{
		return mBlockedResponse;
	}
	
	/**
	 * Answered from the stored response, so block checks reflect the last successful
	 * getBlockedList and need no network call.
	 */
	public boolean isBlockedForAction(String action)
	{
		return mBlockedResponse.isBlockedForAction(action);
	}
	
	public boolean isBlocked(String number)
	{
		return mBlockedResponse.isBlocked(number);
	}
	
	public void checkIfNotBlockedCall(Context context, String actionString) throws CallBlockedException
	{
		checkIfNotBlockedCall(context, actionString, true);
	}
	
	public void checkIfNotBlockedMsg(Context context, String actionString) throws MsgBlockedException
	{
		checkIfNotBlockedMsg(context, actionString, true);
	}
	
	/**
	 * Looks up the block through the manager held by the SIP manager. When the action is blocked,
	 * a dialog is shown only if a context is given and showAlertDialog is true, and
	 * CallBlockedException is thrown in either case.
	 */
	public void checkIfNotBlockedCall(Context context, String actionString, boolean showAlertDialog) throws CallBlockedException
	{
		boolean actionBlocked = VippieApplication.getSipManager().getSipContactsSynchronizationManager().isBlockedForAction(actionString);
		if (actionBlocked)
		{
			if (context != null && showAlertDialog)	{
				new AlertDialog.Builder(context)
						.setTitle(R.string.blocked_calls_title)
						.setMessage(context.getString(R.string.blocked_calls_body))
				.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			throw new CallBlockedException("Action to " + actionString + " blocked");
		}
	}
	
	/**
	 * Same flow as the call check, but with the message strings and MsgBlockedException.
	 */
	public void checkIfNotBlockedMsg(Context context, String actionString, boolean showAlertDialog) throws MsgBlockedException
	{
		boolean actionBlocked = VippieApplication.getSipManager().getSipContactsSynchronizationManager().isBlockedForAction(actionString);
		if (actionBlocked)
		{
			if (context != null && showAlertDialog)	{
				new AlertDialog.Builder(context)
						.setTitle(R.string.blocked_messages_title)
						.setMessage(context.getString(R.string.blocked_messages_body))
				.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			throw new MsgBlockedException("Action to " + actionString + " blocked");
		}
	}
	
	/**
	 * A list of numbers is sent as a JSON array string, for example ["123"]. A null list, as
	 * getBlockedList passes, leaves out the params field.
	 */
	private String requestBlockAction(List<String> numbers, String action)
	{
		String params = null;
		if (numbers != null)
		{
			JSONArray array = new JSONArray(numbers);
			params = array.toString();
		}
		String serverResponse = request(buildBlockParams(params, action), action);
		Log.d("SipContactsSynchronizationManager response after "+action+": "+serverResponse);
		return serverResponse;
	}
	
	/**
	 * Posts the fields to the contacts endpoint on the current web server. Any exception is logged
	 * and the string "0" is returned instead, so response handlers receive "0" for a failed
	 * request.
	 */
	protected String request(List<NameValuePair> params, String method){
		String response = "0";
		try 
		{
			FastPostHttp httpRequest = new FastPostHttp();
			response = httpRequest.request(params, VippieApplication.getWAServersProvider().createUri(WS_PROFILE_LINK));
			
		} 
		catch (Exception e) 
		{
			Log.e("SipContactsSynchronizationManager " + method + " error: ", e);
		}
		return response;
	}

	
	/**
	 * Builds the block-request fields in this order: credentials, the optional "params", then
	 * "method".
	 */
	private List<NameValuePair> buildBlockParams(String params, String action)
	{
		AndroidSettings settings = VippieApplication.getSettings();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
		appendUserCredentials(settings, nvps);
		if (params != null)
		{
			nvps.add(new BasicNameValuePair("params", params));
		}
		nvps.add(new BasicNameValuePair("method", action));
		
		return nvps;
	}

	private void appendUserCredentials(Settings settings, List<NameValuePair> nvps) {
		nvps.add(new BasicNameValuePair("l", settings.getUserName()));
		nvps.add(new BasicNameValuePair("p", settings.getPassword()));
	}

	
	private JSONArray getJsonFromPhone()
	{
		return getJsonFromContacts(VippieApplication.getContactsRepository().fetch());
	}
	
	
	

	/**
	 * Converts the contacts one at a time. A contact with an empty name throws and is left out;
	 * one with neither valid numbers nor user names yields null and is also left out.
	 */
	final JSONArray getJsonFromContacts(Contact[] contactArray) {
		
		JSONArray contacts = new JSONArray();
		JSONObject contactJsonObject;
		for (Contact contact : contactArray) 
		{
			contactJsonObject = null;
			try 
			{
				contactJsonObject = createJsonFromContact(contact);
			} 
			catch (JSONException ex) 
			{
				Log.e("SipContactSynch: error creating contact " + contact.getId());
			}
			if (contactJsonObject != null) 
			{
				contacts.put(contactJsonObject);
			}
		}
		return contacts;
	}
	
	
	/**
	 * Builds an object with id and name, plus numbers and users when either list is non-empty. It
	 * returns null when both are empty, so contacts with nothing to sync are never sent.
	 */
	private JSONObject createJsonFromContact(Contact contact) throws JSONException
	{
		String name = contact.getDisplayName();
		if (StringUtils.isNullOrEmpty(name)){
			throw new JSONException("SipContactsSynch: name can't be empty");
		}
		JSONObject contactData = new JSONObject();
		boolean shoulWriteToJson = false;
		
		contactData.put(JSON_CONTACT_ID, contact.getId());
		contactData.put(JSON_CONTACT_NAME, name);
		JSONArray numbers = createJsonNumbersFromContact(contact);
		if (numbers.length() > 0)
		{
			try 
			{
				contactData.put(JSON_CONTACT_NUMBERS, numbers);
				shoulWriteToJson = true;
			} 
			catch (JSONException e) 
			{
				Log.e("SipContactsSyncMgr sth failed creating object from contact",e);
			}
		}
		JSONArray users = createJsonUsersFromContact(contact);
		if (users.length() > 0)
		{
			try 
			{
				contactData.put(JSON_CONTACT_USERS, users);
			} 
			catch (JSONException e) 
			{
				Log.e("SipContactsSyncMgr sth failed creating object from contact",e);
			}
			shoulWriteToJson = true;
		}
		
		return shoulWriteToJson ? contactData : null;
	}
	
	/**
	 * Each user entry holds the raw user string as its name, plus the os and mark stored for it in
	 * vippie_numbers. When no row exists these are "" and 0.
	 */
	private JSONArray createJsonUsersFromContact(Contact contact) 
	{
		JSONArray users = new JSONArray();
		for (Contact.Phone phone : contact.getPhones()) 
		{
			String thePhone  = phone.getUri().getUriString();
			// type 6 marks a user name rather than a phone number
			if (!StringUtils.isNullOrEmpty(thePhone) && phone.getType() == 6) 
			{
				JSONObject user = new JSONObject();
				try {
					user.put("name", thePhone);
					String os = getPlatformForNumber(thePhone);
					int vippieMark = getMarkForNumber(thePhone);
					user.put("os", os);
					user.put("mark", vippieMark);
				} catch (JSONException e) {
					Log.e("SipContactsSync: error creating user jsonObject from contact",e);
				}
				users.put(user);
			}
		}
		return users;
	}

	/**
	 * Keeps entries whose type is not 6, whose raw text has no '*' or '#', and whose prepared form
	 * passes verifyNumber. The os and mark are looked up by the prepared number.
	 */
	private JSONArray createJsonNumbersFromContact(Contact contact) 
	{
		JSONArray numbers = new JSONArray();
		for (Contact.Phone phone : contact.getPhones()) 
		{
			String thePhone = phone.getUri().getUriString();
			if (thePhone != null && phone.getType() != 6) 
			{
				if (!doNumbercontainForbiddenChars(thePhone)){
					String preparedNumber = SipContactsSynchronizationManager
							.prepareNumber(thePhone);
					if (verifyNumber(preparedNumber)) {
						JSONObject number = new JSONObject();
						try {

							if (preparedNumber.length() > 15 || preparedNumber.length() < 6)
							{
								throw new Exception(
										"Number "
												+ preparedNumber
												+ " is not a proper one");
							}

							number.put(JSON_CONTACT_NUMBER, preparedNumber);
							
							String os = getPlatformForNumber(preparedNumber);
							int vippieMark = getMarkForNumber(preparedNumber);
							
							number.put(JSON_CONTACT_OS, os);
							number.put(JSON_CONTACT_MARK, vippieMark);
							numbers.put(number);
						} catch (JSONException ex) {
							Log.e(
									"SipContactsSync: error creating number jsonObject from contact",
									ex);
						} catch (NumberFormatException ex) {
							Log.e(
									"SipContactsSync: error creating number jsonObject from contact",
									ex);
						} catch (Exception ex) {
							Log.e(
									"SipContactsSync: error creating number jsonObject from contact",
									ex);
						}
					}
				}
			}
		}
		return numbers;
	}

	
	
	//-----------------------------CHECK FOR CHANGES----------------------------------------//
	
	public void checkForChanges()
	{
		// Pending MSG_CHECK messages are cleared and the new one is sent with CHECK_DELAY, so
		// change events within 3000 ms of each other lead to a single check.
		Message msg = mHandler.obtainMessage(MSG_CHECK);
		Log.d("SipContactsSync: Removing all pending checks and asigning new one with delay of 3000");
		mHandler.removeMessages(MSG_CHECK);
		mHandler.sendMessageDelayed(msg, CHECK_DELAY);
	}
	
	
	public void doCheckForChanges()
	{
		// Nothing is checked until a baseline exists, either read from the snapshot file or set by
		// a handled full update.
		if (mContacts != null) 
		{
			checkForChanges(mContacts);
		}
	}
	
	/**
	 * Submits the comparison to the executor and returns true at once; the outcome of the server
	 * calls is not reported to the caller.
	 */
	private boolean checkForChanges(final JSONArray knownContacts)
	{

		Log.d("SipContactsSync doing check for changes ");
		Runnable checkJob = new Runnable()
		{
			public void run()
			{
				JSONArray changedContacts = new JSONArray();
				JSONArray deletedContacts = new JSONArray();
				ContactsRepository repository = VippieApplication.getContactsRepository();
				Contact[] currentContactsArray = repository.fetch();
				// Adds every contact that is new, or whose JSON differs from the baseline, to
				// changedContacts.
				doContactsCheckNew(knownContacts, changedContacts, currentContactsArray);
				
				try
				{
					Log.d("Json changes: \n " + changedContacts.toString(2));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// Collects the ids of baseline contacts that the repository no longer returns.
				checkForDeleted(knownContacts, repository, deletedContacts);
				String response = "";
				// Holds the outcome of the last request sent. When both requests run, the part
				// update's result decides whether the baseline is replaced.
				boolean handled = false;
				if (deletedContacts.length() > 0)
				{
					Log.d("I'm doing part delete, "+deletedContacts.toString());
					response = requestPartDelete(deletedContacts);
					handled = handlePartDeleteResponse(response);
					if (handled)
					{
						// Local service numbers of removed contacts are deleted only after the
						// server confirms the removal.
						deleteVippieContacts(deletedContacts);
						notifyContactChanged("");
					}
				}
				if (changedContacts.length() > 0)
				{
					Log.d("I'm doing part update");
					response = requestPartUpdate(changedContacts);
					handled = handlePartUpdateResponse(response);
				}
				if (handled)
				{
					// The new baseline is rebuilt from the same fetched contacts that were just
					// compared, so the snapshot matches what the server was sent.
					mContacts = getJsonFromContacts(currentContactsArray);
					saveContactsJsonToFile(mContacts.toString());
					Log.d("Repo Updated");
				}
			}
		};
		pool.submit(checkJob);
		return true;
	}

	
	/**
	 * Contacts whose JSON cannot be built, or comes out null, are skipped. A JSON error while
	 * comparing is printed, and that contact is not sent.
	 */
	final void doContactsCheckNew(JSONArray knownArray, JSONArray changedContacts, Contact[] currentContactsArray) 
	{
		ExecutionWatcher watch = new ExecutionWatcher("SipContactsSync doContactsCheckNew() ").start();
		for (Contact contact : currentContactsArray)
		{
			JSONObject knownContact = getJsonContactById(contact.getId(),knownArray);
			JSONObject changedContact = null;
			try 
			{
				changedContact = createJsonFromContact(contact);
			} 
			catch (JSONException ex) 
			{
				Log.e("SipContacySynch: error creating contact "+contact.getId(),ex);
			}
			if (changedContact != null) 
			{
				if (knownContact == null)
				{
					changedContacts.put(changedContact);
					continue;
				}
				else
				{
					try {
						if (!areJsonContactsEqual(changedContact, knownContact)) {
							changedContacts.put(changedContact);
							continue;
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		watch.stop().show();
	}

	/**
	 * Equal when the names match, the number and user lists together have the same size, and every
	 * entry of A appears in B. Order is ignored, so numbers [1,2] and [2,1] count as equal; os and
	 * mark are not compared.
	 */
	private boolean areJsonContactsEqual(JSONObject contactA, JSONObject contactB) throws JSONException {
		boolean equal = false;
		ArrayList<String> contactANames = new ArrayList<String>();
		ArrayList<String> contactBNames = new ArrayList<String>();
		if (contactA.getString("name").equals(contactB.getString("name"))){
			
			loadNumbers(contactA, contactANames);
			loadNumbers(contactB, contactBNames);
			
			loadUsers(contactA, contactANames);
			loadUsers(contactB, contactBNames);
						
			if (contactANames.size() == contactBNames.size()) {
				contactANames.removeAll(contactBNames);
				if (contactANames.size() > 0) {
					equal = false;
				} else {
					equal = true;
				}
			}
		}else {
			equal = false;
		}
		return equal;
	}

	private void loadUsers(JSONObject contact, ArrayList<String> contactANames)
			throws JSONException {
		if (contact.has(JSON_CONTACT_USERS)){
			JSONArray users = contact.getJSONArray(JSON_CONTACT_USERS);
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				contactANames.add(user.getString("name"));
			}
		}
	}

	private void loadNumbers(JSONObject contact, ArrayList<String> contactANames)
			throws JSONException {
		if (contact.has(JSON_CONTACT_NUMBERS)){
			JSONArray numbers = contact.getJSONArray(JSON_CONTACT_NUMBERS);
			for (int i = 0; i < numbers.length(); i++) {
				JSONObject number = numbers.getJSONObject(i);
				contactANames.add(number.getString(JSON_CONTACT_NUMBER));
			}
		}
	}

	/**
	 * A baseline contact counts as deleted when fetch with its id and true returns null. Entries
	 * without a readable id are printed and skipped.
	 */
	final void checkForDeleted(JSONArray knownArray, ContactsRepository repository, JSONArray deletedContacts)
	{
		for (int i = 0; i < knownArray.length(); i++) 
		{
			try 
			{
				if (repository.fetch(knownArray.getJSONObject(i).getLong(JSON_CONTACT_ID),true) == null) 
				{
					deletedContacts.put(knownArray.getJSONObject(i).getLong(JSON_CONTACT_ID));
				} 
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rows are removed by vippie_id without touching the cache, so the cache is rebuilt from the
	 * table after all ids are processed.
	 */
	final void deleteVippieContacts(JSONArray deletedContacts) 
	{
		for (int i = 0; i < deletedContacts.length(); i++) 
		{
			try 
			{
				Long id = deletedContacts.getLong(i);
				if (id != null)
				{
					int numRows = removeVippieNumberById(id);
					Log.d("SipContactsSync: removed " + numRows + " rows");
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		rebuildCache();
	}

	
	/**
	 * Linear search that returns the first baseline object with the given id, or null.
	 */
	private JSONObject getJsonContactById(long contactId, JSONArray knownArray)
	{
		for (int i = 0; i < knownArray.length(); i++) 
		{
			try 
			{
				if (knownArray.getJSONObject(i).getLong(JSON_CONTACT_ID) == contactId)
				{
					return knownArray.getJSONObject(i);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private Boolean saveBlockResponseToFile(String sipServerResponse)
	{
		return saveJsonToFile(sipServerResponse, blockFile);
	}

	final Boolean saveContactsJsonToFile(String jsonString)
	{
		return saveJsonToFile(jsonString, contactsFile);
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file. Returns false when the file cannot be
	 * opened or written.
	 */
	private Boolean saveJsonToFile(String jsonString, String filePath) {
		try 
		{
		
			FileOutputStream fos = mContext.openFileOutput(filePath, Context.MODE_PRIVATE);
			fos.write(jsonString.getBytes());
			fos.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Sizes the buffer from available() and reads once. The string "error" stands for a file that
	 * is absent or unreadable.
	 */
	private String readJsonFromFile() {
		
		String jsonString;
		try 
		{
		    FileInputStream fis = mContext.openFileInput(contactsFile);
		    InputStreamReader  isr = new InputStreamReader(fis);
		    char[] inputBuffer = new char[fis.available()];
		    isr.read(inputBuffer);
		    jsonString = new String(inputBuffer);
		    isr.close();
		    fis.close();

		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			jsonString = "error";
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			jsonString = "error";
		}
		return jsonString;
	}

	// HANDLING UPDATE
	
	public void onNewToAdd(String jsonArray) 
	{
		try 
		{
			// The pushed object may hold any of phones, users, blocked and unblocked. Each key
			// present is handled in that order, and a JSON error skips the keys after it.
			JSONObject newContact = new JSONObject(jsonArray);
			if (newContact.has(JSON_CONTACT_PHONES)){
				handlePhonesArray(newContact);
			}
			if (newContact.has(JSON_CONTACT_USERS)){
				handleUsersArray(newContact);
			}
			if (newContact.has(JSON_CONTACT_BLOCKED)){
				handleBlocked(newContact);
			}
			if (newContact.has(JSON_CONTACT_UNBLOCKED)){
				handleUnblocked(newContact);
			}
		}
		catch (JSONException e) {
			Log.d("SipContactsSynchronization: error in adding new vippie contact", e);
		}
	}

	/**
	 * The listed numbers are not used directly; any change triggers a fresh block list fetch.
	 */
	private void handleUnblocked(JSONObject newContact) throws JSONException {
		String unblockedArray = newContact.getString(JSON_CONTACT_UNBLOCKED);
		scheduleBlockedListUpdate();
	}

	private void handleBlocked(JSONObject newContact) throws JSONException {
		String blockedArray = newContact.getString(JSON_CONTACT_BLOCKED);
		scheduleBlockedListUpdate();
	}

	/**
	 * Each entry gives an id, the phone number "n", the service login "l" and the os. It is stored
	 * with mark 1, and listeners are passed the login.
	 */
	private void handlePhonesArray(JSONObject newContact) throws JSONException {
		JSONArray numbers = newContact.getJSONArray(JSON_CONTACT_PHONES);
		
		for (int i = 0; i < numbers.length(); i++) {
			JSONObject jsonObject = numbers.getJSONObject(i);
			int id = jsonObject.getInt("id");
			String phoneNumber = jsonObject.getString("n");
			String vippieNumber = jsonObject.getString("l");
			String os = jsonObject.getString("os");
			addNewToDatabase(id, phoneNumber, vippieNumber, os);
			notifyContactChanged(vippieNumber);
		}
	}
	
	/**
	 * Same as phones, except that the local key is the user name "u".
	 */
	private void handleUsersArray(JSONObject newContact) throws JSONException {
		JSONArray numbers = newContact.getJSONArray(JSON_CONTACT_USERS);
		for (int i = 0; i < numbers.length(); i++) {
			JSONObject jsonObject = numbers.getJSONObject(i);
			int id = jsonObject.getInt("id");
			String phoneNumber = jsonObject.getString("u");
			String vippieNumber = jsonObject.getString("l");
			String os = jsonObject.getString("os");
			addNewToDatabase(id, phoneNumber, String.valueOf(vippieNumber), os);
			notifyContactChanged(vippieNumber);
		}
	}

	/**
	 * Updates the row when the phone number already has one and inserts otherwise, so this path
	 * keeps one row per phone number.
	 */
	public void addNewToDatabase(int id, String phoneNumber, String vippieNumber, String os) 
	{
		if (isVippieNumber(phoneNumber)){
			updateVippieNumber(phoneNumber, vippieNumber, 1, id, os);
		} else {
			insertVippieNumber(phoneNumber, vippieNumber, 1, id, os);
		}
	}
	
	// HANDLING DELETE
	
	public void onNewToDelete(String jsonArray) 
	{
		try
		{
			// An unblocked key refreshes the block list, and a failure there does not stop the
			// deletion. A missing phones array throws and skips the notify.
			JSONObject contactsToDelete = new JSONObject(jsonArray);
			try {
				if (contactsToDelete.has(JSON_CONTACT_UNBLOCKED)){
					handleUnblocked(contactsToDelete);
				}
			}
			catch (JSONException ed) {
				Log.e("SipContactsSynchronization: error in deleting blocked vippie contact", ed);
			}
			JSONArray numbers = contactsToDelete.getJSONArray(JSON_CONTACT_PHONES);
			
			for (int i = 0; i < numbers.length(); i++) 
			{
				int cid = numbers.getJSONObject(i).getInt("id");
				// The number is read as a long and turned back into its decimal text, for example
				// 48123456789 becomes "48123456789". That text is the key removed from the table
				// and the cache.
				Long number = Long.valueOf(numbers.getJSONObject(i).getLong("n"));
				removeVippieNumber(String.valueOf(number));
			}
			notifyContactChanged("");
		} 
		catch (JSONException e) {
			Log.d("SipContactsSynchronization: error in deleting vippie contact", e);
		}
	}
	
	/**
	 * The subclass decides from the raw reply whether the server accepted the full upload; the
	 * reply is "0" after a failed request. Returning true makes the upload the new baseline.
	 */
	protected abstract boolean handleFullUpdateResponse(String response);

	/**
	 * Returning true lets the checked contacts become the new baseline.
	 */
	protected abstract boolean handlePartUpdateResponse(String response);

	/**
	 * Returning true deletes the removed contacts' local numbers and notifies the listeners.
	 */
	protected abstract boolean handlePartDeleteResponse(String response);

	/**
	 * Called on the handler's thread when MSG_VERIFY fires.
	 */
	protected abstract void verifyContacts();
	
	// HANDLING ANROID
	
	@Override
	public void onContacsChanged() {
		// An address-book change only schedules a delayed check, so several changes in a row are
		// merged into one.
		checkForChanges();
	}
	
	/**
	 * Replaces the whole cache with the distinct phone and service number pairs currently in
	 * vippie_numbers.
	 */
	public void rebuildCache() {
		String[] projection = new String[] {
				"phone_number",
				"vippie_number"};
		Cursor cursor = mDb.query(
				true, 
				"vippie_numbers", 
				projection, 
				null, 
				null, 
				null, 
				null, 
				null,
				null);
		
		mCache.clear();
		
		while(cursor.moveToNext()) {
			mCache.add(cursor.getString(0), cursor.getString(1));
		}
		
		cursor.close();
	}
	
	/**
	 * Returns the phone number of the first row whose service number matches, or "" when none
	 * does. LIKE matches ASCII letters without regard to case.
	 */
	public String getNumberForVippie(String vippie) {
		String[] projection = new String[] {
				"phone_number"};
		
		Cursor cursor = mDb.query(
				true, 
				"vippie_numbers", 
				projection, 
				"vippie_number LIKE ?", 
				new String[]{ vippie }, 
				null, 
				null, 
				null,
				null);
		
		String number = "";
		
		if(cursor.moveToFirst()) {
			number = cursor.getString(0);
		}
		
		cursor.close();
		
		return number;
	}

	/**
	 * True when at least one row matches the given phone number.
	 */
	public boolean isVippieNumber(String number) {
		String[] projection = new String[] {"vippie_number"};
		
		Cursor cursor = mDb.query(
				true, 
				"vippie_numbers", 
				projection, 
				"phone_number LIKE ?", 
				new String[]{ number }, 
				null, 
				null, 
				null,
				null);
		
		if(cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Returns the stored service number for the phone number, or "" when no row is found.
	 */
	public String getVippieLoginForNumber(String number) {
		
		String[] projection = new String[] {
				"vippie_number",
				"phone_number"
				};
		
		Cursor cursor = mDb.query(
				true, 
				"vippie_numbers", 
				projection, 
				"phone_number LIKE ?", 
				new String[]{ number }, 
				null, 
				null, 
				null,
				null);
		
		String vippieNumber = "";
		
		if(cursor.moveToFirst()) {
			vippieNumber = cursor.getString(0);
			cursor.close();
			return vippieNumber;
		}
		Log.v("Vippie number for number not found");
		cursor.close();
		return "";
	}
	
	/**
	 * Returns the stored mark, or 0 when the number has no row.
	 */
	public int getMarkForNumber(String number) {
		
		String[] projection = new String[] {"vippie_mark"};
		
		Cursor cursor = mDb.query(
				true, 
				"vippie_numbers", 
				projection, 
				"phone_number LIKE ?", 
				new String[]{ number }, 
				null, 
				null, 
				null,
				null);
		
		int result = 0;
		
		if(cursor.moveToFirst()) {
			result = cursor.getInt(0);
			cursor.close();
			return result;
		}
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Returns the stored os string, or "" when the number has no row.
	 */
	public String getPlatformForNumber(String number) {
		
		String[] projection = new String[] {"vippie_os"};
		
		Cursor cursor = mDb.query(
				true, 
				"vippie_numbers", 
				projection, 
				"phone_number LIKE ?", 
				new String[]{ number }, 
				null, 
				null, 
				null,
				null);
		
		String result = "";
		
		if(cursor.moveToFirst()) {
			result = cursor.getString(0);
			cursor.close();
			return result;
		}
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Inserts a row and adds the pair to the cache, so cached lookups see it at once.
	 */
	private void insertVippieNumber(String phoneNumber, String vippieNumber, int mark, int id, String os) {
		ContentValues content = new ContentValues();
		
		content.put("phone_number", phoneNumber);
		content.put("vippie_number", vippieNumber);
		content.put("vippie_mark", mark);
		content.put("vippie_id", id);
		content.put("vippie_os", os);
		
		mDb.insert("vippie_numbers", null, content);
		
		mCache.add(phoneNumber, vippieNumber);
	}
	
	/**
	 * Rewrites the row matched exactly by phone number. The cache keeps its current pair until
	 * rebuildCache runs.
	 */
	private void updateVippieNumber(String phoneNumber, String vippieNumber, int mark, int id, String os) {
		
		ContentValues cv = new ContentValues();
		
		cv.put("phone_number", phoneNumber);
		cv.put("vippie_number", vippieNumber);
		cv.put("vippie_mark", mark);
		cv.put("vippie_id", id);
		cv.put("vippie_os", os);
		
		mDb.update("vippie_numbers", cv, "phone_number = ?", new String[]{phoneNumber});
	}
	
	/**
	 * Drops the number from both the cache and the table, and returns how many rows were deleted.
	 */
	public int removeVippieNumber(String number) {
		mCache.remove(number);
		
		return mDb.delete("vippie_numbers", "phone_number LIKE ? ", new String[] { number });
	}
	
	public int removeVippieNumberById(Long id) {
		return mDb.delete("vippie_numbers", "vippie_id LIKE ? ", new String[] { String.valueOf(id) });
	}

	/**
	 * Looks up each phone's prepared number in the cache and stops at the first hit.
	 */
	public boolean hasVippieNumber(List<Contact.Phone> phones)
	{
		boolean isVippie = false;
		for (Contact.Phone phone : phones) 
		{
			String number = phone.getUri().getUriString();
			number = prepareNumber(number);
			if (mCache.isVippieNumber(number)) {
				isVippie = true;
				break;
			}
		}
		return isVippie;
	}

	/**
	 * The default phone is tried first; after that, the first phone in list order with a cached
	 * number wins. Null means no phone matched.
	 */
	public String containsVippieNumberCached(Contact contact) {
		String vippieNumber = null;
		Contact.Phone phone = contact.getDefaultPhone();
		if (phone != null) {
			String number = phone.getUri().getUriString();
			number = prepareNumber(number);
			vippieNumber = mCache.isVippieNumberWithLogin(number);
			if (vippieNumber != null)
				return vippieNumber;
		}
		
		for(Contact.Phone phoneItem : contact.getPhones()) {
			String number = phoneItem.getUri().getUriString();
			number = prepareNumber(number);
			vippieNumber = mCache.isVippieNumberWithLogin(number);
			if(vippieNumber != null) {
				break;
			}
		}
		
		return vippieNumber;
	}
	
	
	/**
	 * Collects the cached service numbers of all phones in phone order, without removing
	 * duplicates.
	 */
	public List<String> containsVippieNumbersCached(List<Contact.Phone> phones) {
		List<String> vippieNumbers = new ArrayList<String>();
		for (Contact.Phone phone : phones) {
			String number = phone.getUri().getUriString();
			number = prepareNumber(number);
			String vippieNumber = mCache.isVippieNumberWithLogin(number);
			if (vippieNumber != null) {
				vippieNumbers.add(vippieNumber);
			}
		}
		return vippieNumbers;
	}
	
	/**
	 * With cached true the answer comes from memory; with false the table is queried for each
	 * phone.
	 */
	public String containsVippieNumber(Contact contact, boolean cached) {
		return cached ? containsVippieNumberCached(contact) : containsVippieNumber(contact.getPhones());
	}
	
	/**
	 * Queries the table once per phone and returns the first service number found, or null.
	 */
	public String containsVippieNumber(List<Contact.Phone> phones) {
		String vippieNumber = null;
		
		for(Contact.Phone phone : phones) {
			
			Cursor cursor = mDb.query(
					true, 
					"vippie_numbers", 
					new String[] {"vippie_number"}, 
					"phone_number LIKE ?", 
					new String[]{ prepareNumber(phone.getUri().getUriString()) }, 
					null, 
					null, 
					null,
					null);
			
			
			if(cursor.moveToFirst()) {
				vippieNumber = cursor.getString(0);
				cursor.close();
				break;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return vippieNumber;
	}
		
	/**
	 * Returns the original URI text of the first phone whose prepared number has a row, or null.
	 * The service number that was found is not returned.
	 */
	public String phoneForVippieNumber(List<Contact.Phone> phones) {
		String vippieNumber = null;
		String phoneNumber = null;
		Cursor cursor = null;
		for(Contact.Phone phone : phones) {
			phoneNumber = prepareNumber(phone.getUri().getUriString());
			if (phoneNumber != null) {
				cursor = mDb.query(
						true, 
						"vippie_numbers", 
						new String[] {"vippie_number"}, 
						"phone_number LIKE ?", 
						new String[]{ phoneNumber }, 
						null, 
						null, 
						null,
						null);
				
				
				if(cursor.moveToFirst()) {
					vippieNumber = cursor.getString(0);
					cursor.close();
					return phone.getUri().getUriString();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		
		}
		
		return null;
	}

	
	
	/**
	 * Keeps, in their original order, the phones whose prepared number has a row in the table.
	 */
	public  List<Contact.Phone> getVippiePhones(List<Contact.Phone> phones) {
		List<Contact.Phone> phs = new ArrayList<Contact.Phone>();
		
		for(Contact.Phone phone : phones) {
			String phoneNumber = prepareNumber(phone.getUri().getUriString());
			if (isVippieNumber(phoneNumber)){
				phs.add(phone);
			}
		}
		
		return phs;
	}
	
	/**
	 * Counts all rows of vippie_numbers, returning 0 if the query yields no row.
	 */
	protected int getVippieNumbersCount()
	{
		int res = 0;
		Cursor c = mDb.rawQuery("select count(*) from vippie_numbers",null);
		if (c.moveToFirst())
		{
			res = c.getInt(0);
		}
		c.close();
		return res;
	}

	/**
	 * SIP manager callbacks are accepted but take no action here.
	 */
	@Override
	public void onOpen(ISipManager sipManager) 
	{
		
	}

	@Override
	public void onReady(ISipManager sipManager) 
	{
			
	}

	@Override
	public void onClose(ISipManager sipManager) 
	{

	}

	@Override
	public void onRegistrationStarted(ISipManager sipManager) 
	{

	}

	@Override
	public void onRegistrationResult(ISipManager sipManager, int statusCode,
			int responseCode, String responseText) 
			{
			}


}
