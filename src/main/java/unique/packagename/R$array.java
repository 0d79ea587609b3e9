/*
 * Maps each array resource name to an int id, in the same way R$anim does for animations. The
 * fields are static final int constants, so callers get the value copied in when they compile.
 */
package unique.packagename;

public final class R$array {

     /**
      * The ids go up by one from 0x7f0c0000 here to 0x7f0c001e at xmpp_server_list_values, 31
      * entries in all. Their 0x7f0c high half differs from R$anim's 0x7f04, so an array id never
      * equals an animation id.
      */
     public static final int countries_list=0x7f0c0000;

     public static final int default_call=0x7f0c0001;

     public static final int default_call_values=0x7f0c0002;

     public static final int dtmf_mode=0x7f0c0003;

     public static final int dtmf_mode_values=0x7f0c0004;

     public static final int log_send_emails=0x7f0c0005;

     public static final int message_types=0x7f0c0006;

     public static final int message_types_values=0x7f0c0007;

     public static final int messages_light_colors=0x7f0c0008;

     public static final int messages_light_strings=0x7f0c0009;

     public static final int native_call=0x7f0c000a;

     public static final int native_call_values=0x7f0c000b;

     public static final int security_mode=0x7f0c000c;

     public static final int security_mode_values=0x7f0c000d;

     public static final int sip_presence=0x7f0c000e;

     public static final int sip_presence_publish_method=0x7f0c000f;

     public static final int sip_presence_publish_method_values=0x7f0c0010;

     /**
      * Entries are in alphabetical order, so a _values array does not always follow its partner.
      * sip_presence is 0x7f0c000e but sip_presence_values is 0x7f0c0011, because the two
      * publish_method entries sort between them.
      */
     public static final int sip_presence_values=0x7f0c0011;

     public static final int stun_mode=0x7f0c0012;

     public static final int stun_mode_values=0x7f0c0013;

     public static final int transport=0x7f0c0014;

     public static final int transport_values=0x7f0c0015;

     public static final int vibration_strings=0x7f0c0016;

     public static final int video_fps=0x7f0c0017;

     public static final int video_fps_values=0x7f0c0018;

     public static final int video_res=0x7f0c0019;

     public static final int video_res_values=0x7f0c001a;

     public static final int xmpp_presence=0x7f0c001b;

     public static final int xmpp_presence_values=0x7f0c001c;

     public static final int xmpp_server_list=0x7f0c001d;

     public static final int xmpp_server_list_values=0x7f0c001e;
}
