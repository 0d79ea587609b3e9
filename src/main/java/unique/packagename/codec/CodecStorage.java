/*
 * Saves and restores every codec's priority and enabled flag in a preferences file named after the
 * current settings profile, and keeps the last sorted list. Each codec is one int entry under its
 * enum name, negated when disabled. Loading writes the values into the shared Codec constants and
 * sorts them. Saving clears the file, rewrites all codecs and re-sorts the cached list.
 */
package unique.packagename.codec;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unique.packagename.settings.profile.SettingsProfileStorage;

public class CodecStorage {

  private static final String CODEC_FILENAME_PREFIX = "codec_pref_";

  private SettingsProfileStorage profileStorage = new SettingsProfileStorage();

  private String getFilename(Context ctx) {
    return CODEC_FILENAME_PREFIX + profileStorage.getCurrentProfileName(ctx);
  }

  void storeCodecs(Context ctx) {
    SharedPreferences prefs =
        ctx.getSharedPreferences(getFilename(ctx), Context.MODE_PRIVATE);
    // clear() removes any key not rewritten below, such as a name not in Codec.
    SharedPreferences.Editor editor = prefs.edit().clear();
    for (Codec codec : Codec.values()) {
      // A disabled codec is stored with its priority negated
      if (codec.isEnable())
        editor.putInt(codec.name(), codec.getPriority());
      else {
        editor.putInt(codec.name(), codec.getPriority() * -1);
      }
    }
    editor.commit();
    // values() returns a fresh array, so sorting this list leaves the enum order untouched.
    sSortedCodec = Arrays.asList(Codec.values());
    Collections.sort(sSortedCodec, new CodecsComparator());
  }

  public List<Codec> loadSortedCodecs(Context ctx) {
    SharedPreferences prefs =
        ctx.getSharedPreferences(getFilename(ctx), Context.MODE_PRIVATE);

    Map<String, ?> map = prefs.getAll();
    // With an empty file, codecs keep their in-memory state, which is the defaults on first run.
    if (map != null && !map.isEmpty()) {
      for (Codec codec : Codec.values()) {
        // A codec missing from the file keeps its current values.
        if (prefs.contains(codec.name())) {
          int priority = prefs.getInt(codec.name(), 0);
          if (priority >= 0) {
            codec.setPriority(priority);
            codec.setEnable(true);
          } else {
            // Example: a stored -3 becomes priority 3, disabled.
            codec.setPriority(Math.abs(priority));
            codec.setEnable(false);
          }
        }
      }
    }

    sSortedCodec = Arrays.asList(Codec.values());
    Collections.sort(sSortedCodec, new CodecsComparator());
    return sSortedCodec;
  }

  private List<Codec> sSortedCodec;

  /**
   * Returns the cached list if this instance has already loaded or stored; otherwise it loads from
   * preferences.
   */
  public List<Codec> getCodecOrderedList(Context ctx) {
    if (sSortedCodec == null) {
      return loadSortedCodecs(ctx);
    } else {
      return sSortedCodec;
    }
  }
}
