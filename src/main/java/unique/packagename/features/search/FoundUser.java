/*
 * Holds one user record returned by the search service, filled from a JSON object with short keys,
 * and travels between Android components as a Parcelable. Phone helpers pick a display value, and
 * the avatar loaders read a JPEG named after the login from a storage folder into an ImageView.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package unique.packagename.features.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.util.StorageUtils;

public class FoundUser implements Parcelable
{
   /**
    * This is the login value until the JSON constructor or setLogin replaces it.
    */
   public static final String WRONG_LOGIN = "-1";
	/**
	 * These are the JSON keys the constructor reads, one per field.
	 */
	public static final String LOGIN		= "l";
	public static final String FIRST_NAME	= "fn";
	public static final String LAST_NAME	= "ln";
	public static final String EMAIL		= "em";
	public static final String USER_NAME	= "un";
	public static final String OS			= "os";
	public static final String PHONE		= "pn";
	public static final String COUNTRY		= "co";
	public static final String CITY			= "ci";
	public static final String TIME_SPAN	= "ts";
	public static final String FILE_EXISTS  =  "fe";
	
	
	
	
	private String login = WRONG_LOGIN;
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String userName = "";
	private String os = "";
	private String phoneNumber = "";
	private String country = "";
	private String city = "";
	private String timeSpan = "";
	private boolean fileExist = false;
	
	/**
	 * getString throws JSONException when a key is absent, so all eleven keys must be present. The
	 * file flag is true only when its value is exactly "1": "1" gives true, while "0" or "true"
	 * give false.
	 */
	public FoundUser(JSONObject jsob) throws JSONException
	{
		login = jsob.getString(LOGIN);
		firstName = jsob.getString(FIRST_NAME);
		lastName = jsob.getString(LAST_NAME);
		email = jsob.getString(EMAIL);
		userName = jsob.getString(USER_NAME);
		os = jsob.getString(OS);
		phoneNumber = jsob.getString(PHONE);
		country = jsob.getString(COUNTRY);
		city = jsob.getString(CITY);
		timeSpan = jsob.getString(TIME_SPAN);
		fileExist = "1".equals(jsob.getString(FILE_EXISTS));
	}
	
	@Override
	public String toString()
	{
		return "FoundUser [login=" + login + ", firstName=" + firstName + ", lastName=" + lastName + ", email=" + email
				+ ", userName=" + userName + ", os=" + os + ", phoneNumber=" + phoneNumber + ", country=" + country
				+ ", city=" + city + ", timeSpan=" + timeSpan + ", fileExist=" + fileExist + "]";
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getOs()
	{
		return os;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	 /**
    * @return the phone number prefixed with '+' if it is not empty and has no '+' yet,
    * otherwise the phone number unchanged
    */
	public String getPhoneNumberWithPlus() {
		// For example, "48123" becomes "+48123", and "+48123" stays unchanged. TextUtils.isEmpty
		// treats null as empty, so a null or empty number is returned as it is.
		if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+")) {
			return "+" + phoneNumber;
		}

		return phoneNumber;
	}
	
	/**
	 * if phoneNumber available phoneNumber is returned, otherwise userName
	 */
	public String getPhoneOrUserName()
	{
		// For example, an empty phone with user name "abc" gives "abc", and phone "48123" gives
		// "+48123" whatever the user name is.
		if (TextUtils.isEmpty(phoneNumber))
		{
			return getUserName();
		}else
		{
			return getPhoneNumberWithPlus();
		}
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getTimeSpan()
	{
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan)
	{
		this.timeSpan = timeSpan;
	}

	public boolean isFileExist()
	{
		return fileExist;
	}

	public void setFileExist(boolean fileExist)
	{
		this.fileExist = fileExist;
	}
	
	/**
	 * Does nothing when context is null. It sets the circular background first, then decodes the
	 * file and hands the bitmap to the default avatar shape for display. Only a missing file
	 * switches the view to the default contact icon.
	 */
	private void loadAvatar(Context context, ImageView avatarView,String absolutePath)
	 {
	    if (context != null)
	    {
	       try
	       {
	          
	          avatarView.setBackgroundDrawable(context.getResources().getDrawable(
	   	             R.drawable.avatar_bg_circle));
	          	          	          
	          Log.d("xxx trying to load avatar in full size");
	          
	          Bitmap mIcon = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(absolutePath)));
	          
	          AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(avatarView, mIcon);	
	       } catch (FileNotFoundException e)
	       {
	          resetAvatarToDefault(context, avatarView);
	          Log.e("FoundUser error loading avatar",e);
	       }
	    }
	 }
	
	public void loadAvatar(Context context, ImageView avatarView)
	{
	   // The path is the storage "temp/" folder plus the login plus ".jpg".
	   String absolutePath = StorageUtils.getFolder("temp/") + this.getLogin() + ".jpg";
	   loadAvatar(context, avatarView, absolutePath);
	}
	
	public void loadAvatarTempAvatar(Context context, ImageView avatarView)
   {
      // Works the same as the public loadAvatar, but reads from the storage "avatars/" folder.
      String absolutePath = StorageUtils.getFolder("avatars/") + this.getLogin() + ".jpg";
      loadAvatar(context, avatarView, absolutePath);
   }
	
	private void resetAvatarToDefault(Context mContext, ImageView mAvatar)
    {
       mAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_contact_round));
    }
	

	 /**
	  * Reads the fields in the same order writeToParcel writes them, so a new field must go in the
	  * same position in both methods. The boolean travels as a byte, and any non-zero byte reads
	  * as true.
	  */
	 protected FoundUser(Parcel in)
	 {
		 login = in.readString();
		 firstName = in.readString();
		 lastName = in.readString();
		 email = in.readString();
		 userName = in.readString();
		 os = in.readString();
		 phoneNumber = in.readString();
		 country = in.readString();
		 city = in.readString();
		 timeSpan = in.readString();
		 fileExist = in.readByte() != 0;
	 }

	 @Override
	 public int describeContents() {
		 return 0;
	 }

	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	    
		 dest.writeString(login);
		 dest.writeString(firstName);
		 dest.writeString(lastName);
		 dest.writeString(email);
		 dest.writeString(userName);
		 dest.writeString(os);
		 dest.writeString(phoneNumber);
		 dest.writeString(country);
		 dest.writeString(city);
		 dest.writeString(timeSpan);
		 dest.writeByte((byte) (fileExist ? 1 : 0));
	 }

	 @SuppressWarnings("unused")
	 public static final Parcelable.Creator<FoundUser> CREATOR = new Parcelable.Creator<FoundUser>() {
		 @Override
		 public FoundUser createFromParcel(Parcel in) {
			return new FoundUser(in);
		 }

		 @Override
		 public FoundUser[] newArray(int size) {
			return new FoundUser[size];
		 }
	 };
}
