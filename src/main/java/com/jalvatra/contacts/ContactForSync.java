/*
 * Extends Contact with profile data: first and last name, email, login, country, city, avatar flag
 * and timestamp, thumbnail uri and integer group ids. equals and hashCode depend on the login
 * alone and ignore the inherited id. Two objects with different ids but the same login are equal,
 * and so are two with null logins.
 */
package com.jalvatra.contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactForSync extends Contact {

	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mLogin;
	private String mCountry;
	private String mCity;
	private boolean mAvatarExist;
	private long mAvatarTimestamp;
	private String thumbnailUri;
	/**
	 * Created per instance and handed out live by getGroupIds, so additions through either path
	 * land in the same list.
	 */
	private List<Integer> mGroupIds = new ArrayList<Integer>();
	
	@Override
	public String toString() {
		return "ContactForSync{" +
				"mLogin='" + mLogin + '\'' +
				", mAvatarExist=" + mAvatarExist +
				", mAvatarTimestamp=" + mAvatarTimestamp +
				"} " + super.toString();
	}

	
	public ContactForSync() {
		super();
	}

	public void setFirstName(String string) {
		this.mFirstName = string;
	}

	public void setLastName(String string) {
		this.mLastName = string;
	}

	public void setEmail(String string) {
		this.mEmail = string;

	}

	/**
	 * The value is kept in mCountry and read back through getCountry.
	 */
	public void setCountyIso(String string) {
		this.mCountry = string;
	}

	public void setCity(String string) {
		this.mCity = string;

	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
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

	public String getLogin() {
		return mLogin;
	}

	public void setLogin(String mLogin) {
		this.mLogin = mLogin;
	}


	public void addGroupId(int id) {
		mGroupIds.add(id);
	}

	public List<Integer> getGroupIds() {
		return mGroupIds;
	}

	public void setAvatarExist(boolean is) {
		this.mAvatarExist = is;
	}
	
	public boolean isAvatarExist() {
		return mAvatarExist;
	}
	
	public void setAvatarTimestamp(long mavatarTimestamp) {
		this.mAvatarTimestamp = mavatarTimestamp;
	}
	
	public long getAvatarTimestamp() {
		return mAvatarTimestamp;
	}

	/**
	 * Uses only mLogin so it agrees with equals. For example, a null login hashes to 31 * 1 + 0 =
	 * 31, and any other login to 31 + login.hashCode(), with int overflow wrapping.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mLogin == null) ? 0 : mLogin.hashCode());
        return result;
    }

	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes instead of using instanceof means a ContactForSync never equals an
        // object of another class, a plain Contact included.
        if (getClass() != obj.getClass())
            return false;
        ContactForSync other = (ContactForSync) obj;
        if (mLogin == null) {
            if (other.mLogin != null)
                return false;
        } else if (!mLogin.equals(other.mLogin))
            return false;
        return true;
    }

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}
	
}
