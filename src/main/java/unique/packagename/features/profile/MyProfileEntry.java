/*
 * Defines the settings keys for the user's own profile, and each key is the constant's name, so
 * renaming a constant changes the stored key. Constants given a number are LONG with that number
 * as a text default, so PRESENCE_STATUS defaults to "2"; the others are STRING with "" as default.
 */
package unique.packagename.features.profile;

import unique.packagename.settings.EntryType;
import unique.packagename.settings.ISettingDefault;

enum MyProfileEntry implements ISettingDefault
{
    LOGIN,
	FIRST_NAME,
	LAST_NAME,
	EMAIL,
	PHONE,
	COUNTRY_ISO,
	PREFIX 			(0L),
	CITY,
	TIME_ZONE,
	AVATAR_TIMESTAMP(0L),
	PRESENCE_STATUS (2L),
	PRESENCE_TEXT;

	private String      mDefaultValue = "";
	private EntryType   mType         = EntryType.STRING;

	private MyProfileEntry() {}

	private MyProfileEntry(long value)
	{
	    mDefaultValue = Long.toString(value);
	    mType         = EntryType.LONG;
	}

	@Override
    public final String getKey()
	{
		return name();
	}

	@Override
    public final String getDefaultValue()
	{
		return mDefaultValue;
	}

	@Override
    public final EntryType getType()
	{
		return mType;
	}
}
