/*
 * Write side of the stored profile. Each setter returns the editor so changes can be chained, and
 * the chain ends with commit() or with commitAndNotify, which takes a Context. setAvatarTimestamp
 * has two overloads, one taking epoch milliseconds and one taking a string.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.TimeZone;

public interface IMyProfileEditor {

    IMyProfileEditor setPrefixNr(int prefixNr);

    IMyProfileEditor setLogin(String login);

    IMyProfileEditor setFirstName(String firstName);

    IMyProfileEditor setLastName(String lastName);

    IMyProfileEditor setEmail(String email);

    IMyProfileEditor setPhone(String phone);

    IMyProfileEditor setCountryIso(String countryIso);

    IMyProfileEditor setCity(String city);

    IMyProfileEditor setTimeZone(TimeZone timeZone);

    IMyProfileEditor setAvatarTimestamp(long timestamp);

    IMyProfileEditor setAvatarTimestamp(String timestamp);

    IMyProfileEditor setPresenceText(String text);

    IMyProfileEditor setPresenceStatus(int presenceStatus);

    IMyProfileEditor setAvatar(Context context, Bitmap avatarBitmap);

    void commit();

    void commitAndNotify(Context context);
}
