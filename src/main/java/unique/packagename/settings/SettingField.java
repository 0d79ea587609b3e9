/*
 * Holds preference keys for settings screens and an enum of advanced SIP fields, each pairing a
 * preference key with a single-bit flag value. removeField drops that field's preference from the
 * advanced SIP category of a given screen.
 */
package unique.packagename.settings;

import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SettingField {
	
	public static final String KEY_CATEGORY_SIP_NAT_TRAVERSAL = "settings_key_category_sip_nat_traversal";
	public static final String KEY_SCREEN_XMPP = "settings_screen_xmpp";
	public static final String KEY_SCREEN_SIP = "settings_screen_sip";
	public static final String KEY_SCREEN_AUDIO = "settings_screen_audio";
	public static final String KEY_SCREEN_VIDEO = "settings_screen_video";
	public static final String KEY_SCREEN_AUDIO_CODEC = "settings_key_audio_codecs";
	public static final String KEY_SCREEN_VIDEO_CODEC = "settings_key_video_codecs";
	public static final String KEY_CATEGORY_SIP_ADVANCED = "settings_key_category_sip_advanced";
	
	public static enum SipAdvancedField {
		/**
		 * The flag values are distinct powers of two, from 1 to 64, so each sets one bit and
		 * several can be combined in one int with bitwise OR.
		 */
		TRANSPORT( 1, "settings_key_transport" ),
		SECURE_TRANSPORT( 2, "settings_key_call_security_mode" ),
		DTMF_MODE( 4, "settings_key_dtmf_mode" ),
		MESSAGE_TYPE( 8, "settings_key_message_type" ),
		AUTH_USER_NAME( 16, "settings_key_auth_user_name" ),
		OUTBOUND_PROXY( 32, "settings_key_outbound_proxy" ),
		ALLOW_CONTACT_REWRITE( 64, "settings_key_allow_contact_rewrite" );
		
		private String key;
		private int bitPosition;
		
		private SipAdvancedField( int bitPosition, String key ) {
			this.key = key;
			this.bitPosition = bitPosition;
		}
		
		public final String getKey() {
			return key;
		}
		
		public final int getBitPosition() {
			return bitPosition;
		}
		
		/**
		 * Does nothing when the screen has no advanced SIP category; the field is looked up on the
		 * whole screen but removed from that category.
		 */
		public final void removeField( PreferenceScreen preferenceScreen ) {
			PreferenceCategory category = (PreferenceCategory)preferenceScreen.findPreference( KEY_CATEGORY_SIP_ADVANCED );
			if( category != null ) {
				category.removePreference( preferenceScreen.findPreference( getKey() ) );
			}
		}
	}
}
