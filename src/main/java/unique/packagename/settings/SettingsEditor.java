/*
 * Keeps the app's settings as a map from key text to Setting objects, each holding a type tag, a
 * default and a current value, all stored as text. The constructor first registers every known key
 * with its default and then loads the private file named by the caller, which overrides the values
 * of the keys it lists. When that file does not exist, values are copied from the default
 * SharedPreferences and written out at once as the new file. Callers change values through
 * setSetting or through the live Setting from get, and nothing reaches disk until commit. Every
 * file read and write by any instance takes one class-wide lock.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalvatra.settings.Settings.Transport;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.util.VersionManager;

public class SettingsEditor {

	/**
	 * Key constants are the exact text written into the settings file and into SharedPreferences.
	 * If a key registered in initDefaults is renamed, lines stored under the old text are logged
	 * as unknown on load and are dropped at the next save.
	 */
	public static final String KEY_ACTIVATED = "activated";

	public static final String DEFAULT_DISPLAY_NAME = "";

	public static final String DEFAULT_OUTBOUND_PROXY = "";

	public static final String KEY_REG_ID = "settings_key_reg_id";

	public static final String KEY_SIP_INSTANCE = "settings_key_sip_instance";

	/**
	 * This key is registered with existsInPreferences false, so its value lives only in the
	 * settings file and is never copied to or from SharedPreferences.
	 */
	public static final String KEY_WAS_REGISTERED = "settings_key_was_registered";
	public static final boolean DEFAULT_WAS_REGISTERED = false;

	public static final String KEY_REGISTERED = "settings_key_registered";
	/**
	 * A boxed Boolean. initDefaults passes it to the boolean Setting constructor by auto-unboxing,
	 * so it is held as the text "false".
	 */
	public static final Boolean DEFAULT_REGISTERED = false;

	public static final String KEY_FORCED_TURN = "settings_key_forced_turn";

	// Complex connection info
	public static final String KEY_ERROR_REPORTS_INFO = "settings_key_complex_connection_info";

	public static final String KEY_SIP_SERVER_DISABLE = "settings_disable_auto_server";
	public static final String KEY_SIP_TUNNEL_PORT = "settings_key_sip_tunnel_port";
	public static final String KEY_SIP_TUNNEL_REMOTE_PORT = "settings_key_sip_tunnel_remote_port";
	public static final String KEY_SIP_TUNNEL_LOCAL_IP = "settings_key_sip_tunnel_local_id";
	public static final String KEY_SIP_TUNNEL_REMOTE_IP = "settings_key_sip_tunnel_remote_ip";

	public static final String KEY_MY_PROFILE_ALC="my_profile_alc";

	public static final String KEY_USER_NAME = "settings_key_user_name";
	public static final String KEY_LAST_ACTIVATED_USERNAME =
			"settings_key_last_activated_username";

	public static final String KEY_REGISTRATION_NUMBER =
			"settings_key_registration_username";


	public static final String KEY_DISPLAY_NAME = "settings_key_display_name";
	public static final String KEY_ADVERTISEMENT_URL = "settings_key_advertisement_url";
	public static final String KEY_BALANCE_URL = "settings_key_balance_url";
	public static final String KEY_MSISDN = "settings_key_msisdn";
	public static final String KEY_AUTH_USER_NAME = "settings_key_auth_user_name";
	public static final String KEY_PASSWORD = "settings_key_password";
	public static final String KEY_LOG_SENDER_EMAIL = "settings_key_log_sender_email";

	public static final String SETTINGS_KEY_VOICEMAIL_EMAIL = "settings_key_voicemail_email";
	/**
	 * This key has the same text as KEY_VOICEMAIL_ENABLED, so both constants address one stored
	 * value. Only KEY_VOICEMAIL_ENABLED is registered in initDefaults.
	 */
	public static final String SETTINGS_KEY_VOICEMAIL_ENABLE = "settings_key_voicemail_enable";

	public static final String KEY_SIP_SERVER = "settings_key_sip_server";
	public static final String KEY_SIP_PORT = "settings_key_sip_port";
	public static final String KEY_STUN_SERVER = "settings_key_stun_server";

	public static final String KEY_SIP_PRESENCE = "settings_key_sip_presence";
	public static final String KEY_SIP_PRESENCE_STATUS = "settings_key_sip_presence_status";
	public static final String KEY_SIP_PRESENCE_PUBLISH_METHOD = "settings_key_sip_presence_publish_method";

	public static final String KEY_STUN_MODE = "settings_key_stun_mode";
	public static final String KEY_ENABLED_ICE = "settings_key_enabled_ice";
	public static final String KEY_ENABLED_TURN = "settings_key_enabled_turn";
	public static final String KEY_FORCE_CUSTOM_SERVER = "settings_force_custom_server";
	public static final String KEY_TURN_SERVER="settings_key_turn_server";
	public static final String KEY_TURN_REALM="settings_key_turn_realm";
	public static final String KEY_TURN_USERNAME="settings_key_turn_username";
	public static final String KEY_TURN_PASSWORD="settings_key_turn_password";
	public static final String KEY_CONTACT_REWRITE="settings_key_allow_contact_rewrite";
	public static final String KEY_DEFAULT_CALL = "settings_key_default_call";

	public static final String KEY_OUTBOUND_PROXY = "settings_key_outbound_proxy";

	public static final String KEY_VIDEO_FRONT_CAMERA = "settings_key_video_front_camera";

	public static final String KEY_VIDEO_TABLET_FIX = "settings_key_video_tablet_fix";
	public static final String KEY_VIDEO_CAMERA_PREVIEW_FIX = "settings_key_video_preview_horizontal_flip_fix";

	/**
	 * The bitrate values are registered as STRING settings with int defaults, so they are held as
	 * "32" and "512". They must be changed with the String overload of setSetting, because the int
	 * overload returns false for them.
	 */
	public static final String KEY_AUDIO_BPS_ENABLE = "settings_key_audio_bitrate_enabled";
	public static final String KEY_AUDIO_BPS = "settings_key_audio_bitrate";
	public static final int DEFAULT_AUDIO_BPS = 32;

	public static final String KEY_VIDEO_BPS_ENABLE = "settings_key_video_bitrate_enabled";
	public static final String KEY_VIDEO_BPS = "settings_key_video_bitrate";
	public static final int DEFAULT_VIDEO_BPS = 512;

	public static final String KEY_VIDEO_RES = "settings_key_video_resolution";
	public static final String DEFAULT_VIDEO_RES = "0";
	public static final String KEY_VIDEO_FPS = "settings_key_video_frame_rate";
	public static final String DEFAULT_VIDEO_FPS = "0";

	public static final String KEY_RINGTONE = "settings_key_ringtone";
	public static final String KEY_RINGTONE_SMS = "settings_sms_key_ringtone";
	public static final String KEY_KEYTONES = "settings_key_keytones";
	public static final String KEY_VIBRATION = "settings_key_vibration";
	public static final String KEY_BLUETOOTH = "settings_key_bluetooth";
	public static final String KEY_EC = "settings_key_ec";
	public static final String KEY_VOICEMAIL = "settings_key_voice";

	public static final String KEY_VOICEMAIL_ENABLED = "settings_key_voicemail_enable";

	public static final String KEY_TRANSPORT = "settings_key_transport";

	public static final String KEY_SECURITY_TRANSPORT = "settings_key_call_security_mode";

	public static final String KEY_MESSAGE_TYPE = "settings_key_message_type";
	public static final String KEY_FIRST_RUN = "settings_key_first_run";
	public static final String KEY_FIRST_PAYMENT = "settings_key_first_payment";

	public static final String KEY_NATIVE_CALL_MODE = "settings_key_native_call_mode";
	public static final String KEY_SERVICE_AUTO_START = "settings_key_service_auto_start";

	/**
	 * Every codec key below is registered in initDefaults as a BOOLEAN setting. Its default comes
	 * from the matching flag in the audio or video codec block further down.
	 */
	public static final String KEY_G729 = "settings_key_G729";
	public static final String KEY_G722_16000 = "settings_key_G722_16000";
	public static final String KEY_PCMU_8000 = "settings_key_PCMU_8000";
	public static final String KEY_PCMA_8000 = "settings_key_PCMA_8000";
	public static final String KEY_SILK_8000 = "settings_key_SILK_8000";
	public static final String KEY_SILK_12000 = "settings_key_SILK_12000";
	public static final String KEY_SILK_16000 = "settings_key_SILK_16000";
	public static final String KEY_SILK_24000 = "settings_key_SILK_24000";
	public static final String KEY_GSM_8000 = "settings_key_GSM_8000";
	public static final String KEY_AMR_NB = "settings_key_AMR_8000_1";
	public static final String KEY_AMR_WB = "settings_key_AMR_WB_16000_1";
	public static final String KEY_SPEEX_16000 = "settings_key_speex_16000";
	public static final String KEY_SPEEX_8000 = "settings_key_speex_8000";
	public static final String KEY_ILBC_8000 = "settings_key_iLBC_8000";
	public static final String KEY_H264_1 = "settings_key_H264_116";
	public static final String KEY_H264_2 = "settings_key_H264_117";
	public static final String KEY_H263_1998_90000 = "settings_key_H263_1998_115";
	public static final String KEY_H263_90000 = "settings_key_H263_34";

	public static final String KEY_COUNTRY_ISO = "settings_key_country_iso";
	public static final String KEY_COUNTRY_CODE = "settings_key_country_code";

	public static final String KEY_ACTIVATION_CODE = "settings_key_activation_code";

	public static final String KEY_SMS_ACTIVATION_CODE_IS_READ = "settings_key_sms_activation_code_is_read";
	public static final String KEY_SMS_ACTIVATION_CODE = "settings_key_sms_activation_code";

	public static final String KEY_OPERATOR_CODE = "settings_key_operator_code";

	/**
	 * Registered as a STRING with the default text "0", not as an INT. It is read and written as
	 * text.
	 */
	public static final String KEY_ACTIVATION_TIMESTAMP = "settings_key_activation_timestamp";

	public static final String KEY_ACTIVATION_PREFIX_URL = "settings_key_activation_prefix_url";

	public static final String KEY_ACTIVATION_PREFIX_URL_BACKUP = "settings_key_activation_prefix_url_backup";

	public static final String KEY_TUNNEL_IDS = "settings_key_tunnel_ids";

	public static final String KEY_TUNNEL_CURRENT = "settings_key_tunnel_current";

	public static final String KEY_TUNNEL_USE_NEXT = "settings_key_tunnel_use_next";

	public static final String KEY_NATIVE_CALLLOG = "settings_key_native_calllog";

	public static final String KEY_WAS_SMS_SENT = "settings_key_was_sms_send";

	public static final String KEY_PUSH_NOTIFICATIONS = "settings_key_push_notifications";
	public static  final String KEY_POP_UP_NOTIFICATIONS = "settings_key_pop_up_notifications";
	public static final String KEY_SHOW_REGISTRATION_ICON = "settings_key_show_registration_icon";

	public static final String KEY_FIRST_AVATAR_CHECK = "first_avatar_check";
	public static final String KEY_MY_PROFILE_AVATAR_FIRST_CHECK = "my_profile_av_first_check";
	public static final String KEY_PUSH_REGISTRATION_ID = "settings_key_push_reg_id";

	public static final String KEY_FACEBOOK_TOKEN = "settings_key_facebook_token";

	public static final String KEY_FACEBOOK_EXPIRES = "settings_key_facebook_expires";

	public static final String KEY_VSL_LAST_SUCCESSFULL_CON = "settings_key_vsl_last_successfull_con";

	public static final String KEY_MSISDN_PREFIX = "own_msisdn_prefix";
	public static final String KEY_LAST_CONTACTS_VERIFY = "last_contacts_verify";

	public static final String KEY_CALL_THRU_ENABLE = "settings_key_callthru_enabled";
	public static final String KEY_AUTOANSWER_AUDIO = "settings_key_auto_answer_audio";
	public static final String KEY_AUTOANSWER_VIDEO = "settings_key_auto_answer_video";

	public static final String KEY_STATUS_BAR_CUSTOM_TEXT = "settings_key_status_bar_custom_text";

	public static final String KEY_ACTIVATION_CODE_MODE = "settings_key_activation_code_mode";
	public static final String KEY_ACTIVATION_CODE_MD5 = "settings_key_activation_code_md5";


	public static final String KEY_USE_VIPPIE_RINGTONE = "settings_use_vippie_ringtone"; 
	public static final String KEY_USE_VIPPIE_RINGTONE_SMS = "settings_use_vippie_sms_ring";

	public static final String KEY_WAS_VOICEMAIL_CHECKED = "settings_voicemail_attachment_email_checked";
	public static final String KEY_VOICEMAIL_SEND_EMAIL = "settings_voicemail_attachment_email";

	public static final String KEY_MY_PROFILE_EMAIL = "my_profile_email";

	public static final String KEY_INTRO_SHOWED = "was_intro";

	/**
	 * The launch counter, first launch date, settings version code, reseller dialer name and
	 * activated flag are all registered as file-only settings, so the SharedPreferences fallback
	 * never fills them.
	 */
	public static final String KEY_LAUNCH_COUNTER = "launch_counter";

	public static final String KEY_FIRST_LAUNCH_DATE = "key_first_launch_date";

	public static final String KEY_FEEDBACK_REQUEST_SHOWN = "feedback_request_shown";

	public static final String KEY_SETTINGS_VERSION_CODE = "settings_key_version_code";

	public static final String KEY_RESELLER_DIALER_NAME = "reseller_dialer_name";

	public static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
	public static final String KEY_CURRENCY_ON_LEFT = "currency_on_left";
	public static final String KEY_CURRENCY_FRACTION_DIGITS = "currency_fraction_digits";


	/* Key for custom conversation notifications
	 */
	public static final String KEY_CONVERATION_TONES = "custom_notifications_conversation_tones"; 

	public static final String KEY_HAS_REFERRED = "has_referred";

	public static final String DEFAULT_USER_NAME = "";
	public static final String DEFAULT_AUTH_USER_NAME = "";
	public static final String DEFAULT_PASSWORD = "";
	/**
	 * This default is the same text as KEY_LAST_ACTIVATED_USERNAME. An unset value therefore reads
	 * back as that key string, not as an empty string.
	 */
	public static final String DEFAULT_LAST_ACTIVATED_USERNAME =
			"settings_key_last_activated_username";

	public static final String DEFAULT_LAST_CONTACTS_VERIFY = "";

	public static final String DEFAULT_REGISTRATION_NUMBER_SENT = "";

	public static final String DEFAULT_REGISTRATION_COUNTRY_SENT = "";

	/**
	 * Copied from VersionManager when this class is initialized, so later changes to that constant
	 * do not reach an already-loaded class.
	 */
	public static final String DEFAULT_KEY_BALANCE_URL = VersionManager.BALANCE_URL;

	public static final String DEFAULT_KEY_ADVERTISEMENT_URL = "";

	public static final String DEFAULT_MSISDN = "";
	public static final String DEFAULT_MSISDN_PREFIX = "";

	public static final String DEFAULT_FACEBOOK_TOKEN = "";
	public static final int DEFAULT_FACEBOOK_EXPIRES = 0;

	/**
	 * An int default for a setting registered as STRING, so it is held as the text "1".
	 */
	public static final int DEFAULT_STUN_MODE = 1;

	public static final String DEFAULT_STUN_SERVER = "";
	public static final boolean DEFAULT_ENABLED_ICE = true;
	public static final boolean DEFAULT_ENABLED_TURN=false;
	public static final String DEFAULT_TURN_SERVER="turn_disabled";
	public static final String DEFAULT_TURN_REALM="VoipTurn";
	public static final String DEFAULT_TURN_USERNAME="test";
	public static final String DEFAULT_TURN_PASSWORD="1234";
	public static final boolean DEFAULT_CONTACT_REWRITE=false;

	public static final int DEFAULT_SIP_PRESENCE = 2;
	public static final String DEFAULT_SIP_PRESENCE_STATUS = "";
	/**
	 * Equals PRESENCE_PUBLISH_METHOD_AGENT. The setting is typed STRING, so the stored text is
	 * "2".
	 */
	public static final int DEFAULT_SIP_PRESENCE_PUBLISH_METHOD = 2;
	public static final int PRESENCE_PUBLISH_METHOD_AGENT = 2;
	public static final int PRESENCE_PUBLISH_METHOD_P2P = 3;

	public static final int DEFAULT_DEFAULT_CALL = 0;

	public static final boolean DEFAULT_KEY_SIP_USE_BCK_TUNNEL = false;
	public static final boolean DEFAULT_KEY_SIP_BCK_TUNNEL_AVAILABLE = false;

	/**
	 * Computed by Transport.getMode once, when this class is initialized.
	 */
	public static final String DEFAULT_TRANSPORT = Transport.getMode("TLS");

	public static final String DEFAULT_SECURITY_TRANSPORT = "0";

	public static final int DEFAULT_MESSAGE_TYPE = 0;

	public static final int DEFAULT_NATIVE_CALL_MODE = 0;

	public static final boolean DEFAULT_SERVICE_AUTO_START = false;

	public static final boolean DEFAULT_KEYTONES = true;
	public static final boolean DEFAULT_VIBRATION = true;
	public static final boolean DEFAULT_BLUETOOTH = false;
	public static final boolean DEFAULT_EC = true;
	public static final String DEFAULT_VOICEMAIL = "";

	public static final boolean DEFAULT_VOICEMAIL_ENABLED = true;

	public static final String DEFAULT_RINGTONE = "";
	public static final String DEFAULT_RINGTONE_SMS = "";

	public static final boolean DEFAULT_FIRST_RUN = true;

	public static final boolean DEFAULT_NATIVE_CALLLOG = true;

	public static final boolean DEFAULT_WAS_SMS_SENT = false;

	public static final Boolean DEFAULT_FIRST_AVATAR_CHECK = true;

	/*
	 * Audio codecs
	 */

	public static final boolean DEFAULT_G729 = true;
	public static final boolean DEFAULT_G722_16000 = true;

	public static final boolean DEFAULT_PCMU_8000 = true;
	public static final boolean DEFAULT_PCMA_8000 = true;

	public static final boolean DEFAULT_SILK_8000 = true;
	public static final boolean DEFAULT_SILK_12000 = false;
	public static final boolean DEFAULT_SILK_16000 = false;
	public static final boolean DEFAULT_SILK_24000 = false;

	public static final boolean DEFAULT_GSM_8000 = true;

	public static final boolean DEFAULT_AMR_NB_8000_1 = true;
	public static final boolean DEFAULT_AMR_WB_16000_1 = false;

	public static final boolean DEFAULT_SPEEX_8000 = true;
	public static final boolean DEFAULT_SPEEX_16000 = false;

	public static final boolean DEFAULT_ILBC_8000 = false;

	/*
	 * Video codecs
	 */

	public static final boolean DEFAULT_H264_1 = true;
	public static final boolean DEFAULT_H264_2 = false;

	public static final boolean DEFAULT_H263_1998_90000 = false;
	public static final boolean DEFAULT_H263_90000 = false;

	public static final String DEFAULT_COUNTRY_ISO = "";
	public static final String DEFAULT_COUNTRY_CODE = "";

	public static final String DEFAULT_ACTIVATION_CODE = "";

	public static final String DEFAULT_OPERATOR_CODE = "";

	public static final String DEFAULT_ACTIVATION_TIMESTAMP = "0";

	public static final String DEFAULT_SMS_ACTIVATION_CODE = "";

	public static final boolean DEFAULT_SMS_ACTIVATION_CODE_IS_READ = true;

	public static final boolean DEFAULT_VIDEO_FRONT_CAMERA = true;

	public static final boolean DEFAULT_VIDEO_TABLET_FIX = false;

	public static final boolean DEFAULT_VIDEO_CAMERA_PREVIEW_FIX = false;

	public static final boolean DEFAULT_AUTOANSWER_AUDIO = false;
	public static final boolean DEFAULT_AUTOANSWER_VIDEO = false;

	public static final int  DEFAULT_DTMF_MODE = 0;
	public static final String KEY_DTMF_MODE = "settings_key_dtmf_mode";


	public static final boolean DEFAULT_PUSH_NOTIFICATIONS = true;
	public static final boolean DEFAULT_POP_UP_NOTIFICATIONS = false;
	public static final boolean DEFAULT_FIRST_MY_AVATAR_CHECK = false;
	public static final String DEFAULT_PUSH_REGISTRATION_ID = "";

	public static final boolean DEFAULT_USE_VIPPIE_RINGTONE = true;
	public static final boolean DEFAULT_USE_VIPPIE_SMS_RING = true;

	public static final boolean DEFAULT_WAS_VOICEMAIL_CHECKED = false;
	public static final String DEFAULT_VOICEMAIL_SEND_EMAIL = "";

	public static final String DEFAULT_MY_PROFILE_EMAIL = "";
	public static final String DEFAULT_MY_PROFILE_ALC = "";

	public static final boolean DEFAULT_INTRO_SHOWED = false;

	public static final int DEFAULT_LAUNCH_COUNTER = 0;

	public static final boolean DEFAULT_FEEDBACK_REQUEST_SHOWN = false;

	public static final int DEFAULT_SETTINGS_VERSION_CODE = 1;

	public static final String DEFAULT_CURRENCY_SYMBOL = "$";
	public static final boolean DEFAULT_CURRENCY_ON_LEFT = true;
	public static final int DEFAULT_CURRENCY_FRACTION_DIGITS = 2;

	public static final boolean DEFAULT_CALL_THRU_VALUE = false;
	public static final String DEFAULT_CALL_THRU_NUMBER = "";

	public static final String DEFAULT_ACTIVATION_CODE_MD5 = "";
	/**
	 * Used for an INT setting. The text "-1" parses back to -1 through getValueInt.
	 */
	public static final int DEFAULT_ACTIVATION_CODE_MODE = -1;

	public static final String DEFAULT_STATUS_BAR_CUSTOM_TEXT = "";



	/**
	 * Used only to open and create the settings file. The SharedPreferences fallback in loadFile
	 * uses the application context instead.
	 */
	private Context mContext = null;

	/**
	 * Name of the private app file that load reads and save rewrites. changeFilenameTo replaces it
	 * and reloads.
	 */
	private String mFileName = null;

	/**
	 * Holds one Setting per key put by initDefaults. load and setSetting only change entries that
	 * already exist and never add one, so a key missing from this map is dropped from the file on
	 * the next save.
	 */
	private Map<String, Setting> mSettings;

	/**
	 * Registers every known key with its type tag and default text, and is the only place keys
	 * enter the map. A key that must survive load and save has to be put here. A second put of the
	 * same key would replace the earlier Setting, so each key appears once. The context is used
	 * only to look up the device's current default ringtone and notification sound.
	 */
	private static final void initDefaults(Context context, Map<String, Setting> settings) {
		// SIP settings
		settings.put(KEY_USER_NAME, new Setting(KEY_USER_NAME, Setting.Type.STRING, DEFAULT_USER_NAME));
		settings.put(KEY_PASSWORD, new Setting(KEY_PASSWORD, Setting.Type.STRING, DEFAULT_PASSWORD));
		settings.put(KEY_MSISDN, new Setting(KEY_MSISDN, Setting.Type.STRING, DEFAULT_MSISDN));
		// The four-argument form with false keeps this key out of SharedPreferences reads and
		// writes. It is still written to and read from the file.
		settings.put(KEY_SIP_INSTANCE, new Setting(KEY_SIP_INSTANCE, Setting.Type.STRING, "", false));

		// An INT setting. Only the int overload of setSetting changes it, and getValueInt parses
		// its text "0" back to 0.
		settings.put(KEY_REG_ID, new Setting(KEY_REG_ID, Setting.Type.INT, 0, false));
		
		settings.put(KEY_COUNTRY_CODE, new Setting(KEY_COUNTRY_CODE, Setting.Type.STRING, DEFAULT_COUNTRY_CODE));
		settings.put(KEY_COUNTRY_ISO, new Setting(KEY_COUNTRY_ISO, Setting.Type.STRING, DEFAULT_COUNTRY_ISO));

		settings.put(KEY_DISPLAY_NAME, new Setting(KEY_DISPLAY_NAME, Setting.Type.STRING, DEFAULT_DISPLAY_NAME));

		settings.put(KEY_SIP_SERVER, new Setting(KEY_SIP_SERVER, Setting.Type.STRING, ""));
		settings.put(KEY_SIP_SERVER_DISABLE, new Setting(KEY_SIP_SERVER_DISABLE, Setting.Type.BOOLEAN, false));
		settings.put(KEY_FORCE_CUSTOM_SERVER, new Setting(KEY_FORCE_CUSTOM_SERVER, Setting.Type.BOOLEAN, false));
		// The port is given as an int but typed STRING, so it is held as "5060".
		// setSetting(KEY_SIP_PORT, 5060) returns false, while setSetting(KEY_SIP_PORT, "5060")
		// succeeds.
		settings.put(KEY_SIP_PORT, new Setting(KEY_SIP_PORT, Setting.Type.STRING, 5060));

		// sip tunnel elements
		settings.put(KEY_SIP_TUNNEL_PORT, new Setting(KEY_SIP_TUNNEL_PORT, Setting.Type.STRING, 1305));
		// The tunnel ports follow the same pattern as the SIP port: int defaults turned into the
		// text "1305" and "6060" under the STRING type.
		settings.put(KEY_SIP_TUNNEL_REMOTE_PORT, new Setting(KEY_SIP_TUNNEL_REMOTE_PORT, Setting.Type.STRING, 6060));
		settings.put(KEY_SIP_TUNNEL_LOCAL_IP, new Setting(KEY_SIP_TUNNEL_LOCAL_IP, Setting.Type.STRING, "sip-tunnel.example"));
		settings.put(KEY_SIP_TUNNEL_REMOTE_IP, new Setting(KEY_SIP_TUNNEL_REMOTE_IP, Setting.Type.STRING, "sip-tunnel.example"));

		settings.put(KEY_TUNNEL_IDS, new Setting(KEY_TUNNEL_IDS, Setting.Type.STRING, ""));
		settings.put(KEY_TUNNEL_USE_NEXT, new Setting(KEY_TUNNEL_USE_NEXT, Setting.Type.BOOLEAN, false));
		// One of the few INT settings, so the int overload of setSetting is the one that changes
		// it.
		settings.put(KEY_TUNNEL_CURRENT, new Setting(KEY_TUNNEL_CURRENT, Setting.Type.INT, 0));

		settings.put(KEY_ERROR_REPORTS_INFO, new Setting(KEY_ERROR_REPORTS_INFO, Setting.Type.STRING, ""));

		settings.put(KEY_VSL_LAST_SUCCESSFULL_CON, new Setting(KEY_VSL_LAST_SUCCESSFULL_CON, Setting.Type.STRING, ""));

		// The presence values are int constants stored under the STRING type, so their text is
		// "2".
		settings.put(KEY_SIP_PRESENCE, new Setting(KEY_SIP_PRESENCE, Setting.Type.STRING, DEFAULT_SIP_PRESENCE));
		settings.put(KEY_SIP_PRESENCE_STATUS, new Setting(KEY_SIP_PRESENCE_STATUS, Setting.Type.STRING, DEFAULT_SIP_PRESENCE_STATUS));
		settings.put(KEY_SIP_PRESENCE_PUBLISH_METHOD, new Setting(KEY_SIP_PRESENCE_PUBLISH_METHOD, Setting.Type.STRING, DEFAULT_SIP_PRESENCE_PUBLISH_METHOD));

		settings.put(KEY_AUTH_USER_NAME, new Setting(KEY_AUTH_USER_NAME, Setting.Type.STRING, DEFAULT_AUTH_USER_NAME));

		settings.put(KEY_OUTBOUND_PROXY, new Setting(KEY_OUTBOUND_PROXY, Setting.Type.STRING, DEFAULT_OUTBOUND_PROXY));

		settings.put(KEY_STUN_MODE, new Setting(KEY_STUN_MODE, Setting.Type.STRING, DEFAULT_STUN_MODE));
		settings.put(KEY_STUN_SERVER, new Setting(KEY_STUN_SERVER, Setting.Type.STRING, DEFAULT_STUN_SERVER));

		settings.put(KEY_ENABLED_ICE, new Setting(KEY_ENABLED_ICE, Setting.Type.BOOLEAN, DEFAULT_ENABLED_ICE));
		settings.put(KEY_ENABLED_TURN, new Setting(KEY_ENABLED_TURN, Setting.Type.BOOLEAN, DEFAULT_ENABLED_TURN));
		settings.put(KEY_TURN_SERVER, new Setting(KEY_TURN_SERVER, Setting.Type.STRING, DEFAULT_TURN_SERVER));
		settings.put(KEY_TURN_REALM, new Setting(KEY_TURN_REALM, Setting.Type.STRING, DEFAULT_TURN_REALM));
		settings.put(KEY_TURN_USERNAME, new Setting(KEY_TURN_USERNAME, Setting.Type.STRING,DEFAULT_TURN_USERNAME));
		settings.put(KEY_TURN_PASSWORD, new Setting(KEY_TURN_PASSWORD, Setting.Type.STRING,DEFAULT_TURN_PASSWORD));

		settings.put(KEY_CONTACT_REWRITE, new Setting(KEY_CONTACT_REWRITE, Setting.Type.BOOLEAN, DEFAULT_CONTACT_REWRITE));

		settings.put(KEY_DEFAULT_CALL, new Setting(KEY_DEFAULT_CALL, Setting.Type.STRING, DEFAULT_DEFAULT_CALL));

		// video
		settings.put(KEY_VIDEO_FRONT_CAMERA, new Setting(KEY_VIDEO_FRONT_CAMERA, Setting.Type.BOOLEAN, DEFAULT_VIDEO_FRONT_CAMERA));

		settings.put(KEY_VIDEO_TABLET_FIX, new Setting(KEY_VIDEO_TABLET_FIX, Setting.Type.BOOLEAN, DEFAULT_VIDEO_TABLET_FIX));
		settings.put(KEY_VIDEO_CAMERA_PREVIEW_FIX, new Setting(KEY_VIDEO_CAMERA_PREVIEW_FIX, Setting.Type.BOOLEAN, DEFAULT_VIDEO_CAMERA_PREVIEW_FIX));

		settings.put(KEY_AUDIO_BPS_ENABLE, new Setting(KEY_AUDIO_BPS_ENABLE, Setting.Type.BOOLEAN, false));
		settings.put(KEY_AUDIO_BPS, new Setting(KEY_AUDIO_BPS, Setting.Type.STRING, DEFAULT_AUDIO_BPS));

		settings.put(KEY_VIDEO_BPS_ENABLE, new Setting(KEY_VIDEO_BPS_ENABLE, Setting.Type.BOOLEAN, false));
		settings.put(KEY_VIDEO_BPS, new Setting(KEY_VIDEO_BPS, Setting.Type.STRING, DEFAULT_VIDEO_BPS));

		settings.put(KEY_VIDEO_RES, new Setting(KEY_VIDEO_RES, Setting.Type.STRING, DEFAULT_VIDEO_RES));
		settings.put(KEY_VIDEO_FPS, new Setting(KEY_VIDEO_FPS, Setting.Type.STRING, DEFAULT_VIDEO_FPS));

		// These defaults are read from the device when the editor is built and may be null if no
		// default sound is set. After a save and load, such a value is no longer null in memory
		// but the text the file holds.
		settings.put(KEY_RINGTONE, new Setting(KEY_RINGTONE, Setting.Type.STRING, getDefaultRingtone(context)));
		settings.put(KEY_RINGTONE_SMS, new Setting(KEY_RINGTONE_SMS, Setting.Type.STRING, getDefaultRingtoneSMS(context)));

		settings.put(KEY_KEYTONES, new Setting(KEY_KEYTONES, Setting.Type.BOOLEAN, DEFAULT_KEYTONES));
		settings.put(KEY_VIBRATION, new Setting(KEY_VIBRATION, Setting.Type.BOOLEAN, DEFAULT_VIBRATION));
		settings.put(KEY_BLUETOOTH, new Setting(KEY_BLUETOOTH, Setting.Type.BOOLEAN, DEFAULT_BLUETOOTH));
		settings.put(KEY_EC, new Setting(KEY_EC, Setting.Type.BOOLEAN, DEFAULT_EC));
		settings.put(KEY_VOICEMAIL, new Setting(KEY_VOICEMAIL, Setting.Type.STRING, DEFAULT_VOICEMAIL));

		settings.put(KEY_VOICEMAIL_ENABLED, new Setting(KEY_VOICEMAIL_ENABLED, Setting.Type.BOOLEAN, DEFAULT_VOICEMAIL_ENABLED));

		settings.put(KEY_TRANSPORT, new Setting(KEY_TRANSPORT, Setting.Type.STRING, DEFAULT_TRANSPORT));

		settings.put(KEY_SECURITY_TRANSPORT, new Setting(KEY_SECURITY_TRANSPORT, Setting.Type.STRING, DEFAULT_SECURITY_TRANSPORT));

		// Message type, native call mode and DTMF mode are int defaults under the STRING type, so
		// each is held as "0".
		settings.put(KEY_MESSAGE_TYPE, new Setting(KEY_MESSAGE_TYPE, Setting.Type.STRING, DEFAULT_MESSAGE_TYPE));

		settings.put(KEY_NATIVE_CALL_MODE, new Setting(KEY_NATIVE_CALL_MODE, Setting.Type.STRING, DEFAULT_NATIVE_CALL_MODE));
		settings.put(KEY_SERVICE_AUTO_START, new Setting(KEY_SERVICE_AUTO_START, Setting.Type.BOOLEAN, false));

		// audio codecs
		settings.put(KEY_G729, new Setting(KEY_G729, Setting.Type.BOOLEAN, DEFAULT_G729));
		settings.put(KEY_G722_16000, new Setting(KEY_G722_16000, Setting.Type.BOOLEAN, DEFAULT_G722_16000));
		settings.put(KEY_PCMU_8000, new Setting(KEY_PCMU_8000, Setting.Type.BOOLEAN, DEFAULT_PCMU_8000));
		settings.put(KEY_PCMA_8000, new Setting(KEY_PCMA_8000, Setting.Type.BOOLEAN, DEFAULT_PCMA_8000));

		settings.put(KEY_SILK_8000, new Setting(KEY_SILK_8000, Setting.Type.BOOLEAN, DEFAULT_SILK_8000));
		settings.put(KEY_SILK_12000, new Setting(KEY_SILK_12000, Setting.Type.BOOLEAN, DEFAULT_SILK_12000));
		settings.put(KEY_SILK_16000, new Setting(KEY_SILK_16000, Setting.Type.BOOLEAN, DEFAULT_SILK_16000));
		settings.put(KEY_SILK_24000, new Setting(KEY_SILK_24000, Setting.Type.BOOLEAN, DEFAULT_SILK_24000));

		settings.put(KEY_GSM_8000, new Setting(KEY_GSM_8000, Setting.Type.BOOLEAN, DEFAULT_GSM_8000));

		settings.put(KEY_AMR_NB, new Setting(KEY_AMR_NB, Setting.Type.BOOLEAN, DEFAULT_AMR_NB_8000_1));
		settings.put(KEY_AMR_WB, new Setting(KEY_AMR_WB, Setting.Type.BOOLEAN, DEFAULT_AMR_WB_16000_1));

		settings.put(KEY_SPEEX_16000, new Setting(KEY_SPEEX_16000, Setting.Type.BOOLEAN, DEFAULT_SPEEX_16000));
		settings.put(KEY_SPEEX_8000, new Setting(KEY_SPEEX_8000, Setting.Type.BOOLEAN, DEFAULT_SPEEX_8000));

		settings.put(KEY_ILBC_8000, new Setting(KEY_ILBC_8000, Setting.Type.BOOLEAN, DEFAULT_ILBC_8000));

		// video codecs
		settings.put(KEY_H264_1, new Setting(KEY_H264_1, Setting.Type.BOOLEAN, DEFAULT_H264_1));
		settings.put(KEY_H264_2, new Setting(KEY_H264_2, Setting.Type.BOOLEAN, DEFAULT_H264_2));
		settings.put(KEY_H263_1998_90000, new Setting(KEY_H263_1998_90000, Setting.Type.BOOLEAN, DEFAULT_H263_1998_90000));
		settings.put(KEY_H263_90000, new Setting(KEY_H263_90000, Setting.Type.BOOLEAN, DEFAULT_H263_90000));

		// activation code
		settings.put(KEY_ACTIVATION_CODE, new Setting(KEY_ACTIVATION_CODE, Setting.Type.STRING, DEFAULT_ACTIVATION_CODE));

		settings.put(KEY_SMS_ACTIVATION_CODE,new Setting(KEY_SMS_ACTIVATION_CODE, Setting.Type.STRING, DEFAULT_SMS_ACTIVATION_CODE));
		settings.put(KEY_SMS_ACTIVATION_CODE_IS_READ,new Setting(KEY_SMS_ACTIVATION_CODE_IS_READ, Setting.Type.BOOLEAN, DEFAULT_SMS_ACTIVATION_CODE_IS_READ));

		// operator code
		settings.put(KEY_OPERATOR_CODE, new Setting(KEY_OPERATOR_CODE, Setting.Type.STRING, DEFAULT_OPERATOR_CODE));

		// activation timestamp
		settings.put(KEY_ACTIVATION_TIMESTAMP, new Setting(KEY_ACTIVATION_TIMESTAMP, Setting.Type.STRING, DEFAULT_ACTIVATION_TIMESTAMP));

		settings.put(KEY_ACTIVATION_PREFIX_URL, new Setting(KEY_ACTIVATION_PREFIX_URL, Setting.Type.STRING, ""));
		settings.put(KEY_ACTIVATION_PREFIX_URL_BACKUP, new Setting(KEY_ACTIVATION_PREFIX_URL_BACKUP, Setting.Type.STRING, ""));

		// dtmf method
		settings.put(KEY_DTMF_MODE, new Setting(KEY_DTMF_MODE, Setting.Type.STRING, DEFAULT_DTMF_MODE));

		// Uses the literal true, which is the same value as DEFAULT_NATIVE_CALLLOG.
		settings.put(KEY_NATIVE_CALLLOG, new Setting(KEY_NATIVE_CALLLOG, Setting.Type.BOOLEAN, true));

		settings.put(KEY_WAS_REGISTERED, new Setting(KEY_WAS_REGISTERED, Setting.Type.BOOLEAN, DEFAULT_WAS_REGISTERED, false));

		// first run is by default true
		settings.put(KEY_FIRST_RUN, new Setting(KEY_FIRST_RUN, Setting.Type.BOOLEAN, true));

		// first_payment
		settings.put(KEY_FIRST_PAYMENT, new Setting(KEY_FIRST_PAYMENT, Setting.Type.BOOLEAN, true));

		// With the default above, a fresh install reads this value as the key text itself.
		settings.put(KEY_LAST_ACTIVATED_USERNAME, new Setting(KEY_LAST_ACTIVATED_USERNAME, Setting.Type.STRING, DEFAULT_LAST_ACTIVATED_USERNAME));

		settings.put(KEY_ADVERTISEMENT_URL, new Setting(KEY_ADVERTISEMENT_URL, Setting.Type.STRING, DEFAULT_KEY_ADVERTISEMENT_URL));

		settings.put(KEY_BALANCE_URL, new Setting(KEY_BALANCE_URL, Setting.Type.STRING, DEFAULT_KEY_BALANCE_URL));

		settings.put(KEY_LOG_SENDER_EMAIL, new Setting(KEY_LOG_SENDER_EMAIL, Setting.Type.STRING,"", false));

		// DEFAULT_REGISTERED is a boxed Boolean and is unboxed to pick the boolean constructor.
		settings.put(KEY_REGISTERED, new Setting(KEY_REGISTERED, Setting.Type.BOOLEAN,DEFAULT_REGISTERED));

		settings.put(KEY_FIRST_AVATAR_CHECK, new Setting(KEY_FIRST_AVATAR_CHECK, Setting.Type.BOOLEAN,DEFAULT_FIRST_AVATAR_CHECK));

		settings.put(KEY_MSISDN_PREFIX, new Setting(KEY_MSISDN_PREFIX, Setting.Type.STRING, DEFAULT_MSISDN_PREFIX));

		settings.put(KEY_CALL_THRU_ENABLE, new Setting(KEY_CALL_THRU_ENABLE, Setting.Type.BOOLEAN, false));

		settings.put(KEY_MY_PROFILE_ALC,new Setting(KEY_MY_PROFILE_ALC, Setting.Type.STRING, DEFAULT_MY_PROFILE_ALC));

		settings.put(KEY_AUTOANSWER_AUDIO,
				new Setting(KEY_AUTOANSWER_AUDIO, Setting.Type.BOOLEAN, DEFAULT_AUTOANSWER_AUDIO));

		settings.put(KEY_AUTOANSWER_VIDEO,
				new Setting(KEY_AUTOANSWER_VIDEO, Setting.Type.BOOLEAN, DEFAULT_AUTOANSWER_VIDEO));

		settings.put(KEY_STATUS_BAR_CUSTOM_TEXT, new Setting(KEY_STATUS_BAR_CUSTOM_TEXT, Setting.Type.STRING, DEFAULT_STATUS_BAR_CUSTOM_TEXT));

		settings.put(KEY_VOICEMAIL_SEND_EMAIL, new Setting(KEY_VOICEMAIL_SEND_EMAIL, Setting.Type.STRING, DEFAULT_VOICEMAIL_SEND_EMAIL));

		// The token and its expiry are file-only. The expiry's int default 0 is held as "0" under
		// the STRING type.
		settings.put(KEY_FACEBOOK_TOKEN, new Setting(KEY_FACEBOOK_TOKEN, Setting.Type.STRING, DEFAULT_FACEBOOK_TOKEN, false));

		settings.put(KEY_FACEBOOK_EXPIRES, new Setting(KEY_FACEBOOK_EXPIRES, Setting.Type.STRING, DEFAULT_FACEBOOK_EXPIRES, false));

		settings.put(KEY_WAS_SMS_SENT, new Setting(KEY_WAS_SMS_SENT, Setting.Type.BOOLEAN, DEFAULT_WAS_SMS_SENT, false));

		settings.put(KEY_PUSH_NOTIFICATIONS, new Setting(KEY_PUSH_NOTIFICATIONS, Setting.Type.BOOLEAN, DEFAULT_PUSH_NOTIFICATIONS));

		settings.put(KEY_POP_UP_NOTIFICATIONS, new Setting(KEY_POP_UP_NOTIFICATIONS, Setting.Type.BOOLEAN, DEFAULT_POP_UP_NOTIFICATIONS));

		settings.put(KEY_MY_PROFILE_AVATAR_FIRST_CHECK, new Setting(KEY_MY_PROFILE_AVATAR_FIRST_CHECK, Setting.Type.BOOLEAN, DEFAULT_FIRST_MY_AVATAR_CHECK));

		settings.put(KEY_PUSH_REGISTRATION_ID, new Setting(KEY_PUSH_REGISTRATION_ID, Setting.Type.STRING, DEFAULT_PUSH_REGISTRATION_ID));
		settings.put(KEY_LAST_CONTACTS_VERIFY, new Setting(KEY_LAST_CONTACTS_VERIFY, Setting.Type.STRING, DEFAULT_LAST_CONTACTS_VERIFY));

		settings.put(KEY_ACTIVATION_CODE_MD5, new Setting(KEY_ACTIVATION_CODE_MD5, Setting.Type.STRING, DEFAULT_ACTIVATION_CODE_MD5));
		// INT setting with default -1. Callers must use the int overload of setSetting to change
		// it.
		settings.put(KEY_ACTIVATION_CODE_MODE, new Setting(KEY_ACTIVATION_CODE_MODE, Setting.Type.INT, DEFAULT_ACTIVATION_CODE_MODE));


		settings.put(KEY_REGISTRATION_NUMBER, new Setting(KEY_REGISTRATION_NUMBER, Setting.Type.STRING, ""));
		
		settings.put(KEY_USE_VIPPIE_RINGTONE, new Setting(KEY_USE_VIPPIE_RINGTONE, Setting.Type.BOOLEAN, DEFAULT_USE_VIPPIE_RINGTONE));
		settings.put(KEY_USE_VIPPIE_RINGTONE_SMS, new Setting(KEY_USE_VIPPIE_RINGTONE_SMS, Setting.Type.BOOLEAN, DEFAULT_USE_VIPPIE_SMS_RING));

		settings.put(KEY_WAS_VOICEMAIL_CHECKED, new Setting(KEY_WAS_VOICEMAIL_CHECKED, Setting.Type.BOOLEAN, DEFAULT_WAS_VOICEMAIL_CHECKED));

		settings.put(KEY_MY_PROFILE_EMAIL, new Setting(KEY_MY_PROFILE_EMAIL, Setting.Type.STRING, DEFAULT_MY_PROFILE_EMAIL));

		settings.put(KEY_INTRO_SHOWED, new Setting(KEY_INTRO_SHOWED, Setting.Type.BOOLEAN, DEFAULT_INTRO_SHOWED));

		settings.put(KEY_LAUNCH_COUNTER, new Setting(KEY_LAUNCH_COUNTER, Setting.Type.INT, DEFAULT_LAUNCH_COUNTER, false));

		// Kept as text with the default "0" and stays out of SharedPreferences.
		settings.put(KEY_FIRST_LAUNCH_DATE, new Setting(KEY_FIRST_LAUNCH_DATE, Setting.Type.STRING, "0", false));

		settings.put(KEY_FEEDBACK_REQUEST_SHOWN, new Setting(KEY_FEEDBACK_REQUEST_SHOWN, Setting.Type.BOOLEAN, DEFAULT_FEEDBACK_REQUEST_SHOWN, false));

		settings.put(KEY_SETTINGS_VERSION_CODE, new Setting(KEY_SETTINGS_VERSION_CODE, Setting.Type.INT, DEFAULT_SETTINGS_VERSION_CODE, false));

		// File-only, with a literal default, so the SharedPreferences fallback leaves it at that
		// literal.
		settings.put(KEY_RESELLER_DIALER_NAME, new Setting(KEY_RESELLER_DIALER_NAME, Setting.Type.STRING, "vippie", false));

		settings.put(KEY_ACTIVATED, new Setting(KEY_ACTIVATED, Setting.Type.BOOLEAN, false, false));

		settings.put(KEY_FORCED_TURN, new Setting(KEY_FORCED_TURN, Setting.Type.BOOLEAN, false));

		settings.put(KEY_SHOW_REGISTRATION_ICON, new Setting(KEY_SHOW_REGISTRATION_ICON, Setting.Type.BOOLEAN, false));

		settings.put(KEY_CURRENCY_SYMBOL, new Setting(KEY_CURRENCY_SYMBOL, Setting.Type.STRING, DEFAULT_CURRENCY_SYMBOL));
		settings.put(KEY_CURRENCY_ON_LEFT, new Setting(KEY_CURRENCY_ON_LEFT, Setting.Type.BOOLEAN, DEFAULT_CURRENCY_ON_LEFT));
		// INT setting, default 2, read back with getValueInt.
		settings.put(KEY_CURRENCY_FRACTION_DIGITS, new Setting(KEY_CURRENCY_FRACTION_DIGITS, Setting.Type.INT, DEFAULT_CURRENCY_FRACTION_DIGITS));

		settings.put(KEY_CONVERATION_TONES, new Setting(KEY_CONVERATION_TONES, Setting.Type.BOOLEAN, true));

		settings.put(KEY_HAS_REFERRED, new Setting(KEY_HAS_REFERRED, Setting.Type.BOOLEAN, false));

	}

	/**
	 * Builds the defaults before loading so that load has a Setting to overwrite for each known
	 * key. Loading happens inside the constructor, so the context must already be able to open app
	 * files. When the file is absent, the application context must be available for the
	 * SharedPreferences fallback.
	 */
	public SettingsEditor(Context context, String fileName) {
		mContext = context;
		mFileName = fileName;

		mSettings = new HashMap<String, Setting>();
		initDefaults(context, mSettings);

		load();
	}

	/**
	 * Rewrites the whole current file from memory, including the file-only settings. Errors are
	 * only logged, so the caller gets no sign of failure.
	 */
	public void commit() {
		save();
	}

	/**
	 * Reads the file over the current values. Keys that the file does not list keep whatever is in
	 * memory, including unsaved changes, rather than going back to their defaults.
	 */
	public void reload() {
		load();
	}

	/**
	 * Changes memory only, and commit must follow for the defaults to reach the file. File-only
	 * settings are reset too.
	 */
	public void resetToDefaults() {
		Collection<Setting> settings = mSettings.values();
		for (Setting setting : settings) {
			setting.reset();
		}
	}

	/**
	 * Returns the live Setting, or null for an unregistered key. Calling setValue on it changes
	 * the editor's state directly and skips the type check that setSetting makes.
	 */
	public Setting get(final String key) {
		return mSettings.get(key);
	}

	/**
	 * Returns false and changes nothing for an unknown key or for a setting not typed STRING.
	 * Numeric settings registered as STRING, such as the bitrates or the SIP port, are set here
	 * with text like "512".
	 */
	public boolean setSetting(final String key, final String value) {
		Setting settings = mSettings.get(key);
		if (settings != null) {
			if (settings.getType() == Setting.Type.STRING) {
				settings.setValue(value);
				return true;
			}
		}

		return false;
	}

	/**
	 * Only INT settings accept this. For example, setSetting(KEY_LAUNCH_COUNTER, 3) stores "3" and
	 * returns true, while the same call on KEY_AUDIO_BPS returns false.
	 */
	public boolean setSetting(final String key, final int value) {
		Setting settings = mSettings.get(key);
		if (settings != null) {
			if (settings.getType() == Setting.Type.INT) {
				settings.setValue(value);
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores "true" or "false", which getValueBoolean reads back. Returns false if the key is
	 * unknown or not BOOLEAN.
	 */
	public boolean setSetting(final String key, final boolean value) {
		Setting settings = mSettings.get(key);
		if (settings != null) {
			if (settings.getType() == Setting.Type.BOOLEAN) {
				settings.setValue(value);
				return true;
			}
		}

		return false;
	}

	/**
	 * Copies each preference-backed setting from the given preferences, falling back to the
	 * setting's default when the key is absent there. File-only settings keep their in-memory
	 * values. SharedPreferences getters throw ClassCastException when the stored entry has a
	 * different type from the one asked for here.
	 */
	public void loadFromPreferences(SharedPreferences preferences) {
		Collection<Setting> settings = mSettings.values();
		for (Setting setting : settings) {
			if (setting.existsInPreferences() == false) {
				continue;
			}

			switch (setting.getType()) {
			case Setting.Type.STRING: {
				// The default passed may be null, as for a ringtone with no device default, so the
				// value set here may be null.
				setting.setValue(preferences.getString(setting.getKey(), setting.getDefaultValue()));
			}
			break;
			case Setting.Type.BOOLEAN: {
				setting.setValue(preferences.getBoolean(setting.getKey(), setting.getDefaultValueBoolean()));
			}
			break;
			case Setting.Type.INT: {
				// getDefaultValueInt parses the default text. In initDefaults every INT setting
				// gets an int default, so this parses text such as "-1".
				setting.setValue(preferences.getInt(setting.getKey(), setting.getDefaultValueInt()));
			}
			break;
			}
		}
	}

	/**
	 * Writes only preference-backed settings through one editor and applies them together at
	 * commit. A NumberFormatException from getValueInt stops the loop before commit, so the
	 * preferences are left unchanged.
	 */
	public void saveToPreferences(SharedPreferences preferences) {
		Collection<Setting> settings = mSettings.values();

		SharedPreferences.Editor editor = preferences.edit();

		for (Setting setting : settings) {
			if (setting.existsInPreferences() == false) {
				continue;
			}

			switch (setting.getType()) {
			case Setting.Type.STRING: {
				editor.putString(setting.getKey(), setting.getValue());
			}
			break;
			case Setting.Type.BOOLEAN: {
				// Any text other than "true", in any letter case, is written as false.
				editor.putBoolean(setting.getKey(), setting.getValueBoolean());
			}
			break;
			case Setting.Type.INT: {
				editor.putInt(setting.getKey(), setting.getValueInt());
			}
			break;
			}
		}

		// commit writes synchronously, so the preferences are on disk when this method returns.
		editor.commit();
	}

	/**
	 * Every instance (a released SettingsManagerImpl leaves its editor in use) reads and rewrites
	 * the same file from any thread: a load must not read a save half written, nor two saves mix.
	 */
	private void load() {
		synchronized (SettingsEditor.class) {
			loadFile();
		}
	}

	/**
	 * Reads and applies the file line by line while the caller holds the class lock. A missing
	 * file triggers the SharedPreferences fallback and an immediate save, which creates the file
	 * so that later loads read it instead.
	 */
	private void loadFile() {
		DataInputStream in = null;

		try {
			in = new DataInputStream(new BufferedInputStream(mContext.openFileInput(mFileName)));

			// The file holds one "key=value" line per setting, as written by save, and is read
			// until end of stream. DataInputStream.readLine maps each byte to one char; a line
			// that reads as UTF-8, as save writes it, is decoded, and any other line (a file
			// written a byte per char) is kept as read.
			Setting last = null;
			for (;;) {
				final String read = in.readLine();
				if (read == null) {
					break;
				}
				final String decoded = new String(read.getBytes("ISO-8859-1"), "UTF-8");
				final String line = decoded.indexOf('\uFFFD') < 0 ? decoded : read;
				// A line that starts with '=' goes on the value before it: save writes each line
				// break of a value so.
				if (line.startsWith("=") && last != null) {
					// Example: the value "a\nb" is saved as the lines key=a and =b and rebuilt
					// here as "a\nb". The variable last is not changed, so further = lines keep
					// appending to the same value.
					last.setValue(last.getValue() + "\n" + line.substring(1));
					continue;
				}

				// Splits at the first '=', so a value may itself contain '=' but a key may not.
				// For example, "k=x=1" gives the key k and the value x=1.
				final int delimiterPosition = line.indexOf('=');
				// Lines with no '=' (index -1), or with an empty key ('=' at index 0) and no known
				// setting before them, are skipped rather than treated as errors.
				if (delimiterPosition <= 0) {
					continue;
				}

				final String key = line.substring(0, delimiterPosition);
				final String value = line.substring(delimiterPosition + 1);

				Setting setting = mSettings.get(key);
				// last is assigned even when the key is unknown and setting is null. Continuation
				// lines after an unknown key are therefore not joined to an earlier setting; they
				// fail the delimiter check and are skipped.
				last = setting;
				if (setting != null) {
					// The text is stored without checking the setting's type. An INT setting given
					// non-numeric text fails only later, in getValueInt.
					setting.setValue(value);
				} else {
					Log.w("Unknow setting: " + key);
				}
			}
		} catch (FileNotFoundException e) {
			// Populate settings
			Log.i("Loading settings for shared preferences");
			// Uses the application context and its default preferences rather than mContext. save
			// then writes the result under mFileName; it takes the class lock again, which Java
			// allows because monitors are reentrant.
			loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(VippieApplication.getContext()));
			save();
		} catch (Exception e) {
			// Reading stops at the first such error. Settings read before it keep their new
			// values, and the rest keep what they had.
			Log.e(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
	}

	/**
	 * Takes the same lock as load. It is called from commit and from the missing-file path of
	 * loadFile, which already holds the lock.
	 */
	private void save() {
		synchronized (SettingsEditor.class) {
			saveFile();
		}
	}

	/**
	 * openFileOutput with MODE_PRIVATE truncates the file before writing, so a failure part way
	 * leaves only the lines written so far. Line order follows HashMap iteration and is not fixed;
	 * load depends only on each continuation line following its own key line.
	 */
	private void saveFile() {
		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new BufferedOutputStream(mContext.openFileOutput(mFileName, Context.MODE_PRIVATE)));

			Collection<Setting> settings = mSettings.values();
			for (Setting setting : settings) {
				// Lines are UTF-8, and a line break in a value starts a line with '=', which load
				// joins back. A null value is written as "null".
				out.write((setting.getKey() + "=" + String.valueOf(setting.getValue()).replace("\n", "\n=") + "\n").getBytes("UTF-8"));
			}
		} catch (Exception e) {
			// Logged, not rethrown, so commit returns normally even when nothing was written.
			Log.e(e);
		} finally {
			if (out != null) {
				try {
					// Closing flushes the BufferedOutputStream; without it, the buffered tail of
					// the lines would never reach the file.
					out.close();
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
	}

	/**
	 * Asks RingtoneManager for the ringtone currently chosen as the device default and returns its
	 * URI text. It is static so that the static initDefaults can call it.
	 */
	static String getDefaultRingtone(Context context) {
		Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(
				context, RingtoneManager.TYPE_RINGTONE);
		// No default ringtone may be set
		return (defaultRingtone == null) ? null : defaultRingtone.toString();
	}

	/**
	 * Same as getDefaultRingtone, but for the notification sound, which initDefaults uses as the
	 * default SMS ringtone.
	 */
	static String getDefaultRingtoneSMS(Context context) {
		Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(
				context, RingtoneManager.TYPE_NOTIFICATION);
		// No default notification sound may be set
		return (defaultRingtone == null) ? null : defaultRingtone.toString();
	}

	/**
	 * Points the editor at another file and loads it over the current values, so keys the new file
	 * lacks keep the previous file's values. If the new file does not exist, the preference
	 * fallback runs and save creates it. The previous file is left untouched.
	 */
	public void changeFilenameTo(String fileName) {
		mFileName = fileName;
		load();
	}

	/**
	 * Holds one setting's key, type tag, default and current value, with both values kept as text.
	 * The typed setters and getters convert on each call; for example, setValue(5060) stores
	 * "5060" and getValueInt parses it back. Setting itself only stores the type tag and never
	 * checks it.
	 */
	public static class Setting {

		/**
		 * Type tags are plain int constants compared with == and used as switch labels. A tag
		 * other than these three matches no case, so loadFromPreferences and saveToPreferences
		 * would skip that setting.
		 */
		public static class Type {
			public final static int STRING = 0x1;
			public final static int BOOLEAN = 0x2;
			public final static int INT = 0x3;
		}

		private String mKey;
		private int mType;
		private String mDefaultValue;
		private String mValue;
		/**
		 * Stays true unless a constructor with existsInPreferences is used. False keeps the
		 * setting out of loadFromPreferences and saveToPreferences, but not out of the file.
		 */
		private boolean mExistsInPreferences = true;

		/**
		 * The String default is kept as given, so a null default also makes the starting value
		 * null.
		 */
		Setting(String key, int type, final String defaultValue) {
			init(key, type, defaultValue);
		}

		Setting(String key, int type, final String defaultValue, boolean existsInPreferences) {
			init(key, type, defaultValue);
			mExistsInPreferences = existsInPreferences;
		}

		/**
		 * Int and boolean defaults are turned into text once, here. For example, 5060 becomes
		 * "5060" and true becomes "true".
		 */
		Setting(String key, int type, final int defaultValue) {
			init(key, type, String.valueOf(defaultValue));
		}

		Setting(String key, int type, final int defaultValue, boolean existsInPreferences) {
			init(key, type, String.valueOf(defaultValue));
			mExistsInPreferences = existsInPreferences;
		}
		
		Setting(String key, int type, final boolean defaultValue) {
			init(key, type, String.valueOf(defaultValue));
		}
		
		Setting(String key, int type, final boolean defaultValue, boolean existsInPreferences) {
			init(key, type, String.valueOf(defaultValue));
			mExistsInPreferences = existsInPreferences;
		}

		public int getType() {
			return mType;
		}

		public String getKey() {
			return mKey;
		}

		/* ****************************** */
		/* Getters for defaults */
		/* ****************************** */

		public String getDefaultValue() {
			return mDefaultValue;
		}

		/**
		 * Boolean.parseBoolean gives true only for "true" in any letter case; anything else, null
		 * included, gives false.
		 */
		public boolean getDefaultValueBoolean() {
			return Boolean.parseBoolean(mDefaultValue);
		}

		/**
		 * Throws NumberFormatException for text that is not a decimal int. It is only called for
		 * INT settings, and initDefaults gives all of those int defaults.
		 */
		public int getDefaultValueInt() {
			return Integer.parseInt(mDefaultValue);
		}

		/* ************************ */
		/* Setters/Getters for values */
		/* ************************ */

		public void setValue(final String value) {
			// Accepts any text, null included, regardless of the setting's type.
			mValue = value;
		}

		public void setValue(final boolean value) {
			mValue = String.valueOf(value);
		}

		public void setValue(final int value) {
			mValue = String.valueOf(value);
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Same parsing rule as getDefaultValueBoolean, so a loaded value such as "yes" reads as
		 * false.
		 */
		public boolean getValueBoolean() {
			return Boolean.parseBoolean(mValue);
		}

		/**
		 * Parses the current text. A file line such as settings_key_launch_counter=abc makes this
		 * throw NumberFormatException.
		 */
		public int getValueInt() {
			return Integer.parseInt(mValue);
		}

		public boolean existsInPreferences() {
			return mExistsInPreferences;
		}

		/**
		 * Restores the default text in memory only. A setting whose default is null goes back to
		 * null.
		 */
		public void reset() {
			mValue = mDefaultValue;
		}

		/**
		 * The value starts equal to the default, so a setting that is never loaded or set reads
		 * back its default.
		 */
		private void init(String key, int type, final String defaultValue) {
			mKey = key;
			mType = type;
			mDefaultValue = defaultValue;
			mValue = defaultValue;
		}
	}
}
