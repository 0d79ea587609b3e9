/*
 * Maps five xml resource names to the int ids 0x7f050000 through 0x7f050004, numbered in name
 * order under the type byte 0x05.
 */
package unique.packagename;

public final class R$xml {
    public static final int account_authenticator=0x7f050000;
    public static final int contact_info_custom_notifications=0x7f050001;
    public static final int history_sync=0x7f050002;
    public static final int settings=0x7f050003;
    public static final int settings_notifications=0x7f050004;
}
