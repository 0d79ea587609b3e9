/*
 * Gives the int IDs of integer resources as compile-time constants, which callers pass to
 * Resources.getInteger. The nine values are distinct and fill 0x7f0b0000 to 0x7f0b0008, listed by
 * name, not by value.
 */
package unique.packagename;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 0x7f0b0001;
    public static final int abc_config_activityShortDur = 0x7f0b0002;
    public static final int app_bar_elevation_anim_duration = 0x7f0b0003;
    public static final int bottom_sheet_slide_duration = 0x7f0b0004;
    public static final int cancel_button_image_alpha = 0x7f0b0005;
    public static final int design_snackbar_text_max_lines = 0x7f0b0000;
    public static final int ga_dispatchPeriod = 0x7f0b0006;
    public static final int google_play_services_version = 0x7f0b0007;
    public static final int status_bar_notification_info_maxnum = 0x7f0b0008;

    public R$integer() {
    }
}
