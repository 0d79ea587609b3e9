/*
 * Default IMyProfile backed by a SettingsStorage file named "myProfile", opened with the
 * application context. Each getter reads one MyProfileEntry key from storage on every call. Writes
 * go through edit(), which wraps a fresh storage editor in a MyProfileEditor that the caller
 * commits. clear() commits an emptied editor at once. subscribe() returns one shared object whose
 * filters use entry keys as broadcast actions.
 */
package unique.packagename.features.profile;

import android.content.IntentFilter;

import java.util.TimeZone;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsStorage;

class MyProfile implements IMyProfile {

    private static final String FILENAME = "myProfile";

    private SettingsStorage mStorage;

    /**
     * Static and stateless, so every MyProfile instance hands out this same object. The
     * presence-text filter's action is the PRESENCE_TEXT entry key.
     */
    private static final IMyProfileSubscribers subscribers = new IMyProfileSubscribers() {

        @Override
        public IntentFilter onPresenceText() {
            return new IntentFilter(MyProfileEntry.PRESENCE_TEXT.getKey());
        }
    };

    public MyProfile() {
        // Needs VippieApplication.getContext() to be available when a profile is constructed.
        mStorage = new SettingsStorage(VippieApplication.getContext(), FILENAME);
    }

    @Override
    public MyProfileEditor edit() {
        return new MyProfileEditor(mStorage.getEditor());
    }

    @Override
    public void clear() {
        // Commits immediately, unlike edit(), which leaves committing to the caller.
        mStorage.getEditor().clear().commit();
    }

    @Override
    public String getLogin() {
        return mStorage.getString(MyProfileEntry.LOGIN);
    }

    @Override
    public String getFirstName() {
        return mStorage.getString(MyProfileEntry.FIRST_NAME);
    }

    @Override
    public String getLastName() {
        return mStorage.getString(MyProfileEntry.LAST_NAME);
    }

    @Override
    public String getEmail() {
        return mStorage.getString(MyProfileEntry.EMAIL);
    }

    @Override
    public String getPhone() {
        return mStorage.getString(MyProfileEntry.PHONE);
    }

    @Override
    public String getCountryIso() {
        return mStorage.getString(MyProfileEntry.COUNTRY_ISO);
    }

    @Override
    public int getPrefixNr() {
        return mStorage.getInt(MyProfileEntry.PREFIX);
    }

    @Override
    public String getCity() {
        return mStorage.getString(MyProfileEntry.CITY);
    }

    @Override
    public TimeZone getTimeZone() {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a malformed stored
        // value yields GMT.
        return TimeZone.getTimeZone(mStorage.getString(MyProfileEntry.TIME_ZONE));
    }

    @Override
    public long getAvatarTimestamp() {
        return mStorage.getLong(MyProfileEntry.AVATAR_TIMESTAMP);
    }

    @Override
    public String getPresenceText() {
        return mStorage.getString(MyProfileEntry.PRESENCE_TEXT);
    }

    @Override
    public int getPresenceStatus() {
        return mStorage.getInt(MyProfileEntry.PRESENCE_STATUS);
    }

    @Override
    public IMyProfileSubscribers subscribe() {
        return subscribers;
    }
}
