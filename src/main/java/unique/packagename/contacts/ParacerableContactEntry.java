/*
 * Carries a contact's id, display name and current phone through an Android Parcel. writeToParcel
 * writes a long then two strings, and the Parcel constructor reads them back in that same order;
 * the two must stay matched for CREATOR to rebuild an equal entry.
 */
package unique.packagename.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class ParacerableContactEntry implements Parcelable
{

	private long mId;
	private String mDisplayName;
	private String mCurrentPhone;

	public ParacerableContactEntry(long contactId, String displayName, String currentPhone)
	{
		super();
		mId = contactId;
		mDisplayName = displayName;
		mCurrentPhone = currentPhone;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This write order must match the reads in the Parcel constructor.
		dest.writeLong(mId);
		dest.writeString(mDisplayName);
		dest.writeString(mCurrentPhone);
	}

	ParacerableContactEntry(Parcel in)
	{
		mId = in.readLong();
		mDisplayName = in.readString();
		mCurrentPhone = in.readString();
	}

	/**
	 * Android finds this static field by name when unparcelling; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ParacerableContactEntry> CREATOR = new Parcelable.Creator<ParacerableContactEntry>()
	{
		public ParacerableContactEntry createFromParcel(Parcel in)
		{
			return new ParacerableContactEntry(in);
		}

		public ParacerableContactEntry[] newArray(int size)
		{
			return new ParacerableContactEntry[size];
		}
	};

	public long getId()
	{
		return mId;
	}

	@Override
	public String toString()
	{
		return "ParacerableContactEntry [mId=" + mId + ", mDisplayName=" + mDisplayName + ", mCurrentPhone=" + mCurrentPhone + "]";
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getCurrentPhone()
	{
		return mCurrentPhone;
	}

}
