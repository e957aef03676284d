/*
 * Holds 330 public static final int constants, one per color name, plus a private constructor, so
 * the class has no state and no instances. Each value is a literal, which makes every field a
 * compile-time constant that javac copies into the code that reads it. Values rise in declaration
 * order, and declaration order follows the ASCII order of the names. The smallest value,
 * 2131099648, is on the first name and the largest, 2131099987, is on the last. Reading a constant
 * needs no setup and no call order.
 */
package cn.valmeno.xrb.login.ui;

/** color资源 */
public final class R$color {
    /**
     * Because the initializer is a literal, a class compiled against this field stores 2131099648
     * itself rather than a reference to the field. Changing the number here without recompiling
     * such a class leaves it using the old value. Reading the field also does not trigger
     * initialization of this class, since it is a constant variable.
     */
    public static final int _xpopup_content_color = 2131099648;

    /**
     * Neighbouring entries differ by one: _xpopup_content_color is 2131099648 and
     * _xpopup_dark_color is 2131099649. Names beginning with an underscore come first because '_'
     * (95) sorts before every lowercase letter (97 and up).
     */
    public static final int _xpopup_dark_color = 2131099649;

    public static final int _xpopup_list_dark_divider = 2131099650;

    public static final int _xpopup_list_divider = 2131099651;

    public static final int _xpopup_title_color = 2131099652;

    public static final int _xpopup_white_color = 2131099653;

    /**
     * The abc_ entries start here at 2131099654, directly after the last _xpopup_ entry at
     * 2131099653, because 'a' is the lowest lowercase letter and follows '_'.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099654;

    public static final int abc_background_cache_hint_selector_material_light = 2131099655;

    public static final int abc_btn_colored_borderless_text_material = 2131099656;

    public static final int abc_btn_colored_text_material = 2131099657;

    public static final int abc_color_highlight_material = 2131099658;

    public static final int abc_decor_view_status_guard = 2131099659;

    public static final int abc_decor_view_status_guard_light = 2131099660;

    public static final int abc_hint_foreground_material_dark = 2131099661;

    public static final int abc_hint_foreground_material_light = 2131099662;

    public static final int abc_primary_text_disable_only_material_dark = 2131099663;

    public static final int abc_primary_text_disable_only_material_light = 2131099664;

    public static final int abc_primary_text_material_dark = 2131099665;

    public static final int abc_primary_text_material_light = 2131099666;

    /**
     * A name that is a prefix of another sorts first, so abc_search_url_text (2131099667) precedes
     * abc_search_url_text_normal, _pressed and _selected (2131099668 to 2131099670). Those three
     * then follow the alphabetical order of their suffixes.
     */
    public static final int abc_search_url_text = 2131099667;

    public static final int abc_search_url_text_normal = 2131099668;

    public static final int abc_search_url_text_pressed = 2131099669;

    public static final int abc_search_url_text_selected = 2131099670;

    public static final int abc_secondary_text_material_dark = 2131099671;

    public static final int abc_secondary_text_material_light = 2131099672;

    public static final int abc_tint_btn_checkable = 2131099673;

    public static final int abc_tint_default = 2131099674;

    public static final int abc_tint_edittext = 2131099675;

    public static final int abc_tint_seek_thumb = 2131099676;

    public static final int abc_tint_spinner = 2131099677;

    public static final int abc_tint_switch_track = 2131099678;

    public static final int accent_material_dark = 2131099679;

    public static final int accent_material_light = 2131099680;

    public static final int androidx_core_ripple_material_light = 2131099681;

    public static final int androidx_core_secondary_text_default_material_light = 2131099682;

    public static final int app_color_accent = 2131099683;

    /**
     * app_color_primary (2131099684) precedes app_color_primary_dark (2131099685) by the same
     * prefix rule. The two are separate fields with separate values, so code that reads one is
     * unaffected by the other.
     */
    public static final int app_color_primary = 2131099684;

    public static final int app_color_primary_dark = 2131099685;

    public static final int app_content_bg_color = 2131099686;

    public static final int background_floating_material_dark = 2131099687;

    public static final int background_floating_material_light = 2131099688;

    public static final int background_material_dark = 2131099689;

    public static final int background_material_light = 2131099690;

    public static final int blockquote_color = 2131099691;

    public static final int bright_foreground_disabled_material_dark = 2131099692;

    public static final int bright_foreground_disabled_material_light = 2131099693;

    public static final int bright_foreground_inverse_material_dark = 2131099694;

    public static final int bright_foreground_inverse_material_light = 2131099695;

    public static final int bright_foreground_material_dark = 2131099696;

    public static final int bright_foreground_material_light = 2131099697;

    /**
     * Within each button group the suffixes disabled, normal and pressed appear in alphabetical
     * order, giving btn_filled_blue_bg_disabled 2131099698, _normal 2131099699 and _pressed
     * 2131099700. The order comes from sorting, not from any sequence of states.
     */
    public static final int btn_filled_blue_bg_disabled = 2131099698;

    public static final int btn_filled_blue_bg_normal = 2131099699;

    public static final int btn_filled_blue_bg_pressed = 2131099700;

    public static final int btn_ghost_blue_border_disabled = 2131099701;

    public static final int btn_ghost_blue_border_normal = 2131099702;

    public static final int btn_ghost_blue_border_pressed = 2131099703;

    public static final int btn_ghost_blue_text_disabled = 2131099704;

    public static final int btn_ghost_blue_text_normal = 2131099705;

    public static final int btn_ghost_blue_text_pressed = 2131099706;

    public static final int button_material_dark = 2131099707;

    public static final int button_material_light = 2131099708;

    /**
     * card_completed_color (2131099709) precedes the cardview_ entries because '_' (95) sorts
     * before 'v' (118) at the fifth character.
     */
    public static final int card_completed_color = 2131099709;

    public static final int cardview_dark_background = 2131099710;

    public static final int cardview_light_background = 2131099711;

    public static final int cardview_shadow_end_color = 2131099712;

    public static final int cardview_shadow_start_color = 2131099713;

    public static final int checkbox_themeable_attribute_color = 2131099714;

    /**
     * colorAccent (2131099715) and color_accent (2131099719) are distinct fields, because Java
     * identifiers are case-sensitive and the underscore is part of the name. The camel-case names
     * come before color_accent since 'A' (65) and 'P' (80) sort before '_' (95).
     */
    public static final int colorAccent = 2131099715;

    public static final int colorPrimary = 2131099716;

    public static final int colorPrimaryDark = 2131099717;

    public static final int colorPrimaryRed = 2131099718;

    public static final int color_accent = 2131099719;

    /**
     * Hex-like characters inside a name have no bearing on its value: color_f55654_20 holds
     * 2131099720, simply the next number after color_accent.
     */
    public static final int color_f55654_20 = 2131099720;

    public static final int color_primary_white = 2131099721;

    public static final int color_primary_white_dark = 2131099722;

    public static final int common_pressed = 2131099723;

    /**
     * deadline_overdue_color (2131099724) precedes deadline_soon_overdue_color (2131099725)
     * because 'o' sorts before 's' at the first differing character.
     */
    public static final int deadline_overdue_color = 2131099724;

    public static final int deadline_soon_overdue_color = 2131099725;

    public static final int default_topbar_btn_color = 2131099728;

    public static final int design_bottom_navigation_shadow_color = 2131099729;

    public static final int design_box_stroke_color = 2131099730;

    /**
     * The design_dark_default_color_ block (2131099731 to 2131099743) precedes the
     * design_default_color_ block (2131099744 to 2131099756). After the shared prefix design_d,
     * the 'a' of dark sorts before the 'e' of default.
     */
    public static final int design_dark_default_color_background = 2131099731;

    public static final int design_dark_default_color_error = 2131099732;

    public static final int design_dark_default_color_on_background = 2131099733;

    public static final int design_dark_default_color_on_error = 2131099734;

    public static final int design_dark_default_color_on_primary = 2131099735;

    public static final int design_dark_default_color_on_secondary = 2131099736;

    public static final int design_dark_default_color_on_surface = 2131099737;

    public static final int design_dark_default_color_primary = 2131099738;

    public static final int design_dark_default_color_primary_dark = 2131099739;

    public static final int design_dark_default_color_primary_variant = 2131099740;

    public static final int design_dark_default_color_secondary = 2131099741;

    public static final int design_dark_default_color_secondary_variant = 2131099742;

    public static final int design_dark_default_color_surface = 2131099743;

    /**
     * Both blocks list the same 13 suffixes in the same order, so each value here is its dark
     * counterpart plus 13. For example, background is 2131099731 + 13 = 2131099744, and surface is
     * 2131099743 + 13 = 2131099756.
     */
    public static final int design_default_color_background = 2131099744;

    public static final int design_default_color_error = 2131099745;

    public static final int design_default_color_on_background = 2131099746;

    public static final int design_default_color_on_error = 2131099747;

    public static final int design_default_color_on_primary = 2131099748;

    public static final int design_default_color_on_secondary = 2131099749;

    public static final int design_default_color_on_surface = 2131099750;

    public static final int design_default_color_primary = 2131099751;

    public static final int design_default_color_primary_dark = 2131099752;

    public static final int design_default_color_primary_variant = 2131099753;

    public static final int design_default_color_secondary = 2131099754;

    public static final int design_default_color_secondary_variant = 2131099755;

    public static final int design_default_color_surface = 2131099756;

    public static final int design_error = 2131099757;

    public static final int design_fab_shadow_end_color = 2131099758;

    public static final int design_fab_shadow_mid_color = 2131099759;

    public static final int design_fab_shadow_start_color = 2131099760;

    public static final int design_fab_stroke_end_inner_color = 2131099761;

    public static final int design_fab_stroke_end_outer_color = 2131099762;

    public static final int design_fab_stroke_top_inner_color = 2131099763;

    public static final int design_fab_stroke_top_outer_color = 2131099764;

    public static final int design_icon_tint = 2131099765;

    public static final int design_snackbar_background_color = 2131099766;

    public static final int dim_foreground_disabled_material_dark = 2131099767;

    public static final int dim_foreground_disabled_material_light = 2131099768;

    public static final int dim_foreground_material_dark = 2131099769;

    public static final int dim_foreground_material_light = 2131099770;

    /**
     * Every value differs from every other and each field is a constant expression. Any set of
     * these fields can therefore serve as case labels in one switch statement without a
     * duplicate-label compile error.
     */
    public static final int divider_color = 2131099771;

    public static final int divider_color_000000_6 = 2131099772;

    public static final int error_color_material_dark = 2131099776;

    public static final int error_color_material_light = 2131099777;

    public static final int foreground_material_dark = 2131099778;

    public static final int foreground_material_light = 2131099779;

    public static final int high_text_color = 2131099780;

    public static final int highlighted_text_material_dark = 2131099781;

    public static final int highlighted_text_material_light = 2131099782;

    /**
     * kb_app_color (2131099784) precedes kb_app_color_45 and kb_app_color_65 by the prefix rule,
     * and _45 precedes _65 by digit order. The numeric suffixes play no part in the values.
     */
    public static final int kb_app_color = 2131099784;

    public static final int kb_app_color_45 = 2131099785;

    public static final int kb_app_color_65 = 2131099786;

    public static final int kb_link_color = 2131099787;

    public static final int kb_link_color_45 = 2131099788;

    public static final int line = 2131099789;

    public static final int material_blue_grey_800 = 2131099790;

    public static final int material_blue_grey_900 = 2131099791;

    public static final int material_blue_grey_950 = 2131099792;

    public static final int material_deep_teal_200 = 2131099793;

    public static final int material_deep_teal_500 = 2131099794;

    /**
     * Digits in names are compared as characters, not as numbers. So material_grey_50 (2131099797)
     * comes after material_grey_300 (2131099796) and before material_grey_600, because '5' sorts
     * after '3' and before '6'.
     */
    public static final int material_grey_100 = 2131099795;

    public static final int material_grey_300 = 2131099796;

    public static final int material_grey_50 = 2131099797;

    public static final int material_grey_600 = 2131099798;

    public static final int material_grey_800 = 2131099799;

    public static final int material_grey_850 = 2131099800;

    public static final int material_grey_900 = 2131099801;

    public static final int material_on_background_disabled = 2131099802;

    public static final int material_on_background_emphasis_high_type = 2131099803;

    public static final int material_on_background_emphasis_medium = 2131099804;

    public static final int material_on_primary_disabled = 2131099805;

    public static final int material_on_primary_emphasis_high_type = 2131099806;

    public static final int material_on_primary_emphasis_medium = 2131099807;

    public static final int material_on_surface_disabled = 2131099808;

    public static final int material_on_surface_emphasis_high_type = 2131099809;

    public static final int material_on_surface_emphasis_medium = 2131099810;

    public static final int material_on_surface_stroke = 2131099811;

    public static final int material_slider_active_tick_marks_color = 2131099812;

    public static final int material_slider_active_track_color = 2131099813;

    public static final int material_slider_halo_color = 2131099814;

    public static final int material_slider_inactive_tick_marks_color = 2131099815;

    public static final int material_slider_inactive_track_color = 2131099816;

    public static final int material_slider_thumb_color = 2131099817;

    public static final int middle_text_color = 2131099821;

    /**
     * The mtrl_ entries, 2131099823 through 2131099873, form the largest group sharing a prefix.
     * mtrl_btn_text_btn_bg_color_selector precedes mtrl_btn_text_color_disabled because 'b' sorts
     * before 'c' at the first differing character.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131099823;

    public static final int mtrl_bottom_nav_colored_ripple_color = 2131099824;

    public static final int mtrl_bottom_nav_item_tint = 2131099825;

    public static final int mtrl_bottom_nav_ripple_color = 2131099826;

    public static final int mtrl_btn_bg_color_selector = 2131099827;

    public static final int mtrl_btn_ripple_color = 2131099828;

    public static final int mtrl_btn_stroke_color_selector = 2131099829;

    public static final int mtrl_btn_text_btn_bg_color_selector = 2131099830;

    public static final int mtrl_btn_text_btn_ripple_color = 2131099831;

    public static final int mtrl_btn_text_color_disabled = 2131099832;

    public static final int mtrl_btn_text_color_selector = 2131099833;

    public static final int mtrl_btn_transparent_bg_color = 2131099834;

    public static final int mtrl_calendar_item_stroke_color = 2131099835;

    public static final int mtrl_calendar_selected_range = 2131099836;

    public static final int mtrl_card_view_foreground = 2131099837;

    public static final int mtrl_card_view_ripple = 2131099838;

    public static final int mtrl_chip_background_color = 2131099839;

    public static final int mtrl_chip_close_icon_tint = 2131099840;

    public static final int mtrl_chip_ripple_color = 2131099841;

    public static final int mtrl_chip_surface_color = 2131099842;

    public static final int mtrl_chip_text_color = 2131099843;

    public static final int mtrl_choice_chip_background_color = 2131099844;

    public static final int mtrl_choice_chip_ripple_color = 2131099845;

    public static final int mtrl_choice_chip_text_color = 2131099846;

    public static final int mtrl_error = 2131099847;

    public static final int mtrl_fab_bg_color_selector = 2131099848;

    public static final int mtrl_fab_icon_text_color_selector = 2131099849;

    public static final int mtrl_fab_ripple_color = 2131099850;

    public static final int mtrl_filled_background_color = 2131099851;

    public static final int mtrl_filled_icon_tint = 2131099852;

    public static final int mtrl_filled_stroke_color = 2131099853;

    public static final int mtrl_indicator_text_color = 2131099854;

    public static final int mtrl_navigation_item_background_color = 2131099855;

    public static final int mtrl_navigation_item_icon_tint = 2131099856;

    public static final int mtrl_navigation_item_text_color = 2131099857;

    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131099858;

    public static final int mtrl_outlined_icon_tint = 2131099859;

    public static final int mtrl_outlined_stroke_color = 2131099860;

    public static final int mtrl_popupmenu_overlay_color = 2131099861;

    public static final int mtrl_scrim_color = 2131099862;

    public static final int mtrl_tabs_colored_ripple_color = 2131099863;

    public static final int mtrl_tabs_icon_color_selector = 2131099864;

    public static final int mtrl_tabs_icon_color_selector_colored = 2131099865;

    public static final int mtrl_tabs_legacy_text_color_selector = 2131099866;

    public static final int mtrl_tabs_ripple_color = 2131099867;

    public static final int mtrl_text_btn_text_color_selector = 2131099868;

    public static final int mtrl_textinput_default_box_stroke_color = 2131099869;

    public static final int mtrl_textinput_disabled_color = 2131099870;

    public static final int mtrl_textinput_filled_box_default_background_color = 2131099871;

    public static final int mtrl_textinput_focused_box_stroke_color = 2131099872;

    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099873;

    public static final int normal_text_color = 2131099874;

    public static final int notification_action_color_filter = 2131099875;

    public static final int notification_icon_bg_color = 2131099876;

    public static final int notification_material_background_media_default_color = 2131099877;

    /**
     * pickerview_bgColor_default and pickerview_bgColor_overlay (2131099878, 2131099879) come
     * before pickerview_bg_topbar (2131099880) because uppercase 'C' (67) sorts before '_' (95). A
     * case-insensitive sort would put bg_topbar first, since 'c' (99) sorts after '_'.
     */
    public static final int pickerview_bgColor_default = 2131099878;

    public static final int pickerview_bgColor_overlay = 2131099879;

    public static final int pickerview_bg_topbar = 2131099880;

    public static final int pickerview_timebtn_nor = 2131099881;

    public static final int pickerview_timebtn_pre = 2131099882;

    public static final int pickerview_topbar_title = 2131099883;

    public static final int pickerview_wheelview_textcolor_center = 2131099884;

    public static final int pickerview_wheelview_textcolor_divider = 2131099885;

    public static final int pickerview_wheelview_textcolor_out = 2131099886;

    public static final int primary_dark_material_dark = 2131099887;

    public static final int primary_dark_material_light = 2131099888;

    public static final int primary_material_dark = 2131099889;

    public static final int primary_material_light = 2131099890;

    public static final int primary_text_default_material_dark = 2131099891;

    public static final int primary_text_default_material_light = 2131099892;

    public static final int primary_text_disabled_material_dark = 2131099893;

    public static final int primary_text_disabled_material_light = 2131099894;

    /**
     * The qmui_ entries run from 2131099895 to 2131099937. Within qmui_config_color_, names
     * starting with digits, such as 10_pure_black and 10_white, come before word names like
     * background, because digits (48 to 57) sort before lowercase letters.
     */
    public static final int qmui_btn_blue_bg = 2131099895;

    public static final int qmui_btn_blue_border = 2131099896;

    public static final int qmui_btn_blue_text = 2131099897;

    public static final int qmui_config_color_10_pure_black = 2131099898;

    public static final int qmui_config_color_10_white = 2131099899;

    public static final int qmui_config_color_15_pure_black = 2131099900;

    public static final int qmui_config_color_15_white = 2131099901;

    public static final int qmui_config_color_25_pure_black = 2131099902;

    public static final int qmui_config_color_25_white = 2131099903;

    public static final int qmui_config_color_50_blue = 2131099904;

    public static final int qmui_config_color_50_pure_black = 2131099905;

    public static final int qmui_config_color_50_white = 2131099906;

    public static final int qmui_config_color_60_pure_black = 2131099907;

    public static final int qmui_config_color_75_pure_black = 2131099908;

    public static final int qmui_config_color_75_white = 2131099909;

    public static final int qmui_config_color_background = 2131099910;

    public static final int qmui_config_color_background_pressed = 2131099911;

    /**
     * qmui_config_color_black (2131099912) and qmui_config_color_pure_black (2131099925) are
     * separate fields with separate values, and neither refers to the other.
     */
    public static final int qmui_config_color_black = 2131099912;

    public static final int qmui_config_color_blue = 2131099913;

    /**
     * qmui_config_color_gray_1 through gray_9 take the consecutive values 2131099914 to
     * 2131099922, so each equals 2131099913 plus its digit; gray_5, for instance, is 2131099918.
     */
    public static final int qmui_config_color_gray_1 = 2131099914;

    public static final int qmui_config_color_gray_2 = 2131099915;

    public static final int qmui_config_color_gray_3 = 2131099916;

    public static final int qmui_config_color_gray_4 = 2131099917;

    public static final int qmui_config_color_gray_5 = 2131099918;

    public static final int qmui_config_color_gray_6 = 2131099919;

    public static final int qmui_config_color_gray_7 = 2131099920;

    public static final int qmui_config_color_gray_8 = 2131099921;

    public static final int qmui_config_color_gray_9 = 2131099922;

    public static final int qmui_config_color_link = 2131099923;

    public static final int qmui_config_color_pressed = 2131099924;

    public static final int qmui_config_color_pure_black = 2131099925;

    public static final int qmui_config_color_red = 2131099926;

    public static final int qmui_config_color_separator = 2131099927;

    public static final int qmui_config_color_separator_darken = 2131099928;

    public static final int qmui_config_color_transparent = 2131099929;

    public static final int qmui_config_color_white = 2131099930;

    public static final int qmui_drawable_color_list_pressed = 2131099931;

    public static final int qmui_drawable_color_list_separator = 2131099932;

    /**
     * The qmui_s_ names follow qmui_config_ and qmui_drawable_ because 's' sorts after 'c' and
     * 'd'. qmui_topbar_text_color then closes the group at 2131099937, since 't' follows 's'.
     */
    public static final int qmui_s_link_color = 2131099933;

    public static final int qmui_s_list_item_text_color = 2131099934;

    public static final int qmui_s_switch_text_color = 2131099935;

    public static final int qmui_s_transparent = 2131099936;

    public static final int qmui_topbar_text_color = 2131099937;

    public static final int radiobutton_themeable_attribute_color = 2131099938;

    public static final int ripple_material_dark = 2131099939;

    public static final int ripple_material_light = 2131099940;

    /**
     * The sec_verify_ entries span 2131099941 to 2131099950. The text_color_common_ subgroup keeps
     * alphabetical suffix order, so black (2131099946) precedes gray, gray_light and red, and
     * white comes last at 2131099950.
     */
    public static final int sec_verify_background_transparent = 2131099941;

    public static final int sec_verify_common_bg = 2131099942;

    public static final int sec_verify_gui_text_color_common_gray_lighter = 2131099943;

    public static final int sec_verify_main_color = 2131099944;

    public static final int sec_verify_text_color_blue = 2131099945;

    public static final int sec_verify_text_color_common_black = 2131099946;

    public static final int sec_verify_text_color_common_gray = 2131099947;

    public static final int sec_verify_text_color_common_gray_light = 2131099948;

    public static final int sec_verify_text_color_common_red = 2131099949;

    public static final int sec_verify_text_color_common_white = 2131099950;

    public static final int secondary_text_default_material_dark = 2131099951;

    public static final int secondary_text_default_material_light = 2131099952;

    public static final int secondary_text_disabled_material_dark = 2131099953;

    public static final int secondary_text_disabled_material_light = 2131099954;

    public static final int spotlight_background = 2131099955;

    public static final int spotlight_background_45 = 2131099956;

    /**
     * spotlight_background (2131099955) precedes super_button_stroke_color_9C9EB9_50 (2131099957)
     * because 'p' sorts before 'u'. The uppercase hex part of the latter name changes neither its
     * position nor its value.
     */
    public static final int super_button_stroke_color_9C9EB9_50 = 2131099957;

    /**
     * switch_close_color_CCCDD8_60 and switch_default_open_color_F55654 precede the switch_thumb_
     * names by their first differing letters c, d and t. The digits and uppercase letters later in
     * those names play no part in the ordering.
     */
    public static final int switch_close_color_CCCDD8_60 = 2131099958;

    public static final int switch_default_open_color_F55654 = 2131099959;

    public static final int switch_thumb_disabled_material_dark = 2131099960;

    public static final int switch_thumb_disabled_material_light = 2131099961;

    public static final int switch_thumb_material_dark = 2131099962;

    public static final int switch_thumb_material_light = 2131099963;

    public static final int switch_thumb_normal_material_dark = 2131099964;

    public static final int switch_thumb_normal_material_light = 2131099965;

    public static final int tab_selected_rect_color = 2131099966;

    /**
     * test_mtrl_calendar_day (2131099967) sorts before the text_color_ entries because 's'
     * precedes 'x' at the third character.
     */
    public static final int test_mtrl_calendar_day = 2131099967;

    public static final int test_mtrl_calendar_day_selected = 2131099968;

    /**
     * Suffix digits sort as text: _100 (2131099969) precedes _15, _25, _4 and _45, and _9 comes
     * last at 2131099976. The numeric size of a suffix therefore does not track the order of the
     * values.
     */
    public static final int text_color_030E2C_100 = 2131099969;

    public static final int text_color_030E2C_15 = 2131099970;

    public static final int text_color_030E2C_25 = 2131099971;

    public static final int text_color_030E2C_4 = 2131099972;

    public static final int text_color_030E2C_45 = 2131099973;

    public static final int text_color_030E2C_65 = 2131099974;

    public static final int text_color_030E2C_85 = 2131099975;

    public static final int text_color_030E2C_9 = 2131099976;

    public static final int text_color_2D3142_65 = 2131099977;

    public static final int text_color_414852 = 2131099978;

    public static final int text_color_9C9EB9 = 2131099979;

    /**
     * text_color_E9407D (2131099980) precedes text_color_e8e9ec (2131099981) because uppercase 'E'
     * (69) sorts before lowercase 'e' (101) at the first differing character.
     */
    public static final int text_color_E9407D = 2131099980;

    public static final int text_color_e8e9ec = 2131099981;

    /**
     * tooltip_background_dark and tooltip_background_light (2131099982, 2131099983) precede
     * topbar_btn_color_030e2c_85 (2131099984) because 'o' sorts before 'p' at the third character.
     */
    public static final int tooltip_background_dark = 2131099982;

    public static final int tooltip_background_light = 2131099983;

    public static final int topbar_btn_color_030e2c_85 = 2131099984;

    /**
     * white (2131099985) precedes white_color_45 by the prefix rule, and window_background follows
     * both because 'h' sorts before 'i' at the second character.
     */
    public static final int white = 2131099985;

    public static final int white_color_45 = 2131099986;

    /**
     * window_background holds the largest value, 2131099987, which is 16383660 below
     * Integer.MAX_VALUE (2147483647). Every value here is positive and fits in an int.
     */
    public static final int window_background = 2131099987;

    /**
     * The only constructor is private and the class is final, so code outside cannot instantiate
     * or subclass it. Every member is static, so an instance would carry nothing anyway.
     */
    private R$color() {}
}
