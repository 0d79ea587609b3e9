/*
 * Runs a user search against the web API: search(String) classifies the query as an email, a
 * digits-only number or free text. A new thread then posts the query as one form field under that
 * key. The JSON array reply becomes FoundUser objects, which are passed to the callback method
 * matching the key. Avatar fetches are then queued as messages on mHandler, whose looper thread
 * downloads thumbnails or a full avatar and then calls onUpdateView. The IUserSearch callback is
 * shared by both threads, and destroy() quits the handler's looper when the owner is done.
 */
package unique.packagename.features.search;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.LooperCreator;
import unique.packagename.util.StringUtils;

/**
 * Provides whole business logic of search users
 * 
 * Usage:
 * IUserSearch interface have to be implemented in owner class
 * and search method have to be called.
 */
public class UserSearch {
	private static final int VIEW_UPDATE_DELAY = 1000;

	public static final String SEARCH_WS_LINK = "/search.ashx";

	/**
	 * Search field keys
	 *
	 */
	public static final String SEARCH_NUMBER	= "pn";
	public static final String SEARCH_EMAIL		= "em";
	public static final String SEARCH_VIPPIE	= "un";
	/**
	 * Free-text key; getTypeForText falls back to it when the query is neither an email nor digits
	 * only.
	 */
	public static final String SEARCH_ALL		= "q";

	/**
	 * Messages
	 *
	 */
	private static final int MESSAGE_DOWNLOAD_TEMP	= 1;
	private static final int MESSAGE_UPDATE 		= 2;
	private static final int MESSAGE_DOWNLOAD 		= 3;

	/**
	 * Runs on the looper returned by LooperCreator, so avatar downloads happen off the calling
	 * thread; each download message carries the login string in msg.obj and is followed by a view
	 * refresh.
	 */
	private Handler mHandler = new Handler(new LooperCreator().getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DOWNLOAD_TEMP:
				Log.d("xxx Handler started, downloading temp Avatar");
				VippieApplication.getSipManager().getAvatarsManager().getTempThumbnailAvatar((String) msg.obj);
				sheduleViewUpdateMessage();
				break;
			case MESSAGE_DOWNLOAD:
				Log.d("xxx Handler started, downloading Avatar");
				VippieApplication.getSipManager().getAvatarsManager().getAvatar((String) msg.obj);
				sheduleViewUpdateMessage();
				break;
			case MESSAGE_UPDATE:
				Log.d("xxx Update View");
				mUserSearchCallback.onUpdateView();
				break;

			}
		}
	};

	/**
	 * Receives every result, error and refresh; it is called both from the search thread and from
	 * mHandler's looper thread.
	 */
	IUserSearch mUserSearchCallback;

	/**
	 * Creates UserSearch object
	 *
	 * @param calback IUserSearch interface implemented in owner
	 */
	public UserSearch(final IUserSearch calback) {
		mUserSearchCallback = calback;
	}

	/**
	 * Example: "+48 600-100-200" is not an email and cleans to "48600100200", which is all digits,
	 * so the raw query goes through prepareNumber and is sent under "pn". "some.name" cleans to
	 * itself, contains letters and is sent under "q". SEARCH_VIPPIE is reachable only by calling
	 * the two-argument overload directly.
	 */
	public void search(final String query) {
		String type = getTypeForText(query);
		search(SEARCH_NUMBER.equals(type) ? SipContactsSynchronizationManager.prepareNumber(query) : query, type);
	}

	/**
	 * Executes the search at the web API in a background thread
	 *
	 * @param query query string
	 * @param type search field key
	 */
	protected void search(final String query, final String type) {
		Thread searchThread = new Thread() {
			@Override
			public void run() {
				// Stays null when the request throws, which handleSearchResponse reports as
				// onError.
				String resStr = null;
				List<NameValuePair> nameValuePairs = new ArrayList<>(2);
				nameValuePairs.add(new BasicNameValuePair(type, query));

				FastPostHttp fph = new FastPostHttp();

				try {
					resStr = fph.request(nameValuePairs, VippieApplication.getWAServersProvider().createUri(SEARCH_WS_LINK));
				} catch (final Exception e){
					Log.e("Error deactivating account ", e);
				}

				// Runs on this search thread, so the result callbacks also arrive here rather than
				// on the caller's thread.
				handleSearchResponse(type, resStr);
				Log.d("Response: \n" + resStr);
			}

		};

		searchThread.start();
	}

	/**
	 * A null or empty reply yields only onError. Otherwise the type callback is called, even with
	 * an empty list when parsing fails, and every parsed user gets a thumbnail request. With
	 * exactly one user, sheduleAvatarDownload then drops any still-pending thumbnail messages and
	 * queues the full avatar instead.
	 */
	final void handleSearchResponse(final String type, final String resStr) {
		if (StringUtils.isNullOrEmpty(resStr)) {
			mUserSearchCallback.onError();
		} else {
			ArrayList<FoundUser> foundUsers = parseUserSearchData(resStr);
			handleSearchResponseByType(type, foundUsers);
			if (foundUsers.size() > 0) {
				sheduleAvatarsDownload(foundUsers);
			}
			if (foundUsers.size() == 1) {
				sheduleAvatarDownload(foundUsers.get(0));
			}
		}
	}

	/**
	 * A type matching none of the four keys produces no callback at all.
	 */
	private void handleSearchResponseByType(final String type, final ArrayList<FoundUser> users) {
		if (SEARCH_ALL.equals(type)) {
			mUserSearchCallback.onAllQueryUsersFound(users);
		} else if (SEARCH_EMAIL.equals(type)) {
			mUserSearchCallback.onEmail(users);
		} else if (SEARCH_NUMBER.equals(type)) {
			mUserSearchCallback.onNumber(users);
		} else if (SEARCH_VIPPIE.equals(type)) {
			mUserSearchCallback.onVippieId(users);
		}
	}

	/**
	 * Download single avatar
	 *
	 * @param fu FoundUser object
	 */
	public void sheduleAvatarDownload(final FoundUser fu) {
		// Clearing both message kinds first leaves only this full-avatar request pending; a
		// message already being handled on the looper is not affected.
		mHandler.removeMessages(MESSAGE_DOWNLOAD);
		mHandler.removeMessages(MESSAGE_DOWNLOAD_TEMP);

		getAvatar(fu);
	}

	/**
	 * Shedules temp avatar download
	 * @param foundUsers
	 */
	private void sheduleAvatarsDownload(final ArrayList<FoundUser> foundUsers) {
		// Drops thumbnail requests left over from an earlier search that the looper has not
		// handled yet.
		mHandler.removeMessages(MESSAGE_DOWNLOAD_TEMP);

		getTempAvatars(foundUsers);
	}

	/**
	 * The email check runs on the raw string and the digit test on the cleaned one, so spaces,
	 * dashes or '+' do not stop a number from being recognised, but '.', '*' or '_' do.
	 */
	private String getTypeForText(final String userString) {
		String type;
		if (EmailValidator.isValidEmail(userString)) {
			type = SEARCH_EMAIL;
		} else {
			String clearedString = cleanString(userString);
			type = clearedString.matches("\\d+") ? SEARCH_NUMBER : SEARCH_ALL;
		}

		return type;
	}

	private String cleanString(final String v) {
		return v.replaceAll("[^a-zA-Z0-9.*_]", ""); //remove from the string all symbols except a-z, A-Z, 0-9, '.', '*' and '_'
	}

	/**
	 * Tries to parse the response. If it fails, an empty ArrayList is returned.
	 *
	 * @param resStr response string
	 * @return ArrayList containing FoundUser objects
	 */
	private  ArrayList<FoundUser> parseUserSearchData(final String resStr) {
		// Malformed top-level JSON leaves this list empty; a malformed element is logged and
		// skipped, so the remaining users are still returned.
		ArrayList<FoundUser> userList = new ArrayList<FoundUser>();
		try {
			JSONArray jArray = new JSONArray(resStr);

			for (int i = 0; i < jArray.length(); i++) {
				try {
					JSONObject jObject = jArray.getJSONObject(i);
					userList.add(new FoundUser(jObject));
				} catch (Exception e) {
					Log.e("UserSearch: error parsing found user as JsonObject", e);
				}
			}
		} catch (JSONException e) {
			Log.e("UserSearch: error parsing response as JsonArray", e);
		}

		return userList;
	}

	/**
	 * Sheduling / Download temp avatars
	 *
	 * @param list users contained in list should contain valid logins and valid information about temp avatar existance
	 */
	private void getTempAvatars(final ArrayList<FoundUser> list) {
		for (FoundUser fu : list) {
			// Users without the avatar file flag, or with login "-1", get no thumbnail request.
			if (fu.isFileExist() && !"-1".equals(fu.getLogin())) {
				sheduleTempThumbnailDownload(String.valueOf(fu.getLogin()));
			}
		}
	}

	/**
	 * Getting single avatar
	 *
	 * @param fu user should have valid login and valid information about user avatar existance
	 */
	private void getAvatar(final FoundUser fu) {
		if (fu.isFileExist() && !"-1".equals(fu.getLogin())) {
			sheduleUserAvatarDownload(String.valueOf(fu.getLogin()));
		}

	}

	private void sheduleTempThumbnailDownload(final String login) {
		Message message = mHandler.obtainMessage(MESSAGE_DOWNLOAD_TEMP, login);
		mHandler.sendMessage(message);
	}

	private void sheduleUserAvatarDownload(final String login) {
		Message message = mHandler.obtainMessage(MESSAGE_DOWNLOAD, login);
		mHandler.sendMessage(message);
	}



	/**
	 * Calls the callback directly on the current thread, which is mHandler's looper thread after a
	 * download; nothing is delayed or queued here.
	 */
	final void sheduleViewUpdateMessage() {
		Log.d("Shedule View Update!");
		mUserSearchCallback.onUpdateView();
	}


	public void destroy() {
		// Once the looper has quit, messages sent to mHandler are no longer delivered, so call
		// this only when no further searches or avatar requests are needed.
		mHandler.getLooper().quit();
	}


	/**
	 * Simulates VIPPIES web api server response
	 *
	 */
	private class  UserSearchWebapiMock {
		/**
		 * Returns canned replies for three fixed queries and "nf" for other emails or numbers; for
		 * any other text it starts a real search and returns null.
		 */
		public String request(final String query) {

			String resStr = null;

			if (EmailValidator.isValidEmail(query)) {
				if (query.equals("a@a.a")) {
					resStr ="[{\"l\": 1234,\"fn\": \"Alex\",\"ln\": \"alex\",\"em\": \"user@mail.example\",\"pn\": \"1221342345345\",\"un\": \"user name\",\"os\": \"and\",\"co\": \"Poland\",\"ci\": \"Warszawa\",\"fe\": \"0\",\"ts\": \"1900-01-01T00:00:00\"}]";
				} else {
					resStr = "nf";
				}
			} else if (query.matches("\\d+")) {
				if (query.equals("12345")) {
					resStr = "[{\"l\": 1234,\"fn\": \"Alex\",\"ln\": \"alex\",\"em\": \"user@mail.example\",\"pn\": \"1221342345345\",\"un\": \"user name\",\"os\": \"and\",\"co\": \"Poland\",\"ci\": \"Warszawa\",\"fe\": \"0\",\"ts\": \"1900-01-01T00:00:00\"}]";

				} else {
					resStr = "nf";
				}
			} else {
				if (query.equals("vippieid")) {
					resStr = "[{\"l\": 1234,\"fn\": \"Alex\",\"ln\": \"alex\",\"em\": \"user@mail.example\",\"pn\": \"1221342345345\",\"un\": \"user name\",\"os\": \"and\",\"co\": \"Poland\",\"ci\": \"Warszawa\",\"fe\": \"0\",\"ts\": \"1900-01-01T00:00:00\"}]";
				} else {
					UserSearch.this.search(query);
					resStr = null;
				}
			}
			return resStr;
		}
	}

}
