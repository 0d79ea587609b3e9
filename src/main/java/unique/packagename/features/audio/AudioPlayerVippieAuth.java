/*
 * Plays media the same way, but the request carries HTTP Basic authentication built from the user
 * name and password in the app settings. Only the data source step differs, so build() uses the
 * headers and all playback and UI behavior is inherited.
 */
package unique.packagename.features.audio;

import android.app.Activity;
import android.util.Base64;

import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;

public class AudioPlayerVippieAuth extends AudioPlayer {
    public AudioPlayerVippieAuth(Activity acivity) {
        super(acivity);
    }

    /**
     * Credentials are read when the source is set, joined as user:password and Base64-encoded with
     * NO_WRAP, because line breaks would split the header value.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        Settings settings = VippieApplication.getSettings();
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s",
                        settings.getUserName(), settings.getPassword()).getBytes(), Base64.NO_WRAP)
        );
        return headers;
    }

    /**
     * Unlike the parent version, this does not refresh the loudspeaker view here; build still does
     * so afterwards.
     */
    @Override
    protected void setupDataSource() {
        try {
            Map<String, String> httpRequestHeaderFields = buildHeaders();
            mediaPlayer.setDataSource(activity, uri, httpRequestHeaderFields);
        } catch (IOException e) {
            Log.e("Audio Play Exception ", e);
        }
    }
}
