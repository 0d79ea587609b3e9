/*
 * Fetches the user's contact groups from the server with a POST that has no body and Basic
 * authentication, and turns the JSON reply into groups plus one shared set of contacts.
 * getActionResponse walks the top-level array and calls parseGroup for each element, which calls
 * parseContact for each member and merges repeat contacts into one object that carries every group
 * id it appears in. The results go into Data along with an MD5 of the raw reply text.
 */
package unique.packagename.contacts.sync;

import android.accounts.Account;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.contacts.ContactForSync;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.contacts.groups.Group;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

public class ContactsDownloadHttpAction implements IHttpAction {
	public static final String URL_SUFIX = "/cs.ashx";
	public static final String TAG = "ContactsDownloadHttpAc";
	private Context mContext;

	public ContactsDownloadHttpAction(Context context) {
		mContext = context;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getWAServersProvider().createUri(URL_SUFIX);
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public HttpActionResponse getActionResponse(String communicationRepsonse) {
		HttpActionResponse res;
		try {
			JSONArray root = new JSONArray(communicationRepsonse);

			List<Group> groups = new ArrayList<Group>();
			Set<ContactForSync> contacts = new HashSet<ContactForSync>();
			for (int i = 0; i < root.length(); i++) {
				JSONObject o = root.getJSONObject(i);
				groups.add(parseGroup(o, contacts));
			}
			Data data = new Data();
			data.groups = groups;
			data.contacts = contacts;
			// The hash is taken over the unparsed reply string, so it changes whenever any byte of
			// the reply changes.
			data.md5 = StringUtils.md5(communicationRepsonse);
			res = new HttpActionResponse(HttpActionResponse.Status.OK, data);

		} catch (JSONException e) {
			Log.w(TAG, e);
			res = new HttpActionResponse(HttpActionResponse.Status.FAIL,
					"ContactsDownloadHttpAction Parsing contacts failed", e);
		}
		return res;
	}

	@Override
	public void setRequestBody(String[] requestBody) {
		// okey since we don't send anything
	}

	private Group parseGroup(JSONObject o, Set<ContactForSync> resultContacts)
			throws JSONException {
		Account account = Authenticator.getAccount(mContext);
		// optInt gives 0 when the key is missing, so a group without "bid" or "pid" gets 0.
		int bid = o.optInt("bid");
		int parId = o.optInt("pid");
		String name = o.optString("brn");
		Group group = new Group(bid, parId, name);
		JSONArray contacts = o.optJSONArray("pro");
		if (contacts != null) {
			for (int i = 0; i < contacts.length(); i++) {
				ContactForSync contact = parseContact(contacts.optJSONObject(i));
				// A group that contains the login of the device's account is marked as the default
				// group.
				if (contact.getLogin().equals(account.name))
					group.setDefault(true);
				// HashSet has no get, so the loop finds the stored instance that equals this
				// contact. For example, a contact listed in groups 3 and 7 ends up as one object
				// with ids 3 and 7.
				if (resultContacts.contains(contact)) {
					for (ContactForSync c : resultContacts) {
						if (c.equals(contact)) {
							c.addGroupId(bid);
							break;
						}
					}
				} else {
					contact.addGroupId(bid);
					resultContacts.add(contact);
				}
			}
		}
		return group;
	}

	private ContactForSync parseContact(JSONObject o) throws JSONException {
		String login = o.optString("lg");
		String firstName = o.optString("fn");
		String lastName = o.optString("ln");
		String email = o.optString("em");
		String country = o.optString("co");
		String city = o.optString("ci");
		String language = o.optString("cc");
		// The avatar counts as present only when "fe" is exactly the string "1".
		boolean isAvatarExist = o.optString("fe").equals("1");

		ContactForSync contact = new ContactForSync();
		contact.setLogin(login);
		contact.setFirstName(firstName);
		contact.setLastName(lastName);
		contact.setEmail(email);
		contact.setCountyIso(country);
		contact.setCity(city);
		contact.setAvatarExist(isAvatarExist);

		// If "ts" does not parse with VersionManager.SDF, a warning is logged and the avatar
		// timestamp is left unset.
		if (!TextUtils.isEmpty(o.optString("ts"))) {
			try {
				Date d = VersionManager.SDF.parse(o.optString("ts"));
				contact.setAvatarTimestamp(d.getTime());
			} catch (ParseException e) {
				Log.w(TAG,
						"ContactsDownloadHttpAction could not parse date", e);
			}
		}

		SipUri uri = SipUri.parse(login);
		contact.setSipUri(uri);
		// TODO: Think how to handle phone labels
		String phones = o.optString("pn");
		// "pn" can hold a JSON array text or a single number. For example, "[\"12\",\"34\"]" adds
		// two phones, while "12" tokenizes to a number, not a JSONArray, so the raw string "12" is
		// added. A malformed value throws JSONException.
		if (!"".equals(phones)) {
			Object tokenedPhones = new JSONTokener(phones).nextValue();
			if (tokenedPhones instanceof JSONArray) {
				JSONArray phonesArray = (JSONArray) tokenedPhones;
				for (int j = 0; j < phonesArray.length(); j++) {
					String phone = phonesArray.getString(j);
					contact.addPhone(phone, Phone.TYPE_WORK);
				}
			} else {
				contact.addPhone(phones, Phone.TYPE_WORK);
			}

		}

		return contact;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		Settings s = VippieApplication.getSettings();
		// The credentials are joined as user:password and Base64-encoded. NO_WRAP keeps line
		// breaks out of the header value.
		headers.put("Authorization", "Basic " + Base64.encodeToString(
				String.format("%s:%s", s.getUserName(), s.getPassword())
						.getBytes(), Base64.NO_WRAP));
		return headers;
	}

	@Override
	public StringEntity getRequestBody() {
		return null;
	}

	/**
	 * Holds the results of one successful parse: the groups in reply order, the merged contacts,
	 * and the hash of the reply.
	 */
	public class Data {
		List<Group> groups;
		Set<ContactForSync> contacts;
		String md5;
	}

}
