/*
 * Parses a JSON message holding a "phones" array and handles each entry in turn. For each one it
 * fetches the contact with that entry's id from the application contacts repository, sets the
 * contact's SIP URI from the entry's level value and saves the contact back.
 */
package unique.packagename.contacts;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class VippieContactsRepository {

	CopyOnWriteArrayList<VippieContact> repo;

	public void onNewToAdd(final String msg) {
		try {
			JSONObject root = new JSONObject(msg);
			JSONArray phones = root.getJSONArray("phones");
			// Each entry needs the keys id, n, l and os; a missing key throws JSONException, which
			// is printed and stops the entries that follow.
			for (int i = 0; i < phones.length(); i++) {
				int id = phones.getJSONObject(i).getInt("id");
				Long num = phones.getJSONObject(i).getLong("n");
				int level = phones.getJSONObject(i).getInt("l");
				String os = phones.getJSONObject(i).getString("os");
				Log.d("VippieContactsRepository: " + id + " " + num + " "
						+ level + " " + os);

				Contact contact = VippieApplication.getContactsRepository().fetch(id, true);
				// The level number is parsed as SIP URI text, e.g. level 2 gives
				// SipUri.parse("2").
				contact.setSipUri(SipUri.parse(String.valueOf(level) ));				
				VippieApplication.getContactsRepository().saveContact(contact);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public class VippieContact {
		String os;
		int mark;
		String phone_number;
		String vippie_number;

		public VippieContact() {
		}

	}

}
