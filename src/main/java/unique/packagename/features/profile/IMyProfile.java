/*
 * Read side of the stored user profile: getters for account and personal fields, edit() for a
 * chainable IMyProfileEditor, clear() to wipe everything, and subscribe() for IntentFilters that
 * match change broadcasts.
 */
package unique.packagename.features.profile;

import android.content.IntentFilter;

import java.util.TimeZone;

public interface IMyProfile {

    IMyProfileEditor edit();

    void clear();

    int getPrefixNr();

    String getLogin();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getPhone();

    String getCountryIso();

    String getCity();

    TimeZone getTimeZone();

    long getAvatarTimestamp();

    String getPresenceText();

    int getPresenceStatus();

    IMyProfileSubscribers subscribe();

    public interface IMyProfileSubscribers {

        /**
         * Filter that matches the broadcast for presence-text changes.
         */
        IntentFilter onPresenceText();
    }
}
