/*
 * Wraps one private SharedPreferences file and reads typed values from it, falling back to
 * defaults that ISettingDefault entries give as strings. The three-argument constructor seeds the
 * file with those defaults on first use, and clearToDefaultValues wipes and reseeds it.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStorage {
	
	private SharedPreferences mSharedPreferences;

	public SettingsStorage(Context context, String storageName) {
		mSharedPreferences = context.getSharedPreferences( storageName, Context.MODE_PRIVATE );
	}
	
	/**
	 * 
	 * @param context context of activity 
	 * @param storageName name of storage
	 * @param settingDefaults set of setting fields with default values if value at storage is empty
	 */
	public SettingsStorage( Context context, String storageName, ISettingDefault[] settingDefaults ) {
		this( context, storageName );
		fillDefaults( settingDefaults );
	}
	
	private void fillDefaults( ISettingDefault[] settingDefaults ) {
		// Only the first entry's key is checked, as a marker that the defaults were written; the
		// array must hold at least one entry, and if that key exists no other missing key is
		// filled.
		if( !mSharedPreferences.contains( settingDefaults[0].getKey() ) ) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			for( ISettingDefault settingDefault : settingDefaults ) {
				switch(settingDefault.getType()) {
					case STRING:
						editor.putString( settingDefault.getKey(), settingDefault.getDefaultValue() );
						break;
					case INT:
						// Defaults are stored as strings and parsed to their type; a non-numeric
						// INT default throws NumberFormatException, and any text other than "true"
						// (case ignored) becomes false.
						editor.putInt( settingDefault.getKey(), Integer.parseInt( settingDefault.getDefaultValue() ) );
						break;
					case BOOLEAN:
						editor.putBoolean( settingDefault.getKey(), Boolean.parseBoolean( settingDefault.getDefaultValue() ) );
						break;
				}
			}
			
			editor.commit();
		}
	}
	
	public SharedPreferences.Editor getEditor() {
		return mSharedPreferences.edit();
	}
	
	public void clearToDefaultValues(ISettingDefault[] settingDefaults) {
		// Clearing removes the marker key, so fillDefaults rewrites every default.
		mSharedPreferences.edit().clear().commit();
		fillDefaults(settingDefaults);
	}

	public String getString(ISettingDefault settingDefault) {
		return mSharedPreferences.getString( settingDefault.getKey(), settingDefault.getDefaultValue() );
	}

	public int getInt(ISettingDefault settingDefault) {
		// The default string is parsed on every call, even when the key is stored.
		return mSharedPreferences.getInt( settingDefault.getKey(), Integer.parseInt( settingDefault.getDefaultValue() ) );
	}

	public long getLong(ISettingDefault settingDefault) {
		// Long settings are kept as strings and parsed here, e.g. a stored "300" becomes 300L.
		return Long.parseLong( mSharedPreferences.getString( settingDefault.getKey(), settingDefault.getDefaultValue() ) );
	}

	public boolean getBoolean(ISettingDefault settingDefault) {
		return mSharedPreferences.getBoolean( settingDefault.getKey(), Boolean.parseBoolean( settingDefault.getDefaultValue() ) );
	}
	
	public SharedPreferences getSharedPreference() {
		return mSharedPreferences;
	}
}
