/*
 * Stores settings profiles in the "profiles" preferences file, where each key is a profile name
 * and a boolean value of true marks the active one. Each profile's own settings live in a separate
 * file named "settings_" plus the profile name. Switching profiles rewrites the flags, points the
 * application settings editor at that file and reloads codecs. A fresh install has no keys, so
 * "default" is treated as current until it is seeded.
 */
package unique.packagename.settings.profile;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.codec.CodecStorage;

public class SettingsProfileStorage {

	private static final String FILENAME = "profiles";
	private static final String DEFAULT = "default";
	private static final String PREFIX = "settings_";

	public Map<String, ?> getAllProfiles(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();
		// When the file is empty, getCurrentProfileName returns "default", so "default" is stored
		// as true.
		if (all.isEmpty()) {
			// create default profile with selected option
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getCurrentProfileName(ctx), true);
			editor.commit();
		}
		return prefs.getAll();
	}

	public String getCurrentProfileFilename(Context ctx) {
		return PREFIX + getCurrentProfileName(ctx);
	}

	public String getCurrentProfileName(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		Map<String,?> all = prefs.getAll();
		if (!all.isEmpty()) {
			// Returns the first key whose value is true, in map iteration order. If none is true,
			// it falls back to "default".
			for (String key: all.keySet()) {
				if (prefs.getBoolean(key, false)) {
					return key;
				}
			}
		}
		return DEFAULT;
	}

	public void addNewProfile(Context ctx, String name) {
		SharedPreferences prefs = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as false so that adding a profile never changes the active one.
		editor.putBoolean(name, false);
		editor.commit();
	}

	public void removeProfile(Context ctx, String name) {
		SharedPreferences prefs = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(name);
		editor.commit();
	}

	public void changeProfileTo(Context ctx, String newProfileName) {
		SharedPreferences prefs = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only keys that already exist are rewritten, and exactly the matching one becomes true. A
		// name absent from the file is not added.
		for (String key: prefs.getAll().keySet()) {
			if (newProfileName.equals(key)) {
				editor.putBoolean(key, true);
			} else {
				editor.putBoolean(key, false);
			}
		}
		editor.commit();
		// The flags are committed before the settings file is changed, so getCurrentProfileName
		// already reports the new name.
		VippieApplication.getSettings().getEditor().changeFilenameTo(PREFIX + newProfileName);
		// after changing setting profile, load codecs again
		CodecStorage codecStorage = new CodecStorage();
		codecStorage.loadSortedCodecs(ctx);
	}

}
