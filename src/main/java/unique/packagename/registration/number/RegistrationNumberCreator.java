/*
 * Parcel creator for RegistrationNumber: rebuilds one through its protected parcel constructor,
 * which is reachable from this same package, and allocates typed arrays.
 */
package unique.packagename.registration.number;

import android.os.Parcel;
import android.os.Parcelable;

final class RegistrationNumberCreator implements Parcelable.Creator<RegistrationNumber> {

	@Override
	public final RegistrationNumber[] newArray(int size) {
		return new RegistrationNumber[size];
	}

	@Override
	public final RegistrationNumber createFromParcel(Parcel source) {
		return new RegistrationNumber(source);
	}
}
