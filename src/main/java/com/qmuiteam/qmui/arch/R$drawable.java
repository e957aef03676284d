/*
 * Maps drawable names to fixed int values, one public constant per name, with no methods and no
 * mutable state. The names run in sorted order and their values rise with them. The values are not
 * contiguous, so any lookup must go through the named field rather than arithmetic on a
 * neighbouring value. The class is final and its only constructor is private, so it serves purely
 * as a namespace of constants read statically.
 */
package com.qmuiteam.qmui.arch;

/**
 * Every member below is a static final int set from a literal, which makes it a compile-time
 * constant. Code compiled against this class copies the number into its own bytecode, so changing
 * a value here has no effect on callers until they are recompiled too. Such constants may also be
 * used as switch case labels.
 */
public final class R$drawable {
  /**
   * All values share the upper sixteen bits 0x7f08 and differ only in the lower half. The first
   * run, from here to abc_vector_test, is unbroken and climbs by one per line from 0x7f08000c to
   * 0x7f080061, which is 86 entries.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08000c;
  public static final int abc_action_bar_item_background_material = 0x7f08000d;
  public static final int abc_btn_borderless_material = 0x7f08000e;
  public static final int abc_btn_check_material = 0x7f08000f;
  public static final int abc_btn_check_material_anim = 0x7f080010;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080011;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080012;
  public static final int abc_btn_colored_material = 0x7f080013;
  public static final int abc_btn_default_mtrl_shape = 0x7f080014;
  public static final int abc_btn_radio_material = 0x7f080015;
  public static final int abc_btn_radio_material_anim = 0x7f080016;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080017;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080018;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080019;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001a;
  public static final int abc_cab_background_internal_bg = 0x7f08001b;
  public static final int abc_cab_background_top_material = 0x7f08001c;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001d;
  public static final int abc_control_background_material = 0x7f08001e;
  public static final int abc_dialog_material_background = 0x7f08001f;
  public static final int abc_edit_text_material = 0x7f080020;
  public static final int abc_ic_ab_back_material = 0x7f080021;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080022;
  public static final int abc_ic_clear_material = 0x7f080023;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080024;
  public static final int abc_ic_go_search_api_material = 0x7f080025;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080026;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080027;
  public static final int abc_ic_menu_overflow_material = 0x7f080028;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080029;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002a;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08002b;
  public static final int abc_ic_search_api_material = 0x7f08002c;
  public static final int abc_ic_star_black_16dp = 0x7f08002d;
  public static final int abc_ic_star_black_36dp = 0x7f08002e;
  public static final int abc_ic_star_black_48dp = 0x7f08002f;
  public static final int abc_ic_star_half_black_16dp = 0x7f080030;
  public static final int abc_ic_star_half_black_36dp = 0x7f080031;
  public static final int abc_ic_star_half_black_48dp = 0x7f080032;
  public static final int abc_ic_voice_search_api_material = 0x7f080033;
  public static final int abc_item_background_holo_dark = 0x7f080034;
  public static final int abc_item_background_holo_light = 0x7f080035;
  public static final int abc_list_divider_material = 0x7f080036;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080037;
  public static final int abc_list_focused_holo = 0x7f080038;
  public static final int abc_list_longpressed_holo = 0x7f080039;
  public static final int abc_list_pressed_holo_dark = 0x7f08003a;
  public static final int abc_list_pressed_holo_light = 0x7f08003b;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003c;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f08003d;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f08003e;
  public static final int abc_list_selector_disabled_holo_light = 0x7f08003f;
  public static final int abc_list_selector_holo_dark = 0x7f080040;
  public static final int abc_list_selector_holo_light = 0x7f080041;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080042;
  public static final int abc_popup_background_mtrl_mult = 0x7f080043;
  public static final int abc_ratingbar_indicator_material = 0x7f080044;
  public static final int abc_ratingbar_material = 0x7f080045;
  public static final int abc_ratingbar_small_material = 0x7f080046;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080047;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080048;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080049;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004a;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004b;
  public static final int abc_seekbar_thumb_material = 0x7f08004c;
  public static final int abc_seekbar_tick_mark_material = 0x7f08004d;
  public static final int abc_seekbar_track_material = 0x7f08004e;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f08004f;
  public static final int abc_spinner_textfield_background_material = 0x7f080050;
  public static final int abc_switch_thumb_material = 0x7f080051;
  public static final int abc_switch_track_mtrl_alpha = 0x7f080052;
  public static final int abc_tab_indicator_material = 0x7f080053;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080054;
  public static final int abc_text_cursor_material = 0x7f080055;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080056;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f080057;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080058;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080059;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005a;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f08005b;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005c;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f08005d;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005e;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005f;
  public static final int abc_textfield_search_material = 0x7f080060;
  /**
   * The unbroken first run ends here at 0x7f080061, and the next value, avd_hide_password, is
   * 0x7f080067. No field in this class holds the five values in between.
   */
  public static final int abc_vector_test = 0x7f080061;
  public static final int avd_hide_password = 0x7f080067;
  public static final int avd_show_password = 0x7f080068;
  /**
   * This run of eight consecutive values, 0x7f08006f to 0x7f080076, follows a gap of six after
   * avd_show_password at 0x7f080068.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f08006f;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080070;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080071;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080072;
  public static final int btn_radio_off_mtrl = 0x7f080073;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080074;
  public static final int btn_radio_on_mtrl = 0x7f080075;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080076;
  /**
   * Values jump from 0x7f080076 to 0x7f080084, skipping thirteen, and the six design_ entries then
   * run contiguously to 0x7f080089.
   */
  public static final int design_bottom_navigation_item_background = 0x7f080084;
  public static final int design_fab_background = 0x7f080085;
  public static final int design_ic_visibility = 0x7f080086;
  public static final int design_ic_visibility_off = 0x7f080087;
  public static final int design_password_eye = 0x7f080088;
  public static final int design_snackbar_background = 0x7f080089;
  /**
   * These four consecutive values run from 0x7f08009a to 0x7f08009d, and the gap before them,
   * counted from 0x7f080089, leaves sixteen values unused.
   */
  public static final int ic_mtrl_checked_circle = 0x7f08009a;
  public static final int ic_mtrl_chip_checked_black = 0x7f08009b;
  public static final int ic_mtrl_chip_checked_circle = 0x7f08009c;
  public static final int ic_mtrl_chip_close_circle = 0x7f08009d;
  /**
   * This is the largest jump in the table: from 0x7f08009d straight to 0x7f080140, skipping 162
   * values. From here a run of twenty-two entries continues without a break through
   * notify_panel_notification_icon_bg at 0x7f080155, even though the name prefixes change along
   * the way.
   */
  public static final int mtrl_dialog_background = 0x7f080140;
  public static final int mtrl_dropdown_arrow = 0x7f080141;
  public static final int mtrl_ic_arrow_drop_down = 0x7f080142;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080143;
  public static final int mtrl_ic_cancel = 0x7f080144;
  public static final int mtrl_ic_error = 0x7f080145;
  public static final int mtrl_popupmenu_background = 0x7f080146;
  public static final int mtrl_popupmenu_background_dark = 0x7f080147;
  public static final int mtrl_tabs_default_indicator = 0x7f080148;
  public static final int navigation_empty_icon = 0x7f080149;
  public static final int notification_action_background = 0x7f08014a;
  public static final int notification_bg = 0x7f08014b;
  public static final int notification_bg_low = 0x7f08014c;
  public static final int notification_bg_low_normal = 0x7f08014d;
  public static final int notification_bg_low_pressed = 0x7f08014e;
  public static final int notification_bg_normal = 0x7f08014f;
  public static final int notification_bg_normal_pressed = 0x7f080150;
  public static final int notification_icon_background = 0x7f080151;
  public static final int notification_template_icon_bg = 0x7f080152;
  public static final int notification_template_icon_low_bg = 0x7f080153;
  public static final int notification_tile_bg = 0x7f080154;
  public static final int notify_panel_notification_icon_bg = 0x7f080155;
  /**
   * After 0x7f080155 the values resume at 0x7f080164, skipping fourteen. The qmui_ entries then
   * form the longest unbroken run after the first one: thirty-three values up to qmui_tips_point
   * at 0x7f080184.
   */
  public static final int qmui_divider = 0x7f080164;
  public static final int qmui_divider_bottom_bitmap = 0x7f080165;
  public static final int qmui_divider_top_bitmap = 0x7f080166;
  public static final int qmui_icon_checkbox_checked = 0x7f080167;
  public static final int qmui_icon_checkbox_normal = 0x7f080168;
  public static final int qmui_icon_checkmark = 0x7f080169;
  public static final int qmui_icon_chevron = 0x7f08016a;
  public static final int qmui_icon_notify_done = 0x7f08016b;
  public static final int qmui_icon_notify_error = 0x7f08016c;
  public static final int qmui_icon_notify_info = 0x7f08016d;
  public static final int qmui_icon_popup_close = 0x7f08016e;
  public static final int qmui_icon_popup_close_with_bg = 0x7f08016f;
  public static final int qmui_icon_pull_down = 0x7f080170;
  public static final int qmui_icon_quick_action_more_arrow_left = 0x7f080171;
  public static final int qmui_icon_quick_action_more_arrow_right = 0x7f080172;
  public static final int qmui_icon_scroll_bar = 0x7f080173;
  public static final int qmui_icon_switch_checked = 0x7f080174;
  public static final int qmui_icon_switch_normal = 0x7f080175;
  public static final int qmui_icon_tip_new = 0x7f080176;
  public static final int qmui_icon_topbar_back = 0x7f080177;
  public static final int qmui_popup_arrow_down = 0x7f080178;
  public static final int qmui_popup_bg = 0x7f080179;
  /**
   * The qmui_s_ names sort before qmui_switch_ because the underscore (0x5F) precedes the letter w
   * (0x77) in character order. That is why these six sit between qmui_popup_bg and
   * qmui_switch_thumb, keeping name order and value order aligned.
   */
  public static final int qmui_s_checkbox = 0x7f08017a;
  public static final int qmui_s_icon_switch = 0x7f08017b;
  public static final int qmui_s_list_item_bg_1 = 0x7f08017c;
  public static final int qmui_s_list_item_bg_2 = 0x7f08017d;
  public static final int qmui_s_switch_thumb = 0x7f08017e;
  public static final int qmui_s_switch_track = 0x7f08017f;
  /**
   * Each plain name here sorts directly before its _checked counterpart and receives the lower
   * value, for example qmui_switch_thumb at 0x7f080180 and qmui_switch_thumb_checked at
   * 0x7f080181.
   */
  public static final int qmui_switch_thumb = 0x7f080180;
  public static final int qmui_switch_thumb_checked = 0x7f080181;
  public static final int qmui_switch_track = 0x7f080182;
  public static final int qmui_switch_track_checked = 0x7f080183;
  public static final int qmui_tips_point = 0x7f080184;
  /**
   * Values jump from 0x7f080184 to 0x7f08019d for the shadow_ entries, skipping twenty-four.
   */
  public static final int shadow_bottom = 0x7f08019d;
  public static final int shadow_left = 0x7f08019e;
  /**
   * This is the only gap inside a group sharing one prefix. shadow_left is 0x7f08019e but
   * shadow_right is 0x7f0801a0, so 0x7f08019f belongs to no field here even though the two names
   * are adjacent.
   */
  public static final int shadow_right = 0x7f0801a0;
  public static final int shadow_top = 0x7f0801a1;
  /**
   * This value follows a skip of forty-five after shadow_top at 0x7f0801a1.
   */
  public static final int test_custom_background = 0x7f0801cf;
  /**
   * A further three values are skipped after 0x7f0801cf. The pair that follows ends the table at
   * 0x7f0801d4, its highest value.
   */
  public static final int tooltip_frame_dark = 0x7f0801d3;
  public static final int tooltip_frame_light = 0x7f0801d4;

  /**
   * The private constructor, together with the final modifier, means the class can be neither
   * instantiated nor subclassed, so the constants are read statically through the class name.
   */
  private R$drawable() {}
}
