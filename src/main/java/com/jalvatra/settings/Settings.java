package com.jalvatra.settings;

import com.jalvatra.sip.SipUri;

/**
 * <p>
 * Interface for obtaining SIP and network settings.
 * </p>
 * <p>
 * Example: <code> String outboundProxy = settings.getOutboundProxy() ... int stunMode = settings.getStunMode(); ...
 * settings.isTurnEnabled(); </code>
 * </p>
 */
public interface Settings {

	/**
	 * Returns true for first run application
	 * @return
	 */
	public boolean isFirstRun();

	/**
	 * Returns true when intro was showed
	 * @return
	 */
	public boolean wasIntroShowed();

	/**
	 * Returns true when MyProfileAvatar page checked
	 * @return
	 */
	public boolean isMyProfileAvatartChecked();

	public boolean isFirstAvatarCheck();

	/**
	 * Set My Profile Avatar pafe checked
	 */
	public void setMyProfileAvatarChecked(boolean b);
	
	/**
	 * Check if app was registered
	 * @return
	 */
	public boolean isRegistered();

	/**
	 * Returns SIP server address
	 * 
	 * @return SIP server address
	 */
	public String getSipServer();
	
	/**
	 * Sets SIP server address
	 * 
	 * @param server SIP server address
	 */
	public void setSipServer(String server);	


	/**
	 * Returns current Sip port
	 * 
	 * @return Sip port
	 */
	public int getSipPort();

	/**
	 * Returns transport layer type
	 * 
	 * @return transport type constant from <code>Settings.Transport</code>
	 * @see Settings.Transport
	 * @see Settings#getSecurityTransport()
	 */
	public int getTransport();

	/**
	 * Get IP address of SIP server to which sent SIP requests.
	 * 
	 * @return outbound proxy address or empty string of not set.
	 */
	public String getOutboundProxy();

	/**
	 * Get URI of the user registering to SIP server.
	 * 
	 * @return <code>REGISTER URI</code> indicating server the client wants to register to.
	 */
	public SipUri getRegisterUri();


	/**
	 * Get the user's registration number (ITSP phone number).
	 * 
	 * @return user's registration number.
	 */
	public String getRegistrationNumber();

	/**
	 * Counterpart of getRegistrationNumber().
	 */
	public void setRegistrationNumber(String reg);
	
	/**
	 * Get the user's direct did number.
	 * 
	 * @return DID number.
	 */
	public String getUserDid();

	/**
	 * Get SIP authentication username.
	 * 
	 * @return SIP authentication username.
	 */
	public String getAuthUserName();

	/**
	 * Get SIP authentication password.
	 * 
	 * @return SIP authentication password.
	 */
	public String getPassword();

	/**
	 * Get last received and saved username.
	 * 
	 * @return username.
	 */
	public String getUserName();

	/**
	 * Get last received and saved user display name.
	 * 
	 * @return user's display name.
	 */
	public String getDisplayName();

	/**
	 * Get last received and saved ALC account id.
	 * 
	 * @return ALC account id.
	 */
	public String getMyProfileAlc();

	public void setMyProfileAlc(String aMyProfileAlc);

	public boolean wasVoceimilMailChecked();

	public void setVoceimilmailChecked(boolean aStatus);

	// --------------------------------------------- Security ----------------------------------------------

	/**
	 * Returns type of transport security
	 * 
	 * @return security transport type
	 * @see Settings.SecurityTransport
	 * @see Settings#getTransport()
	 */
	public int getSecurityTransport();

	/**
	 * Returns STUN mode
	 * 
	 * @return one of the values from <code>Settings.StunMode</code>
	 */
	public int getStunMode();

	/**
	 * Get STUN server address.
	 * 
	 * @return STUN server address.
	 */
	public String getStunServer();

	/**
	 * Get TURN server IP address or domain name.
	 * 
	 * @return TURN server IP address or domain name.
	 */
	public String getTurnServer();

	/**
	 * Get TURN credentials realm.
	 * 
	 * @return TURN credentials realm.
	 */
	public String getTurnRealm();

	/**
	 * Get TURN username
	 * 
	 * @return TURN username
	 */
	public String getTurnUsername();

	/**
	 * Get TURN password
	 * 
	 * @return TURN password
	 */
	public String getTurnPassword();

	/**
	 * Check if TURN is enabled
	 * 
	 * @return true if TURN is enabled, false if disabled
	 */
	public boolean isTurnEnabled();

	/**
	 * Check if TURN is used even when calling in same network
	 * 
	 * @return true if TURN is used even when calling in same network, false otherwise
	 */
	public boolean isTurnForced();

	/**
	 * Check if ICE protocol is enabled
	 * 
	 * @return true if ICE is enabled, false if disabled
	 */
	public boolean isIceEnabled();

	// --------------------------------------------- SIP presence ----------------------------------------------

	public int getSipPresence();

	public void setSipPresenceStatus(String text);

	public String getSipPresenceStatus();

	public boolean isSipPresencePublishEnabled();

	// ---------------------------------------------- Audio params ---------------------------------------------

	/**
	 * Return audio initial bits per second
	 * 
	 * @return bits per second
	 */
	public int getAudioBPS();

	// ---------------------------------------------- Video params ---------------------------------------------

	/**
	 * Get the type of call mode selected on preference page.
	 * 
	 * @return the stored call mode
	 */
	public int getCallMode();

	/**
	 * Return video active flag
	 * 
	 * @return Video active flag
	 */
	public boolean isVideoEnabled();

	public boolean isForcingRegServerEnabled();
	public boolean isVideoTabletFixEnabled();
	public boolean isForceCallServerEnabled();
	public boolean isPreviewHorizontalFixEnabled();
	public boolean isVippieRingtoneOn();
	public boolean isVippieSmsRingtoneOn();

	/**
	 * Return selected camera
	 * 
	 * @return one of the values from <code>Settings.VideoCamera</code>
	 */
	public int getVideoCamera();

	/**
	 * Return camera's preferred FPS
	 * 
	 * @return camera FPS
	 */
	public int getVideoFPS();

	/**
	 * Return camera's initial bits per second
	 * 
	 * @return bits per second
	 */
	public int getVideoBPS();

	/**
	 * Returns video size
	 * 
	 * @return video size
	 */
	public VideoSize getVideoSize();

	public boolean getAllowContactRewrite();	
	
	public boolean hasReferred();
	
	public void setReferred();
	
	public int getSettingsVersion();
	
	public boolean getRegisterIconShow();
	
	public void setRegisterIconShow(boolean on);
	
	/**
	 * Returns a type of phone carrier country - code
	 * @return phone carrier country code  
	 */
	public String getCoutryIso();
	
	/**
	 * Returns a type of phone carrier country - code
	 * @return phone carrier country code  
	 */
	public String getCoutryCode();
	
	/**
	 * Returns the boxed Boolean type, so callers should not unbox it without a null check.
	 */
	public Boolean getWasSmsSent();
	
	public void setWasSmsSent(Boolean was);

	/**
	 * Returns enabled flag for call thru option
	 * @return call thru is enabled or not
	 */
	public boolean isCallThruEnabled();

	/**
	 * Sets call thru feature enabled or disabled
	 * @param enable triggers call thru option user setting
	 */
	public void setCallThruEnabled(boolean enable);	
	
	/**
	 * Returns the boxed Boolean type; unboxing a null result would throw.
	 */
	public Boolean isPushNotificationEnabled();
	
	public Boolean isPopUpNotificationEnabled();
	
	public String getVoiceMailNumber();
	
	public String getVoicemailSendEmail();	
	public boolean getVoicemailEnabled(); // returns saved by user voice mail mode
	public void setVoicemailEnabled(boolean isChecked);
	public void setVoicemailSendEmail(String email);
	
	/**
	 * Defines what to do if native call ends up with missed call.
	 */
	public int getNativeCallMode();



	/**
	 * 
	 * Modes
	 * 
	 */

	public class Transport {

		/**
		 * Numeric values are what getText switches on; keep the two in step.
		 */
		public static final int UDP = 0;
		public static final int TCP = 1;
		public static final int TLS = 2;

		/**
		 * Any value outside 0..2 yields "Unknown" rather than failing.
		 */
		public static String getText(int aTransportType) {
			switch (aTransportType) {
			case 0:
				return "UDP";
			case 1:
				return "TCP";
			case 2:
				return "TLS";
			default:
				return "Unknown";
			}
		}

		/**
		 * Maps a label to a stored mode string; null or any label other than "TLS" or "TCP" falls
		 * through to the UDP value "0". Matching is case-sensitive, so "tls" also gives "0".
		 */
		public static String getMode(String text) {
			if ("TLS".equals(text))
				return "2";
			if ("TCP".equals(text))
				return "1";

			// UDP
			return "0";
		}

	}

	/**
	 * Values for getSecurityTransport(); they share numbers with the first three TransportStream
	 * constants.
	 */
	public class SecurityTransport {
		public final static int NONE = 0;
		public final static int SRTP_OPTIONAL = 1;
		public final static int SRTP_REQUIRED = 2;
	}

	/**
	 * TransportStream adds ZRTP as 3 on top of the SecurityTransport values.
	 */
	public class TransportStream {
		public final static int NONE = 0;
		public final static int SRTP_OPT = 1;
		public final static int SRTP_REQUIRED = 2;
		public final static int ZRTP = 3;

		/**
		 * Any value outside 0..3 yields "Unknown". Value 1 is labelled "SRTP_OPTIONAL" although
		 * the constant is SRTP_OPT.
		 */
		public static String getText(int aTransportType) {
			switch (aTransportType) {
			case 0:
				return "NONE";
			case 1:
				return "SRTP_OPTIONAL";
			case 2:
				return "SRTP_REQUIRED";
			case 3:
				return "ZRTP";
			default:
				return "Unknown";
			}
		}
	}

	/**
	 * Values returned by getStunMode().
	 */
	public class StunMode {
		public static final int DISABLED = 0;
		public static final int DISCOVER_STUN = 1;
		public static final int STUN_SERVER = 2;
	}

	/**
	 * Values returned by getNativeCallMode().
	 */
	public class NativeCallMode {
		public static final int ASK = 0;
		public static final int IGNORE = 1;
	}

	public class MessageType {
		public static final int TEXT_PLAYIN = 0;
		public static final int MESSAGE_CPIM = 1;
	}

	/**
	 * Values returned by getCallMode().
	 */
	public class VideoCallMode {
		public final static int ASK = 0;
		public final static int AUDIO = 1;
		public final static int VIDEO = 2;
	}

	/**
	 * Values returned by getVideoCamera(). Only FRONT selects the front camera at media setup;
	 * DEFAULT and MAIN are treated alike there.
	 */
	public class VideoCamera {
		public static final int DEFAULT = 0;
		public static final int MAIN = 1;
		public static final int FRONT = 2;
	}

	/**
	 * Plain mutable holder; callers read width and height directly, so a changed returned instance
	 * is seen by whoever else holds it.
	 */
	public class VideoSize {
		public VideoSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int height;
		public int width;
	}

	public void saveLogSenderEmail(String aEmail);


	public String getLogSenderEmail();

	public boolean enableConversationTones();	

	public boolean isDialpadButtonsToneEnabled();

	public int getEchoCancellationTail();

	public boolean useNativeCallLog();

	/**
	 * Returns checkbox setting whether register should be performed every time when app becomes in foreground or when network is changed or only at the beginning
	 * @return
	 */
	public boolean autoStartSipManager();

	public boolean isButtonsVibrationEnabled();

	public int getDtmfMode();

	public int getMessageType();

	public int getTunnelLocalPort();

	public String getTunnelLocalIp();

	public int getTunnelRemotePort();

	public String getTunnelRemoteIp();

}
