/*
 * Holds int identifiers for color resources, one public static final constant per name, for code
 * to hand to the Android resource lookups that resolve an ID into a color. The class has no state
 * and no behavior beyond these constants. Each value is a compile-time constant, so javac copies
 * the number into every class that reads it, and changing a value here only takes effect in those
 * classes once they are recompiled. Names appear in ascending character-code order and the values
 * rise with them, though not always by one.
 */
package cn.valmeno.xrb.notification;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so every member is read statically as R$color.name.
 */
public final class R$color {
  /**
   * Comes first because '_' (0x5F) sorts before lowercase 'a' (0x61), and it holds the lowest
   * value in the class, with the low 16 bits all zero.
   */
  public static final int _xpopup_content_color = 0x7f060000;

  public static final int _xpopup_dark_color = 0x7f060001;

  public static final int _xpopup_list_dark_divider = 0x7f060002;

  public static final int _xpopup_list_divider = 0x7f060003;

  public static final int _xpopup_title_color = 0x7f060004;

  public static final int _xpopup_white_color = 0x7f060005;

  /**
   * A *_dark field and its *_light partner sit next to each other and differ by one, for example
   * 0x7f060006 and 0x7f060007. Nothing in the class links the two, so code that picks a color by
   * theme has to choose the field itself.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f060006;

  public static final int abc_background_cache_hint_selector_material_light = 0x7f060007;

  public static final int abc_btn_colored_borderless_text_material = 0x7f060008;

  public static final int abc_btn_colored_text_material = 0x7f060009;

  public static final int abc_color_highlight_material = 0x7f06000a;

  public static final int abc_decor_view_status_guard = 0x7f06000b;

  public static final int abc_decor_view_status_guard_light = 0x7f06000c;

  public static final int abc_hint_foreground_material_dark = 0x7f06000d;

  public static final int abc_hint_foreground_material_light = 0x7f06000e;

  public static final int abc_primary_text_disable_only_material_dark = 0x7f06000f;

  public static final int abc_primary_text_disable_only_material_light = 0x7f060010;

  public static final int abc_primary_text_material_dark = 0x7f060011;

  public static final int abc_primary_text_material_light = 0x7f060012;

  public static final int abc_search_url_text = 0x7f060013;

  public static final int abc_search_url_text_normal = 0x7f060014;

  public static final int abc_search_url_text_pressed = 0x7f060015;

  public static final int abc_search_url_text_selected = 0x7f060016;

  public static final int abc_secondary_text_material_dark = 0x7f060017;

  public static final int abc_secondary_text_material_light = 0x7f060018;

  public static final int abc_tint_btn_checkable = 0x7f060019;

  public static final int abc_tint_default = 0x7f06001a;

  public static final int abc_tint_edittext = 0x7f06001b;

  public static final int abc_tint_seek_thumb = 0x7f06001c;

  public static final int abc_tint_spinner = 0x7f06001d;

  public static final int abc_tint_switch_track = 0x7f06001e;

  public static final int accent_material_dark = 0x7f06001f;

  public static final int accent_material_light = 0x7f060020;

  /**
   * Every value in the class shares the same upper 16 bits, 0x7f06; only the low 16 bits tell the
   * entries apart.
   */
  public static final int androidx_core_ripple_material_light = 0x7f060021;

  public static final int androidx_core_secondary_text_default_material_light = 0x7f060022;

  public static final int app_color_accent = 0x7f060023;

  public static final int app_color_primary = 0x7f060024;

  public static final int app_color_primary_dark = 0x7f060025;

  public static final int app_content_bg_color = 0x7f060026;

  public static final int background_floating_material_dark = 0x7f060027;

  public static final int background_floating_material_light = 0x7f060028;

  public static final int background_material_dark = 0x7f060029;

  public static final int background_material_light = 0x7f06002a;

  public static final int blockquote_color = 0x7f06002b;

  public static final int bright_foreground_disabled_material_dark = 0x7f06002c;

  public static final int bright_foreground_disabled_material_light = 0x7f06002d;

  public static final int bright_foreground_inverse_material_dark = 0x7f06002e;

  public static final int bright_foreground_inverse_material_light = 0x7f06002f;

  public static final int bright_foreground_material_dark = 0x7f060030;

  public static final int bright_foreground_material_light = 0x7f060031;

  public static final int btn_filled_blue_bg_disabled = 0x7f060032;

  public static final int btn_filled_blue_bg_normal = 0x7f060033;

  public static final int btn_filled_blue_bg_pressed = 0x7f060034;

  public static final int btn_ghost_blue_border_disabled = 0x7f060035;

  public static final int btn_ghost_blue_border_normal = 0x7f060036;

  public static final int btn_ghost_blue_border_pressed = 0x7f060037;

  public static final int btn_ghost_blue_text_disabled = 0x7f060038;

  public static final int btn_ghost_blue_text_normal = 0x7f060039;

  public static final int btn_ghost_blue_text_pressed = 0x7f06003a;

  public static final int button_material_dark = 0x7f06003b;

  public static final int button_material_light = 0x7f06003c;

  public static final int card_completed_color = 0x7f06003d;

  public static final int cardview_dark_background = 0x7f06003e;

  public static final int cardview_light_background = 0x7f06003f;

  public static final int cardview_shadow_end_color = 0x7f060040;

  public static final int cardview_shadow_start_color = 0x7f060041;

  public static final int checkbox_themeable_attribute_color = 0x7f060042;

  /**
   * Sorts before color_accent because 'A' (0x41) comes before '_' (0x5F). The two are separate
   * constants, 0x7f060043 here and 0x7f060047 on color_accent, so swapping one name for the other
   * reads a different resource.
   */
  public static final int colorAccent = 0x7f060043;

  public static final int colorPrimary = 0x7f060044;

  public static final int colorPrimaryDark = 0x7f060045;

  public static final int colorPrimaryRed = 0x7f060046;

  public static final int color_accent = 0x7f060047;

  /**
   * Like every field here, the int is a resource identifier, not an ARGB color. It has to be
   * resolved through Resources or ContextCompat.getColor before it is handed to a setter that
   * expects a color value.
   */
  public static final int color_f55654_20 = 0x7f060048;

  public static final int color_primary_white = 0x7f060049;

  public static final int color_primary_white_dark = 0x7f06004a;

  public static final int common_pressed = 0x7f06004b;

  public static final int deadline_overdue_color = 0x7f06004c;

  public static final int deadline_soon_overdue_color = 0x7f06004d;

  /**
   * The value jumps from 0x7f06004d on the previous field to 0x7f060050, so IDs are not dense. A
   * neighbour's ID can never be worked out by adding or subtracting one.
   */
  public static final int default_topbar_btn_color = 0x7f060050;

  public static final int design_bottom_navigation_shadow_color = 0x7f060051;

  public static final int design_box_stroke_color = 0x7f060052;

  public static final int design_dark_default_color_background = 0x7f060053;

  public static final int design_dark_default_color_error = 0x7f060054;

  public static final int design_dark_default_color_on_background = 0x7f060055;

  public static final int design_dark_default_color_on_error = 0x7f060056;

  public static final int design_dark_default_color_on_primary = 0x7f060057;

  public static final int design_dark_default_color_on_secondary = 0x7f060058;

  public static final int design_dark_default_color_on_surface = 0x7f060059;

  public static final int design_dark_default_color_primary = 0x7f06005a;

  public static final int design_dark_default_color_primary_dark = 0x7f06005b;

  public static final int design_dark_default_color_primary_variant = 0x7f06005c;

  public static final int design_dark_default_color_secondary = 0x7f06005d;

  public static final int design_dark_default_color_secondary_variant = 0x7f06005e;

  public static final int design_dark_default_color_surface = 0x7f06005f;

  public static final int design_default_color_background = 0x7f060060;

  public static final int design_default_color_error = 0x7f060061;

  public static final int design_default_color_on_background = 0x7f060062;

  public static final int design_default_color_on_error = 0x7f060063;

  public static final int design_default_color_on_primary = 0x7f060064;

  public static final int design_default_color_on_secondary = 0x7f060065;

  public static final int design_default_color_on_surface = 0x7f060066;

  public static final int design_default_color_primary = 0x7f060067;

  public static final int design_default_color_primary_dark = 0x7f060068;

  public static final int design_default_color_primary_variant = 0x7f060069;

  public static final int design_default_color_secondary = 0x7f06006a;

  public static final int design_default_color_secondary_variant = 0x7f06006b;

  public static final int design_default_color_surface = 0x7f06006c;

  public static final int design_error = 0x7f06006d;

  public static final int design_fab_shadow_end_color = 0x7f06006e;

  public static final int design_fab_shadow_mid_color = 0x7f06006f;

  public static final int design_fab_shadow_start_color = 0x7f060070;

  public static final int design_fab_stroke_end_inner_color = 0x7f060071;

  public static final int design_fab_stroke_end_outer_color = 0x7f060072;

  public static final int design_fab_stroke_top_inner_color = 0x7f060073;

  public static final int design_fab_stroke_top_outer_color = 0x7f060074;

  public static final int design_icon_tint = 0x7f060075;

  public static final int design_snackbar_background_color = 0x7f060076;

  public static final int dim_foreground_disabled_material_dark = 0x7f060077;

  public static final int dim_foreground_disabled_material_light = 0x7f060078;

  public static final int dim_foreground_material_dark = 0x7f060079;

  public static final int dim_foreground_material_light = 0x7f06007a;

  public static final int divider_color = 0x7f06007b;

  public static final int divider_color_000000_6 = 0x7f06007c;

  /**
   * The value jumps again here, from 0x7f06007c to 0x7f060080. Any code that iterates over a
   * numeric range of these IDs would land on values that match no field in this class.
   */
  public static final int error_color_material_dark = 0x7f060080;

  public static final int error_color_material_light = 0x7f060081;

  public static final int foreground_material_dark = 0x7f060082;

  public static final int foreground_material_light = 0x7f060083;

  public static final int high_text_color = 0x7f060084;

  public static final int highlighted_text_material_dark = 0x7f060085;

  public static final int highlighted_text_material_light = 0x7f060086;

  /**
   * The value skips from 0x7f060086 on highlighted_text_material_light to 0x7f060088, so
   * kb_app_color is not one past its predecessor.
   */
  public static final int kb_app_color = 0x7f060088;

  public static final int kb_app_color_45 = 0x7f060089;

  public static final int kb_app_color_65 = 0x7f06008a;

  public static final int kb_link_color = 0x7f06008b;

  public static final int kb_link_color_45 = 0x7f06008c;

  public static final int line = 0x7f06008d;

  public static final int material_blue_grey_800 = 0x7f06008e;

  public static final int material_blue_grey_900 = 0x7f06008f;

  public static final int material_blue_grey_950 = 0x7f060090;

  public static final int material_deep_teal_200 = 0x7f060091;

  public static final int material_deep_teal_500 = 0x7f060092;

  /**
   * Numeric suffixes sort as text, not as numbers. The order runs 100, 300, 50, 600 because '1' <
   * '3' < '5' < '6', so material_grey_50 (0x7f060095) gets a higher ID than material_grey_300
   * (0x7f060094).
   */
  public static final int material_grey_100 = 0x7f060093;

  public static final int material_grey_300 = 0x7f060094;

  public static final int material_grey_50 = 0x7f060095;

  public static final int material_grey_600 = 0x7f060096;

  public static final int material_grey_800 = 0x7f060097;

  public static final int material_grey_850 = 0x7f060098;

  public static final int material_grey_900 = 0x7f060099;

  public static final int material_on_background_disabled = 0x7f06009a;

  public static final int material_on_background_emphasis_high_type = 0x7f06009b;

  public static final int material_on_background_emphasis_medium = 0x7f06009c;

  public static final int material_on_primary_disabled = 0x7f06009d;

  public static final int material_on_primary_emphasis_high_type = 0x7f06009e;

  public static final int material_on_primary_emphasis_medium = 0x7f06009f;

  public static final int material_on_surface_disabled = 0x7f0600a0;

  public static final int material_on_surface_emphasis_high_type = 0x7f0600a1;

  public static final int material_on_surface_emphasis_medium = 0x7f0600a2;

  public static final int material_on_surface_stroke = 0x7f0600a3;

  public static final int material_slider_active_tick_marks_color = 0x7f0600a4;

  public static final int material_slider_active_track_color = 0x7f0600a5;

  public static final int material_slider_halo_color = 0x7f0600a6;

  public static final int material_slider_inactive_tick_marks_color = 0x7f0600a7;

  public static final int material_slider_inactive_track_color = 0x7f0600a8;

  public static final int material_slider_thumb_color = 0x7f0600a9;

  /**
   * The value jumps from 0x7f0600a9 on the slider thumb field to 0x7f0600ad here, and the next
   * field skips again to 0x7f0600af.
   */
  public static final int middle_text_color = 0x7f0600ad;

  public static final int mtrl_bottom_nav_colored_item_tint = 0x7f0600af;

  public static final int mtrl_bottom_nav_colored_ripple_color = 0x7f0600b0;

  public static final int mtrl_bottom_nav_item_tint = 0x7f0600b1;

  public static final int mtrl_bottom_nav_ripple_color = 0x7f0600b2;

  public static final int mtrl_btn_bg_color_selector = 0x7f0600b3;

  public static final int mtrl_btn_ripple_color = 0x7f0600b4;

  public static final int mtrl_btn_stroke_color_selector = 0x7f0600b5;

  public static final int mtrl_btn_text_btn_bg_color_selector = 0x7f0600b6;

  public static final int mtrl_btn_text_btn_ripple_color = 0x7f0600b7;

  public static final int mtrl_btn_text_color_disabled = 0x7f0600b8;

  public static final int mtrl_btn_text_color_selector = 0x7f0600b9;

  public static final int mtrl_btn_transparent_bg_color = 0x7f0600ba;

  public static final int mtrl_calendar_item_stroke_color = 0x7f0600bb;

  public static final int mtrl_calendar_selected_range = 0x7f0600bc;

  public static final int mtrl_card_view_foreground = 0x7f0600bd;

  public static final int mtrl_card_view_ripple = 0x7f0600be;

  public static final int mtrl_chip_background_color = 0x7f0600bf;

  public static final int mtrl_chip_close_icon_tint = 0x7f0600c0;

  public static final int mtrl_chip_ripple_color = 0x7f0600c1;

  public static final int mtrl_chip_surface_color = 0x7f0600c2;

  public static final int mtrl_chip_text_color = 0x7f0600c3;

  public static final int mtrl_choice_chip_background_color = 0x7f0600c4;

  public static final int mtrl_choice_chip_ripple_color = 0x7f0600c5;

  public static final int mtrl_choice_chip_text_color = 0x7f0600c6;

  public static final int mtrl_error = 0x7f0600c7;

  public static final int mtrl_fab_bg_color_selector = 0x7f0600c8;

  public static final int mtrl_fab_icon_text_color_selector = 0x7f0600c9;

  public static final int mtrl_fab_ripple_color = 0x7f0600ca;

  public static final int mtrl_filled_background_color = 0x7f0600cb;

  public static final int mtrl_filled_icon_tint = 0x7f0600cc;

  public static final int mtrl_filled_stroke_color = 0x7f0600cd;

  public static final int mtrl_indicator_text_color = 0x7f0600ce;

  public static final int mtrl_navigation_item_background_color = 0x7f0600cf;

  public static final int mtrl_navigation_item_icon_tint = 0x7f0600d0;

  public static final int mtrl_navigation_item_text_color = 0x7f0600d1;

  public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7f0600d2;

  public static final int mtrl_outlined_icon_tint = 0x7f0600d3;

  public static final int mtrl_outlined_stroke_color = 0x7f0600d4;

  public static final int mtrl_popupmenu_overlay_color = 0x7f0600d5;

  public static final int mtrl_scrim_color = 0x7f0600d6;

  public static final int mtrl_tabs_colored_ripple_color = 0x7f0600d7;

  public static final int mtrl_tabs_icon_color_selector = 0x7f0600d8;

  public static final int mtrl_tabs_icon_color_selector_colored = 0x7f0600d9;

  public static final int mtrl_tabs_legacy_text_color_selector = 0x7f0600da;

  public static final int mtrl_tabs_ripple_color = 0x7f0600db;

  public static final int mtrl_text_btn_text_color_selector = 0x7f0600dc;

  public static final int mtrl_textinput_default_box_stroke_color = 0x7f0600dd;

  public static final int mtrl_textinput_disabled_color = 0x7f0600de;

  public static final int mtrl_textinput_filled_box_default_background_color = 0x7f0600df;

  public static final int mtrl_textinput_focused_box_stroke_color = 0x7f0600e0;

  public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f0600e1;

  public static final int normal_text_color = 0x7f0600e2;

  public static final int notification_action_color_filter = 0x7f0600e3;

  public static final int notification_icon_bg_color = 0x7f0600e4;

  public static final int notification_material_background_media_default_color = 0x7f0600e5;

  /**
   * Mixed-case names follow character codes too: bgColor_* sorts before bg_topbar because 'C'
   * (0x43) comes before '_' (0x5F). That gives 0x7f0600e6 and 0x7f0600e7 ahead of 0x7f0600e8.
   */
  public static final int pickerview_bgColor_default = 0x7f0600e6;

  public static final int pickerview_bgColor_overlay = 0x7f0600e7;

  public static final int pickerview_bg_topbar = 0x7f0600e8;

  public static final int pickerview_timebtn_nor = 0x7f0600e9;

  public static final int pickerview_timebtn_pre = 0x7f0600ea;

  public static final int pickerview_topbar_title = 0x7f0600eb;

  public static final int pickerview_wheelview_textcolor_center = 0x7f0600ec;

  public static final int pickerview_wheelview_textcolor_divider = 0x7f0600ed;

  public static final int pickerview_wheelview_textcolor_out = 0x7f0600ee;

  public static final int primary_dark_material_dark = 0x7f0600ef;

  public static final int primary_dark_material_light = 0x7f0600f0;

  public static final int primary_material_dark = 0x7f0600f1;

  public static final int primary_material_light = 0x7f0600f2;

  public static final int primary_text_default_material_dark = 0x7f0600f3;

  public static final int primary_text_default_material_light = 0x7f0600f4;

  public static final int primary_text_disabled_material_dark = 0x7f0600f5;

  public static final int primary_text_disabled_material_light = 0x7f0600f6;

  public static final int qmui_btn_blue_bg = 0x7f0600f7;

  public static final int qmui_btn_blue_border = 0x7f0600f8;

  public static final int qmui_btn_blue_text = 0x7f0600f9;

  public static final int qmui_config_color_10_pure_black = 0x7f0600fa;

  public static final int qmui_config_color_10_white = 0x7f0600fb;

  public static final int qmui_config_color_15_pure_black = 0x7f0600fc;

  public static final int qmui_config_color_15_white = 0x7f0600fd;

  public static final int qmui_config_color_25_pure_black = 0x7f0600fe;

  public static final int qmui_config_color_25_white = 0x7f0600ff;

  /**
   * Within the qmui_config_color_* group the digit-prefixed names sort as text as well, so
   * 50_blue, 50_pure_black and 50_white take consecutive IDs from 0x7f060100.
   */
  public static final int qmui_config_color_50_blue = 0x7f060100;

  public static final int qmui_config_color_50_pure_black = 0x7f060101;

  public static final int qmui_config_color_50_white = 0x7f060102;

  public static final int qmui_config_color_60_pure_black = 0x7f060103;

  public static final int qmui_config_color_75_pure_black = 0x7f060104;

  public static final int qmui_config_color_75_white = 0x7f060105;

  public static final int qmui_config_color_background = 0x7f060106;

  public static final int qmui_config_color_background_pressed = 0x7f060107;

  public static final int qmui_config_color_black = 0x7f060108;

  public static final int qmui_config_color_blue = 0x7f060109;

  public static final int qmui_config_color_gray_1 = 0x7f06010a;

  public static final int qmui_config_color_gray_2 = 0x7f06010b;

  public static final int qmui_config_color_gray_3 = 0x7f06010c;

  public static final int qmui_config_color_gray_4 = 0x7f06010d;

  public static final int qmui_config_color_gray_5 = 0x7f06010e;

  public static final int qmui_config_color_gray_6 = 0x7f06010f;

  public static final int qmui_config_color_gray_7 = 0x7f060110;

  public static final int qmui_config_color_gray_8 = 0x7f060111;

  public static final int qmui_config_color_gray_9 = 0x7f060112;

  public static final int qmui_config_color_link = 0x7f060113;

  public static final int qmui_config_color_pressed = 0x7f060114;

  public static final int qmui_config_color_pure_black = 0x7f060115;

  public static final int qmui_config_color_red = 0x7f060116;

  public static final int qmui_config_color_separator = 0x7f060117;

  public static final int qmui_config_color_separator_darken = 0x7f060118;

  public static final int qmui_config_color_transparent = 0x7f060119;

  public static final int qmui_config_color_white = 0x7f06011a;

  public static final int qmui_drawable_color_list_pressed = 0x7f06011b;

  public static final int qmui_drawable_color_list_separator = 0x7f06011c;

  public static final int qmui_s_link_color = 0x7f06011d;

  public static final int qmui_s_list_item_text_color = 0x7f06011e;

  public static final int qmui_s_switch_text_color = 0x7f06011f;

  public static final int qmui_s_transparent = 0x7f060120;

  public static final int qmui_topbar_text_color = 0x7f060121;

  public static final int radiobutton_themeable_attribute_color = 0x7f060122;

  public static final int ripple_material_dark = 0x7f060123;

  public static final int ripple_material_light = 0x7f060124;

  /**
   * This is the widest jump in the class, from 0x7f060124 on ripple_material_light to 0x7f06012f.
   * That is a step of 11, so these constants cannot be used as indexes into a contiguous table.
   */
  public static final int secondary_text_default_material_dark = 0x7f06012f;

  public static final int secondary_text_default_material_light = 0x7f060130;

  public static final int secondary_text_disabled_material_dark = 0x7f060131;

  public static final int secondary_text_disabled_material_light = 0x7f060132;

  public static final int spotlight_background = 0x7f060133;

  public static final int spotlight_background_45 = 0x7f060134;

  public static final int super_button_stroke_color_9C9EB9_50 = 0x7f060135;

  public static final int switch_close_color_CCCDD8_60 = 0x7f060136;

  public static final int switch_default_open_color_F55654 = 0x7f060137;

  public static final int switch_thumb_disabled_material_dark = 0x7f060138;

  public static final int switch_thumb_disabled_material_light = 0x7f060139;

  public static final int switch_thumb_material_dark = 0x7f06013a;

  public static final int switch_thumb_material_light = 0x7f06013b;

  public static final int switch_thumb_normal_material_dark = 0x7f06013c;

  public static final int switch_thumb_normal_material_light = 0x7f06013d;

  public static final int tab_selected_rect_color = 0x7f06013e;

  /**
   * The test_* names are ordinary constants like the rest. Nothing in this class sets them apart
   * from the others.
   */
  public static final int test_mtrl_calendar_day = 0x7f06013f;

  public static final int test_mtrl_calendar_day_selected = 0x7f060140;

  /**
   * The text_color_030E2C_* suffixes sort as text: _100, _15, _25, _4, _45, _65, _85, _9. As a
   * result _100 has the lowest ID, 0x7f060141, and _9 the highest, 0x7f060148.
   */
  public static final int text_color_030E2C_100 = 0x7f060141;

  public static final int text_color_030E2C_15 = 0x7f060142;

  public static final int text_color_030E2C_25 = 0x7f060143;

  public static final int text_color_030E2C_4 = 0x7f060144;

  public static final int text_color_030E2C_45 = 0x7f060145;

  public static final int text_color_030E2C_65 = 0x7f060146;

  public static final int text_color_030E2C_85 = 0x7f060147;

  public static final int text_color_030E2C_9 = 0x7f060148;

  public static final int text_color_2D3142_65 = 0x7f060149;

  public static final int text_color_414852 = 0x7f06014a;

  public static final int text_color_9C9EB9 = 0x7f06014b;

  /**
   * Uppercase sorts before lowercase, so text_color_E9407D (0x7f06014c) comes just ahead of
   * text_color_e8e9ec (0x7f06014d).
   */
  public static final int text_color_E9407D = 0x7f06014c;

  public static final int text_color_e8e9ec = 0x7f06014d;

  public static final int tooltip_background_dark = 0x7f06014e;

  public static final int tooltip_background_light = 0x7f06014f;

  public static final int topbar_btn_color_030e2c_85 = 0x7f060150;

  public static final int white = 0x7f060151;

  public static final int white_color_45 = 0x7f060152;

  /**
   * The last and highest constant. Across the class the low 16 bits run from 0x0000 up to 0x0153,
   * with the gaps noted above.
   */
  public static final int window_background = 0x7f060153;

  /**
   * An empty private constructor. It is the class's only constructor, so nothing outside the class
   * can create an instance.
   */
  private R$color() {
  }
}
