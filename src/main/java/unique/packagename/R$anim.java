/*
 * Maps each animation resource name to a fixed int id, for code that loads an animation by id
 * rather than by name. Each field is a static final int constant, so javac copies its value into
 * every class that reads it, and changing a value here means recompiling those callers too.
 */
package unique.packagename;

public final class R$anim {
	/**
	 * Every value shares the high half 0x7f04, and the low half counts up by one from 0x0000 in
	 * declaration order, so no two ids here are equal. A new entry after shrink_to_top would take
	 * the next value, 0x7f040027.
	 */
	public static final int abc_fade_in=0x7f040000;
    public static final int abc_fade_out=0x7f040001;
    public static final int abc_grow_fade_in_from_bottom=0x7f040002;
    public static final int abc_popup_enter=0x7f040003;
    public static final int abc_popup_exit=0x7f040004;
    public static final int abc_shrink_fade_out_from_bottom=0x7f040005;
    public static final int abc_slide_in_bottom=0x7f040006;
    public static final int abc_slide_in_top=0x7f040007;
    public static final int abc_slide_out_bottom=0x7f040008;
    public static final int abc_slide_out_top=0x7f040009;
    public static final int arrows_accept_call=0x7f04000a;
    public static final int arrows_accept_video_left=0x7f04000b;
    public static final int arrows_accept_video_right=0x7f04000c;
    public static final int arrows_end_call=0x7f04000d;
    public static final int attachments_in=0x7f04000e;
    public static final int attachments_out=0x7f04000f;
    public static final int contacts_actions_in=0x7f040010;
    public static final int contacts_actions_out=0x7f040011;
    public static final int design_appbar_state_list_animator=0x7f040012;
    public static final int design_bottom_sheet_slide_in=0x7f040013;
    public static final int design_bottom_sheet_slide_out=0x7f040014;
    public static final int design_fab_in=0x7f040015;
    public static final int design_fab_out=0x7f040016;
    public static final int design_snackbar_in=0x7f040017;
    public static final int design_snackbar_out=0x7f040018;
    public static final int dialpad_animation=0x7f040019;
    public static final int dialpad_animation2=0x7f04001a;
    public static final int fade_in=0x7f04001b;
    
    /**
     * The count carries on across the blank line above: fade_in is 0x7f04001b and this entry is
     * 0x7f04001c, with no value skipped.
     */
    public static final int groupchat_actions_in=0x7f04001c;
    public static final int groupchat_actions_out=0x7f04001d;
    public static final int grow_from_bottom=0x7f04001e;
    public static final int grow_from_bottomright_to_topleft=0x7f04001f;
    public static final int grow_from_top=0x7f040020;
    public static final int incoming_call_operations_ring_anim=0x7f040021;
    public static final int left_to_right=0x7f040022;
    public static final int right_to_left=0x7f040023;
    public static final int shrink_from_bottom=0x7f040024;
    public static final int shrink_from_topleft_to_bottomright=0x7f040025;
    public static final int shrink_to_top=0x7f040026;
}
