/*
 * Holds the app's build configuration as static constants. Many are derived through ternaries from
 * VERSION or from the CHECK_RATE, BALANCE and CALLBACK selectors, so changing one of those flips
 * related features when the class loads. It also answers device and package questions. The API
 * level and the manufacturer flag are read once from Build into static fields. The version name
 * and data directory come from PackageManager. CPU details are parsed once from /proc/cpuinfo and
 * cached. All members are static; getAppVersion and getAppDir take their context from
 * VippieApplication.getContext, while getCurrentVersion needs one passed in.
 */
package unique.packagename.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalvatra.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.webrtc.PeerConnection.IceServer;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShape.type;
import unique.packagename.version.VParameters;

/**
 * Static fields initialize in the order they are written. Any initializer that runs before
 * sApiLevel and sSamsung must not read them, or it sees 0 and false; such initializers read Build
 * directly instead.
 */
public class VersionManager {
  /**
   * Compared with VERSION_RESELLER (1) in the is*Supported methods and with 0 in many flags. With
   * 0, every VERSION == 0 ternary takes its first branch: PLANS_ENABLED is true and
   * ALLOW_USER_CODECS_CUSTOMIZATION is false.
   */
  public static final int VERSION = 0;
  public static final int VERSION_RESELLER = 1;
  public static final int VERSION_MARKET = 0;

  public static final boolean VIDEO = true;
  public static final boolean DEMO = false;
  public static final boolean LOGIN_ONLY = false;
  
  public static final int MAX_CALLS_COUNT = 2;

  /**
   * Three y letters still print a four-digit year in full, because SimpleDateFormat shortens the
   * year only for exactly two letters. DATE_FORMAT puts a literal T between date and time;
   * DATE_FORMAT2 uses a space.
   */
  public final static String DATE_FORMAT = "yyy-MM-dd'T'HH:mm:ss";
  public final static String DATE_FORMAT2 = "yyy-MM-dd HH:mm:ss";

  /**
   * SimpleDateFormat instance. If you need to use SDF in many places use this instead of creating same instance over
   * and over. Synchronize on this object while using it (explanation below).
   * </br></br>
   * Some explanation here about synchronizing while using [SDF] instance: </br>
   * Since SDF is not thread-safe its good to synchronize on the [SDF] instance while using it. </br>
   * In case 2 different threads use this SDF inside, lets say, [SDF.format] function we could get strange results
   * when each thread has set its own date before calling the function which make the other thread call not valid.
   * </br>
   * In addition this also applies for code that uses inner [Calendar] instance.
   * </br></br>
   * Here is an example code of how and why use the lock object.</br>
   * 
   * <pre>
   * synchronized (SDF) {
   *   SDF.format(someDateToFormat);
   * }
   * </pre>
   */
  public final static SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);
  /**
   * SimpleDateFormat instance. If you need to use SDF in many places use this instead of creating same instance over
   * and over. Synchronize on this object while using it (explanation below).
   * </br></br>
   * Some explanation here about synchronizing while using [SDF] instance: </br>
   * Since SDF is not thread-safe its good to synchronize on the [SDF] instance while using it. </br>
   * In case 2 different threads use this SDF inside, lets say, [SDF.format] function we could get strange results
   * when each thread has set its own date before calling the function which make the other thread call not valid.
   * </br>
   * In addition this also applies for code that uses inner [Calendar] instance.
   * </br></br>
   * Here is an example code of how and why use the lock object.</br>
   * 
   * <pre>
   * synchronized (SDF2) {
   *   SDF2.format(someDateToFormat);
   * }
   * </pre>
   */
  public final static SimpleDateFormat SDF2 = new SimpleDateFormat(DATE_FORMAT2);

  public static final int CALLBACK_HTTP = 2;
  public static final int CHECK_RATE_HTTP = 3;
  public static final int CHECK_RATE_HTTP_VIPPIE2 = 4;
  /**
   * BALANCE_HTTP shares the value 3 with CHECK_RATE_HTTP. Each selector below is compared only
   * against values from its own feature.
   */
  public static final int BALANCE_HTTP = 3;

  public static final int CHECK_RATE_RESELLER = 2;
  public static final int CHECK_RATE_VPS = 1;
  public static final int CHECK_RATE_NONE = 0;
  public static final int BALANCE_RESELLER = 2;
  public static final int BALANCE_VPS = 1;
  public static final int BALANCE_NONE = 0;

  public static final int CALLBACK_VPS = 1;
  public static final int CALLBACK_NONE = 0;

  public static final int BALANCE_PORTA = 4;

  public static final int BALANCE_VIPPIE = 5;

  /**
   * CHECK_RATE, BALANCE and CALLBACK are the selectors. They are tested against 0 only in reseller
   * builds, and they also decide CALLBACK_URL and BALANCE_URL.
   */
  public static final int CHECK_RATE = CHECK_RATE_HTTP_VIPPIE2;
  public static final int BALANCE = BALANCE_VIPPIE;
  /**
   * CALLBACK is 0, so CALLBACK == CALLBACK_HTTP (2) is false and CALLBACK_URL becomes null;
   * BALANCE_URL is null in either branch.
   */
  public static final int CALLBACK = CALLBACK_NONE;

  public static final String VUP_URL = "https://www.dialer-app.example/VUP/webapi.rpc";
  public static final String LOGIN_CREDENTIAL_URL = "";
  public static final String SIGN_UP_URL = "";
  public static final String TRANSFER_URL = "https://www.dialer-app.example/VUP/webapi.rpc";
  public static final String RESELLER_WEB_SERVER = "https://api.dialer-app.example";
  public static final String VIPPIE_WEB_SERVER = "https://api.dialer-app.example";
  
  /**
   * Protected still gives package access; WebApiServersProvider.switchToTempProxy reads this
   * value.
   */
  protected static final String VIPPIE_PROXY_SERVER = "https://wa.voip-relay.example";

  public static final String ADVERTISEMENT_URL = "";

  /* Check rate url. */
  public static final String CHECK_RATE_URL = "https://api.dialer-app.example";

  /* Callback url. */
  public static final String CALLBACK_URL = CALLBACK == CALLBACK_HTTP ? "" : null;

  public static final int ACTIVATION_NONE = 0;
  public static final int ACTIVATION_OP_CODE = 1;
  /**
   * Picks between ACTIVATION_NONE (0) and ACTIVATION_OP_CODE (1); the value 0 selects
   * ACTIVATION_NONE.
   */
  public static final int ACTIVATION_TYPE = 0;
  /** Prefix url for auto activation. */
  public static final String ACTIVATION_PREFIX_URL = "https://www.voip-relay.example/VSL/export.ashx";

  /** Balance url. */
  public static final String BALANCE_URL = BALANCE == BALANCE_HTTP ? null : null;

  /** Recharge button text. */
  public static final String RECHARGE_BUTTON_TEXT = "Recharge";
  /** Recharge url. */

  public static final String RECHARGE_URL = "https://dialer-app.example/vup/topup";
  /** Is sms supported. Controls sms visibility in ui. */
  public static final boolean SMS = true;

  /**
   * Also drives GOOGLE_ANALYTICS_ENABLED; PUSH_C2DM_GOOGLE_ACCOUNT gets the same string whichever
   * value this has.
   */
  public static final boolean RELEASE = true;
  public static final boolean CUSTOM_SERVER = false;

  /** String used in User Agent header */
  public static final String SIP_USER_AGENT_NAME = "";
  public static final boolean DEVELOPER_OPTIONS = true;

  /**
   * Both branches give 0, so the start tab does not depend on VERSION.
   */
  public static final int START_TAB = VERSION == 0 ? 0 : 0;

  public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
 
  /** Vip features. */
  public static final boolean PLANS_ENABLED = VERSION == 0 ? true : false;
  public static final boolean VIPPIE_SEARCH = VERSION == 0 ? true : true;
  public static final boolean VIPPIE_ACC_ENABLED = true;
  /**
   * && binds tighter than ?:, so the condition is (SDK above FROYO and VERSION 0). Both results
   * are false, so the flag is always false.
   */
  public static final boolean GOOGLE_IAP_ENABLED = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && VERSION == 0 ? false : false;
  public static final boolean WEB_PAYMENTS_ENABLED = VERSION == 0 ? true : true;
  public static final boolean FULL_PRESENCE_LOGS_ENABLED = false;
  /**
   * Unlike the other flags this is a boxed Boolean; it is unboxed wherever it is used as a
   * condition.
   */
  public static final Boolean PRESENCE_ICONS_ENABLED = false;
  
    
  public static final int NOTIFICATION_LIGHT_OFF_MS = 200;
  /**
   * Paired with NOTIFICATION_LIGHT_OFF_MS: 100 ms on plus 200 ms off makes one 300 ms cycle.
   */
  public static final int NOTIFICATION_LIGHT_ON_MS = 100;

  /** Custom configuration options. */
  public static final boolean MSG_THREADS_FILTER_ENABLED = false;
  public static final boolean FAVORITES_ENABLED = true;
  public static final boolean BONUS_ENABLED = false;
  public static final boolean GROUP_CHAT_ENABLED = true;
  /**
   * Parses as (false && ...) ? true : (VERSION != 0 ? true : false). The first operand is always
   * false, so the result is just VERSION != 0, which is false for VERSION 0.
   */
  public static final boolean SHOW_FEEDBACK_MSG = false && DEVELOPER_OPTIONS == true ? true : VERSION != 0 ? true : false;
  /*
   * user will be presented with the feedback message one time after this number of days from first launch.
   */
  public static final int SHOW_FEEDBACK_MSG_ON_DAY = 2;//2 days
  /*
   * user will be presented with the feedback message one time after this number of launches.
   */
  public static final int SHOW_FEEDBACK_MSG_ON_LAUNCH_NR = 5;

  // SMS activation
  public static final String SMS_ACTIVATION_CODE_REGEX = "Your Examplephone code is: ([0-9]{4})";
  /**
   * The regex above captures exactly four digits in its single group; this constant holds the
   * sender name kept with it.
   */
  public static final String SMS_ACTIVATION_CODE_SENDER = "Examplephone";
  // custom menu
  public static final boolean HAS_CUSTOM_MENU_ITEM = false;
  public static final String CUSTOM_MENU_ITEM_TEXT = "";
  public static final String CUSTOM_MENU_ITEM_URL = "";

  public static final String LICENSE_PROVIDER = "vshop";
  public static final String PARKING_NUMBER = "9999"; 
  public static final boolean CALL_THROUGH_ENABLE = true;
  public static final String CALL_THROUGH_ACCESS_NUMS_URL = "https://dialer-app.example/vup/access_numbers.xml";
  /**
   * The message and video types spell out the same text as APP_URI_PREFIX instead of concatenating
   * it. Changing the prefix therefore changes only the two phone types below.
   */
  public static final String APP_MESSAGE_URI_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.beeptool.beeptool.message";
  public static final String APP_MESSAGE_OUT_URI_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.beeptool.beeptool.message.out";
  public static final String APP_VIDEO_URI_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.beeptool.beeptool.video";
  public static final String APP_URI_PREFIX = "vnd.android.cursor.item/vnd.com.beeptool.beeptool";
  /**
   * Prefix plus ".phone", with ".phone.out" for the outgoing variant on the next line.
   */
  public static final String APP_PHONE_URI_ITEM_TYPE = APP_URI_PREFIX + ".phone";
  public static final String APP_PHONE_OUT_URI_ITEM_TYPE = APP_URI_PREFIX + ".phone.out";

  public static final String ONLINE_SHOP_URL_GOOGLE = "https://www.dialer-app.example/osand/";

  public static final String LOG_SMTP_HOST = "mailer.example";
  public static final String LOG_SMTP_USER = "donotreply@mailer.example";
  public static final String LOG_SMTP_PASS = "SMTP_PASSWORD";
  public static final int LOG_SMTP_PORT = 25;
  public static final String LOG_SMTP_FROM = "donotreply@mailer.example";
  public static final String LOG_SMTP_TO = "logs@support.example";
  public static final boolean LOG_SMTP_AUTH = true;
  /**
   * String.format runs once when the class loads and fills %s into the subject.
   */
  public static final String LOG_SMTP_SUBJECT = String.format("[%s] Dialer - Sys Log", "Examplephone");

  /**
   * The only field here that is not final, so code elsewhere can reassign it at runtime.
   */
  public static String FOLDER_PATH = "/sdcard/";

  public static final String REFER_VUP_URL = "https://www.dialer-app.example/vup/";

  public static final String PLATFORM_NAME = "and";
  public static final String RESELLER_DIALER_NAME = "vippie";

  public static final boolean TUNNEL_ENABLED = false;

  public static final String VIPPIE_AUTHORISATION = "and:AUTH_SECRET";

  public static final int STUN_MODE = 1;
  public static final String STUN_SERVER = "";
  
  public static final boolean SIP_IS_OUR_VOIP_SWITCH_SERVER = true;
  public static final String SIP_USERNAME = "";
  public static final String SIP_PASSWORD = "";
  public static final String SIP_SERVER = "";
  
  public static final boolean USE_AUTH_NAME = false;
  public static final boolean ALWAYS_REGISTER = false;
  public static final boolean SHOW_REGISTER_NOTIFICATION = false;
  public static final boolean SHOW_DOMAIN_IN_NOTIFCATOR = USE_AUTH_NAME ? true : true;
  public static final boolean SIP_OUTBOUNDPROXY_ROUTE_HIDE = false;
  /**
   * The negation of SIP_IS_OUR_VOIP_SWITCH_SERVER, so true there makes this false.
   */
  public static final boolean USE_SRV_RECORDS =  !SIP_IS_OUR_VOIP_SWITCH_SERVER;
  
  public static final int SIP_PORT = 5060;
  public static final boolean CHECK_REGISTER_FOR_SIP_ACTION = false;
  public static final boolean SETTING_SIP_ADVANCED_ENABLE = true;
  public static final String SETTING_SIP_ADVANCED_ENABLE_FIELD_BIT = USE_AUTH_NAME && VERSION != 0 ? "12345" : "";

  public static final String SIP_TRANSPORT_MODE = "TLS";
  public static final String SIP_TUNNEL_LOCAL_IP = "voip-relay.example";
  public static final int SIP_TUNNEL_PORT = 1305;
  public static final int SIP_TUNNEL_REMOTE_PORT = 6060;
  public static final String SIP_TUNNEL_REMOTE_IP = "voip-relay.example";
  public static final String FACEBOOK_LINK_TO_APP = "www.dialer-app.example";
  public static final String FACEBOOK_LINK_TO_ICON = "";
  /* Invitation info. */
  public static final int INVITE_SMS = 0;
  /**
   * The invite options actually offered come from VParameters.INVITE_FRIENDS_OPTIONS, not from
   * these codes.
   */
  public static final int INVITE_EMAIL = 1;
  public static final int INVITE_FACEBOOK = 2;
  public static final int INVITE_TWITTER = 3;
  /** Invite friends options. */
  public static final int[] INVITE_FRIENDS_OPTIONS = VParameters.INVITE_FRIENDS_OPTIONS;

  /** Web intro enabled */
  public static final boolean WEB_INTRO = true;

  public static final boolean GOOGLE_ANALYTICS_ENABLED = RELEASE;

  public static final boolean INTRO_ENABLED = false;

  /**
   * With VERSION 0 the first operand is false, so the flag is false whatever the SDK. SDK_INT is
   * read directly because sApiLevel is not yet set at this point.
   */
  public static final boolean ALLOW_USER_CODECS_CUSTOMIZATION = VERSION != 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1;
  public static final boolean CALL_QUALITY_INDICATOR_ENABLED = true;
  public static final boolean CALL_SRTP_INDICATOR_ENABLED = false;

  public static final String VIPPIE_IM_SCHEME = "http://schemas.google.com/g/2005#Examplephone";
  public static final String VIPPIE_IM_LABEL = "Examplephone";
  public static final String VIPPIE_IM_LABEL_READ = "Examplephone";
  public static final boolean CONTACTS_SYNC_ENABLE = true;
  public static final boolean CONTACTS_SYNC_MERGE_TO_ALL_NATIVE_PHONE_ENABLE = false;
  /**
   * Computed when the class loads. This only works because isLgGxModel reads Build.MODEL and no
   * static field of this class.
   */
  public static final boolean CONTACTS_GROUPS = !isLgGxModel();
  /* Interval of contact cache refresh in seconds. */
  public static final int CONTACTS_SYNC_PERIOD = 900;
  public static final boolean SYNC_HISTORY = false;
  public static final boolean CONTACTS_SYNC_CONTACTS_FROM_API = true;

  public static final boolean EVENT_SPLASH = true;

  public static final boolean IS_CUSTOM_TOPUP_LOGIN = false;
  public static final boolean SIPLINK = false;

  public static final type AVATAR_SHAPE_TYPE = type.RECTANGLE;

  public static final boolean TRANSFER_ENABLED = true;
  public static final boolean CALLING_DIALOG = false;
  /**
   * False while USE_AUTH_NAME is false; if it were true, both inner branches would give true.
   */
  public static final boolean AUTO_ANSWER_ON_CALL = USE_AUTH_NAME? !SIP_IS_OUR_VOIP_SWITCH_SERVER?true:true:false;
  public static final boolean USE_SRTP_FOR_MEDIA = true;
  public static final String PUSH_C2DM_GOOGLE_ACCOUNT = RELEASE? "GCM_SENDER_ID":"GCM_SENDER_ID";
  public static final String GROUP_CHAT_CALL_PREFIX = "88881";

  public static final boolean CHECK_NUMBER_FOR_VIPPIE = true;
  public static final int REGISTRATION_ONLY_NUMBER = 1;
  public static final int REGISTRATION_ONLY_EMAIL = 2;
  public static final int REGISTRATION_BOTH = 3;
  /**
   * The value 3 equals REGISTRATION_ONLY_NUMBER | REGISTRATION_ONLY_EMAIL (1 | 2).
   */
  public static final int REGISTRATION_TYPE = REGISTRATION_BOTH;
  public static final boolean HAS_LOGIN_PAGE = VERSION == 0 ? false : false;
  public static final boolean USE_NEW_SYNCHRONISATION = true;
  /**
   * 3 matches PAYMENT_IVIPPIE_PROVIDER, which is declared further down.
   */
  public static final int PAYMENT_PROVIDER = 3;
  public static final boolean SEND_X_VIPPIE_HEADERS = VERSION == 0;

  public static final boolean GEOLOCATION = (VERSION == 0);
  public static final boolean RATES_ISO_FROM_WA = (VERSION != 0);
  public static final boolean VOICEMAIL = true;

  public static final boolean DIALPAD_IN_ADD_TRANSFER_ENABLED = VERSION == 0;
  public static final boolean ENABLED_ICE = VERSION == 0;

  /** Static ICE servers for direct media connection. */
  public static final List<IceServer> ICE_SERVER_LIST = VParameters.ICE_SERVER_LIST;

  public static final int PAYMENT_NONE = 0;
  public static final int PAYMENT_GOOGLE_PROVIDER = 1;
  public static final int PAYMENT_AMAZON_PROVIDER = 2;
  public static final int PAYMENT_IVIPPIE_PROVIDER = 3;

  public static final boolean DIDS_ENABLED = VERSION == 0;

  public static final boolean CONNECTION_RECEIVER_ENABLED = true;
  public static final boolean EMOT_ICONS = true;

  /**
   * Parsed from the string form of the SDK level when the class loads. Integer.parseInt throws
   * NumberFormatException on non-numeric text, and that would fail class initialization.
   */
  private static int sApiLevel = Integer.parseInt(Build.VERSION.SDK);
  /**
   * Read once; the comparison is on the lower-cased manufacturer string.
   */
  private static boolean sSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");
  /**
   * Filled by the first getCpuInfo call and returned unchanged afterwards.
   */
  private static CpuInfo sCpuInfo;

  /**
   * Information about CPU.
   * 
   */
  public static class CpuInfo {
    /**
     * Each field keeps its default (0, false, 0f) when its marker is not found in /proc/cpuinfo.
     */
    public int arch;
    public boolean neon;
    public float mips;
  }

  /**
   * Only reseller builds consult a setting; every other VERSION reports support.
   * isCallbackSupported is the exception and defaults to false.
   */
  public static boolean isMessagesSupported() {
    return VERSION == VERSION_RESELLER ? (SMS) : true;
  }

  public static boolean isBalanceSupported() {
    return VERSION == VERSION_RESELLER ? BALANCE != 0 : true;
  }

  public static boolean isCheckRateSupported() {

    return VERSION == VERSION_RESELLER ? CHECK_RATE != 0 : true;
  }

  public static boolean isCallbackSupported() {
    return VERSION == VERSION_RESELLER ? CALLBACK != 0 : false;

  }

  /**
   * True for API level 5 and above: level 4 gives false, level 5 gives true.
   */
  public static boolean isAndroid2() {
    return sApiLevel > 4;
  }

  /**
   * Also true on models matched by isGoogleNexusS, whatever their manufacturer.
   */
  public static boolean isSamsung() {
    return sSamsung || isGoogleNexusS();
  }

  private static boolean isGoogleNexusS() {
    return Build.MODEL.toLowerCase().contains("nexus s") || Build.MODEL.toLowerCase().contains("nexus s 4g");
  }

  public static boolean isGoogleNexusBranded() {
    return isGoogleNexusS() || Build.MODEL.toLowerCase().contains("nexus 4") || Build.MODEL.toLowerCase().contains("nexus 5");
  }

  /**
   * Case-insensitive prefix test, so it covers every model string that begins with "lg-".
   */
  public static boolean isLgGxModel() {
    return Build.MODEL.toLowerCase().startsWith("lg-");
  }

  public static int getApiLevel() {
    return sApiLevel;
  }

  /**
   * The webapi.server system property, when set, overrides the built-in server. It is read on
   * every call, so setting it later affects later callers and WebApiServersProvider.reset.
   */
  public static String getVippieWebServer() {
    return System.getProperty("webapi.server", VIPPIE_WEB_SERVER);
  }

  /**
   * Catches every Exception, including a null context, and then returns "". The variable version
   * is never reassigned.
   */
  public static String getAppVersion() {
    String version = "";
    try {
      Context c = VippieApplication.getContext();
      PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
      return pi.versionName;
    } catch (Exception e) {
      Log.e(e);
    }
    return version;
  }

  /**
   * Returns null if the package is not found. Only NameNotFoundException is caught, so other
   * failures, such as a null context, propagate to the caller.
   */
  public static String getAppDir() {
    String appDir = null;
    try {
      Context c = VippieApplication.getContext();
      PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
      appDir = pi.applicationInfo.dataDir;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(e);
    }
    return appDir;
  }

  /**
   * Parses only what a single read returns, at most 4096 bytes, so markers beyond that are not
   * seen. If the read returns -1, new String throws; the outer catch logs it and a default CpuInfo
   * is cached.
   */
  public static CpuInfo getCpuInfo() {
    if (sCpuInfo != null) {
      return sCpuInfo;
    }
    else {
      CpuInfo info = new CpuInfo();
      FileInputStream fis = null;
      try {
        fis = new FileInputStream("/proc/cpuinfo");
        byte[] buffer = new byte[4096];
        int len = fis.read(buffer);
        String str = new String(buffer, 0, len);
        int i = str.indexOf("ARMv"); //$NON-NLS-1$
        // The character right after "ARMv" becomes arch: "ARMv7" gives '7' - '0' = 7. If "ARMv"
        // ends the buffer, charAt throws and the outer catch handles it.
        if (i >= 0) {
          // Found ARM version
          info.arch = str.charAt(i + 4) - '0';
        }
        // Any occurrence of "neon" anywhere in the text sets the flag.
        i = str.indexOf("neon"); //$NON-NLS-1$
        if (i >= 0) {
          info.neon = true;
        }
        // Only the first BogoMIPS entry is used. The value is the text between the next ':' and
        // the next newline, so "BogoMIPS : 38.40\n" yields 38.4f.
        i = str.indexOf("BogoMIPS"); //$NON-NLS-1$
        if (i >= 0) {
          try {
            i = str.indexOf(":", i); //$NON-NLS-1$
            if (i >= 0) {
              // With no newline after the value, end is -1 and substring throws. The inner catch
              // then logs the whole buffer and mips stays 0.
              int end = str.indexOf("\n", i + 1);
              String value = str.substring(i + 1, end).trim();
              Log.v("MIPS: " + value);
              info.mips = Float.parseFloat(value);
            }
          } catch (Exception e) {
            Log.w("Error while parsing cpu mips: " + e);
            Log.d("*** CPU INFO ***");
            Log.d(str);
            Log.d("*** CPU INFO ***");
          }
        }
      } catch (Exception e) {
        Log.e(e);
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            Log.e(e);
          }
        }
      }
      // Cached even after a failed parse, so later calls never retry.
      sCpuInfo = info;
    }
    return sCpuInfo;
  }

  /**
   * Uses the caller's context instead of the application context. Returns "" if the package lookup
   * fails.
   */
  public static String getCurrentVersion(Context context) {
    PackageManager manager = context.getPackageManager();
    String version = "";
    try {
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.w("Error retrieve package version: " + e);
    }
    return version;
  }

  public static String getPlatformVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  public static String getManufacturer() {
    return android.os.Build.MANUFACTURER;
  }

  public static String getModel() {
    return android.os.Build.MODEL;
  }


}
