/*
 * Maps each raw resource file name to an int id under the prefix 0x7f06, counting up by one from
 * 0x7f060000 in name order.
 */
package unique.packagename;

public final class R$raw {
    public static final int beepbeep1s=0x7f060000;
    public static final int beepbeep4s=0x7f060001;
    /**
     * The digit in a name is not its index: btn_0 is 0x7f060002, not 0x7f060000, because
     * beepbeep1s and beepbeep4s sort ahead of it, so an id cannot be computed as base plus digit.
     */
    public static final int btn_0=0x7f060002;
    public static final int btn_1=0x7f060003;
    public static final int btn_2=0x7f060004;
    public static final int btn_3=0x7f060005;
    public static final int btn_4=0x7f060006;
    public static final int btn_5=0x7f060007;
    public static final int btn_6=0x7f060008;
    public static final int btn_7=0x7f060009;
    public static final int btn_8=0x7f06000a;
    public static final int btn_9=0x7f06000b;
    public static final int btn_ast=0x7f06000c;
    public static final int btn_hash=0x7f06000d;
    public static final int dialing=0x7f06000e;
    public static final int gtm_analytics=0x7f06000f;
    public static final int incoming_call=0x7f060010;
    public static final int incoming_sms=0x7f060011;
    public static final int onhold=0x7f060012;
    public static final int sent_sms=0x7f060013;
    public static final int voice_test=0x7f060014;
}
