/*
 * Maps names to the int IDs of Android dimension resources, so code can name a size in a call
 * without holding the size itself. Each field is a compile-time constant that a caller passes to a
 * Resources method such as getDimensionPixelSize. That method looks up the value for the current
 * configuration and turns it into pixels. No field depends on another and the class holds no state
 * beyond these constants, so members can be read in any order. Every value here shares the 0x7f08
 * upper half, which marks the whole set as one resource type.
 */
package unique.packagename;

/**
 * The class is final and holds only static constants, so it cannot be subclassed and is read only
 * through its fields. Java treats each static final int set from a literal as a constant, and
 * classes that read it embed the value when they are compiled. Changing a value here without
 * rebuilding those classes leaves them holding the old ID.
 */
public final class R$dimen {
    /**
     * The field holds an ID, not a size: 0x7f08001d is 2130706432 (0x7f000000) plus 524288
     * (0x080000) plus 29, or 2131230749, which is how it appears when printed in decimal.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f08001d;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f08001e;
    /**
     * Fields follow name order, not value order, so this 0x7f08000d sits between 0x7f08001e and
     * 0x7f08001f. A repeated value would therefore not sit next to its twin and would have to be
     * searched for across the whole class.
     */
    public static final int abc_action_bar_default_height_material = 0x7f08000d;
    public static final int abc_action_bar_default_padding_end_material = 0x7f08001f;
    public static final int abc_action_bar_default_padding_start_material = 0x7f080020;
    public static final int abc_action_bar_elevation_material = 0x7f08002e;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f08002f;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f080030;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f080031;
    /**
     * 0x7f08000e breaks the run of 0x7f08002e to 0x7f080031 above and 0x7f080032 onward below.
     * Values from 0x7f08002e upward rise by one per entry in name order, while those under it are
     * spread among them, as this one is.
     */
    public static final int abc_action_bar_progress_bar_size = 0x7f08000e;
    public static final int abc_action_bar_stacked_max_height = 0x7f080032;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f080033;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f080034;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f080035;
    public static final int abc_action_button_min_height_material = 0x7f080036;
    public static final int abc_action_button_min_width_material = 0x7f080037;
    public static final int abc_action_button_min_width_overflow_material = 0x7f080038;
    /**
     * 0x7f080000 is the lowest value in the class, since its low 16 bits are zero and every field
     * shares the 0x7f08 upper half; in decimal it is 2131230720.
     */
    public static final int abc_alert_dialog_button_bar_height = 0x7f080000;
    public static final int abc_button_inset_horizontal_material = 0x7f080039;
    public static final int abc_button_inset_vertical_material = 0x7f08003a;
    public static final int abc_button_padding_horizontal_material = 0x7f08003b;
    public static final int abc_button_padding_vertical_material = 0x7f08003c;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f08003d;
    /**
     * The name keeps its mixed case exactly as written: Java field names are case sensitive, so a
     * reference must match abc_config_prefDialogWidth letter for letter or it will not compile.
     */
    public static final int abc_config_prefDialogWidth = 0x7f080011;
    public static final int abc_control_corner_material = 0x7f08003e;
    public static final int abc_control_inset_material = 0x7f08003f;
    public static final int abc_control_padding_material = 0x7f080040;
    public static final int abc_dialog_fixed_height_major = 0x7f080012;
    public static final int abc_dialog_fixed_height_minor = 0x7f080013;
    public static final int abc_dialog_fixed_width_major = 0x7f080014;
    public static final int abc_dialog_fixed_width_minor = 0x7f080015;
    public static final int abc_dialog_list_padding_vertical_material = 0x7f080041;
    public static final int abc_dialog_min_width_major = 0x7f080016;
    public static final int abc_dialog_min_width_minor = 0x7f080017;
    public static final int abc_dialog_padding_material = 0x7f080042;
    public static final int abc_dialog_padding_top_material = 0x7f080043;
    /**
     * Resources.getDimension returns the value as a float in pixels with no rounding, so it keeps
     * fractions such as 0.5 that the integer readers lose.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f080044;
    public static final int abc_disabled_alpha_material_light = 0x7f080045;
    public static final int abc_dropdownitem_icon_width = 0x7f080046;
    public static final int abc_dropdownitem_text_padding_left = 0x7f080047;
    public static final int abc_dropdownitem_text_padding_right = 0x7f080048;
    public static final int abc_edit_text_inset_bottom_material = 0x7f080049;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f08004a;
    public static final int abc_edit_text_inset_top_material = 0x7f08004b;
    public static final int abc_floating_window_z = 0x7f08004c;
    public static final int abc_list_item_padding_horizontal_material = 0x7f08004d;
    public static final int abc_panel_menu_list_width = 0x7f08004e;
    public static final int abc_progress_bar_height_material = 0x7f08004f;
    public static final int abc_search_view_preferred_height = 0x7f080050;
    public static final int abc_search_view_preferred_width = 0x7f080051;
    public static final int abc_seekbar_track_background_height_material = 0x7f080052;
    public static final int abc_seekbar_track_progress_height_material = 0x7f080053;
    public static final int abc_select_dialog_padding_start_material = 0x7f080054;
    /**
     * getDimensionPixelSize rounds to the nearest pixel and turns any non-zero value that would
     * round to 0 into 1, while getDimensionPixelOffset truncates: 10.5 px gives 11 and 10, and 0.3
     * px gives 1 and 0.
     */
    public static final int abc_switch_padding = 0x7f080029;
    public static final int abc_text_size_body_1_material = 0x7f080055;
    public static final int abc_text_size_body_2_material = 0x7f080056;
    public static final int abc_text_size_button_material = 0x7f080057;
    public static final int abc_text_size_caption_material = 0x7f080058;
    public static final int abc_text_size_display_1_material = 0x7f080059;
    public static final int abc_text_size_display_2_material = 0x7f08005a;
    public static final int abc_text_size_display_3_material = 0x7f08005b;
    public static final int abc_text_size_display_4_material = 0x7f08005c;
    public static final int abc_text_size_headline_material = 0x7f08005d;
    public static final int abc_text_size_large_material = 0x7f08005e;
    public static final int abc_text_size_medium_material = 0x7f08005f;
    public static final int abc_text_size_menu_header_material = 0x7f080060;
    public static final int abc_text_size_menu_material = 0x7f080061;
    public static final int abc_text_size_small_material = 0x7f080062;
    public static final int abc_text_size_subhead_material = 0x7f080063;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f08000f;
    public static final int abc_text_size_title_material = 0x7f080064;
    public static final int abc_text_size_title_material_toolbar = 0x7f080010;
    /**
     * From here the names no longer start with abc_ or design_, but they share the same 0x7f08
     * type and continue the same upper run, so 0x7f080065 follows the 0x7f080064 two entries
     * above.
     */
    public static final int action_icon_profile = 0x7f080065;
    public static final int action_line_margin = 0x7f080066;
    public static final int action_medium_icon = 0x7f080018;
    public static final int action_small_icon = 0x7f080067;
    public static final int action_very_small_icon = 0x7f080068;
    public static final int active_call_avatar_size = 0x7f080069;
    public static final int activity_horizontal_margin = 0x7f08002c;
    public static final int activity_vertical_margin = 0x7f08006a;
    public static final int add_user_avatar_size = 0x7f080001;
    public static final int avatar_icon_presence = 0x7f08006b;
    public static final int bars_height = 0x7f08006c;
    public static final int bottom_bar_btn_height = 0x7f08006d;
    public static final int button_icon = 0x7f08006e;
    public static final int calling_active_call_popup_padding = 0x7f08006f;
    public static final int calling_active_call_top_calls_padding = 0x7f080070;
    public static final int calling_active_call_top_calls_uri_text_size = 0x7f080071;
    public static final int calling_calls_list_avatar_size = 0x7f080072;
    /**
     * Low values can still form runs: 0x7f080002 here and 0x7f080003 on the next line are
     * consecutive, and 0x7f080073 then resumes the upper run after them.
     */
    public static final int calls_list_avatar_size = 0x7f080002;
    public static final int calls_list_avatar_size_push_margin = 0x7f080003;
    public static final int calls_list_button_end_height = 0x7f080073;
    public static final int calls_list_button_end_width = 0x7f080074;
    /**
     * 0x7f08002d is the top of the low set, one below 0x7f08002e where the upper run starts. The
     * 244 fields here are distinct and fill every value from 0x7f080000 to 0x7f0800f3 with no gap,
     * so any new ID would fall outside that range.
     */
    public static final int calls_list_buttons_distance = 0x7f08002d;
    public static final int calls_list_buttons_size = 0x7f080075;
    public static final int callslog_button_details_size = 0x7f080076;
    public static final int cardview_compat_inset_shadow = 0x7f080077;
    public static final int cardview_default_elevation = 0x7f080078;
    public static final int cardview_default_radius = 0x7f080079;
    public static final int contact_info_avatar_container_height = 0x7f08007a;
    public static final int contact_info_avatar_container_height_with_margin = 0x7f08007b;
    public static final int contact_info_avatar_container_width = 0x7f08007c;
    public static final int contact_info_avatar_presence = 0x7f08007d;
    public static final int contact_info_button_height = 0x7f08007e;
    public static final int contact_info_button_margin_right = 0x7f08007f;
    public static final int contact_info_top_section_height = 0x7f080080;
    public static final int contacts_action_width = 0x7f080081;
    public static final int contacts_avatar_container_half = 0x7f080082;
    public static final int contacts_avatar_container_height = 0x7f080083;
    public static final int contacts_avatar_container_width = 0x7f080084;
    public static final int contacts_avatar_icon_size = 0x7f080085;
    public static final int contacts_avatar_size = 0x7f080086;
    public static final int contacts_list_pading = 0x7f080087;
    public static final int default_size = 0x7f080088;
    /**
     * Looking up an ID that the packaged resources do not define makes the Resources readers throw
     * Resources.NotFoundException instead of returning a default, so the failure shows only when
     * the field is read.
     */
    public static final int design_appbar_elevation = 0x7f080089;
    public static final int design_bottom_navigation_active_item_max_width = 0x7f08008a;
    public static final int design_bottom_navigation_active_text_size = 0x7f08008b;
    public static final int design_bottom_navigation_height = 0x7f08008c;
    public static final int design_bottom_navigation_item_max_width = 0x7f08008d;
    public static final int design_bottom_navigation_margin = 0x7f08008e;
    public static final int design_bottom_navigation_text_size = 0x7f08008f;
    public static final int design_bottom_sheet_modal_elevation = 0x7f080090;
    public static final int design_bottom_sheet_peek_height_min = 0x7f080091;
    public static final int design_fab_border_width = 0x7f080092;
    public static final int design_fab_elevation = 0x7f080093;
    public static final int design_fab_image_size = 0x7f080094;
    public static final int design_fab_size_mini = 0x7f080095;
    public static final int design_fab_size_normal = 0x7f080096;
    public static final int design_fab_translation_z_pressed = 0x7f080097;
    public static final int design_navigation_elevation = 0x7f080098;
    public static final int design_navigation_icon_padding = 0x7f080099;
    public static final int design_navigation_icon_size = 0x7f08009a;
    /**
     * 0x7f080021 comes from the low set, even though its neighbours are 0x7f08009a and 0x7f08009b,
     * so the upper run skips nothing around it.
     */
    public static final int design_navigation_max_width = 0x7f080021;
    public static final int design_navigation_padding_bottom = 0x7f08009b;
    public static final int design_navigation_separator_vertical_padding = 0x7f08009c;
    public static final int design_snackbar_action_inline_max_width = 0x7f080022;
    public static final int design_snackbar_background_corner_radius = 0x7f080023;
    public static final int design_snackbar_elevation = 0x7f08009d;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f080024;
    public static final int design_snackbar_max_width = 0x7f080025;
    public static final int design_snackbar_min_width = 0x7f080026;
    public static final int design_snackbar_padding_horizontal = 0x7f08009e;
    public static final int design_snackbar_padding_vertical = 0x7f08009f;
    public static final int design_snackbar_padding_vertical_2lines = 0x7f080027;
    public static final int design_snackbar_text_size = 0x7f0800a0;
    public static final int design_tab_max_width = 0x7f0800a1;
    public static final int design_tab_scrollable_min_width = 0x7f080028;
    public static final int design_tab_text_size = 0x7f0800a2;
    public static final int design_tab_text_size_2line = 0x7f0800a3;
    public static final int dialpad_action_icons_size = 0x7f0800a4;
    public static final int dialpad_bottom_padding = 0x7f080019;
    public static final int dialpad_number_input_min_height = 0x7f08001a;
    public static final int dialpad_size_text_big = 0x7f0800a5;
    public static final int dialpad_size_text_small = 0x7f0800a6;
    public static final int did_remove_icon = 0x7f0800a7;
    /**
     * This name matches the one holding 0x7f080044 apart from the abc_ prefix, yet the IDs differ,
     * so the two reach separate resources and cannot stand in for each other.
     */
    public static final int disabled_alpha_material_dark = 0x7f0800a8;
    public static final int disabled_alpha_material_light = 0x7f0800a9;
    public static final int drawer_layout_padding_for_v21 = 0x7f08002a;
    public static final int emot_icons_message_icon_height = 0x7f0800aa;
    public static final int emot_icons_message_icon_small_height = 0x7f0800ab;
    public static final int emot_icons_message_icon_small_width = 0x7f0800ac;
    public static final int emot_icons_message_icon_width = 0x7f0800ad;
    public static final int emot_icons_message_threads_icon_height = 0x7f0800ae;
    public static final int emot_icons_message_threads_icon_width = 0x7f0800af;
    /**
     * Here the low set and the upper run alternate: 0x7f080004, then 0x7f0800b0, then 0x7f080005
     * and 0x7f080006, because the order follows names alone.
     */
    public static final int emot_icons_picker_icon_height = 0x7f080004;
    public static final int emot_icons_picker_icon_padding = 0x7f0800b0;
    public static final int emot_icons_picker_icon_width = 0x7f080005;
    public static final int emot_icons_picker_max_height = 0x7f080006;
    public static final int gc_avatar_size = 0x7f0800b1;
    public static final int gc_avatars_bar_size = 0x7f0800b2;
    public static final int gc_bars_height = 0x7f0800b3;
    public static final int gc_drawer_header_view_height = 0x7f0800b4;
    public static final int gc_drawer_list_height = 0x7f0800b5;
    public static final int gc_drawer_margin = 0x7f0800b6;
    public static final int gc_drawer_width = 0x7f0800b7;
    public static final int gc_member_attr_width = 0x7f0800b8;
    public static final int gc_member_button_size = 0x7f0800b9;
    public static final int gc_padding = 0x7f0800ba;
    public static final int highlight_alpha_material_colored = 0x7f0800bb;
    public static final int highlight_alpha_material_dark = 0x7f0800bc;
    public static final int highlight_alpha_material_light = 0x7f0800bd;
    public static final int inapp_recycler_item_margin_bottom = 0x7f0800be;
    public static final int incoming_call_background_circle_margin = 0x7f080007;
    public static final int incoming_call_operations_icons_size = 0x7f0800bf;
    public static final int incoming_call_operations_size = 0x7f080008;
    public static final int intro_icon_size_small = 0x7f0800c0;
    public static final int intro_image = 0x7f0800c1;
    public static final int intro_text_field_height = 0x7f080009;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0800c2;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0800c3;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0800c4;
    public static final int lockscreen_lock = 0x7f0800c5;
    public static final int map_send_btn_size = 0x7f0800c6;
    public static final int map_top_margin_for_marker_in_edit_mode = 0x7f08001b;
    public static final int messages_attachment_btn = 0x7f0800c7;
    public static final int messages_attachment_popup_icon_size = 0x7f0800c8;
    public static final int messages_attachment_push_img_height = 0x7f0800c9;
    public static final int messages_attachment_push_img_width = 0x7f0800ca;
    public static final int messages_audio_button_height = 0x7f0800cb;
    public static final int messages_audio_button_widith = 0x7f0800cc;
    public static final int messages_avatar_height = 0x7f0800cd;
    public static final int messages_avatar_size = 0x7f0800ce;
    public static final int messages_avatar_width = 0x7f0800cf;
    public static final int messages_msg_compose_icon_size = 0x7f0800d0;
    public static final int messages_msg_min_width = 0x7f0800d1;
    public static final int messages_star_height = 0x7f0800d2;
    public static final int messages_star_width = 0x7f0800d3;
    public static final int messages_status_height = 0x7f0800d4;
    public static final int messages_status_width = 0x7f0800d5;
    public static final int messages_text_date_audio_margin_top_minus = 0x7f0800d6;
    public static final int messages_text_date_margin_left_right = 0x7f0800d7;
    public static final int messages_text_date_margin_top = 0x7f0800d8;
    public static final int messages_text_date_margin_top2 = 0x7f0800d9;
    public static final int messages_text_date_margin_top_minus = 0x7f0800da;
    public static final int more_shadow_plus_space = 0x7f0800db;
    public static final int more_shadow_space = 0x7f0800dc;
    public static final int more_shadow_width = 0x7f0800dd;
    public static final int my_profile_icon_size = 0x7f0800de;
    public static final int new_calling_pading_left = 0x7f0800df;
    public static final int new_calling_pading_right = 0x7f0800e0;
    /**
     * Height and width are separate IDs, 0x7f0800e1 and 0x7f0800e2, so each needs its own lookup.
     */
    public static final int notification_large_icon_height = 0x7f0800e1;
    public static final int notification_large_icon_width = 0x7f0800e2;
    public static final int notification_subtext_size = 0x7f0800e3;
    public static final int options_dark_icon_size = 0x7f0800e4;
    public static final int options_help_light_icon_size = 0x7f0800e5;
    public static final int options_large_icon = 0x7f0800e6;
    public static final int options_light_icon_size = 0x7f0800e7;
    public static final int options_light_icon_size_profile = 0x7f0800e8;
    public static final int options_light_icon_size_voicemail = 0x7f0800e9;
    public static final int options_tell_light_icon_size = 0x7f0800ea;
    public static final int push_notification_group_chat_ivite_button_size = 0x7f0800eb;
    public static final int recycler_height = 0x7f0800ec;
    public static final int recycler_margin = 0x7f0800ed;
    public static final int reg_top_bar = 0x7f0800ee;
    /**
     * Two low values, 0x7f08000a and 0x7f08001c, sit between 0x7f0800ee above and 0x7f0800ef
     * below, which is why the upper run resumes at 0x7f0800ef after them.
     */
    public static final int registration_btn_margin = 0x7f08000a;
    public static final int registration_btn_size = 0x7f08001c;
    public static final int registration_icon_size = 0x7f0800ef;
    public static final int registration_icon_size_small = 0x7f0800f0;
    public static final int registration_or_margin = 0x7f08000b;
    public static final int registration_padding = 0x7f0800f1;
    public static final int tab_host_height = 0x7f0800f2;
    /**
     * 0x7f0800f3 is the highest value here: the upper run ends at this entry, and the two fields
     * after it come from the low set.
     */
    public static final int toolbar_height = 0x7f0800f3;
    public static final int toolbar_height_for_v21 = 0x7f08002b;
    /**
     * In decimal this last ID is 2131230720 plus 12, or 2131230732.
     */
    public static final int top_calls_list_avatar_size = 0x7f08000c;

    /**
     * An instance serves no purpose, since every member is static; the constructor does nothing,
     * and the fields are read through the class name.
     */
    public R$dimen() {
    }
}
