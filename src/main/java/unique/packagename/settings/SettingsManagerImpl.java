/*
 * Serves app settings (account, SIP, tunnel, media, notification and onboarding values) through
 * one shared instance that reads and writes keys via a SettingsEditor. Getters look up a key and
 * turn it into a string, int or boolean. When the stored value cannot be read they fall back to a
 * built-in default, either by catching the exception or by checking for a null Setting. Setters
 * call setSetting and commit only when it reports success, logging either way. On first creation
 * the instance compares the stored settings version with SETTINGS_VERSION_CODE and runs any
 * upgrade steps before it is handed out.
 */
package unique.packagename.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.jalvatra.settings.Settings.Transport;
import com.jalvatra.settings.Settings.VideoSize;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import unique.packagename.VippieApplication;
import unique.packagename.util.VersionManager;

public class SettingsManagerImpl implements AndroidSettings {
	/**
	 * Subfolder name and file name below it used by getZrtpConfigFile; FILE_NAME is the storage
	 * name passed to SettingsEditor.
	 */
	private static final String ZRTP_FOLDER = "zrtp";
	private static final String FILE_NAME = "vippie_settings";
	private static final String ZRTP_CFG = "vippie.zid";
	/**
	 * Guarded by the class lock in getInstance and release; null until first use and again after
	 * release.
	 */
	private static SettingsManagerImpl instance = null;
	/**
	 * Target schema version: checkVersionChange upgrades any stored version lower than this, and
	 * applySettingsUpgrade finally writes this value back.
	 */
	public static final int SETTINGS_VERSION_CODE = 2;

	private SettingsEditor mSettingsEditor;
	private Context mContext;

	/**
	 * Private so that instances come only from getInstance, which also runs the version check.
	 */
	private SettingsManagerImpl(Context context) {
		mContext = context;
		mSettingsEditor = new SettingsEditor(context, FILE_NAME);

	}

	/**
	 * Lazily builds the singleton from the application context under the class lock, so two
	 * threads racing here get the same object and the upgrade runs once per instance.
	 */
	public static SettingsManagerImpl getInstance() {
		synchronized (SettingsManagerImpl.class) {
			if (instance == null) {
				instance = new SettingsManagerImpl(
						VippieApplication.getContext());
				instance.checkVersionChange();
			}
			return instance;
		}
	}
	
	/**
	 * Drops the shared instance; the next getInstance builds a fresh one and repeats the version
	 * check.
	 */
	public static void release () { 
		synchronized (SettingsManagerImpl.class) {
			instance = null;
		}
	}

	@Override
	public String getUserName() {
		// Same shape as most getters below: start from a default, overwrite it from the editor,
		// and swallow any exception so the default survives.
		String ret = "";
		try {
			ret = mSettingsEditor.get("settings_key_user_name").getValue();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public String getPassword() {
		String ret = "";
		try {
			ret = mSettingsEditor.get("settings_key_password").getValue();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public String getDisplayName() {
		String ret = "";
		try {
			ret = mSettingsEditor.get("settings_key_display_name").getValue();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public String getSipServer() {
		String ret = "";
		try {
			ret = mSettingsEditor.get("settings_key_sip_server").getValue();
		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public int getSipPort() {
		// 5060 is kept as the fallback port, and getRegisterUri leaves the port out of the server
		// string when it equals this value.
		int ret = 5060;
		try {
			ret = mSettingsEditor.get("settings_key_sip_port").getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public int getSipPresence() {
		int presence = 2;
		try {
			presence = mSettingsEditor.get("settings_key_sip_presence")
					.getValueInt();
		} catch (Exception e) {			
		}
		return presence;
	}
	
	/**
	 * Runs only from getInstance; a stored version equal to or above SETTINGS_VERSION_CODE is left
	 * untouched.
	 */
	private void checkVersionChange() {
		int actualVersion = getSettingsVersion();
		if (actualVersion < SETTINGS_VERSION_CODE) {
			applySettingsUpgrade(actualVersion, SETTINGS_VERSION_CODE);
		}
	}
	
	/**
	 * Each step runs when the old version is at or below its source and the new one is above it,
	 * so a jump across several versions applies every step in order. Example: old 1, new 2 runs
	 * only the first block, because 2 > 2 is false.
	 */
	private void applySettingsUpgrade(int oldVersionCode, int newVersionCode) {
		Log.d(String.format("SettingsManagerImpl settings version update from %d to %d ", oldVersionCode, newVersionCode));
		if (oldVersionCode <= 1 && newVersionCode > 1) {
			Log.d("SettingsManagerImpl settings version update 1->2: clearing push registration id");
			// clear the stored push registration id
			mSettingsEditor.get("settings_key_push_reg_id").setValue("");
		}
		// With SETTINGS_VERSION_CODE at 2 this block cannot run yet; it only logs.
		if (oldVersionCode <= 2 && newVersionCode > 2) {
			Log.d("SettingsManagerImpl settings version update 2->3");
		}
		// Stamps the current version so later getInstance calls skip the upgrade.
		setActualSettingsVersion();		
	}
	
	@Override
	public int getSettingsVersion() {
		// When the key cannot be read, the current code is assumed, so checkVersionChange sees no
		// gap and runs no upgrade.
		int settingsVersion = SETTINGS_VERSION_CODE;
		try {
			settingsVersion = mSettingsEditor.get("settings_key_version_code").getValueInt();						
		} catch (Exception e) {
		}		
		return settingsVersion;
	}
	
	private void setActualSettingsVersion() {
		try {
			mSettingsEditor.get("settings_key_version_code").setValue(SETTINGS_VERSION_CODE);						
		} catch (Exception e) {
			Log.e("Error on setting Settings Version", e);
		}		
	}
	

	@Override
	public String getSipPresenceStatus() {
		// The status is stored URL-encoded as UTF-8. For example, "On a call" is saved as
		// "On+a+call" and decoded back here. Any read or decode failure yields "".
		String presence = "";
		try {
			String encoded = mSettingsEditor.get("settings_key_sip_presence_status")
					.getValue();
			presence = URLDecoder.decode(encoded, "UTF-8");
		} catch (Exception e) {
		}
		return presence;
	}

	@Override
	public void setSipPresenceStatus(String presence) {
		try {
			// Encoding first keeps the stored form consistent with the decoding in
			// getSipPresenceStatus.
			presence = URLEncoder.encode(presence, "UTF-8");
			if (mSettingsEditor.setSetting("settings_key_sip_presence_status",
					presence)) {
				mSettingsEditor.commit();
				Log.v("Stored sip-presence");
			} else {
				Log.w("Couldn't store sip-presence");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("SettingsManagerImpl: error encoding presence " + presence,
					e);
		}
	}

	@Override
	public boolean isSipPresencePublishEnabled() {
		// Publishing counts as enabled only for method 2. Because 2 is also the fallback, a failed
		// read (logged as a warning) reports enabled.
		int method = 2;
		try {
			method = mSettingsEditor
					.get("settings_key_sip_presence_publish_method")
					.getValueInt();
		} catch (Exception e) {
			Log.w(e);
		}
		return method == 2;
	}

	@Override
	public String getAuthUserName() {
		String ret = "";
		try {
			ret = mSettingsEditor.get("settings_key_auth_user_name").getValue();
		} catch (Exception e) {
		}
		return ret;
	}
	
	@Override
	public String getUserDid() {
		return null;
	}

	@Override
	public String getOutboundProxy() {
		String outbound = "";
		try {
			outbound = mSettingsEditor.get("settings_key_outbound_proxy")
					.getValue();
		} catch (Exception e) {
		}
		return outbound;
	}

	/**
	 * Guards against a null Setting instead of catching, so a missing key gives "".
	 */
	@Override
	public String getLogSenderEmail() {
		SettingsEditor.Setting setting = mSettingsEditor
				.get("settings_key_log_sender_email");
		return setting != null ? setting.getValue() : "";
	}

	@Override
	public void saveLogSenderEmail(String email) {
		if (mSettingsEditor.setSetting("settings_key_log_sender_email", email)) {
			mSettingsEditor.commit();
			Log.v(String.format("LogSenderEmail changed to: %s", email));
		} else {
			Log.w("Couldn't save LogSenderEmail value in settings");
		}
	}

	@Override
	public int getStunMode() {
		int ret = 1;
		try {
			ret = mSettingsEditor.get("settings_key_stun_mode").getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public String getStunServer() {
		return "";
	}

	@Override
	public boolean isIceEnabled() {
		return true;
	}

	@Override
	public boolean isTurnEnabled() {
		boolean ret = false;
		try {
			ret = mSettingsEditor.get("settings_key_enabled_turn")
					.getValueBoolean();
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public String getTurnServer() {
		// Fallbacks for the TURN values are used only when reading the key throws.
		String ret = "turn_disabled";
		try {
			ret = mSettingsEditor.get("settings_key_turn_server").getValue();
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public String getTurnRealm() {
		String ret = "VoipTurn";
		try {
			ret = mSettingsEditor.get("settings_key_turn_realm").getValue();
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public String getTurnUsername() {
		String ret = "test";
		try {
			ret = mSettingsEditor.get("settings_key_turn_username").getValue();
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public String getTurnPassword() {
		String ret = "1234";
		try {
			ret = mSettingsEditor.get("settings_key_turn_password").getValue();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean getAllowContactRewrite() {
		boolean ret = false;
		try {
			ret = mSettingsEditor.get("settings_key_allow_contact_rewrite")
					.getValueBoolean();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Tunnel keys hold semicolon-separated lists indexed by getCurrentTunnelNr. For example,
	 * "5000;5001" with current tunnel 1 gives 5001. An index past the end, or a non-numeric entry,
	 * throws and leaves 1305.
	 */
	@Override
	public int getTunnelLocalPort() {
		int ret = 1305;
		try {
			ret = Integer.parseInt(mSettingsEditor
					.get("settings_key_sip_tunnel_port").getValue()
					.split(";")[getCurrentTunnelNr()]);
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public int getTunnelRemotePort() {
		// Same list lookup as getTunnelLocalPort, with 6060 as the fallback.
		int ret = 6060;
		try {
			ret = Integer.parseInt(mSettingsEditor
					.get("settings_key_sip_tunnel_remote_port").getValue()
					.split(";")[getCurrentTunnelNr()]);
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public String getTunnelLocalIp() {
		// Picks the current tunnel's entry from the semicolon list; any failure keeps the fallback
		// host.
		String ret = "voip-tunnel.example";
		try {
			ret = mSettingsEditor.get("settings_key_sip_tunnel_local_id")
					.getValue().split(";")[getCurrentTunnelNr()];
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public String getTunnelRemoteIp() {
		String ret = "voip-tunnel.example";
		try {
			ret = mSettingsEditor.get("settings_key_sip_tunnel_remote_ip")
					.getValue().split(";")[getCurrentTunnelNr()];
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Index shared by every tunnel getter; 0, the first entry, when unreadable.
	 */
	@Override
	public int getCurrentTunnelNr() {
		int ret = 0;
		try {
			ret = mSettingsEditor.get("settings_key_tunnel_current")
					.getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public String getTunnelID() {
		String ret = "";
		try {
			// Any failure, including an index past the end of the list, yields "".
			ret = mSettingsEditor.get("settings_key_tunnel_ids").getValue()
					.split(";")[getCurrentTunnelNr()];
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public void useOtherTunnelNextTime() {
		mSettingsEditor.get("settings_key_tunnel_use_next").setValue(true);
		mSettingsEditor.commit();
	}

	@Override
	public int getCallMode() {
		int ret = 0;
		try {
			ret = mSettingsEditor.get("settings_key_default_call").getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns 2 for the front camera and 1 otherwise. The front camera is assumed when the flag
	 * cannot be read.
	 */
	@Override
	public int getVideoCamera() {
		int ret = 1;
		boolean isFrontcamera = true;
		try {
			isFrontcamera = mSettingsEditor.get("settings_key_video_front_camera").getValueBoolean();
		} catch (Exception e) {
		}
		
		ret = isFrontcamera ? 2 : ret;
		
		return ret;
	}
	
	@Override
	public boolean isVideoTabletFixEnabled() {
		boolean res = false;
		
		try {
			res = mSettingsEditor.get("settings_key_video_tablet_fix").getValueBoolean();
		} catch (Exception e) {
		}
		
		return res;
	}
	
	@Override
	public boolean isPreviewHorizontalFixEnabled() {
		boolean res = false;
		
		try {
			res = mSettingsEditor.get("settings_key_video_preview_horizontal_flip_fix").getValueBoolean();
		} catch (Exception e) {
		}
		
		return res;
	}

	/**
	 * getSecurityTransport returns an ordinal of this enum, so reordering constants changes the
	 * value callers receive.
	 */
	public enum CallMEdiaSecurity {
		ENC_NONE, SRTP_OPTIONAL, SRTP_REQUIRED, ZRTP
	}

	/**
	 * Returns 0 unless the enable flag is set and the bitrate text parses. For example, "abc" is
	 * logged and gives 0. Neither lookup is wrapped, so exceptions from the editor reach the
	 * caller.
	 */
	@Override
	public int getAudioBPS() {
		int ret = 0;
		if (mSettingsEditor.get("settings_key_audio_bitrate_enabled").getValueBoolean())
		{
			final String bitrate = mSettingsEditor.get("settings_key_audio_bitrate").getValue();
			try
			{
				ret = Integer.parseInt(bitrate);
			}
			catch (final NumberFormatException x)
			{	
				Log.e("Wrong audio bitrate setting: " + bitrate);
			}
		}
		
		return ret;
	}
	
	@Override
	public int getVideoBPS() {
		int ret = 0;
		if (mSettingsEditor.get("settings_key_video_bitrate_enabled").getValueBoolean())
		{
			final String bitrate = mSettingsEditor.get("settings_key_video_bitrate").getValue();
			try
			{
				ret = Integer.parseInt(bitrate);	
			}
			catch (final NumberFormatException x)
			{	
				Log.e("Wrong video bitrate setting: " + bitrate);
			}
		}
		
		return ret;
	}
	
	@Override
	public VideoSize getVideoSize() {
		int width = 0;
		int height = 0;
		
		final String resolution = mSettingsEditor.get("settings_key_video_resolution").getValue();
		// Splits on runs of spaces and 'x', so "640x480" and "640 x 480" both give ["640","480"].
		// Anything else with fewer or more than two parts leaves 0x0.
		final String[] wh = resolution.split("[ x]+");
		if (wh.length == 2) {
			try {
				width = Integer.parseInt(wh[0]);
				height = Integer.parseInt(wh[1]);
			}
			catch (final NumberFormatException x) {
				Log.e("Wrong video resolution setting: " + resolution);
				width = 0;
			}
		}
		
		return new VideoSize(width, height);
	}
	
	/**
	 * Unparsable frame-rate text is logged and gives 0; the lookup itself is not wrapped.
	 */
	@Override
	public int getVideoFPS() {
		int fps = 0;
		
		final String frame_rate= mSettingsEditor.get("settings_key_video_frame_rate").getValue();
		
			try {
				fps = Integer.parseInt(frame_rate);
			}
			catch (final NumberFormatException x) {
				Log.e("Wrong camera fps setting: " + frame_rate);
			}

		
		return fps;
	}
	
	@Override
	public Uri getRingtoneUri() {
		String ret = "";
		try {
			// Only an exception falls back to the context default. A stored empty string becomes a
			// null Uri through parsePath.
			ret = mSettingsEditor.get("settings_key_ringtone").getValue();
		} catch (Exception e) {
			ret = SettingsEditor.getDefaultRingtone(mContext);
		}

		return parsePath(ret);
	}

	@Override
	public Uri getSmsRingtoneUri() {
		String ret = "";
		try {
			// Same rules as getRingtoneUri, applied to the SMS key and default.
			ret = mSettingsEditor.get("settings_sms_key_ringtone").getValue();
		} catch (Exception e) {
			ret = SettingsEditor.getDefaultRingtoneSMS(mContext);
		}

		return parsePath(ret);
	}

	@Override
	public boolean isDialpadButtonsToneEnabled() {
		boolean ret = true;
		try {
			ret = mSettingsEditor.get("settings_key_keytones")
					.getValueBoolean();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean isButtonsVibrationEnabled() {
		boolean ret = true;
		try {
			ret = mSettingsEditor.get("settings_key_vibration")
					.getValueBoolean();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean isBluetoothEnable() {
		boolean ret = false;
		try {
			ret = mSettingsEditor.get("settings_key_bluetooth")
					.getValueBoolean();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public int getEchoCancellationTail() {
		// Echo cancellation is assumed on if the flag cannot be read. When on, the fixed tail from
		// getECTail (200) is returned; when off, 0.
		boolean ret = true;
		try {
			ret = mSettingsEditor.get("settings_key_ec").getValueBoolean();
		} catch (Exception e) {
		}
		return ret ? getECTail() : 0;
	}

	@Override
	public String getVoiceMailNumber() {
		String ret = "";
		try {
			ret = mSettingsEditor.get("settings_key_voice").getValue();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Ignores stored settings and parses the mode string that Transport gives for "TLS". If that
	 * fails, 0 is returned.
	 */
	@Override
	public int getTransport() {
		int ret = 0;
		try {
			ret = Integer.parseInt(Transport.getMode("TLS"));
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public int getSecurityTransport() {
		// Fixed at the ordinal of SRTP_OPTIONAL, which is 1.
		return CallMEdiaSecurity.SRTP_OPTIONAL.ordinal();
	}

	@Override
	public int getMessageType() {
		int ret = 0;
		try {
			ret = mSettingsEditor.get("settings_key_message_type")
					.getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public int getNativeCallMode() {
		int ret = 0;
		try {
			ret = mSettingsEditor.get("settings_key_native_call_mode")
					.getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean useNativeCallLog() {
		boolean ret = true;
		try {
			ret = mSettingsEditor.get("settings_key_native_calllog")
					.getValueBoolean();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean autoStartSipManager() {
		boolean ret = false;
		try {
			ret = mSettingsEditor.get("settings_key_service_auto_start")
					.getValueBoolean();
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean isVideoEnabled() {
		return true;
	}

	@Override
	public int getDtmfMode() {
		int ret = 0;
		try {
			ret = mSettingsEditor.get("settings_key_dtmf_mode").getValueInt();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Maps "" to null so callers can tell that no ringtone is set. The path must not be null,
	 * since equals is called on it.
	 */
	private Uri parsePath(String path) {
		return path.equals("") ? null : Uri.parse(path);
	}

	private int getECTail() {
		return 200;
	}

	/**
	 * Exposes the shared editor; writes made through it are seen by every getter here.
	 */
	@Override
	public SettingsEditor getEditor() {
		return mSettingsEditor;
	}

	@Override
	public boolean isFirstRun() {
		boolean ret = true;
		try {
			ret = mSettingsEditor.get("settings_key_first_run").getValueBoolean();
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public boolean getWasRegistered() {
		// A missing key reads as false.
		SettingsEditor.Setting rStatus = mSettingsEditor.get("settings_key_was_registered");
    	return rStatus != null ? rStatus.getValueBoolean() : false;
	}

	@Override
	public void setWasRegistered(boolean boolValue) {
		// Commits only when setSetting accepts the value; the same pattern is used by every setter
		// below that checks the result.
		if (mSettingsEditor.setSetting("settings_key_was_registered", boolValue)) {
			mSettingsEditor.commit();
			Log.v(String.format("wasRegistered changed to: %b", boolValue));
		} else {
			Log.w("Couldn't save wasRegistered value in settings");
		}		
	}

	/**
	 * No fallback: whatever the lookup throws reaches the caller. The same applies to the other
	 * single-line getters further down.
	 */
	@Override
	public boolean isCallThruEnabled() {
		return mSettingsEditor.get("settings_key_callthru_enabled").getValueBoolean();
	}

	@Override
	public File getZrtpConfigFile(Context context) {
		// Passing force as true always places the folder under the app cache directory, not
		// external storage.
		final File folder = getSubFolder(context, ZRTP_FOLDER, true);
		return new File(folder, ZRTP_CFG);
	}
	
	/**
	 * Creates the named directory under the storage folder, or returns null when no writable root
	 * exists.
	 */
	private static File getSubFolder(final Context context, final String name, boolean force) {
		final File folder = getStorageFolder(context, force);
		if (folder != null) {
			final File dir = new File(folder.getAbsoluteFile() + File.separator + name);
			dir.mkdirs();
			return dir;
		} else {
			return null;
		}
	}

	/**
	 * External storage is used only when it is writable and force is false; otherwise the app
	 * cache directory is used. If the chosen root is not writable either, null is returned. When
	 * that happens, getZrtpConfigFile gets a null parent and the file is just the bare name.
	 */
	private static File getStorageFolder(final Context context, boolean force) {
		File reuslt = null;

		final File sdcard = Environment.getExternalStorageDirectory();
		File sdroot = sdcard;
		if (!sdcard.canWrite() || force) {
			sdroot = context.getCacheDir();
		}

		if (sdroot.canWrite()) {
			reuslt = new File(sdroot.getAbsolutePath() + File.separator + "Vippie");
			if (!reuslt.exists()) {
				reuslt.mkdirs();
				Log.d("SettingManagerImpl Create directory "
						+ reuslt.getAbsolutePath());
			}
		}

		return reuslt;
	}

	@Override
	public boolean isRegistered() {
		// Exceptions fall back to the editor's DEFAULT_REGISTERED instead of a literal.
		boolean res = false;
		try {
			res = mSettingsEditor.get("settings_key_registered").getValueBoolean();
		} catch (Exception e) {
			res = SettingsEditor.DEFAULT_REGISTERED;
		}
		return res;
	}

	@Override
	public String getCoutryCode() {
		String res = "";
		try {
			res = mSettingsEditor.get("settings_key_country_code").getValue();
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public String getCoutryIso() {
		String res = "";
		try {
			res = mSettingsEditor.get("settings_key_country_iso").getValue();
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public boolean isFirstAvatarCheck() {
		// Exceptions fall back to the editor's DEFAULT_FIRST_AVATAR_CHECK.
		boolean res = false;
		try {
			res = mSettingsEditor.get("first_avatar_check").getValueBoolean();
		} catch (Exception e) {
			res = SettingsEditor.DEFAULT_FIRST_AVATAR_CHECK;
		}
		return res;
	}

	/**
	 * Reads the same key as getUserName.
	 */
	@Override
	public String getMSISDN() {
		String res = "";
		try {
			res = mSettingsEditor.get("settings_key_user_name").getValue();
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public String getMSISDNPrefix() {
		String res = "";
		try {
			res = mSettingsEditor.get("own_msisdn_prefix").getValue();
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public String getSipInstance() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_key_sip_instance");
		// Unlike the string getters around it, a missing key gives null here, not "".
		return value != null ? value.getValue() : null;
	}
	
	@Override
	public void setSipInstance(String value) {
		if (mSettingsEditor.setSetting("settings_key_sip_instance", value)) {
			mSettingsEditor.commit();
			Log.v("Stored sip-instance");
		} else {
			Log.w("Couldn't store sip-instance");
		}
	}

	@Override
	public int getRegId() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_key_reg_id");
		// A missing key gives 0.
		return value != null ? value.getValueInt() : 0;
	}
	
	@Override
	public void setRegId(int value) {
		if (mSettingsEditor.setSetting("settings_key_reg_id", value)) {
			mSettingsEditor.commit();
			Log.v("Stored reg-id");
		} else {
			Log.w("Couldn't store reg-id");
		}		
	}

	@Override
	public String getMyProfileAlc() {
		SettingsEditor.Setting value = mSettingsEditor.get("my_profile_alc");
		return value != null ? value.getValue() : "";
	}

	@Override
	public void setMyProfileAlc(String value) {
		if (mSettingsEditor.setSetting("my_profile_alc", value)) {
			mSettingsEditor.commit();
			Log.v("Stored myprofile-alc");
		} else {
			Log.w("Couldn't store myprofile-alc");
		}
	}
	
	@Override
	public void setVoicemailSendEmail(final String value) {
		if (mSettingsEditor.setSetting("settings_voicemail_attachment_email", value)) {
			mSettingsEditor.commit();
			Log.v("Stored voicemail send email");
		} else {
			Log.w("Couldn't store voicemail send email");
		}
	}
	
	@Override
	public String getVoicemailSendEmail() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_voicemail_attachment_email");
		return value != null ? value.getValue() : "";
	}
	
	@Override
	public boolean wasVoceimilMailChecked() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_voicemail_attachment_email_checked");
		return value != null ? value.getValueBoolean() : false;
	}
	
	@Override
	public void setVoceimilmailChecked(boolean value) {
		if (mSettingsEditor.setSetting("settings_voicemail_attachment_email_checked", value)) {
			mSettingsEditor.commit();
			Log.v("Stored was voicemail mail checked as" + value);
		} else {
			Log.w("Couldn't store voicemail mail checked as" + value);
		}	
	}
	
	@Override
	public void setWasSmsSent(Boolean value) {
		// Unboxes the value before storing, so a null argument throws here.
		if (mSettingsEditor.setSetting("settings_key_was_sms_send", value.booleanValue())) {
			mSettingsEditor.commit();
			Log.v("Stored was sms sent as" + value);
		} else {
			Log.w("Couldn't store sms sent as" + value);
		}	
	}

	@Override
	public Boolean getWasSmsSent() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_key_was_sms_send");
		// A missing key gives false.
		return value != null ? value.getValueBoolean() : Boolean.valueOf(false);		
	}

	@Override
	public Boolean isPushNotificationEnabled() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_key_push_notifications");
		// True only when the flag is set and the reported API level is at least 8. A missing key
		// gives false.
		return value != null ? Boolean.valueOf(value.getValueBoolean() && VersionManager.getApiLevel() >= 8) : Boolean.valueOf(false);
	}
	
	@Override
	public Boolean isPopUpNotificationEnabled() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_key_pop_up_notifications");
		return value != null ? Boolean.valueOf(value.getValueBoolean()) : Boolean.valueOf(false);
	}
	
	@Override
	public boolean isMyProfileAvatartChecked() {
		SettingsEditor.Setting value = mSettingsEditor.get("my_profile_av_first_check");
		return value != null ? value.getValueBoolean() : false;
	}

	@Override
	public void setMyProfileAvatarChecked(boolean value) {
		if (mSettingsEditor.setSetting("my_profile_av_first_check", value)) {
			mSettingsEditor.commit();
			Log.v("Stored myprofile-first-avatar-check");
		} else {
			Log.w("Couldn't store myprofile-first-avatar-check");
		}
	}
	
	@Override
	public String getRegistrationNumber() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_key_registration_username");
		return value != null ? value.getValue() : "";
	}

	@Override
	public void setRegistrationNumber(String decodedUsername) {
		if (mSettingsEditor.setSetting("settings_key_registration_username", decodedUsername)) {
			mSettingsEditor.commit();
			Log.v("Stored registration number");
		} else {
			Log.w("Couldn't store registration number");
		}
	}

	@Override
	public boolean isVippieRingtoneOn() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_use_vippie_ringtone");
		return value != null ? value.getValueBoolean() : false;
	}

	@Override
	public boolean isVippieSmsRingtoneOn() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_use_vippie_sms_ring");
		return value != null ? value.getValueBoolean() : false;
	}

	@Override
	public boolean isForcingRegServerEnabled() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_disable_auto_server");
		return value != null ? value.getValueBoolean() : false;
	}

	@Override
	public boolean isForceCallServerEnabled() {
		SettingsEditor.Setting value = mSettingsEditor.get("settings_force_custom_server");
		return value != null ? value.getValueBoolean() : false;
	}

	@Override
	public boolean wasIntroShowed() {
		SettingsEditor.Setting value = mSettingsEditor.get("was_intro");
		return value != null ? value.getValueBoolean() : false;
	}
	
	@Override
	public void setVoicemailEnabled(final boolean enabled) {
		if (mSettingsEditor.setSetting(SettingsEditor.KEY_VOICEMAIL_ENABLED, enabled)) {
			mSettingsEditor.commit();
			Log.v("Saved voicemail enabled");
		} else {
			Log.w("Couldn't save voicemail enabled");
		}
	}
	
	@Override
	public boolean getVoicemailEnabled() {
		SettingsEditor.Setting value = mSettingsEditor.get(SettingsEditor.KEY_VOICEMAIL_ENABLED);
		// Voicemail counts as enabled when the key is missing.
		return value != null ? value.getValueBoolean() : true;
	}
	
	@Override
	public String getResellerDialerName() {
		SettingsEditor.Setting value = mSettingsEditor.get("reseller_dialer_name");
		// A missing key gives the built-in dialer name.
		return value != null ? value.getValue() : "vippie";
	}
	
	@Override
    public boolean isActivated() {
        return mSettingsEditor.get("activated").getValueBoolean();
    }

    @Override
    public boolean isTurnForced() {
        return mSettingsEditor.get("settings_key_forced_turn").getValueBoolean();
    }

	@Override
	public void setSipServer(String value) {
		if (mSettingsEditor.setSetting("settings_key_sip_server", value)) {
			mSettingsEditor.commit();
			Log.v("Stored sip server");
		} else {
			Log.w("Couldn't store sip server");
		}
	}

    /**
     * Builds the address from the stored user, server, port and display name. The port is appended
     * only when it differs from 5060: "host" with 5080 gives "host:5080", while 5060 gives "host".
     */
    @Override
    public SipUri getRegisterUri() {
        final String username = getUserName();
        final String host = getSipServer();
        final int port = getSipPort();
        final String displayName = getDisplayName();
        final String server = port != 5060 ? host + ":" + port : host;
        return com.jalvatra.sip.SipUri.create(username, server, displayName, "");
    }

    @Override
    public void setRegisterIconShow(boolean show) {
        if (mSettingsEditor.setSetting("settings_key_show_registration_icon", show)) {
            mSettingsEditor.commit();
            Log.v("Register icon visibility set");
        } else {
            Log.w("Couldn't save register icon visibility");
        }
    }

    @Override
    public boolean getRegisterIconShow() {        
        return mSettingsEditor.get("settings_key_show_registration_icon").getValueBoolean();
    }

    @Override
	public boolean enableConversationTones() {
		return mSettingsEditor.get("custom_notifications_conversation_tones").getValueBoolean();
	}
	
	@Override
    public boolean hasReferred() {
        return mSettingsEditor.get("has_referred").getValueBoolean();
    }
    
    /**
     * Commits whatever setSetting returns; there is no success check or log here.
     */
    @Override
    public void setReferred() {
        mSettingsEditor.setSetting("has_referred", true);
        mSettingsEditor.commit();
    }

    @Override
    public void setCallThruEnabled(boolean value) {
        if (mSettingsEditor.setSetting("settings_key_callthru_enabled", value)) {
            mSettingsEditor.commit();
            Log.v("Saved ThruEnabled enabled");
        } else {
            Log.w("Couldn't save ThruEnabled enabled");
        }      
    }
}
