/*
 * Immutable description of the number being registered, passed between screens as a Parcelable.
 * One constructor builds an e-mail registration with empty raw and prepared numbers. The other
 * builds a phone registration whose preparedNumber is the country code followed by the raw number.
 * The parcel constructor and writeToParcel must keep the same field order.
 */
package unique.packagename.registration.number;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationNumber implements Parcelable {
	final public String countryIso;
	final public String countryCode;
	final public String rawNumber;
	final public String preparedNumber;
	final public boolean isEmailRegister;

	public RegistrationNumber(String iso, String code){
		countryIso = iso;
		countryCode = code;
		rawNumber = "";
		// The two-argument form marks e-mail registration and leaves both number fields empty, not
		// null.
		isEmailRegister = true;
		preparedNumber = "";
	}
	public RegistrationNumber(String iso, String code, String number){
		countryIso = iso;
		countryCode = code;
		rawNumber = number;
		isEmailRegister = false;
		// Plain concatenation, e.g. code 44 and raw 7700900123 give 447700900123; a null part
		// would appear as the text null.
		preparedNumber = countryCode + rawNumber;
	}

	protected RegistrationNumber(Parcel in) {
		countryIso = in.readString();
		countryCode = in.readString();
		rawNumber = in.readString();
		// preparedNumber is read back, not recomputed, so the parcel keeps whatever value was
		// written.
		preparedNumber = in.readString();
		// The boolean travels as one byte: 1 for true, 0 for false.
		isEmailRegister = in.readByte() != 0;
	}

	/**
	 * Android looks this creator up by the field name CREATOR, so it must stay public static.
	 */
	public static final Parcelable.Creator<RegistrationNumber> CREATOR = new RegistrationNumberCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(countryIso);
		parcel.writeString(countryCode);
		parcel.writeString(rawNumber);
		parcel.writeString(preparedNumber);
		parcel.writeByte((byte) (isEmailRegister ? 1 : 0));
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RegistrationNumber [countryIso=");
		builder.append(countryIso);
		builder.append(", countryCode=");
		builder.append(countryCode);
		builder.append(", rawNumber=");
		builder.append(rawNumber);
		builder.append(", preparedNumber=");
		builder.append(preparedNumber);
		builder.append(", isEmailRegister=");
		builder.append(isEmailRegister);
		builder.append("]");
		return builder.toString();
	}
}
