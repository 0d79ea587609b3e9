/*
 * Maps each menu resource name to an int id, using the same scheme with second byte 0x0f and
 * numbering from 0x7f0f0000 in name order.
 */
package unique.packagename;

public final class R$menu {
    public static final int blocked_list=0x7f0f0000;
    public static final int calling=0x7f0f0001;
    public static final int contact_info=0x7f0f0002;
    public static final int contacts_context=0x7f0f0003;
    public static final int did_buy=0x7f0f0004;
    public static final int gc_call=0x7f0f0005;
    public static final int gc_messages=0x7f0f0006;
    public static final int image_capture=0x7f0f0007;
    public static final int messages=0x7f0f0008;
    public static final int player_recorder=0x7f0f0009;
    public static final int search_contact=0x7f0f000a;
    public static final int search_msg=0x7f0f000b;
    public static final int search_msg_no_title=0x7f0f000c;
    public static final int share_contact=0x7f0f000d;
    public static final int threads=0x7f0f000e;
    public static final int vcard_parser=0x7f0f000f;
    /**
     * The last value, 0x10, is 16, so the class holds 17 menu ids, indexed 0 to 16.
     */
    public static final int voicemail_edit=0x7f0f0010;
}
