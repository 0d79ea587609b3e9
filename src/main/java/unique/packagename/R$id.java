/*
 * Binds 1180 names to int values, one public static final field each, and declares nothing else:
 * no methods, no instance state and no order of calls to respect. Every value begins 0x7f0e and
 * differs only in its low 16 bits. That is the layout Android uses for resource IDs: the top byte
 * is the package, the next byte the resource type and the low half an entry index. Because each
 * field is a compile-time constant, its number is copied into every class that reads it when that
 * class is compiled. Fields appear in character-code order of their names, so neighbouring
 * declarations seldom hold neighbouring numbers.
 */
package unique.packagename;

/**
 *  Class holding resource ID mappings for the current application package.
 */
public final class R$id {

	/**
	 * Being static final with a literal initializer, each field is a constant variable, so any
	 * class reading it keeps the number it saw at its own compile time. Editing a value here
	 * reaches those classes only once they are rebuilt too. The same rule lets any of these names
	 * serve directly as a case label in a switch. Here 0x7f0e0326 is entry 0x0326, which is 806,
	 * under the shared 0x7f0e prefix.
	 */
	public static final int account_details_section=0x7f0e0326;

	/**
	 * Names sort by character code, not by value. action0 (0x0361, entry 865) comes before
	 * action_add (0x0495, entry 1173) because '0' is below '_'. action_bar follows a few lines
	 * later at 0x007e, entry 126. Finding a field from its number therefore means searching the
	 * whole class rather than reading down it.
	 */
	public static final int action0=0x7f0e0361;

	public static final int action_add=0x7f0e0495;

	public static final int action_add_search=0x7f0e0496;

	public static final int action_archive_all=0x7f0e0497;

	public static final int action_bar=0x7f0e007e;

	/**
	 * Entry index 0, the lowest value in the class. The full int is 0x7f0e0000, or 2131623936 in
	 * decimal, so even the first entry is far from zero. Because the top byte 0x7f is below 0x80,
	 * the sign bit is clear here and in every other value of the class, so all of them are
	 * positive ints.
	 */
	public static final int action_bar_activity_content=0x7f0e0000;

	public static final int action_bar_container=0x7f0e007d;

	public static final int action_bar_root=0x7f0e0079;

	public static final int action_bar_spinner=0x7f0e0001;

	public static final int action_bar_subtitle=0x7f0e005e;

	public static final int action_bar_title=0x7f0e005d;

	public static final int action_block_contact=0x7f0e0480;

	public static final int action_callslog_edit=0x7f0e0484;

	public static final int action_contact_edit=0x7f0e0483;

	public static final int action_contact_favorite=0x7f0e0482;

	public static final int action_context_bar=0x7f0e007f;

	public static final int action_delete_all=0x7f0e0498;

	public static final int action_did_edit=0x7f0e0487;

	public static final int action_divider=0x7f0e0365;

	/**
	 * action_left (0x02a4, entry 676) and the action_right field further down (0x02a5) take
	 * neighbouring entries. That adjacency is a property of the numbers alone: nothing in this
	 * class promises that adding 1 to one ID yields the other, so code should name each field
	 * rather than compute it.
	 */
	public static final int action_left=0x7f0e02a4;

	public static final int action_menu_divider=0x7f0e0002;

	public static final int action_menu_presenter=0x7f0e0003;

	public static final int action_messages_add=0x7f0e0490;

	public static final int action_messages_audio_call=0x7f0e048e;

	public static final int action_messages_delete=0x7f0e048a;

	public static final int action_messages_edit=0x7f0e0491;

	public static final int action_messages_video_call=0x7f0e048f;

	public static final int action_mode_bar=0x7f0e007b;

	public static final int action_mode_bar_stub=0x7f0e007a;

	public static final int action_mode_close_button=0x7f0e005f;

	public static final int action_next=0x7f0e0492;

	public static final int action_ok=0x7f0e0493;

	public static final int action_right=0x7f0e02a5;

	public static final int action_search=0x7f0e0494;

	public static final int action_settings=0x7f0e049a;

	public static final int action_show_archived=0x7f0e0499;

	/**
	 * 0x049b, entry 1179, is the highest value declared here. The class holds 1180 fields, and the
	 * span from 0x7f0e0000 to 0x7f0e049b holds exactly 1180 entries. A number above 0x7f0e049b is
	 * therefore the only kind in this range that cannot coincide with one already listed.
	 */
	public static final int action_voicemail_edit=0x7f0e049b;

	/**
	 * actions_row (0x008d) is followed by freecall 0x008e, freesms 0x008f, freevid 0x0090,
	 * int_call 0x0091 and int_sms 0x0092. So this row entry sits directly below the five item
	 * entries whose names appear elsewhere in the listing.
	 */
	public static final int actions_row=0x7f0e008d;

	public static final int activation_code=0x7f0e0093;

	public static final int activation_help_code=0x7f0e0094;

	public static final int active_call_attachment=0x7f0e0340;

	public static final int active_call_avatar=0x7f0e0339;

	public static final int active_call_avatar_container=0x7f0e032e;

	public static final int active_call_bottom_panel=0x7f0e033f;

	public static final int active_call_chat=0x7f0e0341;

	public static final int active_call_dialpad=0x7f0e0344;

	public static final int active_call_info_panel=0x7f0e0336;

	public static final int active_call_operations_panel=0x7f0e033a;

	public static final int active_call_screenlock_incoming_call_operations=0x7f0e034b;

	public static final int active_call_screenlock_incoming_call_operations_panel=0x7f0e034a;

	/**
	 * active_call_stub at 0x032c sits two entries below active_call_avatar_container at 0x032e.
	 * The entry between them, 0x032d, belongs to second_call_info_panel, which shows that numbers
	 * for names sharing a prefix interleave with numbers for other names.
	 */
	public static final int active_call_stub=0x7f0e032c;

	public static final int active_call_time=0x7f0e0338;

	public static final int active_call_toggle_hold=0x7f0e033d;

	/**
	 * By value the four toggles run mic 0x033b, speaker 0x033c, hold 0x033d, video 0x033e, while
	 * by name hold is declared first. The order of declarations says nothing about numeric order,
	 * so tables or arrays indexed by these IDs cannot rely on the listing.
	 */
	public static final int active_call_toggle_mic=0x7f0e033b;

	public static final int active_call_toggle_speaker=0x7f0e033c;

	public static final int active_call_toggle_video=0x7f0e033e;

	public static final int active_call_uri=0x7f0e0337;

	/**
	 * The three active_main_* entries 0x0346, 0x0347 and 0x0348 follow directly after
	 * calling_main_buttons_panel at 0x0345. Related names therefore sit far apart in the listing
	 * but next to each other by value.
	 */
	public static final int active_main_accept_call=0x7f0e0346;

	public static final int active_main_accept_video=0x7f0e0347;

	public static final int active_main_call_end=0x7f0e0348;

	public static final int activity_chooser_view_content=0x7f0e0060;

	public static final int activity_title=0x7f0e00b0;

	public static final int activity_title_icon=0x7f0e00af;

	public static final int activity_title_layout=0x7f0e00ae;

	public static final int activity_title_panel_contacts=0x7f0e01cb;

	public static final int activity_title_panel_messages=0x7f0e01cc;

	public static final int activity_title_presence=0x7f0e00b2;

	public static final int activity_title_typing=0x7f0e00b1;

	public static final int activity_title_typing_container=0x7f0e00b3;

	public static final int activity_view=0x7f0e013f;

	/**
	 * Java field names are case-sensitive, so adView with its capital V is a different identifier
	 * from any lower-case spelling. In character-code order it sorts before add because 'V' (86)
	 * is below 'd' (100).
	 */
	public static final int adView=0x7f0e020d;

	/**
	 * add through src_over fill the six consecutive entries 0x001a to 0x001f: add 0x001a (26),
	 * multiply 0x001b, screen 0x001c, src_atop 0x001d, src_in 0x001e and src_over 0x001f (31). In
	 * this listing they are scattered across the alphabet.
	 */
	public static final int add=0x7f0e001a;

	public static final int add_contact_icon=0x7f0e0112;

	public static final int add_empty_text=0x7f0e00cd;

	public static final int add_section=0x7f0e00c8;

	public static final int add_user_free_actions=0x7f0e00ce;

	public static final int add_user_paid_actions=0x7f0e00d4;

	/**
	 * adjust_height (0x0048) and adjust_width (0x0049) are adjacent by value as well as by name,
	 * one of the few pairs where listing order and numeric order agree.
	 */
	public static final int adjust_height=0x7f0e0048;

	public static final int adjust_width=0x7f0e0049;

	/**
	 * alertTitle (0x006c) sits inside a run of low entries with mixed naming styles: buttonPanel
	 * 0x0067, spacer 0x0068, parentPanel 0x0069, topPanel 0x006a, title_template 0x006b,
	 * alertTitle 0x006c, contentPanel 0x006d. Each spelling, camelCase or underscored, must be
	 * matched exactly by callers.
	 */
	public static final int alertTitle=0x7f0e006c;

	public static final int all=0x7f0e0033;

	public static final int always=0x7f0e0051;

	public static final int amounts_radio=0x7f0e00da;

	public static final int amounts_row=0x7f0e00d9;

	public static final int answer_left_arrow=0x7f0e0264;

	public static final int answer_right_arrow=0x7f0e0265;

	public static final int answer_top_arrow=0x7f0e0266;

	public static final int appbar=0x7f0e015e;

	public static final int area_spinner=0x7f0e01ff;

	public static final int arrow_left=0x7f0e0358;

	public static final int arrow_right=0x7f0e0359;

	/**
	 * asd is bound to entry 0x0233 (563), between drawer_close at 0x0232 and gc_participants_line
	 * at 0x0234. Like every field here it is only a name for a number, and a reference must use
	 * the same three characters to reach it.
	 */
	public static final int asd=0x7f0e0233;

	public static final int attachment_icon=0x7f0e03b2;

	public static final int auto=0x7f0e0021;

	/**
	 * avatar (0x02a9), avatar_container (0x01b4) and avatar_image (0x00ed) share a prefix but lie
	 * hundreds of entries apart. A shared name prefix is no sign of nearby values.
	 */
	public static final int avatar=0x7f0e02a9;

	public static final int avatar_container=0x7f0e01b4;

	public static final int avatar_image=0x7f0e00ed;

	public static final int avatar_status_icon=0x7f0e00ee;

	public static final int back=0x7f0e0150;

	public static final int back_btn=0x7f0e01a1;

	public static final int back_btn_icon=0x7f0e040c;

	public static final int back_btn_text=0x7f0e040d;

	public static final int beginning=0x7f0e0046;

	public static final int bonus_empty_text=0x7f0e03d4;

	public static final int bonus_items_section=0x7f0e03d5;

	public static final int bonus_min_desc=0x7f0e00f7;

	public static final int bonus_min_left=0x7f0e00f8;

	public static final int bonus_section=0x7f0e03d3;

	/**
	 * bottom (0x0024) belongs to a block of short names at 0x0020 to 0x0034 that includes
	 * wrap_content, fill, stroke, center, start, end, left, right and top. All of them are
	 * declared throughout the class in name order.
	 */
	public static final int bottom=0x7f0e0024;

	public static final int bottom_separator=0x7f0e0422;

	public static final int btn_groupchat_messages_new=0x7f0e02e4;

	public static final int btn_left=0x7f0e00fc;

	public static final int btn_message_rec_voice=0x7f0e02c6;

	public static final int btn_message_send=0x7f0e02c5;

	public static final int btn_message_toggle_emot_icons_picker=0x7f0e02a0;

	public static final int btn_messages_attachment=0x7f0e02c2;

	public static final int btn_messages_new=0x7f0e02e5;

	public static final int btn_pick_contact=0x7f0e01a6;

	/**
	 * btn_play (0x00e6, 230) and button_play (0x00a6, 166) are distinct fields with distinct
	 * values. Picking the wrong one compiles without complaint but refers to a different entry.
	 * The same holds for btn_record 0x00e2 against button_record 0x00a0, and btn_stop 0x00e3
	 * against button_stop 0x00a1.
	 */
	public static final int btn_play=0x7f0e00e6;

	public static final int btn_record=0x7f0e00e2;

	/**
	 * btn_record_again (0x00e0) and btn_record (0x00e2) are two apart, with line_left at 0x00e1
	 * between them. btn_send 0x00e4, line_right 0x00e5 and btn_play 0x00e6 continue the same run.
	 */
	public static final int btn_record_again=0x7f0e00e0;

	public static final int btn_right=0x7f0e00fd;

	public static final int btn_send=0x7f0e00e4;

	public static final int btn_stop=0x7f0e00e3;

	public static final int buttonPanel=0x7f0e0067;

	public static final int button_cancel=0x7f0e01f1;

	public static final int button_change_camera=0x7f0e009c;

	/**
	 * button_layer_recorder (0x009b) and button_layer_player (0x00a3) bracket a run. It holds
	 * button_change_camera 0x009c, button_recording_indicator 0x009d, button_torch 0x009e,
	 * progress 0x009f, button_record 0x00a0, button_stop 0x00a1 and textView_duration_left 0x00a2.
	 */
	public static final int button_layer_player=0x7f0e00a3;

	public static final int button_layer_recorder=0x7f0e009b;

	public static final int button_ok=0x7f0e01f0;

	public static final int button_pause=0x7f0e00a5;

	public static final int button_play=0x7f0e00a6;

	public static final int button_record=0x7f0e00a0;

	public static final int button_recording_indicator=0x7f0e009d;

	public static final int button_stop=0x7f0e00a1;

	public static final int button_torch=0x7f0e009e;

	public static final int buy_new_section=0x7f0e01fa;

	public static final int buy_section=0x7f0e01fc;

	public static final int buy_show=0x7f0e01fb;

	/**
	 * call_avatar (0x034f) is one above its container call_avatar_container (0x034e). The three
	 * call_incoming_* entries follow at 0x0350, 0x0351 and 0x0352.
	 */
	public static final int call_avatar=0x7f0e034f;

	public static final int call_avatar_container=0x7f0e034e;

	public static final int call_end_btn=0x7f0e010a;

	public static final int call_fragment_container=0x7f0e0096;

	/**
	 * call_incoming_accept 0x0350, call_incoming_accept_video 0x0351 and call_incoming_reject
	 * 0x0352 form a consecutive trio. Parallel names such as call_operation_answer_audio 0x0267
	 * and active_main_accept_call 0x0346 carry entirely different numbers, so similar-sounding IDs
	 * are never interchangeable.
	 */
	public static final int call_incoming_accept=0x7f0e0350;

	public static final int call_incoming_accept_video=0x7f0e0351;

	public static final int call_incoming_reject=0x7f0e0352;

	/**
	 * The three call_log_filter_* values are consecutive, 0x00f9, 0x00fa and 0x00fb, and are
	 * followed by btn_left 0x00fc and btn_right 0x00fd.
	 */
	public static final int call_log_filter_in_out=0x7f0e00f9;

	public static final int call_log_filter_missed=0x7f0e00fa;

	public static final int call_log_filter_voicemail=0x7f0e00fb;

	public static final int call_mute_btn=0x7f0e0108;

	public static final int call_operation_answer_audio=0x7f0e0267;

	public static final int call_operation_answer_video=0x7f0e0268;

	public static final int call_operation_reject=0x7f0e0269;

	/**
	 * By value the outgoing set runs toggle_mic 0x0353, toggle_speaker 0x0354, end 0x0355, close
	 * 0x0356, while the listing puts close first. Code indexing arrays by entry order would see
	 * the numeric order, not this one.
	 */
	public static final int call_outgoing_close=0x7f0e0356;

	public static final int call_outgoing_end=0x7f0e0355;

	public static final int call_outgoing_toggle_mic=0x7f0e0353;

	public static final int call_outgoing_toggle_speaker=0x7f0e0354;

	public static final int call_panel=0x7f0e0105;

	public static final int call_quality_btn=0x7f0e0214;

	public static final int call_quality_indicator=0x7f0e0126;

	public static final int call_rate=0x7f0e017b;

	/**
	 * call_second_* (0x00fe to 0x0104) and second_call_* (0x032d to 0x0335) are two separate sets
	 * of names. For example call_second_avatar is 0x00ff while second_call_avatar is 0x032f.
	 * Swapping prefixes changes the number, not just the spelling.
	 */
	public static final int call_second_audio_btn=0x7f0e0102;

	public static final int call_second_avatar=0x7f0e00ff;

	public static final int call_second_container=0x7f0e00fe;

	public static final int call_second_end_btn=0x7f0e0104;

	public static final int call_second_time=0x7f0e0101;

	public static final int call_second_uri=0x7f0e0100;

	public static final int call_second_video_btn=0x7f0e0103;

	public static final int call_speaker_btn=0x7f0e0109;

	public static final int call_srtp_indicator=0x7f0e0127;

	public static final int call_status=0x7f0e01cf;

	public static final int call_time=0x7f0e0107;

	public static final int call_uri=0x7f0e0106;

	/**
	 * Several dialpad-like names carry unrelated values: calling_dialpad 0x0349,
	 * active_call_dialpad 0x0344, dialer_dialpad 0x01e6 and popup_dialpad 0x01bf. Each is a
	 * separate constant.
	 */
	public static final int calling_dialpad=0x7f0e0349;

	public static final int calling_dots_animation=0x7f0e047f;

	public static final int calling_image=0x7f0e010f;

	public static final int calling_main_buttons_panel=0x7f0e0345;

	public static final int calling_menu_call_info=0x7f0e0481;

	public static final int calling_more_add_call=0x7f0e0343;

	public static final int calling_more_transfer=0x7f0e0342;

	public static final int calllog_icon=0x7f0e0170;

	public static final int calllog_message=0x7f0e012b;

	public static final int calllog_remove_ib=0x7f0e016f;

	/**
	 * The calllog_* names (calllog_icon 0x0170, calllog_row_name 0x012e and others) and the
	 * callslog_* names (callslog_icon 0x0130 and others) are distinct prefixes. A single letter
	 * decides which entry a reference reaches.
	 */
	public static final int calllog_row_date_day=0x7f0e012f;

	public static final int calllog_row_date_time=0x7f0e0131;

	public static final int calllog_row_day=0x7f0e0173;

	public static final int calllog_row_duration=0x7f0e0171;

	public static final int calllog_row_name=0x7f0e012e;

	public static final int calllog_row_status=0x7f0e0134;

	public static final int calllog_row_time=0x7f0e0172;

	/**
	 * callmode_dialog_audio 0x0129 and callmode_dialog_video 0x012a are adjacent. The other
	 * callmode_dialog_* entries lie in a different region: freeaudio 0x041b, freevideo 0x041d and
	 * the remaining one 0x041f.
	 */
	public static final int callmode_dialog_audio=0x7f0e0129;

	public static final int callmode_dialog_audio_vippie=0x7f0e041f;

	public static final int callmode_dialog_freeaudio=0x7f0e041b;

	public static final int callmode_dialog_freevideo=0x7f0e041d;

	public static final int callmode_dialog_video=0x7f0e012a;

	public static final int calls_list=0x7f0e032b;

	public static final int callslog_bottom_bar=0x7f0e012c;

	public static final int callslog_icon=0x7f0e0130;

	public static final int callslog_list_button_details=0x7f0e0135;

	public static final int callslog_list_row_external=0x7f0e0133;

	public static final int callslog_try_number=0x7f0e0132;

	/**
	 * The sixteen callthrough_* fields fill 0x0433 to 0x0442 with no gap. In value order they run
	 * text, enable, countries_container, spinner_text_container, spinner, access_number_container,
	 * number_label, number_container, number, call_options_container, spinner_wifi, spinner_gsm,
	 * spinner_offline_container, spinner_offline, spinner_pause_container, spinner_pause.
	 */
	public static final int callthrough_access_number_container=0x7f0e0438;

	public static final int callthrough_call_options_container=0x7f0e043c;

	public static final int callthrough_countries_container=0x7f0e0435;

	public static final int callthrough_enable=0x7f0e0434;

	public static final int callthrough_number=0x7f0e043b;

	public static final int callthrough_number_container=0x7f0e043a;

	public static final int callthrough_number_label=0x7f0e0439;

	public static final int callthrough_spinner=0x7f0e0437;

	public static final int callthrough_spinner_gsm=0x7f0e043e;

	public static final int callthrough_spinner_offline=0x7f0e0440;

	public static final int callthrough_spinner_offline_container=0x7f0e043f;

	public static final int callthrough_spinner_pause=0x7f0e0442;

	public static final int callthrough_spinner_pause_container=0x7f0e0441;

	public static final int callthrough_spinner_text_container=0x7f0e0436;

	public static final int callthrough_spinner_wifi=0x7f0e043d;

	public static final int callthrough_text=0x7f0e0433;

	/**
	 * camera (0x0474) sits between wallpaper_galery at 0x0473 and choose_galery at 0x0475, with
	 * reset following at 0x0476. Four names far apart alphabetically thus take four consecutive
	 * entries.
	 */
	public static final int camera=0x7f0e0474;

	public static final int cancel=0x7f0e01c9;

	public static final int cancel_action=0x7f0e0362;

	public static final int caption=0x7f0e031a;

	public static final int center=0x7f0e0025;

	public static final int center_horizontal=0x7f0e0026;

	public static final int center_vertical=0x7f0e0027;

	public static final int checkbox=0x7f0e0075;

	/**
	 * The seven checkrate_* entries run 0x0141 to 0x0147 in the order title, prefix, destination
	 * value, rate value, duration value, btn_checkrate, btn_cancel. Both buttons come after the
	 * info values even though btn_cancel sorts first by name.
	 */
	public static final int checkrate_btn_cancel=0x7f0e0147;

	public static final int checkrate_btn_checkrate=0x7f0e0146;

	public static final int checkrate_info_destination_value=0x7f0e0143;

	public static final int checkrate_info_duration_value=0x7f0e0145;

	public static final int checkrate_info_rate_value=0x7f0e0144;

	public static final int checkrate_prefix=0x7f0e0142;

	public static final int checkrate_title=0x7f0e0141;

	public static final int choice_account_name=0x7f0e0427;

	public static final int choose_galery=0x7f0e0475;

	public static final int chronometer=0x7f0e0368;

	public static final int circle=0x7f0e0034;

	public static final int circle_background=0x7f0e0262;

	/**
	 * clickRemove 0x0040, flingRemove 0x0041, onDown 0x0042, onLongPress 0x0043 and onMove 0x0044
	 * are consecutive. mini follows at 0x0045 and beginning at 0x0046.
	 */
	public static final int clickRemove=0x7f0e0040;

	public static final int clip_horizontal=0x7f0e0030;

	public static final int clip_vertical=0x7f0e0031;

	public static final int close_btn=0x7f0e01a3;

	/**
	 * The three codec_* entries follow straight on from the checkrate block: codec_enabled 0x0148,
	 * codec_name 0x0149, codec_drag_handle 0x014a, then group_name 0x014b.
	 */
	public static final int codec_drag_handle=0x7f0e014a;

	public static final int codec_enabled=0x7f0e0148;

	public static final int codec_name=0x7f0e0149;

	public static final int collapseActionView=0x7f0e0052;

	public static final int collapsing_toolbar=0x7f0e015f;

	public static final int component=0x7f0e02aa;

	public static final int conference_calls_list=0x7f0e035a;

	public static final int confirm=0x7f0e0151;

	public static final int confirm_password=0x7f0e0379;

	/**
	 * contact_actions_layout at 0x0152 is one below the four entries it lists by name: call
	 * 0x0153, sms 0x0154, video 0x0155 and button_transparent 0x0156.
	 */
	public static final int contact_actions_button_transparent=0x7f0e0156;

	public static final int contact_actions_call=0x7f0e0153;

	public static final int contact_actions_layout=0x7f0e0152;

	public static final int contact_actions_sms=0x7f0e0154;

	public static final int contact_actions_video=0x7f0e0155;

	public static final int contact_block=0x7f0e018c;

	public static final int contact_block_status=0x7f0e0169;

	public static final int contact_block_switch=0x7f0e018d;

	public static final int contact_callog_incoming=0x7f0e0371;

	public static final int contact_callog_outgoing=0x7f0e0373;

	public static final int contact_checkrate_call_progress=0x7f0e017c;

	public static final int contact_checkrate_sms_progress=0x7f0e017e;

	public static final int contact_delete=0x7f0e0486;

	public static final int contact_edit=0x7f0e0485;

	/**
	 * contact_firstname (0x015c) and contact_lastname (0x015d) are distinct from first_name_val
	 * 0x00bb, last_name_val 0x00bc, profile_first_name_val 0x0193 and profile_last_name_val
	 * 0x0195. Each name-like pair resolves to its own entries.
	 */
	public static final int contact_firstname=0x7f0e015c;

	public static final int contact_info_avatar_section_fake=0x7f0e031c;

	public static final int contact_info_base_call_message_section=0x7f0e016d;

	public static final int contact_info_bottom_bar=0x7f0e047e;

	public static final int contact_info_country=0x7f0e0166;

	public static final int contact_info_edit=0x7f0e047b;

	public static final int contact_info_email=0x7f0e0162;

	public static final int contact_info_flag=0x7f0e0165;

	public static final int contact_info_found_user_section=0x7f0e0164;

	public static final int contact_info_image=0x7f0e047a;

	public static final int contact_info_info_section=0x7f0e0160;

	public static final int contact_info_invite_btn=0x7f0e0178;

	public static final int contact_info_invite_layout=0x7f0e0177;

	public static final int contact_info_invite_section=0x7f0e0374;

	public static final int contact_info_invite_text=0x7f0e0375;

	public static final int contact_info_name=0x7f0e0163;

	/**
	 * The contact_info_options_* fields fall between 0x0180 (panel) and 0x0191 (mute_switch).
	 * Other entries are interleaved, for example contact_starred_messages 0x0183 and starred_count
	 * 0x0184.
	 */
	public static final int contact_info_options_background_image_button=0x7f0e0189;

	public static final int contact_info_options_background_image_image=0x7f0e018a;

	public static final int contact_info_options_custom_notifications_button=0x7f0e0187;

	public static final int contact_info_options_groups_in_common_button=0x7f0e0185;

	public static final int contact_info_options_groups_in_common_number=0x7f0e0186;

	public static final int contact_info_options_media_links_docs_button=0x7f0e0181;

	public static final int contact_info_options_media_links_docs_number=0x7f0e0182;

	public static final int contact_info_options_mute_button=0x7f0e018e;

	public static final int contact_info_options_mute_date=0x7f0e0190;

	public static final int contact_info_options_mute_switch=0x7f0e0191;

	public static final int contact_info_options_mute_text=0x7f0e018f;

	public static final int contact_info_options_panel=0x7f0e0180;

	public static final int contact_info_options_personal_details=0x7f0e0188;

	public static final int contact_info_presence_status=0x7f0e0168;

	public static final int contact_info_presence_text_section=0x7f0e0161;

	public static final int contact_info_status=0x7f0e0167;

	public static final int contact_info_title=0x7f0e01a2;

	public static final int contact_input_panel=0x7f0e01a4;

	/**
	 * For the contact_int_* fields, each row entry sits one below its item: call_row 0x00d5 then
	 * call 0x00d6, sms_row 0x00d7 then sms 0x00d8. contact_int_row itself is far off at 0x017a.
	 */
	public static final int contact_int_call=0x7f0e00d6;

	public static final int contact_int_call_row=0x7f0e00d5;

	public static final int contact_int_row=0x7f0e017a;

	public static final int contact_int_sms=0x7f0e00d8;

	public static final int contact_int_sms_row=0x7f0e00d7;

	public static final int contact_lastname=0x7f0e015d;

	public static final int contact_numbers_list=0x7f0e016c;

	public static final int contact_personal_details_country=0x7f0e019d;

	public static final int contact_personal_details_flag=0x7f0e019c;

	public static final int contact_share=0x7f0e017f;

	public static final int contact_starred_messages=0x7f0e0183;

	public static final int contacts_actions=0x7f0e01b8;

	public static final int contacts_actions_clicable=0x7f0e01b3;

	public static final int contacts_activity_add_to_navite_phonebook=0x7f0e0157;

	public static final int contacts_activity_show_user_add_activity=0x7f0e0158;

	public static final int contacts_activity_title=0x7f0e01a7;

	public static final int contacts_bottom=0x7f0e01ab;

	public static final int contacts_call_log_section=0x7f0e016e;

	public static final int contacts_call_log_section_incoming=0x7f0e0370;

	public static final int contacts_call_log_section_outgoing=0x7f0e0372;

	/**
	 * The three contacts_filter_* entries take 0x01ac to 0x01ae, with all first and favorites
	 * last, so their numeric order differs from their order in the listing.
	 */
	public static final int contacts_filter_all=0x7f0e01ac;

	public static final int contacts_filter_favorites=0x7f0e01ae;

	public static final int contacts_filter_vippie=0x7f0e01ad;

	public static final int contacts_info_numbers_number=0x7f0e0175;

	public static final int contacts_info_numbers_type=0x7f0e0176;

	public static final int contacts_invite=0x7f0e01b1;

	public static final int contacts_invite_container=0x7f0e01bb;

	public static final int contacts_invite_text=0x7f0e01bc;

	public static final int contacts_is_default_number=0x7f0e0174;

	public static final int contacts_list=0x7f0e01aa;

	public static final int contacts_list_contacts=0x7f0e01af;

	public static final int contacts_list_parent_layout=0x7f0e01b2;

	public static final int contacts_message=0x7f0e01b0;

	public static final int contacts_row_im_icon=0x7f0e01b9;

	public static final int contacts_row_name=0x7f0e01b5;

	public static final int contacts_row_presence=0x7f0e01b6;

	public static final int contacts_row_presence_status=0x7f0e01ba;

	public static final int contacts_search=0x7f0e01a8;

	public static final int contacts_search_clear=0x7f0e01a9;

	public static final int contacts_select_contact=0x7f0e01b7;

	public static final int contentPanel=0x7f0e006d;

	public static final int content_frame=0x7f0e00f1;

	public static final int content_layout=0x7f0e035b;

	public static final int control_panel=0x7f0e010b;

	public static final int country_row=0x7f0e00be;

	public static final int country_spinner=0x7f0e01e8;

	public static final int create=0x7f0e00c9;

	public static final int credit_transfer_contact_text=0x7f0e01c3;

	public static final int credit_transfer_transfer_text=0x7f0e01c6;

	public static final int crop_bar=0x7f0e0317;

	public static final int crop_cancel=0x7f0e0318;

	public static final int custom=0x7f0e0073;

	public static final int customPanel=0x7f0e0072;

	public static final int custom_dialog_action_container=0x7f0e01d3;

	public static final int custom_dialog_cancel=0x7f0e01d4;

	public static final int custom_dialog_ok=0x7f0e01d5;

	/**
	 * jeden 0x00a7, dwa 0x00a8, trzy 0x00a9, cztery 0x00aa, piec 0x00ab and szesc 0x00ac are six
	 * consecutive entries, 167 to 172, in that order. In the listing they are scattered among
	 * names starting with c, d, j, p, s and t.
	 */
	public static final int cztery=0x7f0e00aa;

	public static final int dark=0x7f0e0059;

	public static final int date=0x7f0e02a2;

	public static final int decor_content_parent=0x7f0e007c;

	public static final int default_activity_button=0x7f0e0063;

	public static final int description=0x7f0e0276;

	public static final int design_bottom_sheet=0x7f0e01d7;

	public static final int design_menu_item_action_area=0x7f0e01de;

	public static final int design_menu_item_action_area_stub=0x7f0e01dd;

	public static final int design_menu_item_text=0x7f0e01dc;

	public static final int design_navigation_view=0x7f0e01db;

	public static final int details_accept=0x7f0e01e4;

	public static final int details_country_spiner=0x7f0e01e0;

	public static final int details_date=0x7f0e01e2;

	public static final int details_date_frame=0x7f0e01e1;

	public static final int details_delete=0x7f0e01e3;

	public static final int dialer_content=0x7f0e01e5;

	public static final int dialer_dialpad=0x7f0e01e6;

	public static final int dialer_mgs_search_tv=0x7f0e0417;

	public static final int dialer_msg_search_out=0x7f0e041e;

	public static final int dialog_base_msg=0x7f0e01ef;

	public static final int dialog_container=0x7f0e01d2;

	public static final int dialog_scroll_view=0x7f0e01d1;

	public static final int dialog_title=0x7f0e0329;

	public static final int dialog_title_custom=0x7f0e0128;

	public static final int dialog_view=0x7f0e0140;

	public static final int dialpad_bottom_line_view=0x7f0e0121;

	public static final int dialpad_btn=0x7f0e01bd;

	/**
	 * The digit keys fill a contiguous run: dialpad_btn_1 is 0x0115 (277, full value 2131624213)
	 * through dialpad_btn_9 at 0x011d (285). Then come dialpad_btn_ast 0x011e, dialpad_btn_0
	 * 0x011f and dialpad_btn_hash 0x0120. The 0 key therefore sits after the star key by value
	 * although it is declared first.
	 */
	public static final int dialpad_btn_0=0x7f0e011f;

	public static final int dialpad_btn_1=0x7f0e0115;

	public static final int dialpad_btn_2=0x7f0e0116;

	public static final int dialpad_btn_3=0x7f0e0117;

	public static final int dialpad_btn_4=0x7f0e0118;

	public static final int dialpad_btn_5=0x7f0e0119;

	public static final int dialpad_btn_6=0x7f0e011a;

	public static final int dialpad_btn_7=0x7f0e011b;

	public static final int dialpad_btn_8=0x7f0e011c;

	public static final int dialpad_btn_9=0x7f0e011d;

	public static final int dialpad_btn_ast=0x7f0e011e;

	/**
	 * After the digits, the run continues with dialpad_bottom_line_view 0x0121,
	 * dialpad_btn_balance 0x0122, dialpad_btn_dialer_call 0x0123, dialpad_btn_bckspace 0x0124 and
	 * hide_dialpad_button 0x0125.
	 */
	public static final int dialpad_btn_balance=0x7f0e0122;

	public static final int dialpad_btn_bckspace=0x7f0e0124;

	public static final int dialpad_btn_dialer_call=0x7f0e0123;

	public static final int dialpad_btn_hash=0x7f0e0120;

	public static final int dialpad_button_recents=0x7f0e012d;

	public static final int dialpad_checkrate=0x7f0e0114;

	/**
	 * Before the digit keys come dialpad_number_line_view 0x0110, dialpad_status_bar 0x0111,
	 * add_contact_icon 0x0112, dialpad_number 0x0113 and dialpad_checkrate 0x0114. Entries 0x0110
	 * to 0x0125 are thus taken by dialpad-related names plus add_contact_icon.
	 */
	public static final int dialpad_number=0x7f0e0113;

	public static final int dialpad_number_line_view=0x7f0e0110;

	public static final int dialpad_status_bar=0x7f0e0111;

	public static final int did_spiner_text=0x7f0e0208;

	public static final int dids_details_section=0x7f0e0327;

	/**
	 * disableHome 0x000e, homeAsUp 0x000f, none 0x0010, showCustom 0x0011, showHome 0x0012,
	 * showTitle 0x0013 and useLogo 0x0014 form one consecutive run among the lowest entries.
	 */
	public static final int disableHome=0x7f0e000e;

	public static final int dots=0x7f0e0273;

	public static final int drawer_close=0x7f0e0232;

	public static final int drawer_layout=0x7f0e020c;

	public static final int drawer_toolbar=0x7f0e0231;

	public static final int dwa=0x7f0e00a8;

	public static final int edit_query=0x7f0e0080;

	public static final int edt_message_content=0x7f0e02c4;

	public static final int edt_recipient_number=0x7f0e01a5;

	public static final int email=0x7f0e0279;

	public static final int emot_icons_picker=0x7f0e02cb;

	public static final int empty_list=0x7f0e020b;

	public static final int empty_space_for_conference_bar=0x7f0e023a;

	public static final int encoder_stat_call=0x7f0e0215;

	public static final int end=0x7f0e0028;

	public static final int end_padder=0x7f0e036c;

	/**
	 * enterAlways 0x0015, enterAlwaysCollapsed 0x0016, exitUntilCollapsed 0x0017, scroll 0x0018
	 * and snap 0x0019 run straight on from useLogo at 0x0014 and lead into add at 0x001a.
	 */
	public static final int enterAlways=0x7f0e0015;

	public static final int enterAlwaysCollapsed=0x7f0e0016;

	public static final int enter_old_pass_section=0x7f0e042c;

	public static final int enter_old_password=0x7f0e0377;

	public static final int enter_password=0x7f0e0378;

	public static final int enter_status_et=0x7f0e0432;

	public static final int exit=0x7f0e00ec;

	public static final int exitUntilCollapsed=0x7f0e0017;

	public static final int exit_buttons=0x7f0e00eb;

	public static final int expand_activities_button=0x7f0e0061;

	public static final int expanded_menu=0x7f0e0074;

	public static final int fab_container=0x7f0e02da;

	public static final int face=0x7f0e026e;

	public static final int faces_row=0x7f0e03a1;

	public static final int feedback_bg=0x7f0e0258;

	public static final int feedback_caracters_left=0x7f0e025a;

	public static final int feedback_send=0x7f0e025b;

	public static final int feedback_text=0x7f0e0259;

	/**
	 * fill is 0x0022, but fill_horizontal is 0x0032 and fill_vertical 0x0029. Names that read as a
	 * set need not hold neighbouring numbers, and each must be referenced by its own field.
	 */
	public static final int fill=0x7f0e0022;

	public static final int fill_horizontal=0x7f0e0032;

	public static final int fill_vertical=0x7f0e0029;

	public static final int first_name_val=0x7f0e00bb;

	public static final int fixed=0x7f0e005b;

	public static final int flag=0x7f0e0207;

	public static final int flingRemove=0x7f0e0041;

	public static final int found_country=0x7f0e00c0;

	public static final int found_flag=0x7f0e00bf;

	public static final int found_section2=0x7f0e00b7;

	public static final int found_user_info=0x7f0e00b8;

	public static final int found_vippie_msg_section=0x7f0e041a;

	public static final int frame=0x7f0e0099;

	public static final int frame1=0x7f0e02be;

	public static final int frameLayout1=0x7f0e0211;

	public static final int frame_section_audio=0x7f0e02b3;

	public static final int freecall=0x7f0e008e;

	public static final int freesms=0x7f0e008f;

	public static final int freevid=0x7f0e0090;

	public static final int gallery_icon=0x7f0e025f;

	public static final int gallery_info_icon_small=0x7f0e025e;

	public static final int gallery_info_label=0x7f0e025d;

	public static final int gallery_info_section=0x7f0e025c;

	public static final int gallery_message=0x7f0e021b;

	public static final int gallery_recycler=0x7f0e021c;

	public static final int gallery_selection=0x7f0e0260;

	/**
	 * The gc_* fields span roughly 0x00ef to 0x0489: gc_avatar_background is 0x00ef and
	 * gc_action_messages_settings 0x0489. Most of them cluster between 0x021d and 0x0243.
	 */
	public static final int gc_action_btn_container=0x7f0e0235;

	public static final int gc_action_btn_text=0x7f0e0237;

	public static final int gc_action_call_conference=0x7f0e0488;

	public static final int gc_action_icon=0x7f0e0236;

	public static final int gc_action_messages_settings=0x7f0e0489;

	public static final int gc_action_text=0x7f0e0226;

	public static final int gc_add_member_container=0x7f0e022f;

	public static final int gc_add_member_icon=0x7f0e0230;

	public static final int gc_avatar_background=0x7f0e00ef;

	public static final int gc_delete_btn_container=0x7f0e0238;

	public static final int gc_drawer_list=0x7f0e022e;

	public static final int gc_group_date=0x7f0e022b;

	public static final int gc_member_option_item=0x7f0e021d;

	public static final int gc_menu_action_btn=0x7f0e0228;

	public static final int gc_menu_remove_user=0x7f0e023f;

	public static final int gc_menu_user_admin=0x7f0e0240;

	public static final int gc_menu_user_avatar=0x7f0e00f0;

	public static final int gc_menu_user_container=0x7f0e023b;

	public static final int gc_menu_user_name=0x7f0e023c;

	public static final int gc_menu_user_status=0x7f0e023d;

	public static final int gc_menu_user_status_icon=0x7f0e023e;

	public static final int gc_message_activity_drawer_layout=0x7f0e0241;

	public static final int gc_message_activity_menu=0x7f0e0243;

	public static final int gc_participants_line=0x7f0e0234;

	public static final int gc_participants_text=0x7f0e022c;

	public static final int gc_profile_buttons_container=0x7f0e021e;

	public static final int gc_profile_call=0x7f0e0223;

	public static final int gc_profile_kick=0x7f0e0225;

	public static final int gc_profile_make_admin=0x7f0e0220;

	public static final int gc_profile_make_admin_text=0x7f0e0221;

	public static final int gc_profile_message=0x7f0e0224;

	public static final int gc_profile_name=0x7f0e021f;

	public static final int gc_profile_view=0x7f0e0222;

	public static final int gc_search_text=0x7f0e022d;

	public static final int gc_subject_container=0x7f0e0229;

	public static final int gc_subject_edit=0x7f0e022a;

	public static final int glview_call=0x7f0e0095;

	public static final int go=0x7f0e0274;

	public static final int go_btn_icon=0x7f0e0212;

	public static final int go_btn_text=0x7f0e0213;

	public static final int go_to_message=0x7f0e0278;

	/**
	 * The greeting_voicemail_* entries are consecutive from 0x0443 to 0x0448 in the order mic,
	 * play, text_left, text_center, delete, time. That differs from the alphabetical order above.
	 */
	public static final int greeting_voicemail_delete=0x7f0e0447;

	public static final int greeting_voicemail_mic=0x7f0e0443;

	public static final int greeting_voicemail_play=0x7f0e0444;

	public static final int greeting_voicemail_text_center=0x7f0e0446;

	public static final int greeting_voicemail_text_left=0x7f0e0445;

	public static final int greeting_voicemail_time=0x7f0e0448;

	public static final int grid_emot_icons=0x7f0e02a6;

	public static final int group_chat_leave=0x7f0e0239;

	public static final int group_name=0x7f0e014b;

	public static final int group_name_members=0x7f0e014c;

	public static final int groupchat_avatar=0x7f0e0246;

	public static final int groupchat_bar_user_name=0x7f0e0227;

	public static final int groupchat_dialog_invite_user=0x7f0e0245;

	public static final int groupchat_dialog_remove_user=0x7f0e0244;

	public static final int groupchat_text_invite_user=0x7f0e03a9;

	public static final int headline=0x7f0e0275;

	public static final int help_facebook_text=0x7f0e0253;

	public static final int help_faq_row=0x7f0e0251;

	public static final int help_feedback_row=0x7f0e0252;

	public static final int help_icon_fb=0x7f0e0254;

	public static final int help_icon_twitter=0x7f0e0256;

	public static final int help_twitter_text=0x7f0e0255;

	public static final int hide_dialpad_button=0x7f0e0125;

	public static final int home=0x7f0e0004;

	public static final int homeAsUp=0x7f0e000f;

	public static final int hud_fragment_container=0x7f0e0098;

	/**
	 * hudview_container at 0x0216 is followed by hud_stat_bwe 0x0217, hud_stat_connection 0x0218,
	 * hud_stat_video_send 0x0219 and hud_stat_video_recv 0x021a. By value send comes before recv,
	 * the reverse of the listing.
	 */
	public static final int hud_stat_bwe=0x7f0e0217;

	public static final int hud_stat_connection=0x7f0e0218;

	public static final int hud_stat_video_recv=0x7f0e021a;

	public static final int hud_stat_video_send=0x7f0e0219;

	public static final int hudview_container=0x7f0e0216;

	public static final int hybrid=0x7f0e004e;

	/**
	 * ib1 to ib5 take 0x03a2 to 0x03a6 in numeric order, directly after faces_row at 0x03a1 and
	 * before ok at 0x03a7.
	 */
	public static final int ib1=0x7f0e03a2;

	public static final int ib2=0x7f0e03a3;

	public static final int ib3=0x7f0e03a4;

	public static final int ib4=0x7f0e03a5;

	public static final int ib5=0x7f0e03a6;

	public static final int icon=0x7f0e0065;

	public static final int icon_only=0x7f0e0056;

	public static final int ifRoom=0x7f0e0053;

	public static final int image=0x7f0e0062;

	public static final int imageView1=0x7f0e0478;

	public static final int image_crop=0x7f0e048d;

	public static final int image_delete=0x7f0e048b;

	public static final int image_rotate=0x7f0e048c;

	public static final int info=0x7f0e036b;

	public static final int info_text=0x7f0e026c;

	public static final int info_text_title=0x7f0e0271;

	public static final int int_call=0x7f0e0091;

	public static final int int_sms=0x7f0e0092;

	public static final int internal_avatar=0x7f0e02a1;

	public static final int invite_avatar=0x7f0e03a8;

	public static final int invite_btn=0x7f0e00c3;

	public static final int invite_dialog=0x7f0e0421;

	public static final int invite_section=0x7f0e00c2;

	public static final int item_touch_helper_previous_elevation=0x7f0e0005;

	public static final int jeden=0x7f0e00a7;

	public static final int jid_edt=0x7f0e047c;

	public static final int label=0x7f0e03d0;

	public static final int label_numbers=0x7f0e03de;

	public static final int label_plans=0x7f0e03da;

	public static final int label_rates=0x7f0e03dc;

	public static final int last_name_val=0x7f0e00bc;

	public static final int layout=0x7f0e0261;

	public static final int layout_help_text=0x7f0e0257;

	public static final int layout_message_send_send_attachment=0x7f0e02c3;

	public static final int layout_root=0x7f0e0295;

	public static final int left=0x7f0e002a;

	public static final int left_drawer=0x7f0e0210;

	public static final int light=0x7f0e005a;

	/**
	 * line1 (0x0366) and line3 (0x036a) are four entries apart. time 0x0367, chronometer 0x0368
	 * and text2 0x0369 fill the gap, and info follows at 0x036b.
	 */
	public static final int line1=0x7f0e0366;

	public static final int line3=0x7f0e036a;

	public static final int line_left=0x7f0e00e1;

	public static final int line_right=0x7f0e00e5;

	public static final int list=0x7f0e00f4;

	public static final int listMode=0x7f0e000b;

	public static final int list_item=0x7f0e0064;

	public static final int list_section=0x7f0e00ca;

	public static final int list_view=0x7f0e0467;

	public static final int lock=0x7f0e026a;

	public static final int login_id_text=0x7f0e03ff;

	public static final int login_password=0x7f0e03e4;

	public static final int main_panel=0x7f0e02c1;

	public static final int main_plan_row=0x7f0e0384;

	/**
	 * The map_* fields fill 0x027b to 0x0285 contiguously, starting with map 0x027b and ending
	 * with map_address 0x0285. map_acitivty_search_btn at 0x0280 is referenced by that exact
	 * spelling.
	 */
	public static final int map=0x7f0e027b;

	public static final int map_acitivty_search_btn=0x7f0e0280;

	public static final int map_activity_autocomplete_container=0x7f0e027e;

	public static final int map_activity_autocomplete_tv=0x7f0e027f;

	public static final int map_activity_mymapLocationButton=0x7f0e0281;

	public static final int map_address=0x7f0e0285;

	public static final int map_editTitle=0x7f0e027c;

	public static final int map_edittitle_delete=0x7f0e0282;

	public static final int map_edittitle_edit=0x7f0e0283;

	public static final int map_goButton=0x7f0e027d;

	public static final int map_title=0x7f0e0284;

	public static final int media_actions=0x7f0e0364;

	public static final int merge_btn=0x7f0e010c;

	/**
	 * The compiler matches field names character for character, so this name must be written
	 * exactly as declared. Its value 0x02ae sits between messages_list_row_audio_stop at 0x02ad
	 * and messages_list_row_audio_player_duration at 0x02af.
	 */
	public static final int messadpges_list_row_audio_player_progress_bar=0x7f0e02ae;

	public static final int message=0x7f0e00f3;

	/**
	 * message1 (0x00e9) and message2 (0x00ea) are adjacent. message without a suffix is 0x00f3, a
	 * separate entry.
	 */
	public static final int message1=0x7f0e00e9;

	public static final int message2=0x7f0e00ea;

	public static final int message_attachment_progress_bar=0x7f0e02b9;

	public static final int message_body_container=0x7f0e03b1;

	public static final int message_info_gc_delivered_date=0x7f0e0290;

	public static final int message_info_gc_delivered_label=0x7f0e028e;

	public static final int message_info_gc_displayname=0x7f0e028c;

	public static final int message_info_gc_read_date=0x7f0e028f;

	public static final int message_info_gc_read_label=0x7f0e028d;

	public static final int message_notification_close_btn=0x7f0e01d0;

	public static final int message_type_dialog_sip=0x7f0e0296;

	public static final int message_type_dialog_xmpp=0x7f0e0297;

	public static final int messages_attachment_gallery=0x7f0e0298;

	public static final int messages_attachment_photo=0x7f0e0299;

	public static final int messages_attachment_record_video=0x7f0e029a;

	public static final int messages_attachment_send_locations=0x7f0e029c;

	public static final int messages_attachment_send_locations_line=0x7f0e029b;

	public static final int messages_attachment_share_contact=0x7f0e029e;

	public static final int messages_attachment_share_document=0x7f0e029f;

	public static final int messages_attachments_panel=0x7f0e029d;

	public static final int messages_background=0x7f0e024a;

	public static final int messages_bottom_bar=0x7f0e024e;

	public static final int messages_bottom_bar_container=0x7f0e024d;

	public static final int messages_deliveredto_cardview=0x7f0e0289;

	public static final int messages_filter_spinner=0x7f0e02d7;

	public static final int messages_gc_deliveredto=0x7f0e028a;

	public static final int messages_gc_deliveredto_rows=0x7f0e028b;

	public static final int messages_gc_readby=0x7f0e0287;

	public static final int messages_gc_readby_rows=0x7f0e0288;

	public static final int messages_info_data=0x7f0e024c;

	public static final int messages_info_delivered_date=0x7f0e0294;

	public static final int messages_info_read_date=0x7f0e0292;

	public static final int messages_layout=0x7f0e0249;

	public static final int messages_list_container=0x7f0e02b2;

	public static final int messages_list_row_address=0x7f0e02b1;

	public static final int messages_list_row_attachment_container=0x7f0e02b4;

	public static final int messages_list_row_attachment_img=0x7f0e02b5;

	public static final int messages_list_row_attachment_img_play=0x7f0e02b7;

	public static final int messages_list_row_attachment_spinner=0x7f0e02b8;

	/**
	 * The three audio controls are consecutive: download 0x02ab, start 0x02ac, stop 0x02ad. The
	 * progress entry at 0x02ae comes next, under a different prefix spelling.
	 */
	public static final int messages_list_row_audio_download=0x7f0e02ab;

	public static final int messages_list_row_audio_player_duration=0x7f0e02af;

	public static final int messages_list_row_audio_start=0x7f0e02ac;

	public static final int messages_list_row_audio_stop=0x7f0e02ad;

	public static final int messages_list_row_caption=0x7f0e02b6;

	public static final int messages_list_row_date=0x7f0e02bc;

	public static final int messages_list_row_text=0x7f0e02bb;

	public static final int messages_message=0x7f0e0247;

	public static final int messages_message_background=0x7f0e02b0;

	public static final int messages_message_delivered=0x7f0e0293;

	public static final int messages_message_read=0x7f0e0291;

	public static final int messages_message_sent=0x7f0e02c0;

	public static final int messages_message_view=0x7f0e024b;

	public static final int messages_new_fab=0x7f0e02e2;

	public static final int messages_new_fab_layout=0x7f0e02df;

	public static final int messages_new_free=0x7f0e02dc;

	public static final int messages_new_free_msg=0x7f0e02e1;

	public static final int messages_new_free_msg_text=0x7f0e02e0;

	public static final int messages_new_gc=0x7f0e02db;

	public static final int messages_new_gc_msg=0x7f0e02de;

	public static final int messages_new_gc_text=0x7f0e02dd;

	public static final int messages_readby_cardview=0x7f0e0286;

	public static final int messages_star=0x7f0e02bd;

	public static final int messages_status_section=0x7f0e02bf;

	/**
	 * The five messages_thread_actions_* fields occupy 0x02d2 to 0x02d6 in the order call, video,
	 * add, info, clear.
	 */
	public static final int messages_thread_actions_add=0x7f0e02d4;

	public static final int messages_thread_actions_call=0x7f0e02d2;

	public static final int messages_thread_actions_clear=0x7f0e02d6;

	public static final int messages_thread_actions_info=0x7f0e02d5;

	public static final int messages_thread_actions_video=0x7f0e02d3;

	public static final int messages_thread_archived=0x7f0e02ed;

	/**
	 * The trailing underscore is part of the identifier messages_threads_ (0x02e3). A reference
	 * without it names nothing in this class and fails to compile.
	 */
	public static final int messages_threads_=0x7f0e02e3;

	public static final int messages_threads_empty_section=0x7f0e02d8;

	public static final int messages_threads_list=0x7f0e02d9;

	public static final int messages_threads_list_number=0x7f0e02e9;

	public static final int messages_threads_list_row_add_contact=0x7f0e02ec;

	public static final int messages_threads_list_row_address=0x7f0e02e6;

	public static final int messages_threads_list_row_date=0x7f0e02e8;

	public static final int messages_threads_list_row_dd_contact_line=0x7f0e02eb;

	public static final int messages_threads_list_row_external=0x7f0e02ea;

	public static final int messages_threads_list_row_thumbnail=0x7f0e02e7;

	public static final int middle=0x7f0e0047;

	public static final int mini=0x7f0e0045;

	/**
	 * Most more_* items follow a three-step pattern: the item, then _click_receiver one higher,
	 * then _container two higher. For example more_beep_tool 0x02f6 (758),
	 * more_beep_tool_click_receiver 0x02f7 and more_beep_tool_container 0x02f8. The pattern is
	 * visible in the values only and is not something this class enforces.
	 */
	public static final int more_beep_tool=0x7f0e02f6;

	public static final int more_beep_tool_click_receiver=0x7f0e02f7;

	public static final int more_beep_tool_container=0x7f0e02f8;

	public static final int more_credit_transfer=0x7f0e02f9;

	public static final int more_credit_transfer_click_receiver=0x7f0e02fa;

	public static final int more_credit_transfer_container=0x7f0e02fb;

	public static final int more_debug=0x7f0e0314;

	public static final int more_debug_click_receiver=0x7f0e0315;

	public static final int more_debug_container=0x7f0e0316;

	/**
	 * more_dialer (0x02f1) and more_dialer_click_receiver (0x02f2) have no matching _container
	 * name. more_top_up then starts its triple at 0x02f3, so the three-step pattern does not hold
	 * for every more_* item.
	 */
	public static final int more_dialer=0x7f0e02f1;

	public static final int more_dialer_click_receiver=0x7f0e02f2;

	/**
	 * more_exit 0x030e, more_exit_click_receiver 0x030f and more_exit_container 0x0310 follow the
	 * same three-step layout, as do more_logs (0x0311 to 0x0313) and more_debug (0x0314 to
	 * 0x0316).
	 */
	public static final int more_exit=0x7f0e030e;

	public static final int more_exit_click_receiver=0x7f0e030f;

	public static final int more_exit_container=0x7f0e0310;

	public static final int more_help=0x7f0e0308;

	public static final int more_help_click_receiver=0x7f0e0309;

	public static final int more_help_container=0x7f0e030a;

	public static final int more_logs=0x7f0e0311;

	public static final int more_logs_click_receiver=0x7f0e0312;

	public static final int more_logs_container=0x7f0e0313;

	public static final int more_mobile_top_up=0x7f0e02fc;

	public static final int more_mobile_top_up_click_receiver=0x7f0e02fd;

	public static final int more_mobile_top_up_container=0x7f0e02fe;

	public static final int more_new_scrollview=0x7f0e02f0;

	public static final int more_new_top_section=0x7f0e02ee;

	public static final int more_search=0x7f0e0305;

	public static final int more_search_click_receiver=0x7f0e0306;

	public static final int more_search_container=0x7f0e0307;

	public static final int more_settings=0x7f0e030b;

	public static final int more_settings_click_receiver=0x7f0e030c;

	public static final int more_settings_container=0x7f0e030d;

	public static final int more_social_hub=0x7f0e0302;

	public static final int more_social_hub_click_receiver=0x7f0e0303;

	public static final int more_social_hub_container=0x7f0e0304;

	public static final int more_tell_friends=0x7f0e02ff;

	public static final int more_tell_friends_click_receiver=0x7f0e0300;

	public static final int more_tell_friends_container=0x7f0e0301;

	public static final int more_top_up=0x7f0e02f3;

	public static final int more_top_up_click_receiver=0x7f0e02f4;

	public static final int more_top_up_container=0x7f0e02f5;

	/**
	 * msg_compose_progress_container 0x02c7, rec_text_container 0x02c8, rec_time 0x02c9 and
	 * rec_progress_bar 0x02ca are consecutive, with each container below the entries listed after
	 * it.
	 */
	public static final int msg_compose_progress_container=0x7f0e02c7;

	public static final int msg_compose_rec_progress_bar=0x7f0e02ca;

	public static final int msg_compose_rec_text_container=0x7f0e02c8;

	public static final int msg_compose_rec_time=0x7f0e02c9;

	public static final int multiply=0x7f0e001b;

	public static final int mute_btn=0x7f0e010d;

	/**
	 * mute_chat_rg at 0x01f2 precedes mute_chat_for_8h 0x01f3, mute_chat_for_1w 0x01f4 and
	 * mute_chat_for_1y 0x01f5. mute_chat_show_notifications follows at 0x01f6. By name the order
	 * is 1w, 1y, 8h; by value it is 8h, 1w, 1y.
	 */
	public static final int mute_chat_for_1w=0x7f0e01f4;

	public static final int mute_chat_for_1y=0x7f0e01f5;

	public static final int mute_chat_for_8h=0x7f0e01f3;

	public static final int mute_chat_rg=0x7f0e01f2;

	public static final int mute_chat_show_notifications=0x7f0e01f6;

	public static final int my_dids=0x7f0e020a;

	public static final int name=0x7f0e0159;

	public static final int name_edt=0x7f0e047d;

	public static final int navigation_header_container=0x7f0e01da;

	public static final int never=0x7f0e0054;

	public static final int nofification_text=0x7f0e0248;

	public static final int non_vippie_msg_section=0x7f0e0420;

	public static final int none=0x7f0e0010;

	public static final int normal=0x7f0e000c;

	public static final int not_show=0x7f0e003d;

	public static final int numbers_list=0x7f0e01f9;

	public static final int numbers_section=0x7f0e01f8;

	public static final int offer=0x7f0e0270;

	public static final int offers=0x7f0e03d8;

	public static final int ok=0x7f0e03a7;

	public static final int onDown=0x7f0e0042;

	public static final int onLongPress=0x7f0e0043;

	public static final int onMove=0x7f0e0044;

	public static final int order=0x7f0e0202;

	public static final int page_fragment_container=0x7f0e0097;

	public static final int paid_call=0x7f0e0419;

	public static final int paid_call2=0x7f0e041c;

	public static final int panel_bottom_bar=0x7f0e01f7;

	public static final int panel_found_user_add_existing=0x7f0e036f;

	public static final int panel_found_user_add_new=0x7f0e036e;

	public static final int panel_found_user_save=0x7f0e036d;

	public static final int panel_numbers_list=0x7f0e016b;

	public static final int parallax=0x7f0e002e;

	public static final int parentPanel=0x7f0e0069;

	public static final int password_dialog_content=0x7f0e039e;

	public static final int password_dialog_hint=0x7f0e037a;

	public static final int period_spinner=0x7f0e0201;

	public static final int piec=0x7f0e00ab;

	public static final int pin=0x7f0e002f;

	/**
	 * plan_info_buy_section 0x037b heads a run. It continues
	 * plan_info_row_layout_value_destrtiption 0x037c, plan_info_row_value 0x037d,
	 * plan_info_destrtipction 0x037e, plan_info_row_buy_click_receiver 0x037f, plan_info_time_left
	 * 0x0380 and plan_terms_row 0x0381. These spellings must be used exactly as declared.
	 */
	public static final int plan_info_buy_section=0x7f0e037b;

	public static final int plan_info_destrtipction=0x7f0e037e;

	public static final int plan_info_entry_title=0x7f0e0383;

	public static final int plan_info_row_buy_click_receiver=0x7f0e037f;

	public static final int plan_info_row_layout_value_destrtiption=0x7f0e037c;

	public static final int plan_info_row_value=0x7f0e037d;

	public static final int plan_info_time_left=0x7f0e0380;

	public static final int plan_terms_row=0x7f0e0381;

	public static final int plans_row_arrow=0x7f0e0385;

	public static final int plans_row_description=0x7f0e0388;

	public static final int plans_row_text_active=0x7f0e038a;

	public static final int plans_row_time_left=0x7f0e0389;

	public static final int plans_row_title=0x7f0e0387;

	public static final int plans_row_title_linear=0x7f0e0386;

	public static final int popup_dialpad=0x7f0e01bf;

	/**
	 * profile_add (0x038c) and profile_name (0x038b) sit far from the profile detail fields at
	 * 0x0192 to 0x019f and 0x031d to 0x0328. The profile_ prefix alone says nothing about where a
	 * value lies.
	 */
	public static final int profile_add=0x7f0e038c;

	public static final int profile_birthday=0x7f0e0199;

	public static final int profile_birthday_val=0x7f0e019a;

	public static final int profile_city=0x7f0e019e;

	public static final int profile_city_val=0x7f0e019f;

	public static final int profile_country=0x7f0e019b;

	public static final int profile_details_section=0x7f0e0328;

	public static final int profile_email=0x7f0e0324;

	public static final int profile_email_val=0x7f0e0325;

	/**
	 * profile_first_Name (0x0192) uses a capital N while profile_first_name_val (0x0193) does not.
	 * Since Java is case-sensitive, both spellings must be kept exactly as declared.
	 */
	public static final int profile_first_Name=0x7f0e0192;

	public static final int profile_first_name_val=0x7f0e0193;

	public static final int profile_last_name=0x7f0e0194;

	public static final int profile_last_name_val=0x7f0e0195;

	public static final int profile_name=0x7f0e038b;

	public static final int profile_password_val=0x7f0e0323;

	public static final int profile_passwrod=0x7f0e0322;

	public static final int profile_sex=0x7f0e0197;

	/**
	 * profile_sex_w 0x044b and profile_sex_w_radio 0x044c come before profile_sex_m 0x044d and
	 * profile_sex_m_radio 0x044e. In each pair the radio entry is one above its plain entry.
	 */
	public static final int profile_sex_m=0x7f0e044d;

	public static final int profile_sex_m_radio=0x7f0e044e;

	public static final int profile_sex_section=0x7f0e0196;

	public static final int profile_sex_val=0x7f0e0198;

	public static final int profile_sex_w=0x7f0e044b;

	public static final int profile_sex_w_radio=0x7f0e044c;

	public static final int profile_status=0x7f0e031d;

	public static final int profile_top_username=0x7f0e02ef;

	public static final int profile_vippie_id=0x7f0e031e;

	public static final int profile_vippie_id_val=0x7f0e031f;

	public static final int profile_your_number=0x7f0e0320;

	public static final int profile_your_number_val=0x7f0e0321;

	public static final int progress=0x7f0e009f;

	public static final int progress2=0x7f0e00a4;

	public static final int progress_circular=0x7f0e0006;

	public static final int progress_horizontal=0x7f0e0007;

	public static final int provider_flag=0x7f0e00c5;

	public static final int provider_name=0x7f0e00c6;

	/**
	 * The push_* fields run from push_call_info_info at 0x038d to push_voicemail_listen_btn at
	 * 0x03c5. Inside that span the content holders push_message_content to push_feedback_content
	 * take the consecutive entries 0x0396 to 0x039d.
	 */
	public static final int push_call_info_call_image=0x7f0e038e;

	public static final int push_call_info_content=0x7f0e0399;

	public static final int push_call_info_display_name=0x7f0e038f;

	public static final int push_call_info_info=0x7f0e038d;

	public static final int push_container=0x7f0e0395;

	public static final int push_feedback_content=0x7f0e039d;

	public static final int push_feedback_txt=0x7f0e03a0;

	public static final int push_group_chat_invite_content=0x7f0e0398;

	public static final int push_group_chat_message_content=0x7f0e0397;

	/**
	 * push_invite_decline 0x03aa, push_invite_join 0x03ab and push_invite_progress 0x03ac are
	 * consecutive and follow groupchat_text_invite_user at 0x03a9.
	 */
	public static final int push_invite_decline=0x7f0e03aa;

	public static final int push_invite_join=0x7f0e03ab;

	public static final int push_invite_progress=0x7f0e03ac;

	public static final int push_message_content=0x7f0e0396;

	public static final int push_message_notification_from=0x7f0e03ad;

	public static final int push_message_notification_input_layout=0x7f0e03b4;

	public static final int push_message_notification_message_body=0x7f0e03b3;

	public static final int push_message_notification_reply_btn=0x7f0e03b6;

	public static final int push_message_notification_reply_msg_text=0x7f0e03b5;

	public static final int push_message_notification_time=0x7f0e03b0;

	public static final int push_message_video_call=0x7f0e03af;

	public static final int push_message_vippie_call=0x7f0e03ae;

	public static final int push_missied_call_info_actions=0x7f0e0390;

	public static final int push_missied_call_vippie_call=0x7f0e0391;

	public static final int push_missied_call_vippie_freesms=0x7f0e0393;

	public static final int push_missied_call_vippie_video_call=0x7f0e0392;

	public static final int push_notification_dialog_container=0x7f0e0394;

	public static final int push_payment_content=0x7f0e039c;

	public static final int push_payment_info_text=0x7f0e03b8;

	public static final int push_payment_top_up_button=0x7f0e03b9;

	public static final int push_social_content=0x7f0e039b;

	public static final int push_social_display_name=0x7f0e03bc;

	public static final int push_social_info=0x7f0e03ba;

	public static final int push_social_info_actions=0x7f0e03bd;

	public static final int push_social_info_text=0x7f0e03bb;

	public static final int push_social_vippie_call=0x7f0e03be;

	public static final int push_social_vippie_freesms=0x7f0e03c0;

	public static final int push_social_vippie_video_call=0x7f0e03bf;

	public static final int push_voicemail_content=0x7f0e039a;

	public static final int push_voicemail_display_name=0x7f0e03c1;

	public static final int push_voicemail_freecall=0x7f0e03c3;

	public static final int push_voicemail_freesms=0x7f0e03c4;

	public static final int push_voicemail_info=0x7f0e03b7;

	public static final int push_voicemail_info_text=0x7f0e03c2;

	public static final int push_voicemail_listen_btn=0x7f0e03c5;

	/**
	 * qwe is bound to 0x03fe, between register_id_text at 0x03fd and login_id_text at 0x03ff. A
	 * reference must use this exact name to reach that entry.
	 */
	public static final int qwe=0x7f0e03fe;

	public static final int radio=0x7f0e0077;

	public static final int radiogroup_holder=0x7f0e0209;

	public static final int rate_row_country=0x7f0e03cd;

	public static final int rate_row_rate=0x7f0e03ce;

	public static final int rates=0x7f0e00c7;

	public static final int rates_call_rates=0x7f0e03c8;

	public static final int rates_country_progress=0x7f0e03c7;

	public static final int rates_country_spiner=0x7f0e03c6;

	public static final int rates_cr=0x7f0e03c9;

	public static final int rates_section=0x7f0e00c4;

	public static final int rates_sms_rates=0x7f0e03ca;

	public static final int rates_sr=0x7f0e03cb;

	/**
	 * The eight ratio_* fields are consecutive from 0x0035 to 0x003c. ratio_16_9 comes first and
	 * ratio_free last, matching the listing order here.
	 */
	public static final int ratio_16_9=0x7f0e0035;

	public static final int ratio_1_1=0x7f0e0036;

	public static final int ratio_3_4=0x7f0e0037;

	public static final int ratio_4_3=0x7f0e0038;

	public static final int ratio_9_16=0x7f0e0039;

	public static final int ratio_custom=0x7f0e003a;

	public static final int ratio_fit_image=0x7f0e003b;

	public static final int ratio_free=0x7f0e003c;

	public static final int recharge_balance=0x7f0e03d1;

	public static final int recharge_button=0x7f0e01e7;

	public static final int recharge_list=0x7f0e03d7;

	public static final int recharge_row_desc=0x7f0e00db;

	public static final int recharge_row_value=0x7f0e00dc;

	public static final int recharge_scrollview=0x7f0e03cf;

	public static final int recycler_view=0x7f0e031b;

	public static final int register_id_text=0x7f0e03fd;

	/**
	 * The registration_* names are spread over 0x03e0 to 0x0410, with related fields such as terms
	 * 0x03e7 and sign_up_with_registration 0x03f3 interleaved. A value in that span is not
	 * guaranteed to carry the registration_ prefix.
	 */
	public static final int registration_code_sent=0x7f0e03f2;

	public static final int registration_countdown=0x7f0e03fc;

	public static final int registration_country_code_value=0x7f0e03e2;

	public static final int registration_country_spiner=0x7f0e03e1;

	public static final int registration_country_spiner_frame=0x7f0e03e0;

	public static final int registration_country_spiner_row=0x7f0e03e9;

	public static final int registration_create_info=0x7f0e03f8;

	/**
	 * The registration_dialog_* entries cluster at 0x0400 to 0x040b. registration_hint 0x0406,
	 * registration_want_to_know 0x0407 and registration_need_help 0x0408 sit in the middle of that
	 * run.
	 */
	public static final int registration_dialog_back=0x7f0e0402;

	public static final int registration_dialog_callback_number=0x7f0e0405;

	public static final int registration_dialog_go=0x7f0e0404;

	public static final int registration_dialog_main_bg=0x7f0e0400;

	public static final int registration_dialog_main_view=0x7f0e0401;

	public static final int registration_dialog_nocode_email=0x7f0e040b;

	public static final int registration_dialog_sms_number=0x7f0e0409;

	public static final int registration_dialog_spacer=0x7f0e0403;

	public static final int registration_dialog_support_email=0x7f0e040a;

	public static final int registration_email=0x7f0e03f0;

	public static final int registration_hint=0x7f0e0406;

	public static final int registration_login_password_lost=0x7f0e03e6;

	public static final int registration_mode_or=0x7f0e0450;

	public static final int registration_need_help=0x7f0e0408;

	public static final int registration_phone_number_frame=0x7f0e03f4;

	public static final int registration_phone_number_value=0x7f0e03f5;

	public static final int registration_privacy=0x7f0e0410;

	public static final int registration_register_button=0x7f0e03f9;

	public static final int registration_send_code_button=0x7f0e03fa;

	public static final int registration_start_callback=0x7f0e03fb;

	public static final int registration_terms=0x7f0e040f;

	public static final int registration_terms_section=0x7f0e040e;

	public static final int registration_user_login=0x7f0e03e3;

	public static final int registration_user_login_row=0x7f0e03ea;

	public static final int registration_vippie_email_value=0x7f0e03ef;

	public static final int registration_vippie_email_value_row=0x7f0e03ee;

	public static final int registration_vippie_next=0x7f0e03f1;

	public static final int registration_vippie_pass_button=0x7f0e03e8;

	public static final int registration_vippie_pass_value=0x7f0e03e5;

	public static final int registration_vippie_pass_value_conf=0x7f0e03ed;

	public static final int registration_vippie_pass_value_conf_row=0x7f0e03ec;

	public static final int registration_vippie_pass_value_row=0x7f0e03eb;

	public static final int registration_want_to_know=0x7f0e0407;

	/**
	 * The five remote_video_offer_* fields are consecutive from 0x035c to 0x0360:
	 * avatar_container, call_avatar, text, video_accept, video_reject.
	 */
	public static final int remote_video_offer_call_avatar=0x7f0e035d;

	public static final int remote_video_offer_call_avatar_container=0x7f0e035c;

	public static final int remote_video_offer_text=0x7f0e035e;

	public static final int remote_video_offer_video_accept=0x7f0e035f;

	public static final int remote_video_offer_video_reject=0x7f0e0360;

	public static final int reset=0x7f0e0476;

	public static final int right=0x7f0e002b;

	public static final int right_drawer=0x7f0e0242;

	public static final int rings=0x7f0e0263;

	public static final int robotoMedium=0x7f0e004a;

	public static final int robotoRegular=0x7f0e004b;

	public static final int row=0x7f0e015a;

	public static final int row_date=0x7f0e0206;

	public static final int row_description=0x7f0e0205;

	public static final int row_edit=0x7f0e0203;

	public static final int row_get_more=0x7f0e03d6;

	public static final int row_name=0x7f0e00f5;

	public static final int row_number=0x7f0e00f6;

	public static final int row_numbers=0x7f0e03dd;

	public static final int row_plans=0x7f0e03d9;

	public static final int row_rates=0x7f0e03db;

	public static final int row_text=0x7f0e0204;

	public static final int row_value_bg=0x7f0e03df;

	public static final int row_web_payments=0x7f0e03d2;

	/**
	 * The sas_* entries are scattered: sas_network_information 0x01c7, sas_imei 0x0412, sas_enable
	 * 0x0449 and sas_phone 0x044a. Only the last two are adjacent.
	 */
	public static final int sas_enable=0x7f0e0449;

	public static final int sas_imei=0x7f0e0412;

	public static final int sas_network_information=0x7f0e01c7;

	public static final int sas_phone=0x7f0e044a;

	public static final int satellite=0x7f0e004f;

	public static final int save=0x7f0e0319;

	public static final int screen=0x7f0e001c;

	public static final int screen_lock_text=0x7f0e0357;

	public static final int scroll=0x7f0e0018;

	public static final int scrollIndicatorDown=0x7f0e0071;

	public static final int scrollIndicatorUp=0x7f0e006e;

	public static final int scrollView=0x7f0e006f;

	public static final int scrollable=0x7f0e005c;

	public static final int search_badge=0x7f0e0082;

	public static final int search_bar=0x7f0e0081;

	public static final int search_btn=0x7f0e00b6;

	public static final int search_button=0x7f0e0083;

	public static final int search_close_btn=0x7f0e0088;

	public static final int search_edit_frame=0x7f0e0084;

	public static final int search_empty_view=0x7f0e00cc;

	public static final int search_first_row=0x7f0e0414;

	public static final int search_go_btn=0x7f0e008a;

	public static final int search_mag_icon=0x7f0e0085;

	public static final int search_msg=0x7f0e00c1;

	public static final int search_msg_section=0x7f0e0418;

	public static final int search_number_content=0x7f0e0416;

	public static final int search_plate=0x7f0e0086;

	public static final int search_results_list=0x7f0e00cb;

	public static final int search_row_avatar=0x7f0e0413;

	public static final int search_second_row=0x7f0e0415;

	public static final int search_src_text=0x7f0e0087;

	public static final int search_text=0x7f0e00b4;

	public static final int search_text_clear=0x7f0e00b5;

	public static final int search_voice_btn=0x7f0e008b;

	/**
	 * The second_call_* fields run from second_call_info_panel at 0x032d through second_switch_btn
	 * at 0x0335. Only 0x032e, active_call_avatar_container, breaks the run.
	 */
	public static final int second_call_audio_btn=0x7f0e0332;

	public static final int second_call_avatar=0x7f0e032f;

	public static final int second_call_end_btn=0x7f0e0334;

	public static final int second_call_info_panel=0x7f0e032d;

	public static final int second_call_time=0x7f0e0331;

	public static final int second_call_uri=0x7f0e0330;

	public static final int second_call_video_btn=0x7f0e0333;

	public static final int second_switch_btn=0x7f0e0335;

	/**
	 * sel_amnt_flag 0x0423, sel_amnt_number 0x0424, sel_amnt_list 0x0425 and sel_amnt_confirm
	 * 0x0426 are followed by choice_account_name at 0x0427, then sel_num_number 0x0428,
	 * sel_num_contacts 0x0429 and sel_num_proceed 0x042a.
	 */
	public static final int sel_amnt_confirm=0x7f0e0426;

	public static final int sel_amnt_flag=0x7f0e0423;

	public static final int sel_amnt_list=0x7f0e0425;

	public static final int sel_amnt_number=0x7f0e0424;

	public static final int sel_num_contacts=0x7f0e0429;

	public static final int sel_num_number=0x7f0e0428;

	public static final int sel_num_proceed=0x7f0e042a;

	public static final int select_dialog_listview=0x7f0e008c;

	public static final int send=0x7f0e01ca;

	public static final int send_btn=0x7f0e027a;

	public static final int separator=0x7f0e00df;

	public static final int set_gc_subject_et=0x7f0e0430;

	public static final int set_gc_subject_ok_btn=0x7f0e0431;

	public static final int set_password_old_password_section=0x7f0e0376;

	public static final int set_vippie_id_et=0x7f0e042d;

	public static final int set_vippie_id_hint=0x7f0e042f;

	public static final int set_vippie_id_proggress_bar=0x7f0e042e;

	public static final int set_vippie_id_tv=0x7f0e042b;

	public static final int share_contact=0x7f0e018b;

	public static final int shortcut=0x7f0e0076;

	public static final int showCustom=0x7f0e0011;

	public static final int showHome=0x7f0e0012;

	public static final int showTitle=0x7f0e0013;

	public static final int show_always=0x7f0e003e;

	public static final int show_on_touch=0x7f0e003f;

	public static final int sign_up_with_registration=0x7f0e03f3;

	public static final int single_call=0x7f0e032a;

	public static final int single_screen_login_id=0x7f0e0451;

	public static final int single_screen_login_number=0x7f0e044f;

	public static final int single_screen_register_id=0x7f0e0453;

	public static final int single_screen_register_number=0x7f0e0452;

	public static final int size=0x7f0e02a7;

	public static final int skip=0x7f0e026f;

	public static final int sms_rate=0x7f0e017d;

	public static final int snackbar_action=0x7f0e01d9;

	public static final int snackbar_text=0x7f0e01d8;

	public static final int snap=0x7f0e0019;

	public static final int solomonSansBook=0x7f0e004c;

	public static final int solomonSansNormal=0x7f0e004d;

	public static final int spacer=0x7f0e0068;

	public static final int speaker_btn=0x7f0e010e;

	public static final int spinner_check=0x7f0e013e;

	public static final int spinner_name=0x7f0e013c;

	public static final int spinner_number=0x7f0e013d;

	public static final int splash_image=0x7f0e0454;

	public static final int split_action_bar=0x7f0e0008;

	public static final int src_atop=0x7f0e001d;

	public static final int src_in=0x7f0e001e;

	public static final int src_over=0x7f0e001f;

	public static final int standard=0x7f0e0057;

	public static final int star=0x7f0e02a8;

	/**
	 * The starred_* row entries run consecutively from starred_row 0x02cc to starred_container
	 * 0x02d1. starred_count (0x0184) lies well outside that run.
	 */
	public static final int starred_avatar=0x7f0e02cd;

	public static final int starred_container=0x7f0e02d1;

	public static final int starred_count=0x7f0e0184;

	public static final int starred_date=0x7f0e02d0;

	public static final int starred_from=0x7f0e02ce;

	public static final int starred_row=0x7f0e02cc;

	public static final int starred_to=0x7f0e02cf;

	public static final int start=0x7f0e002c;

	public static final int state=0x7f0e02a3;

	public static final int status=0x7f0e00de;

	public static final int status_account=0x7f0e01eb;

	public static final int status_bar_latest_event_content=0x7f0e0363;

	public static final int status_dialog_content=0x7f0e039f;

	public static final int status_register=0x7f0e01ea;

	public static final int status_vippie_presence_icon=0x7f0e01e9;

	public static final int stop_replay_button=0x7f0e00e7;

	public static final int stroke=0x7f0e0023;

	public static final int submenuarrow=0x7f0e0078;

	public static final int submit_area=0x7f0e0089;

	public static final int summary_dest_amount=0x7f0e014f;

	public static final int summary_number=0x7f0e014d;

	public static final int summary_src_amount=0x7f0e014e;

	public static final int szesc=0x7f0e00ac;

	public static final int tabMode=0x7f0e000d;

	public static final int tab_icon=0x7f0e0455;

	public static final int tab_text=0x7f0e0456;

	public static final int tabs=0x7f0e020e;

	/**
	 * The tell_* fields occupy 0x0457 to 0x0466. Each _container entry is one below its item, for
	 * example tell_sms_container 0x0458 and tell_sms 0x0459.
	 */
	public static final int tell_facebook=0x7f0e045d;

	public static final int tell_facebook_container=0x7f0e045c;

	public static final int tell_get_dolars_switcher=0x7f0e0462;

	public static final int tell_invite_and_call=0x7f0e0460;

	public static final int tell_invite_by_vippie=0x7f0e0457;

	public static final int tell_mail=0x7f0e045b;

	public static final int tell_mail_container=0x7f0e045a;

	public static final int tell_server_content=0x7f0e0461;

	public static final int tell_sms=0x7f0e0459;

	public static final int tell_sms_container=0x7f0e0458;

	public static final int tell_twitter=0x7f0e045f;

	public static final int tell_twitter_container=0x7f0e045e;

	public static final int tell_url_get_dolars=0x7f0e0463;

	public static final int tell_who_invites=0x7f0e0464;

	public static final int tell_who_invites_icon=0x7f0e0466;

	public static final int tell_who_invites_text=0x7f0e0465;

	public static final int terms=0x7f0e03e7;

	public static final int terms_arrow=0x7f0e0382;

	public static final int terrain=0x7f0e0050;

	public static final int test_button=0x7f0e00ad;

	public static final int text=0x7f0e024f;

	public static final int text2=0x7f0e0369;

	public static final int textSpacerNoButtons=0x7f0e0070;

	/**
	 * textView2 0x01fd and textView3 0x01fe are adjacent, but textView4 is 0x0200. area_spinner
	 * takes 0x01ff between them.
	 */
	public static final int textView2=0x7f0e01fd;

	public static final int textView3=0x7f0e01fe;

	public static final int textView4=0x7f0e0200;

	public static final int textView_duration_left=0x7f0e00a2;

	public static final int text_date_frame=0x7f0e02ba;

	public static final int text_input_password_toggle=0x7f0e01df;

	public static final int textview_spinner_tv=0x7f0e0468;

	public static final int thumbnail=0x7f0e009a;

	public static final int time=0x7f0e0367;

	public static final int timer=0x7f0e00e8;

	public static final int title=0x7f0e0066;

	public static final int title_avatar=0x7f0e01ce;

	public static final int title_back_btn=0x7f0e01cd;

	public static final int title_label=0x7f0e01be;

	public static final int title_layout=0x7f0e01a0;

	public static final int title_template=0x7f0e006b;

	public static final int toolbar=0x7f0e016a;

	public static final int top=0x7f0e002d;

	public static final int topPanel=0x7f0e006a;

	public static final int top_bar=0x7f0e00dd;

	public static final int top_icon=0x7f0e026b;

	public static final int top_line=0x7f0e0250;

	public static final int touch_outside=0x7f0e01d6;

	/**
	 * transfer_info_text 0x01c0, transfer_amount_editText 0x01c1 and transfer_select_btn 0x01c2
	 * are consecutive. transfer_contact 0x01c4 and transfer_send_btn 0x01c5 come after
	 * credit_transfer_contact_text at 0x01c3.
	 */
	public static final int transfer_amount_editText=0x7f0e01c1;

	public static final int transfer_contact=0x7f0e01c4;

	public static final int transfer_fragment_placeholder=0x7f0e01c8;

	public static final int transfer_info_text=0x7f0e01c0;

	public static final int transfer_select_btn=0x7f0e01c2;

	public static final int transfer_send_btn=0x7f0e01c5;

	public static final int trzy=0x7f0e00a9;

	public static final int tweet=0x7f0e026d;

	public static final int type=0x7f0e015b;

	public static final int unblock=0x7f0e00f2;

	public static final int up=0x7f0e0009;

	public static final int url=0x7f0e0277;

	public static final int useLogo=0x7f0e0014;

	public static final int user_avatar=0x7f0e00b9;

	public static final int user_info=0x7f0e00ba;

	public static final int user_info_tv=0x7f0e00bd;

	public static final int verification_code_section=0x7f0e03f6;

	public static final int verification_code_value=0x7f0e03f7;

	public static final int video=0x7f0e0469;

	public static final int video_change_camera=0x7f0e034d;

	public static final int video_full_screen=0x7f0e034c;

	public static final int view=0x7f0e0272;

	public static final int view_offset_helper=0x7f0e000a;

	public static final int viewpager=0x7f0e020f;

	public static final int vippie_free_row=0x7f0e0179;

	/**
	 * Each free item here is one entry above its row: freecall at 0x00d0 follows its row at
	 * 0x00cf, and freesms at 0x00d3 follows its row at 0x00d2. freevid at 0x00d1 sits between
	 * them. The _free_row field declared just above, at 0x0179, lies outside that run.
	 */
	public static final int vippie_freecall=0x7f0e00d0;

	public static final int vippie_freecall_row=0x7f0e00cf;

	public static final int vippie_freesms=0x7f0e00d3;

	public static final int vippie_freesms_row=0x7f0e00d2;

	public static final int vippie_freevid=0x7f0e00d1;

	/**
	 * The voicemail_* fields form two separate runs. voicemail_row_avatar 0x0136 to voicemail_date
	 * 0x013b is one. The other is voicemail_list_empty_msg 0x046a to voicemail_record_greeting
	 * 0x0472.
	 */
	public static final int voicemail_call=0x7f0e0139;

	public static final int voicemail_date=0x7f0e013b;

	public static final int voicemail_duration=0x7f0e0138;

	public static final int voicemail_from=0x7f0e0137;

	public static final int voicemail_list_empty_msg=0x7f0e046a;

	public static final int voicemail_main_panel=0x7f0e046c;

	public static final int voicemail_new_unheard_row=0x7f0e03cc;

	public static final int voicemail_old=0x7f0e046e;

	public static final int voicemail_record_greeting=0x7f0e0472;

	public static final int voicemail_remove=0x7f0e013a;

	public static final int voicemail_row_avatar=0x7f0e0136;

	public static final int voicemail_send_mail=0x7f0e0471;

	public static final int voicemail_text_new_unheard_count=0x7f0e046d;

	public static final int voicemail_text_old=0x7f0e046f;

	public static final int voicemail_text_old_count=0x7f0e0470;

	public static final int voicemail_toggle_btn=0x7f0e046b;

	public static final int wallpaper_galery=0x7f0e0473;

	public static final int web_progress_bar=0x7f0e0479;

	public static final int web_view_screen=0x7f0e0477;

	/**
	 * welcome_agree (0x0411) follows registration_privacy at 0x0410 and precedes sas_imei at
	 * 0x0412, another case where consecutive entries carry unrelated prefixes.
	 */
	public static final int welcome_agree=0x7f0e0411;

	public static final int wide=0x7f0e0058;

	public static final int withText=0x7f0e0055;

	/**
	 * wrap_content is entry 0x0020, that is 32, with full value 0x7f0e0020 or 2131623968. It opens
	 * the block of short names that continues through circle at 0x0034.
	 */
	public static final int wrap_content=0x7f0e0020;

	/**
	 * xmpp_panel_row 0x01ec, xmpp_account_status 0x01ed and xmpp_account 0x01ee are consecutive,
	 * with the row lowest. That is the reverse of their order in this listing.
	 */
	public static final int xmpp_account=0x7f0e01ee;

	public static final int xmpp_account_status=0x7f0e01ed;

	/**
	 * Last field in name order, not the highest value: 0x01ec is entry 492, while the largest
	 * number in the class belongs to action_voicemail_edit at 0x049b.
	 */
	public static final int xmpp_panel_row=0x7f0e01ec;
}
