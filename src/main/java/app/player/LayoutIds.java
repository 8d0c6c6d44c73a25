/*
 * Holds int identifiers for named layouts as public static final fields of a final class, read
 * directly as LayoutIds.name. Every field except redcdnplayer_rating is a compile-time constant,
 * which Java copies into each class that references it. redcdnplayer_rating is a blank final
 * assigned in the static block. Other classes therefore read its value from this class when it is
 * initialized rather than from a copy, and it cannot be used as a switch case label.
 */
package app.player;

public final class LayoutIds {

    /**
     * Values increase down the list but not by one at every step: 2131296267 is skipped after
     * abc_alert_dialog_title_material, and no field here holds 2131296283 through 2131296298. A
     * field added here needs a value no other field uses, or two names would compare equal.
     */
    public static final int abc_action_bar_title_item = 2131296256;
    public static final int abc_action_bar_up_container = 2131296257;
    public static final int abc_action_menu_item_layout = 2131296258;
    public static final int abc_action_menu_layout = 2131296259;
    public static final int abc_action_mode_bar = 2131296260;
    public static final int abc_action_mode_close_item_material = 2131296261;
    public static final int abc_activity_chooser_view = 2131296262;
    public static final int abc_activity_chooser_view_list_item = 2131296263;
    public static final int abc_alert_dialog_button_bar_material = 2131296264;
    public static final int abc_alert_dialog_material = 2131296265;
    public static final int abc_alert_dialog_title_material = 2131296266;
    public static final int abc_dialog_title_material = 2131296268;
    public static final int abc_expanded_menu_layout = 2131296269;
    public static final int abc_list_menu_item_checkbox = 2131296270;
    public static final int abc_list_menu_item_icon = 2131296271;
    public static final int abc_list_menu_item_layout = 2131296272;
    public static final int abc_list_menu_item_radio = 2131296273;
    public static final int abc_popup_menu_header_item_layout = 2131296274;
    public static final int abc_popup_menu_item_layout = 2131296275;
    public static final int abc_screen_content_include = 2131296276;
    public static final int abc_screen_simple = 2131296277;
    public static final int abc_screen_simple_overlay_action_mode = 2131296278;
    public static final int abc_screen_toolbar = 2131296279;
    public static final int abc_search_dropdown_item_icons_2line = 2131296280;
    public static final int abc_search_view = 2131296281;
    public static final int abc_select_dialog_material = 2131296282;
    /**
     * The notification_ fields start right after the 2131296283 to 2131296298 gap and run without
     * a break up to notification_template_part_time.
     */
    public static final int notification_action = 2131296299;
    public static final int notification_action_tombstone = 2131296300;
    public static final int notification_media_action = 2131296301;
    public static final int notification_media_cancel_action = 2131296302;
    public static final int notification_template_big_media = 2131296303;
    public static final int notification_template_big_media_custom = 2131296304;
    public static final int notification_template_big_media_narrow = 2131296305;
    public static final int notification_template_big_media_narrow_custom = 2131296306;
    public static final int notification_template_custom_big = 2131296307;
    public static final int notification_template_icon_group = 2131296308;
    public static final int notification_template_lines_media = 2131296309;
    public static final int notification_template_media = 2131296310;
    public static final int notification_template_media_custom = 2131296311;
    public static final int notification_template_part_chronometer = 2131296312;
    public static final int notification_template_part_time = 2131296313;
    /**
     * This field has no initializer, so Java requires the static block to assign it exactly once
     * before any read; an initializer here as well would not compile.
     */
    public static final int redcdnplayer_rating;
    public static final int select_dialog_item_material = 2131296316;
    public static final int select_dialog_multichoice_material = 2131296317;
    public static final int select_dialog_singlechoice_material = 2131296318;
    public static final int support_simple_spinner_dropdown_item = 2131296321;

    static {
        // 2131296315 falls between notification_template_part_time at 2131296313 and
        // select_dialog_item_material at 2131296316, so the values still ascend in declaration
        // order.
        redcdnplayer_rating = 2131296315;
    }

}
