/*
 * Holds one user's profile fields. They are filled either from a JSON object keyed by the short
 * codes declared below, or from a Parcel, and the object can write itself back to a Parcel in the
 * same field order. Birthdays are parsed from text in BIRTHDAY_FORMAT. An empty string, or a JSON
 * read error that resets the profile, gives the BIRTHDAY_NONE sentinel date, which isDateNone
 * recognises. Every setter calls hasChanged before storing its value. That keeps a sticky edited
 * flag that is true once any setter has been given a different non-null value.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.SafeSimpleDateFormat;

public class UserProfile implements Parcelable {
	
	/**
	 * Boolean default for a hidden phone; the JSON share flag is read as an int, where
	 * PHONE_SHARE's value 1 means share.
	 */
	public final static Boolean PHONE_HIDE = false;
	public final static int PHONE_SHARE = 1; 

	
	/**
	 * Keys of the profile JSON object read by the JSON constructor.
	 */
	public static final String FIRST_NAME= "fn";
	public static final String LAST_NAME = "ln";
	public static final String EMAIL = "em";
	public static final String COUNTRY = "co";
	public static final String CITY = "ci";
	public static final String SEX = "sx";
	public static final String BIRTHDAY = "bd";
	public static final String TIMEZONE = "tz";
	public static final String SHARE_PHONE = "sp";
	public static final String PHONE_NUMBER = "pn";
	public static final String PASSWORD_SET = "un";
	public static final String USERNAME = "un";
	
	/**
	 * Sex codes as they appear under the "sx" key; SEX_NONE is the empty string the field starts
	 * with.
	 */
	public static final String SEX_NONE = "";
	public static final String SEX_MALE = "m";
	public static final String SEX_FEMALE = "f";
	
	public static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";
	/**
	 * Sentinel meaning "no birthday": parseBirthday maps an empty JSON value to it, and isDateNone
	 * tests for it.
	 */
	public static final String BIRTHDAY_NONE = "1900-01-01";

	
	public static final int TIMEZONE_DEFAULT = 0;
	
	
	

	
	/**
	 * Returns true only when DateAndTimeFormater.compareDatesByDate reports the date equal to the
	 * parsed sentinel; if parsing the sentinel fails, the exception is printed and false is
	 * returned.
	 */
	public static boolean isDateNone(Date date){
		
		boolean isNone = false;
		
		try {
			isNone = DateAndTimeFormater.compareDatesByDate(date, parseBirthday(UserProfile.BIRTHDAY_NONE)) == true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isNone;
	}
	
	private String mFirstName=""; 
	private String mLastname="";
	private String mEmail="";
	private String mCountry="";
	private String mCity="";
	private  String mSex="";
	private int mTimezone = TIMEZONE_DEFAULT;
	private Date mBirthday = null;
	private Boolean mSharePhone = PHONE_HIDE;
	private String mPhoneNumber="" ;
	private String mUsername="";
	private boolean mPasswrodSet = false;
	/**
	 * Sticky change marker set by hasChanged and carried through the Parcel; the JSON constructor
	 * never sets it, so a JSON-built profile starts unedited.
	 */
	private boolean mEdited = false;
	
	
	public boolean isEdited() {
		return mEdited;
	}

	/**
	 * User profile is wrapping JSON object that we retrieve from the user preference server used to store its values
	 * @param profileJSON profile in JSON to be parsed and updated fields
	 */
	public UserProfile(JSONObject profileJSON){
		
		// A missing or mistyped key throws JSONException, which skips the remaining reads and
		// jumps to resetUserProfile.
		try {
			//parsing strings
			mFirstName = profileJSON.getString(FIRST_NAME);
			mLastname = profileJSON.getString(LAST_NAME);
			mEmail = profileJSON.getString(EMAIL);
			mCountry = profileJSON.getString(COUNTRY);
			mCity = profileJSON.getString(CITY);
			mSex = profileJSON.getString(SEX);
			mTimezone =  profileJSON.getInt(TIMEZONE);
			// A malformed birthday is caught here alone: mBirthday stays null while the remaining
			// keys are still read.
			try {
				mBirthday = parseBirthdayFromJson(profileJSON);
			} catch(ParseException e) {
				e.printStackTrace();
			}
			// Only the int 1 means share; 0 or any other value, e.g. 2, gives false.
			mSharePhone = (1 == profileJSON.getInt(SHARE_PHONE));
			mPhoneNumber = profileJSON.getString(PHONE_NUMBER);
			mUsername = profileJSON.getString(USERNAME);
			
			
		} catch(JSONException e) {
			//in case of JSON exception we are resetting the fields to default values
			e.printStackTrace();
			// Overwrites values already read with defaults, including the sentinel birthday.
			resetUserProfile();
		}
	}

	private Date parseBirthdayFromJson(JSONObject profileJSON) throws ParseException, JSONException {
		
		return parseBirthday(profileJSON.getString(UserProfile.BIRTHDAY));
	}
	
	/**
	 * An empty string is swapped for BIRTHDAY_NONE before parsing, so "" and "1900-01-01" yield
	 * the same Date; a new formatter is built on every call.
	 */
	public static Date parseBirthday(String birthdayFromJSON)throws ParseException {
		SafeSimpleDateFormat formatter = new SafeSimpleDateFormat(UserProfile.BIRTHDAY_FORMAT);
		Date birthday = null;
		
		if ("".equals(birthdayFromJSON)){
			birthday = formatter.parse(UserProfile.BIRTHDAY_NONE);
		} else {
			birthday = formatter.parse(birthdayFromJSON);
		}
		return birthday;
	}

	/**
	 * Resets name, contact, sex, timezone, share flag and username to their initial defaults; the
	 * birthday becomes the sentinel date rather than null.
	 */
	private void resetUserProfile() {
		
		mFirstName=""; 
		mLastname="";
		mEmail="";
		mCountry="";
		mCity="";
		mSex="";
		mTimezone = TIMEZONE_DEFAULT;
		try {
			mBirthday = parseBirthday(UserProfile.BIRTHDAY_NONE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mSharePhone = PHONE_HIDE;
		mUsername="";
		
	}



	

	public String getFirtsName() { 
		return mFirstName;
	}

	public String getLastname() { 
		return mLastname;
	}
	
	public String getEmail() { 
		return mEmail;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getCity() { 
		return mCity;
	}

	public String getSex() { 
		return mSex;
	}

	public int getTimezone() { 
		return mTimezone;
	}

	public Date getBirthday() { 
		return mBirthday;
	}
	
	public boolean isPasswordSet(){
		return mPasswrodSet;
	}
	
	/**
	 * Formatting is delegated to DateAndTimeFormater with the caller's Context.
	 */
	public String getBirthdayString(Context context){
		return DateAndTimeFormater.formatDateDayMedium(context, mBirthday);
	}

	public Boolean getSharePhone() { 
		return mSharePhone;
	}

	public String getPhoneNumber() { 
		return mPhoneNumber;
	}

	public String getUsername() { 
		return mUsername;
	}



	//creator used to recreate the profile from a Parcel
	public static final Parcelable.Creator<UserProfile> CREATOR = new UserProfileCreator();
	
	//Constructor used during parceling
	public UserProfile(Parcel in) {

		// Fields are read in exactly the order writeToParcel writes them, so any reordered or
		// added field must change both methods together.
		mFirstName = in.readString();
		mLastname = in.readString();
		mEmail = in.readString();
		mCountry = in.readString();
		mCity = in.readString();
		mSex = in.readString();
		mTimezone = in.readInt();
		// The birthday travels as epoch milliseconds, so the sentinel date comes back as the same
		// instant; booleans come back from bytes, where only 1 is true.
		mBirthday = new Date(in.readLong());
		mSharePhone = in.readByte() == 1;
		mPhoneNumber = in.readString();
		mUsername = in.readString();
		mEdited = in.readByte() == 1;
	}
	
	

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mFirstName);
		dest.writeString(mLastname);
		dest.writeString(mEmail);
		dest.writeString(mCountry);
		dest.writeString(mCity);
		dest.writeString(mSex);
		dest.writeInt(mTimezone);
		// getTime needs mBirthday to be non-null at this point.
		dest.writeLong(mBirthday.getTime());
		dest.writeByte((byte) (mSharePhone ? 1 : 0));
		dest.writeString(mPhoneNumber);
		dest.writeString(mUsername);
		dest.writeByte((byte) (mEdited ? 1 : 0));
	}
	public void setFirstName(String firstName) { 
		hasChanged(mFirstName, firstName);
		mFirstName = firstName;
	}

	public void setLastname(String lastname) { 
		hasChanged(mLastname, lastname);
		mLastname = lastname;
	}

	public void setEmail(String email) { 
		hasChanged(mEmail, email);
		mEmail = email;
	}

	public void setCountry(String country) { 
		hasChanged(mCountry, country);
		mCountry = country;
	}

	public void setCity(String city) {
		hasChanged(mCity, city);
		mCity = city;
	}

	public void setSex(String sex) { 
		hasChanged(mSex, sex);
		mSex = sex;
	}

	public void setTimezone(int timezone) { 

		hasChanged(mTimezone, timezone);
		mTimezone = timezone;
	}
	
	public void setBirthday(Date birthday){ 
		
		hasChanged(mBirthday, birthday);
		mBirthday = birthday;
	}

	public void setSharePhone(Boolean sharePhone) {
		hasChanged(mSharePhone, sharePhone);
		mSharePhone = sharePhone;
	}

	public void setPhoneNumber(String phoneNumber) {
		hasChanged(mPhoneNumber, phoneNumber);
		mPhoneNumber = phoneNumber;
	}

	public void setUsername(String username) { 
		hasChanged(mUsername, username);
		mUsername = username;
	}
	
	/**
	 * Only a non-null new value can change the flag, and once true it is never cleared. For
	 * example, setCity("Oslo") while mCity is "Oslo" leaves it false, setCity("Bergen") sets it
	 * true, and a later setCity("Oslo") keeps it true. Timezone ints are boxed, so equal numbers
	 * compare equal; setters still store a null even though the flag ignores it.
	 */
	private void hasChanged(Object oldVal, Object newVal){
		
		if (null != newVal && !isEdited()){
			mEdited = !newVal.equals(oldVal);
		}
	}




}
