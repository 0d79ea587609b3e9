/*
 * Maps each layout resource name of the app to a fixed int id, so Java code can name a layout by a
 * constant instead of a raw number. The class holds only public static final int fields, with no
 * methods, no changing state and no required call order. Every value shares the high half 0x7f03,
 * and the low half counts up by one per field, from 0x0000 for the first name to 0x013d for the
 * last, in the order the names are listed. The menu, raw and xml classes use the same scheme with
 * a different second byte (0x0f, 0x06 and 0x05), so ids from these four classes never collide.
 */
package unique.packagename;

/**
 * Declared final and given only static members, so it cannot be subclassed and needs no instance;
 * Java still supplies an implicit public no-argument constructor because none is declared.
 */
public final class R$layout {
    /**
     * Under the Android resource id format, 0x7f030000 splits into the byte 0x7f for the app's own
     * package, the byte 0x03 for this resource type, and a 16-bit entry index, here 0, which
     * starts the sequence.
     */
    public static final int abc_action_bar_title_item=0x7f030000;
    public static final int abc_action_bar_up_container=0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout=0x7f030002;
    public static final int abc_action_menu_item_layout=0x7f030003;
    public static final int abc_action_menu_layout=0x7f030004;
    public static final int abc_action_mode_bar=0x7f030005;
    public static final int abc_action_mode_close_item_material=0x7f030006;
    public static final int abc_activity_chooser_view=0x7f030007;
    public static final int abc_activity_chooser_view_list_item=0x7f030008;
    public static final int abc_alert_dialog_button_bar_material=0x7f030009;
    /**
     * Worked index: the low 16 bits 0x000a are 10, and this is the eleventh field counting from 0
     * at abc_action_bar_title_item, so a field's index equals its position in the list.
     */
    public static final int abc_alert_dialog_material=0x7f03000a;
    public static final int abc_dialog_title_material=0x7f03000b;
    public static final int abc_expanded_menu_layout=0x7f03000c;
    public static final int abc_list_menu_item_checkbox=0x7f03000d;
    public static final int abc_list_menu_item_icon=0x7f03000e;
    public static final int abc_list_menu_item_layout=0x7f03000f;
    public static final int abc_list_menu_item_radio=0x7f030010;
    public static final int abc_popup_menu_header_item_layout=0x7f030011;
    public static final int abc_popup_menu_item_layout=0x7f030012;
    public static final int abc_screen_content_include=0x7f030013;
    public static final int abc_screen_simple=0x7f030014;
    public static final int abc_screen_simple_overlay_action_mode=0x7f030015;
    public static final int abc_screen_toolbar=0x7f030016;
    public static final int abc_search_dropdown_item_icons_2line=0x7f030017;
    public static final int abc_search_view=0x7f030018;
    public static final int abc_select_dialog_material=0x7f030019;
    /**
     * Numbering follows the alphabetical order of the names, not any grouping by prefix:
     * account_sync_settings lands at 0x1a, directly after the last abc_ name at 0x19, because
     * "abc" sorts before "acc".
     */
    public static final int account_sync_settings=0x7f03001a;
    public static final int actions_row=0x7f03001b;
    public static final int activation=0x7f03001c;
    public static final int activity_call=0x7f03001d;
    public static final int activity_camera_preview=0x7f03001e;
    public static final int activity_conference_call=0x7f03001f;
    public static final int activity_main=0x7f030020;
    public static final int activity_title_presence=0x7f030021;
    /**
     * A name that is a prefix of another sorts first, so activity_title_presence takes 0x21 and
     * activity_title_presence2 takes the next value, 0x22.
     */
    public static final int activity_title_presence2=0x7f030022;
    public static final int activity_vcard_parser=0x7f030023;
    public static final int add_activity=0x7f030024;
    public static final int add_user_call_rows=0x7f030025;
    public static final int amounts_list_row=0x7f030026;
    public static final int audio_recorder=0x7f030027;
    public static final int avatar=0x7f030028;
    public static final int avatar_group_chat=0x7f030029;
    public static final int avatar_no_frame=0x7f03002a;
    public static final int avatar_no_frame_right=0x7f03002b;
    public static final int avatar_profile=0x7f03002c;
    public static final int base_frame=0x7f03002d;
    public static final int blocked_contact_dialog=0x7f03002e;
    public static final int blocked_list_activity=0x7f03002f;
    public static final int blocked_list_row=0x7f030030;
    public static final int bonus_list_row=0x7f030031;
    public static final int border_gray_nobg=0x7f030032;
    public static final int border_image=0x7f030033;
    public static final int bottom_bar=0x7f030034;
    public static final int bottom_bar_call_log=0x7f030035;
    public static final int bottom_bar_left_right=0x7f030036;
    public static final int call_bar_fragment=0x7f030037;
    public static final int calling_audio_view=0x7f030038;
    public static final int calling_dialpad=0x7f030039;
    public static final int calling_quality_view=0x7f03003a;
    public static final int calling_srtp_view=0x7f03003b;
    public static final int callmode_dialog=0x7f03003c;
    public static final int callslog=0x7f03003d;
    public static final int callslog_list_row=0x7f03003e;
    public static final int callslog_voicemail_list_row=0x7f03003f;
    /**
     * Ordering goes character by character: callslog_voicemail_list_row and this name first differ
     * at "calls" versus "callt", and since 's' precedes 't' the three callslog entries take 0x3d
     * to 0x3f before this one at 0x40.
     */
    public static final int callthrough_number_row_closed=0x7f030040;
    public static final int callthrough_number_row_open=0x7f030041;
    public static final int change_number_group_view=0x7f030042;
    public static final int checkrate=0x7f030043;
    public static final int codecs_list=0x7f030044;
    public static final int codecs_list_item=0x7f030045;
    public static final int common_groups=0x7f030046;
    public static final int common_groups_row=0x7f030047;
    public static final int confirm_details=0x7f030048;
    public static final int confirm_details_for_sas_network=0x7f030049;
    public static final int confirm_details_summary=0x7f03004a;
    public static final int contact_actions=0x7f03004b;
    public static final int contact_add_options_popup=0x7f03004c;
    public static final int contact_details_share=0x7f03004d;
    public static final int contact_details_share_row=0x7f03004e;
    public static final int contact_dialog_add=0x7f03004f;
    public static final int contact_info=0x7f030050;
    public static final int contact_info_callslog_list_row=0x7f030051;
    public static final int contact_info_number_row_new=0x7f030052;
    public static final int contact_info_options=0x7f030053;
    public static final int contact_info_personal_details=0x7f030054;
    public static final int contact_info_popup=0x7f030055;
    public static final int contact_input_panel=0x7f030056;
    public static final int contacts=0x7f030057;
    public static final int contacts_bottom_bar=0x7f030058;
    public static final int contacts_list=0x7f030059;
    public static final int contacts_list_row=0x7f03005a;
    public static final int contacts_list_xmpp_row=0x7f03005b;
    public static final int contacts_multiple_pick=0x7f03005c;
    public static final int contacts_popup=0x7f03005d;
    public static final int credit_transfer=0x7f03005e;
    /**
     * Check of value against place: cropimage is at position 95 counting from 0, and 0x5f is
     * 5*16+15 = 95, so no value is skipped or repeated up to here.
     */
    public static final int cropimage=0x7f03005f;
    public static final int custom_activity_title_contacts=0x7f030060;
    public static final int custom_activity_title_messages=0x7f030061;
    public static final int custom_dialog_container=0x7f030062;
    /**
     * Each field is a compile-time constant, so Java copies its value into every class that reads
     * it when that class is compiled; changing a number here has no effect on already compiled
     * callers until they are rebuilt against the new value.
     */
    public static final int design_bottom_sheet_dialog=0x7f030063;
    public static final int design_layout_snackbar=0x7f030064;
    public static final int design_layout_snackbar_include=0x7f030065;
    public static final int design_layout_tab_icon=0x7f030066;
    public static final int design_layout_tab_text=0x7f030067;
    public static final int design_menu_item_action_area=0x7f030068;
    public static final int design_navigation_item=0x7f030069;
    public static final int design_navigation_item_header=0x7f03006a;
    public static final int design_navigation_item_separator=0x7f03006b;
    public static final int design_navigation_item_subheader=0x7f03006c;
    public static final int design_navigation_menu=0x7f03006d;
    public static final int design_navigation_menu_item=0x7f03006e;
    public static final int design_text_input_password_icon=0x7f03006f;
    public static final int details_activity=0x7f030070;
    public static final int details_date_picker=0x7f030071;
    public static final int dialer=0x7f030072;
    public static final int dialer_dialpad=0x7f030073;
    public static final int dialer_status_bar=0x7f030074;
    public static final int dialog_base_layout_for_popup=0x7f030075;
    public static final int dialog_mute_sms=0x7f030076;
    public static final int did_activity=0x7f030077;
    public static final int did_numbers_list_row=0x7f030078;
    public static final int did_spiner_closed=0x7f030079;
    public static final int did_spiner_droped=0x7f03007a;
    public static final int dids_details=0x7f03007b;
    public static final int dimmed_dialog_custom_container=0x7f03007c;
    /**
     * Because these are constant expressions, they can serve as case labels in a switch on a
     * layout id, and reading one does not cause this class to be loaded or initialized.
     */
    public static final int documents_fragment_layout=0x7f03007d;
    public static final int drawer_layout=0x7f03007e;
    public static final int empty_view=0x7f03007f;
    public static final int feedback_button_send=0x7f030080;
    public static final int footer_row=0x7f030081;
    public static final int forward_picker=0x7f030082;
    public static final int frag_tabs_main=0x7f030083;
    public static final int fragment_hud=0x7f030084;
    public static final int frame_rounded_black=0x7f030085;
    public static final int gallery=0x7f030086;
    public static final int gallery_fragment=0x7f030087;
    /**
     * Underscore sorts before letters in this order: gc_member_option_list_row at 0x88 comes
     * before gc_member_options_list_row at 0x89, since '_' (code 95) is lower than 's' (code 115).
     */
    public static final int gc_member_option_list_row=0x7f030088;
    public static final int gc_member_options_list_row=0x7f030089;
    public static final int gc_user_profile=0x7f03008a;
    public static final int group_chat_actions=0x7f03008b;
    public static final int group_chat_bar_user_row=0x7f03008c;
    public static final int group_chat_drawer=0x7f03008d;
    public static final int group_chat_drawer_new=0x7f03008e;
    public static final int group_chat_menu_user_row=0x7f03008f;
    public static final int group_chat_message_activity=0x7f030090;
    /**
     * The same rule puts the group_chat_ names ahead of the groupchat_ names: after "group", '_'
     * (95) is lower than 'c' (99), so group_chat_message_activity ends that run at 0x90 and
     * groupchat_dialog_delete starts the next at 0x91.
     */
    public static final int groupchat_dialog_delete=0x7f030091;
    public static final int groupchat_dialog_delete_user=0x7f030092;
    public static final int groupchat_dialog_invite=0x7f030093;
    public static final int groupchat_dialog_leave=0x7f030094;
    public static final int groupchat_dialog_start_group=0x7f030095;
    public static final int groupchat_message_incoming_list_row=0x7f030096;
    public static final int groupchat_message_notification_row=0x7f030097;
    public static final int groupchat_message_outgoing_list_row=0x7f030098;
    public static final int groupchat_messages=0x7f030099;
    public static final int header_row=0x7f03009a;
    public static final int help=0x7f03009b;
    public static final int help_feedback=0x7f03009c;
    public static final int horizontal_separator=0x7f03009d;
    public static final int image_fragment=0x7f03009e;
    public static final int image_recycler_thumbnail=0x7f03009f;
    public static final int image_search_web_thumbnail=0x7f0300a0;
    public static final int image_viewer=0x7f0300a1;
    public static final int incoming_call_operations=0x7f0300a2;
    public static final int intro_free_call=0x7f0300a3;
    public static final int intro_invite=0x7f0300a4;
    public static final int intro_main=0x7f0300a5;
    public static final int intro_rates=0x7f0300a6;
    public static final int intro_web=0x7f0300a7;
    public static final int link_attachment_row=0x7f0300a8;
    public static final int links_fragment_layout=0x7f0300a9;
    public static final int log_input_dialog=0x7f0300aa;
    /**
     * The number has no meaning inside Java itself; it is only useful as a key into the packaged
     * resource table built with it, so a value typed by hand, or an id taken from another build,
     * can point at a different layout or at none.
     */
    public static final int login_activity=0x7f0300ab;
    public static final int map_activity=0x7f0300ac;
    public static final int map_auto_complete_row=0x7f0300ad;
    public static final int map_edittitle_fragment=0x7f0300ae;
    public static final int map_marker=0x7f0300af;
    public static final int message_info_gc_data=0x7f0300b0;
    public static final int message_info_gc_row=0x7f0300b1;
    public static final int message_info_sms_data=0x7f0300b2;
    public static final int message_type_dialog=0x7f0300b3;
    public static final int messages=0x7f0300b4;
    public static final int messages_attachment_calling_popup=0x7f0300b5;
    public static final int messages_attachment_popup=0x7f0300b6;
    public static final int messages_attachments_calling=0x7f0300b7;
    public static final int messages_calling=0x7f0300b8;
    public static final int messages_contact_vcard=0x7f0300b9;
    public static final int messages_emot_icons_picker=0x7f0300ba;
    public static final int messages_file_attachment=0x7f0300bb;
    public static final int messages_file_from_gallery_attachment=0x7f0300bc;
    public static final int messages_incoming=0x7f0300bd;
    public static final int messages_incoming_list_row=0x7f0300be;
    public static final int messages_incoming_list_row_calling=0x7f0300bf;
    public static final int messages_list_item_audio_player=0x7f0300c0;
    public static final int messages_list_item_incoming=0x7f0300c1;
    public static final int messages_list_item_outgoing=0x7f0300c2;
    /**
     * Another check point: messages_msg_compose_panel is at position 195, and 0xc3 is 12*16+3 =
     * 195.
     */
    public static final int messages_msg_compose_panel=0x7f0300c3;
    public static final int messages_outgoing=0x7f0300c4;
    public static final int messages_outgoing_list_row=0x7f0300c5;
    public static final int messages_outgoing_list_row_calling=0x7f0300c6;
    public static final int messages_starred_row=0x7f0300c7;
    public static final int messages_thread_actions_popup=0x7f0300c8;
    public static final int messages_threads=0x7f0300c9;
    public static final int messages_threads_archived=0x7f0300ca;
    public static final int messages_threads_bottom_bar=0x7f0300cb;
    public static final int messages_threads_list_row=0x7f0300cc;
    public static final int more_fragment=0x7f0300cd;
    public static final int multi_image_capture=0x7f0300ce;
    public static final int my_profile_activity=0x7f0300cf;
    public static final int native_callmode_dialog=0x7f0300d0;
    public static final int new_calling=0x7f0300d1;
    public static final int new_calling_active_call=0x7f0300d2;
    public static final int new_calling_calls_list_entry=0x7f0300d3;
    public static final int new_calling_screenlock=0x7f0300d4;
    public static final int new_calling_top_calls_conference_call_entry=0x7f0300d5;
    /**
     * Ids are plain ints, so the type system does not stop a layout id from being passed where a
     * menu or raw id is expected; only the type byte, 0x03 here, tells them apart at run time.
     */
    public static final int new_calling_top_calls_sip_call_entry=0x7f0300d6;
    public static final int new_calling_video_offer_dialog=0x7f0300d7;
    public static final int notification_media_action=0x7f0300d8;
    public static final int notification_media_cancel_action=0x7f0300d9;
    public static final int notification_template_big_media=0x7f0300da;
    public static final int notification_template_big_media_narrow=0x7f0300db;
    public static final int notification_template_lines=0x7f0300dc;
    public static final int notification_template_media=0x7f0300dd;
    public static final int notification_template_part_chronometer=0x7f0300de;
    public static final int notification_template_part_time=0x7f0300df;
    public static final int panel_add_user=0x7f0300e0;
    /**
     * Field names must be unique within the class, and because the 318 values run from 0x000 to
     * 0x13d one step at a time, no two layouts share an id, so mapping an id back to its name is
     * one to one.
     */
    public static final int panel_call_log=0x7f0300e1;
    public static final int panel_invite_to_vippie=0x7f0300e2;
    public static final int password_dialog=0x7f0300e3;
    public static final int plan_info_activity=0x7f0300e4;
    public static final int plan_info_list_row=0x7f0300e5;
    public static final int plans_list_row=0x7f0300e6;
    public static final int plansactivity=0x7f0300e7;
    public static final int profile_activity=0x7f0300e8;
    public static final int push_notification_call_info_content=0x7f0300e9;
    public static final int push_notification_dialog=0x7f0300ea;
    public static final int push_notification_feedback_content=0x7f0300eb;
    public static final int push_notification_invite_content=0x7f0300ec;
    public static final int push_notification_message_content=0x7f0300ed;
    public static final int push_notification_payment_required=0x7f0300ee;
    public static final int push_notification_social_content=0x7f0300ef;
    public static final int push_notification_voicemail_content=0x7f0300f0;
    public static final int rates_activity=0x7f0300f1;
    public static final int rates_list_row=0x7f0300f2;
    public static final int recharge_list=0x7f0300f3;
    public static final int recharge_list_row=0x7f0300f4;
    /**
     * The registration_ names form one unbroken run from 0xf5 to 0x10f only because they share a
     * prefix and so sort next to each other; their ids are contiguous as a result of that order,
     * not by any separate grouping.
     */
    public static final int registration_activity_id_login=0x7f0300f5;
    public static final int registration_activity_id_login_number=0x7f0300f6;
    public static final int registration_activity_id_register=0x7f0300f7;
    public static final int registration_activity_number=0x7f0300f8;
    public static final int registration_begin=0x7f0300f9;
    public static final int registration_dialog=0x7f0300fa;
    public static final int registration_dialog_callback_ask=0x7f0300fb;
    public static final int registration_dialog_hint=0x7f0300fc;
    public static final int registration_dialog_number_create_ask=0x7f0300fd;
    public static final int registration_dialog_number_register_code=0x7f0300fe;
    public static final int registration_dialog_number_register_help=0x7f0300ff;
    /**
     * The low half carries like any hex count: registration_dialog_number_register_help takes 0xff
     * (255) and this entry takes 0x100 (256); only the 16-bit entry index changes, while the
     * 0x7f03 half stays the same.
     */
    public static final int registration_dialog_number_register_nocode=0x7f030100;
    public static final int registration_dialog_sms_ask=0x7f030101;
    public static final int registration_id_login_button_go=0x7f030102;
    public static final int registration_id_register_button_go=0x7f030103;
    public static final int registration_main=0x7f030104;
    public static final int registration_number_button_back=0x7f030105;
    public static final int registration_number_button_go=0x7f030106;
    public static final int registration_number_button_singup=0x7f030107;
    public static final int registration_spinner_item=0x7f030108;
    public static final int registration_spinner_item_closed=0x7f030109;
    public static final int registration_spinner_item_closed_label=0x7f03010a;
    public static final int registration_spinner_item_dialpad=0x7f03010b;
    public static final int registration_spinner_item_profile=0x7f03010c;
    public static final int registration_spinner_item_recharge=0x7f03010d;
    public static final int registration_terms=0x7f03010e;
    public static final int registration_welcome=0x7f03010f;
    public static final int reszta=0x7f030110;
    public static final int sas_initation_dialog=0x7f030111;
    public static final int search_list_row=0x7f030112;
    public static final int searching_dialog=0x7f030113;
    public static final int select_amount=0x7f030114;
    public static final int select_dialog_account_choice=0x7f030115;
    public static final int select_dialog_item_material=0x7f030116;
    public static final int select_dialog_multichoice_material=0x7f030117;
    public static final int select_dialog_singlechoice_material=0x7f030118;
    public static final int select_number=0x7f030119;
    public static final int set_email_dialog=0x7f03011a;
    public static final int set_gc_subject_dialog=0x7f03011b;
    public static final int set_status_dialog=0x7f03011c;
    public static final int set_vippie_id_dialog=0x7f03011d;
    public static final int settings_callthrough_activity=0x7f03011e;
    public static final int settings_check_box=0x7f03011f;
    public static final int settings_holder=0x7f030120;
    public static final int settings_preference_greeting_voicemail=0x7f030121;
    public static final int settings_preference_header=0x7f030122;
    public static final int settings_preference_screen=0x7f030123;
    public static final int settings_sasnetwork_activity=0x7f030124;
    public static final int settings_toolbar=0x7f030125;
    public static final int sex_choose=0x7f030126;
    public static final int shadow_vertical_more=0x7f030127;
    public static final int single_screen_login=0x7f030128;
    public static final int single_screen_registration=0x7f030129;
    public static final int splash=0x7f03012a;
    public static final int splash_02_14_14=0x7f03012b;
    public static final int splash_welcome=0x7f03012c;
    public static final int summary_fragment_sas_network=0x7f03012d;
    /**
     * The entry index is 16 bits wide, so one prefix such as 0x7f03 has room for up to 65536 ids
     * of a single type; the 318 layouts here use a small part of that range.
     */
    public static final int support_simple_spinner_dropdown_item=0x7f03012e;
    public static final int tab=0x7f03012f;
    public static final int tell_friend=0x7f030130;
    public static final int test_activity=0x7f030131;
    public static final int textview_spinner_item=0x7f030132;
    public static final int title_bar=0x7f030133;
    public static final int transfer=0x7f030134;
    public static final int transfer_summary=0x7f030135;
    public static final int video_fragment=0x7f030136;
    public static final int voicemail_list=0x7f030137;
    public static final int voicemail_list_row=0x7f030138;
    public static final int voicemail_main_activity=0x7f030139;
    public static final int wallpaper_chooser_dialog=0x7f03013a;
    public static final int web_view=0x7f03013b;
    public static final int webview_popup=0x7f03013c;
    /**
     * The last value, 0x13d, is 317, so counting from 0 the class holds 318 layout ids, matching
     * its 318 fields one to one; the next free index would be 0x13e.
     */
    public static final int xmpp_contact_info=0x7f03013d;
}
