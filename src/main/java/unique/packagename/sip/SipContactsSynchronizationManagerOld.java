/*
 * Contact sync variant in which full, partial and delete replies succeed only on the literal
 * "200". verifyContacts starts a new thread that reads the contacts JSON array and computes five
 * counts. acc is the number of contacts and anc the total phone numbers. vcc counts contacts with
 * at least one number or user name that passes the inherited number check, while vnc and vuc count
 * the matching numbers and user names. It posts these counts as a "verify" request and starts a
 * full update unless the reply is "200" or the local error marker. Unless the error marker came
 * back, it then stores the current time in settings.
 */
package unique.packagename.sip;

import android.content.Context;

import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsEditor;

public class SipContactsSynchronizationManagerOld extends SipContactsSynchronizationManager {

    public SipContactsSynchronizationManagerOld(Context context) {
        super(context);
    }

    @Override
    protected boolean handleFullUpdateResponse(String result) {
        return "200".equals(result);
    }

    @Override
    protected boolean handlePartUpdateResponse(String result) {
        return "200".equals(result);
    }

    @Override
    protected boolean handlePartDeleteResponse(String result) {
        return "200".equals(result);
    }

    @Override
    public void onAccounts(ISipManager account) {
    }

    @Override
    public void verifyContacts() {
        // Each call starts its own thread, so the counting and network request stay off the
        // caller's thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                int acc = 0, vcc = 0, anc = 0, vnc = 0, vuc = 0;
                String result = "";
                // With no contacts loaded, every count stays 0 and the verify request is still
                // posted.
                if (mContacts != null) {
                    acc = mContacts.length();

                    anc = calculateAnc();
                    vcc = calculateVcc();
                    vnc = calculateVnc();
                    vuc = calculateVuc();

                    Log.e("SipContactsSynch: verify: acc = " + acc
                            + " anc = " + anc + "vcc = " + vcc
                            + "vnc = " + vnc + "vuc = " + vuc
                            + "vippie numbers: " + getVippieNumbersCount());
                }
                result = postVerify(acc, anc, vcc, vnc, vuc);

                // "verify_error" is the marker postVerify returns when building the JSON fails, so
                // no full update is triggered then.
                if (!"200".equals(result) && !"verify_error".equals(result)) {
                    handleContactsFullUpdateTP();
                }
                // A reference comparison against the interned literal that postVerify returns on
                // JSON failure; only that case skips saving the date.
                if (result != "verify_error") {
                    saveVerifyDate();
                }
            }
        });
        t.start();
    }

    /**
     * Stores the current time as a locale-formatted string under "last_contacts_verify" and
     * commits it.
     */
    final void saveVerifyDate() {
        Settings settings = VippieApplication.getSettings();
        SettingsEditor editor = VippieApplication.getSettings().getEditor();

        Date d = Calendar.getInstance().getTime();
        editor.get("last_contacts_verify").setValue(d.toLocaleString());
        editor.commit();
    }

    /**
     * Counts are sent as strings, for example {"acc":"3","anc":"5",...}. The JSON text is passed
     * as the token argument of the base request builder, with method "verify".
     */
    final String postVerify(int acc, int anc, int vcc, int vnc, int vuc) {
        String result = "";
        JSONObject json = new JSONObject();
        try {
            json.put("acc", String.valueOf(acc));
            json.put("anc", String.valueOf(anc));
            json.put("vcc", String.valueOf(vcc));
            json.put("vnc", String.valueOf(vnc));
            json.put("vuc", String.valueOf(vuc));

            List<NameValuePair> params = buildRequestParams(json.toString(), "verify");
            result = request(params, "verify");
            Log.d("SipContactsSync after verify response: " + result);
        } catch (JSONException e) {
            Log.e("SipContactsSync: problem posting verify contacts", e);
            result = "verify_error";
        }

        return result;
    }

    /**
     * Sums the sizes of every "numbers" array. Any exception stops the loop and returns the count
     * reached so far.
     */
    final int calculateAnc() {
        int count = 0;
        try {
            int len = mContacts.length();
            for (int i = 0; i < len; i++) {
                JSONObject contact = mContacts.getJSONObject(i);
                if (contact.has("numbers")) {
                    count += contact.getJSONArray("numbers").length();
                }
            }
        } catch (Exception ex) {
            Log.e("SipContactsSyncManager: problem calculating anc", ex);
        }
        return count;
    }

    final int calculateVcc() {
        int count = 0;
        try {
            int len = mContacts.length();
            for (int i = 0; i < len; i++) {
                JSONObject contact = mContacts.getJSONObject(i);
                // The else-if counts a contact once even when both checks match. For example, a
                // contact with two matching numbers and one matching user adds 1 to vcc, 2 to vnc
                // and 1 to vuc.
                if (calculateVccByNumber(contact)) {
                    ++count;
                } else if (calculateVccByUser(contact)) {
                    ++count;
                }
            }
        } catch (Exception ex) {
            Log.e("SipContactsSyncManager: problem calculating vcc", ex);
        }
        return count;
    }

    /**
     * Stops at the first matching number. A missing "number" key throws JSONException, which
     * calculateVcc catches, ending its count early.
     */
    private boolean calculateVccByNumber(JSONObject contact) throws JSONException {
        boolean result = false;
        if (contact.has("numbers")) {
            JSONArray numbers = contact.getJSONArray("numbers");
            int nc = numbers.length();
            for (int j = 0; j < nc; j++) {
                JSONObject numInfo = numbers.getJSONObject(j);
                if (isVippieNumber(numInfo.getString("number"))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean calculateVccByUser(JSONObject contact) throws JSONException {
        boolean result = false;
        if (contact.has("users")) {
            JSONArray users = contact.getJSONArray("users");
            int nc = users.length();
            for (int j = 0; j < nc; j++) {
                JSONObject userInfo = users.getJSONObject(j);
                if (isVippieNumber(userInfo.getString("name"))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts every matching number across all contacts, not contacts.
     */
    final int calculateVnc() {
        int count = 0;
        try {
            int conLen = mContacts.length();
            for (int i = 0; i < conLen; i++) {
                JSONObject contact = mContacts.getJSONObject(i);
                if (contact.has("numbers")) {
                    JSONArray numbers = contact.getJSONArray("numbers");
                    int nc = numbers.length();
                    for (int j = 0; j < nc; j++) {
                        JSONObject numInfo = numbers.getJSONObject(j);
                        if (isVippieNumber(numInfo.getString("number"))) {
                            ++count;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SipContactsSyncManager: problem calculating vcc", ex);
        }
        return count;
    }

    /**
     * Like calculateVnc, but checks the "name" of each entry in "users".
     */
    final int calculateVuc() {
        int count = 0;
        try {
            int conLen = mContacts.length();
            for (int i = 0; i < conLen; i++) {
                JSONObject contact = mContacts.getJSONObject(i);
                if (contact.has("users")) {
                    JSONArray users = contact.getJSONArray("users");
                    int nc = users.length();
                    for (int j = 0; j < nc; j++) {
                        JSONObject userInfo = users.getJSONObject(j);
                        if (isVippieNumber(userInfo.getString("name"))) {
                            ++count;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SipContactsSyncManager: problem calculating vuc", ex);
        }
        return count;
    }

}
