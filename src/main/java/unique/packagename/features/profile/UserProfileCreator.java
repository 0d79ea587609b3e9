package unique.packagename.features.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of UserProfile implementing Parcelable.Creator interface used to recreate object from Parcel
 */
final class UserProfileCreator implements Parcelable.Creator<UserProfile> {
	
	/**
	 * Required by Parcelable.Creator. Returns an array of nulls with the requested length.
	 */
	@Override
  public final UserProfile[] newArray(int size) {
      return new UserProfile[size];
  }
  
	/**
	 * Delegates to the Parcel constructor, which reads the fields in the order writeToParcel wrote
	 * them.
	 */
	@Override
  public final UserProfile createFromParcel(Parcel in) {
      return new UserProfile(in);
  }
	
}
