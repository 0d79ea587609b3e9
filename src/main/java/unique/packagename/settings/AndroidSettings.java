/*
 * Extends the shared Settings interface with Android-specific values: tunnel choice, registration
 * state and IDs, ringtone URIs, activation, and access to a SettingsEditor and a ZRTP
 * configuration file looked up through a Context.
 */
package unique.packagename.settings;

import android.content.Context;
import android.net.Uri;

import com.jalvatra.settings.Settings;

import java.io.File;

public interface AndroidSettings extends Settings {

	String getMSISDN();
	String getTunnelID();
	int getCurrentTunnelNr();
	void useOtherTunnelNextTime();
	boolean getWasRegistered();
	void setWasRegistered(boolean value);
	boolean isBluetoothEnable();
	Uri getRingtoneUri();
	Uri getSmsRingtoneUri();
    int getRegId();
    void setRegId(int regId);
    String getSipInstance();
    void setSipInstance(String pSipInstance);
	String getResellerDialerName();
    boolean isActivated();
    String getMSISDNPrefix();
    SettingsEditor getEditor();
    File getZrtpConfigFile(Context context);
}
