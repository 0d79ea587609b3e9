/*
 * Talks to the profile web endpoints for the logged-in user and reads or writes a few local
 * settings. Every request sends the stored login as "l" and password as "p", posts form pairs
 * through FastPostHttp to a URI built from a relative path, and catches all exceptions. Write
 * calls turn the reply into an int and fall back to 0. Read calls return the raw text or null, and
 * getProfile URL-decodes that text and parses it into JSON. Static helpers build note markup and
 * load the current user's avatar.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.FastPostHttp;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.SafeSimpleDateFormat;
import unique.packagename.util.StringUtils;

public class MyProfileManager
{
    /**
     * One shared formatter that renders the birthday sent as "bd", for example 5 March 1990 as
     * "1990-03-05".
     */
    private static final SafeSimpleDateFormat BIRTHDAY_DATE_FORMAT = new SafeSimpleDateFormat("yyyy-MM-dd");
    private static final String PersonalDataLink = "/pd.ashx";
    private static final String ProfileRequestLink = "/profile.ashx";
    private static final String UsernameSetLink = "/un.ashx";

    private static final int CODE_OK = 200;
    private static final int CODE_INVALID_PARAMETERS = 400;
    private static final int CODE_INVALID_HTTP_METHOD = 403;
    private static final int CODE_SERVER_ERROR = 405;
    private static final int CODE_LOGIN_OR_PASSWORD_INCORECT = 406;
    private static final int CODE_INVALID_HEADER = 407;
    private static final int CODE_USERNAME_USED = 408;
    private static final int CODE_EMAIL_USED = 409;
    private static final int CODE_INVALID_EMAIL_FORMAT = 410;
    private static final int CODE_INVALID_FILE_SIZE = 411;
    private static final int CODE_SERVER_INTERNAL_ERROR = 500;

    /**
     * Returns null when the request fails, when the reply is null, or when decoding or JSON
     * parsing throws, since every exception is caught.
     */
    public JSONObject getProfile()
    {
        final String responseString;

        JSONObject controlJSON = null;
        try
        {
            responseString = requestProfile();

            if (responseString != null)
            {
                // The reply is URL-decoded as UTF-8 before parsing, so an encoded body such as
                // "%7B%7D" becomes "{}".
                String decodedString = URLDecoder.decode(responseString, "UTF-8");
                controlJSON = new JSONObject(decodedString);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return controlJSON;
    }

    /**
     * Works like getProfile(), but passes client on as the "cl" parameter, which is left out when
     * null or empty.
     */
    public JSONObject getProfile(final String client)
    {
        final String responseString;

        JSONObject controlJSON = null;
        try
        {
            responseString = requestProfile(client);

            if (responseString != null)
            {
                String decodedString = URLDecoder.decode(responseString, "UTF-8");
                controlJSON = new JSONObject(decodedString);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return controlJSON;
    }


    /**
     * @return 0 if there was problem with request, otherwise return server response code
     */
    public int setProfile(String firstName, String lastName, String email)
    {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>(5);

        Settings settings = VippieApplication.getSettings();
        parameters.add(new BasicNameValuePair("l", settings.getUserName()));
        parameters.add(new BasicNameValuePair("p", settings.getPassword()));
        parameters.add(new BasicNameValuePair("fn", firstName));
        parameters.add(new BasicNameValuePair("ln", lastName));
        parameters.add(new BasicNameValuePair("em", email));
        FastPostHttp fastPostHttp = new FastPostHttp();
        String result = null;

		int serverResponseCode = 0;
        try
        {
			result = fastPostHttp.request(parameters, VippieApplication.getWAServersProvider().createUri(PersonalDataLink));
			// A null or non-numeric reply makes parseInt throw, which is caught, so the method
			// returns 0 just as it does for a network failure.
			serverResponseCode = Integer.parseInt(result);
            Log.d("response from setProfile: " + serverResponseCode);
        } catch (Exception e) {
            Log.e(e);
        }
        return serverResponseCode;
    }

    /**
     * @param context    to get birthday default string
     * @return 0 if there was problem with request, otherwise return server response code
     */
    public int setProfile(Context context, UserProfile userProfile)
	{
		ArrayList<NameValuePair> listNvp = new ArrayList<NameValuePair>(11);
		Settings settings = VippieApplication.getSettings();
		listNvp.add(new BasicNameValuePair("l", settings.getUserName()));
		listNvp.add(new BasicNameValuePair("p", settings.getPassword()));
		// handleValue sends the literal text "NULL" for a null or empty field, so the server
		// receives a marker instead of an empty value.
		listNvp.add(new BasicNameValuePair("fn", handleValue(userProfile.getFirtsName())));
		listNvp.add(new BasicNameValuePair("ln", handleValue(userProfile.getLastname())));
		listNvp.add(new BasicNameValuePair("em", handleValue(userProfile.getEmail())));
		// The country is sent as it is, without the "NULL" substitution used for the other fields.
		listNvp.add(new BasicNameValuePair("co", userProfile.getCountry()));
		listNvp.add(new BasicNameValuePair("ci", handleValue(userProfile.getCity())));
		listNvp.add(new BasicNameValuePair("sx", handleValue(userProfile.getSex())));
		// String.valueOf turns the timezone into text first, so handleValue can only replace it
		// when that text is empty.
		listNvp.add(new BasicNameValuePair("tz", handleValue(String.valueOf(userProfile.getTimezone()))));
		// A birthday string equal to "1900-01-01" means no birthday, and "bd" is sent as "NULL";
		// any other value is formatted as yyyy-MM-dd from getBirthday().
		if (!userProfile.getBirthdayString(context)
				.equals("1900-01-01"))
		{
			final String birthday = BIRTHDAY_DATE_FORMAT
				.format(userProfile.getBirthday());
			listNvp.add(new BasicNameValuePair("bd", birthday));
		}
		else
			listNvp.add(new BasicNameValuePair("bd", "NULL"));
		listNvp.add(new BasicNameValuePair("sp", prepareSharePhoneState(userProfile)));

		// login and password are left out of the log
		Log.d("MyProfileManager setProfile: " + listNvp.subList(2, listNvp.size()).toString());

		FastPostHttp fastPostHttp = new FastPostHttp();
		String result = null;
		int serverResponseCode = 0;
        try
        {

			result = fastPostHttp.request(listNvp, VippieApplication.getWAServersProvider().createUri(PersonalDataLink));
			serverResponseCode = Integer.parseInt(result);
            Log.d("response from setProfile from userProfile: " + serverResponseCode);
        }
        catch (Exception ex)
        {
            Log.e(ex);
        }
        return serverResponseCode;
    }


	/**
	 * Maps null or "" to the text "NULL"; any other value, including one made only of spaces, is
	 * returned unchanged.
	 */
	private String handleValue(String value)
	{
		if (StringUtils.isNullOrEmpty(value))
			return "NULL";
		return value;
	}

	/**
	 * Sends "1" when sharing is on, otherwise the decimal text of UserProfile.PHONE_HIDE.
	 */
	private String prepareSharePhoneState(UserProfile userProfile)
	{
		if (userProfile.getSharePhone())
			return "1";
		else
			return String.valueOf(UserProfile.PHONE_HIDE);
	}

	/**
     * Saves the email into settings.
	 * @param email
	 */
	public void saveEmailIntoSettings(String email)
	{
		AndroidSettings settings = VippieApplication.getSettings();
		SettingsEditor settingsEditor = settings.getEditor();
		// Writes under the "my_profile_email" key, which getEmailFromSettings reads back; nothing
		// is stored until commit runs.
		settingsEditor.get("my_profile_email").setValue(email);
		settingsEditor.commit();
	}

	/**
	 * returns email from settings
	 */
	public String getEmailFromSettings()
	{
		AndroidSettings settings = VippieApplication.getSettings();
		SettingsEditor settingsEditor = settings.getEditor();
		// Reads through an editor without committing, so this only reads the stored value.
		return settingsEditor.get("my_profile_email").getValue();
	}

	public void savePhoneNumberIntoSettings(String phone)
	{
		SettingsEditor editor = VippieApplication.getSettings().getEditor();

		// The phone number is stored under the registration username key, so it replaces the
		// stored username.
		editor.get("settings_key_registration_username")
				.setValue(phone);

		editor.commit();
	}

	public UserProfile getParsedProfile(String client)
	{
        // Passes on whatever getProfile(client) returns, which is null when the request or parsing
        // failed.
        return new UserProfile(getProfile(client));
	}

	/**
	 * Posts only the email to the same personal-data endpoint used by setProfile, and returns its
	 * numeric reply or 0 on any failure.
	 */
	public int setEmail(String email)
	{
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(5);

		Settings settings = VippieApplication.getSettings();
		parameters.add(new BasicNameValuePair("l", settings.getUserName()));
		parameters.add(new BasicNameValuePair("p", settings.getPassword()));
		parameters.add(new BasicNameValuePair("em", email));
		FastPostHttp fastPostHttp = new FastPostHttp();

		int serverResponseCode = 0;

		try
		{
			String	result	= fastPostHttp.request(parameters,
					VippieApplication.getWAServersProvider().createUri(PersonalDataLink));
			serverResponseCode = Integer.parseInt(result);
			Log.d("response from setProfile: " + serverResponseCode);
		}
		catch (Exception e)
		{
			Log.e(e);
		}
		return serverResponseCode;
	}

	/**
	 * Unlike the other setters, this returns the raw reply text and does not parse it, or null
	 * when the request threw.
	 */
	public String	setUsername(String username)
	{
		String responseString = null;
		List<NameValuePair> list = new ArrayList<NameValuePair>(3);

		Settings settings = VippieApplication.getSettings();
		list.add(new BasicNameValuePair("l", settings.getUserName()));
		list.add(new BasicNameValuePair("p", settings.getPassword()));
		list.add(new BasicNameValuePair("un", username));

		FastPostHttp fastPostHttp = new FastPostHttp();
		try
		{
			responseString = fastPostHttp.request(list, VippieApplication.getWAServersProvider().createUri(UsernameSetLink));
		}
		catch (Exception e)
		{
			Log.e("MyProfileManager request error", e);
		}
		final String finalResponseString = responseString;
		Log.d("MyProfileManager response from set User profile: " + finalResponseString);
		return finalResponseString;
	}
	
	public static String requestProfile(String cl)
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>(2);

		Settings settings = VippieApplication.getSettings();
		list.add(new BasicNameValuePair("l", settings.getUserName()));
		list.add(new BasicNameValuePair("p", settings.getPassword()));
		// "cl" is sent only for a non-empty client, so null and "" give the same request as
		// requestProfile().
		if (!StringUtils.isNullOrEmpty(cl))
			list.add(new BasicNameValuePair("cl", cl));

		FastPostHttp fastPostHttp = new FastPostHttp();
		String responseString = null;
		try
		{
			responseString = fastPostHttp.request(list, VippieApplication.getWAServersProvider().createUri(ProfileRequestLink));
			Log.d("MyProfileManager response from Request profile: " + responseString);
		}
		catch (Exception e2)
		{
			Log.e(e2);
		}
		return responseString;
	}
	
	/**
	 * Sends just the login and password; the caller gets the raw reply, or null if the request
	 * threw.
	 */
	public static String	requestProfile()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>(2);

		Settings settings = VippieApplication.getSettings();
		list.add(new BasicNameValuePair("l", settings.getUserName()));
		list.add(new BasicNameValuePair("p", settings.getPassword()));

		FastPostHttp fastPostHttp = new FastPostHttp();
		String responseString = null;
		try
		{
			responseString = fastPostHttp.request(list, VippieApplication.getWAServersProvider().createUri(ProfileRequestLink));
			Log.d("response from Request profile: " + responseString);
		}
		catch (Exception e2)
		{
			Log.e(e2);
		}

		return responseString;
	}

	private void HandleError(String response)
    {
		try
		{
			Integer.parseInt(response);
		} catch (Exception e)
		{
        }
    }

    private static final String noteStringFormat = "<alc>%s</alc><text>%s</text>";

    /**
     * Fills in both values unescaped, so ("a", "hi") gives "<alc>a</alc><text>hi</text>".
     */
    public static String prepareNoteMsg(String alc, String text) {
        return String.format(noteStringFormat, alc, text);
    }

    /**
     * Loads the avatar stored for the current login user name from settings, not for any other
     * contact.
     */
    public static Bitmap loadMyAvatarImageBitmap()
    {
        final String username = VippieApplication.getSettings().getUserName();

        return AvatarManager.loadAvatarImageBitmap(username);
    }
}
