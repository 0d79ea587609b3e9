/*
 * Holds the app's build configuration as static constants: feature switches, web service and shop
 * endpoints, credentials and identifiers for external services, SMS activation matching, default
 * preference values, and the ICE server list for WebRTC calls. Primitive and String constants here
 * are compile-time constants, so the compiler copies their values into the code that uses them,
 * and changing one needs that code to be recompiled.
 */
package unique.packagename.version;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection.IceServer;

public class VParameters {

    public static final boolean ADMOB_ENABLED = false;
    public static final String ONLINE_SHOP_URL = "https://www.sampletel.example/OnlineShop/";
    public static final String ONLINE_SHOP_URL_GOOGLE = "https://www.sampletel.example/osand/";
    public static final boolean LOGIN_ONLY = false;
    public static final String REFER_VUP_URL = "https://www.sampletel.example/vup/";
    public static final String RECHARGE_URL = "https://sampletel.example/vup/topup";
    public static final String VUP_URL = "https://www.sampletel.example/VUP/webapi.rpc";
    public static final boolean TRANSFER_ENABLED = true;
    public static final String TRANSFER_URL = "https://www.sampletel.example/VUP/webapi.rpc";
    public static final String BEEP_TOOL_VUP_URL = "https://www.sampletel.example/VUP/CustomView";
    public static final boolean IS_CUSTOM_TOPUP_LOGIN = false;
    public static final boolean PLANS_ENABLED = true;
    public static final boolean FAVORITES_ENABLED = true;
	public static final boolean GROUP_CHAT_ENABLED = true;
    public static final boolean INTRO_ENABLED = false;
    public static final boolean WEB_INTRO = true;
    public static final boolean BONUS_ENABLED = false;
	public static final boolean MSG_THREADS_FILTER_ENABLED = false;
	public static final boolean CALL_THROUGH_ENABLE = true;
    public static final String CALL_THROUGH_ACCESS_NUMS_URL = "https://sampletel.example/vup/access_numbers.xml";
    public static final boolean ALWAYS_MAKE_CALL_GSM_FROM_DIALPAD = true;
    public static final boolean DIDS_ENABLED = true;
    public static final boolean TELL_FRIENDS_ENABLED = true;
    public static final boolean WEB_PAYMENTS_ENABLED = true;
    public static final boolean GOOGLE_ANALYTICS_ENABLED = true;
    public static final boolean SHOW_FEEDBACK_MSG = false;
	public static final int SHOW_FEEDBACK_MSG_ON_DAY = 2;
	public static final int SHOW_FEEDBACK_MSG_ON_LAUNCH_NR = 5;
	public static final boolean GOOGLE_IAP_ENABLED = false;


    /**
     * Only the reference is final. The list itself is a mutable ArrayList, filled once when the
     * class is initialised.
     */
    public static final List<IceServer> ICE_SERVER_LIST = new ArrayList<IceServer>();
    
    static {
        // The TURN URI asks for UDP transport and carries its own username and password.
        ICE_SERVER_LIST.add(new IceServer("turn:203.0.113.10?transport=udp", "YOUR_TURN_USERNAME", "YOUR_TURN_PASSWORD"));
    };
    
    public static final String TURN_PORT  = "3478";

    public static final String SMS_ACTIVATION_CODE_SENDER = "Sampletel";

    /**
     * The sender name is pasted into the pattern as is, so regex metacharacters in it would take
     * effect. Group 1 captures exactly four digits, so "Your Sampletel code is: 1234" yields
     * "1234".
     */
    public static final String SMS_ACTIVATION_CODE_REGEX = "Your " + SMS_ACTIVATION_CODE_SENDER + " code is: ([0-9]{4})";

    public static final String VIPPIE_WEB_SERVER = "https://api.sampletel.example";
    public static final String VIPPIE_AUTHORISATION = "YOUR_AUTHORISATION";
    public static final boolean CHECK_NUMBER_FOR_VIPPIE = true; 

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String FACEBOOK_LINK_TO_APP = "www.sampletel.example";
    public static final String FACEBOOK_LINK_TO_ICON = "";
    public static final String RESELLER_WEB_SERVER = "https://api.sampletel.example";
    public static final String RESELLER_DIALER_NAME = "vippie"; 
    
    public static final String PUSH_C2DM_GOOGLE_ACCOUNT = "YOUR_PUSH_SENDER_ID";
    public static final int REGISTRATION_TYPE  = 3;

    public static final int DEFAULT_PREFERENCE_OFFLINE = 1;
    public static final int DEFAULT_PREFERENCE_GSM = 1;
    public static final int DEFAULT_PREFERENCE_WIFI = 0;


    /**
     * The array is final, but its elements can still be changed by any caller.
     */
    public static final int[] INVITE_FRIENDS_OPTIONS = { 0, 1, 2, 3 };

}
