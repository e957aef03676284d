/*
 * Maps drawable names to int identifiers, all held as public static final fields of a class that
 * cannot be instantiated. Most fields are constant variables, so code in other classes that reads
 * them gets the number copied in when that code is compiled. Seven fields are blank finals
 * instead, and the static initializer fills them in when this class is initialized. The fields are
 * declared in ascending name order and their values rise in that same order, but the sequence has
 * gaps, so no identifier can be worked out from a neighbour by arithmetic.
 */
package cn.valmeno.xrb.login.ui;

/**
 * Final and with a private constructor, so the class serves only as a namespace; callers write
 * R$drawable.name, and after initialization no value here ever changes.
 */
public final class R$drawable {
    /**
     * The first six values, 2131230726 to 2131230731, are consecutive. Changing a constant like
     * this one reaches other classes only when they are recompiled, because their uses were
     * inlined at compile time.
     */
    public static final int _xpopup_loading_bg = 2131230726;
    public static final int _xpopup_round3_bg = 2131230727;
    public static final int _xpopup_round3_dark_bg = 2131230728;
    public static final int _xpopup_round3_top_bg = 2131230729;
    public static final int _xpopup_round3_top_dark_bg = 2131230730;
    public static final int _xpopup_shadow = 2131230731;
    /**
     * From here through abc_vector_test the values run without a break, from 2131230732 to
     * 2131230817: 86 fields for 86 numbers. Pairs that differ only by a suffix, such as _dark and
     * _light, are separate identifiers with adjacent values, not one base value plus an offset.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230732;
    public static final int abc_action_bar_item_background_material = 2131230733;
    public static final int abc_btn_borderless_material = 2131230734;
    public static final int abc_btn_check_material = 2131230735;
    public static final int abc_btn_check_material_anim = 2131230736;
    /**
     * Suffix digits order as text and have no link to the value: _000 gets 2131230737 and _015
     * gets 2131230738, a step of one.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230737;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230738;
    public static final int abc_btn_colored_material = 2131230739;
    public static final int abc_btn_default_mtrl_shape = 2131230740;
    public static final int abc_btn_radio_material = 2131230741;
    public static final int abc_btn_radio_material_anim = 2131230742;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230743;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230744;
    /**
     * The same holds here: _00001 is 2131230745 and _00012 is 2131230746.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230745;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230746;
    public static final int abc_cab_background_internal_bg = 2131230747;
    public static final int abc_cab_background_top_material = 2131230748;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230749;
    public static final int abc_control_background_material = 2131230750;
    public static final int abc_dialog_material_background = 2131230751;
    public static final int abc_edit_text_material = 2131230752;
    public static final int abc_ic_ab_back_material = 2131230753;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230754;
    public static final int abc_ic_clear_material = 2131230755;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230756;
    public static final int abc_ic_go_search_api_material = 2131230757;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230758;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230759;
    public static final int abc_ic_menu_overflow_material = 2131230760;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230761;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230762;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230763;
    public static final int abc_ic_search_api_material = 2131230764;
    public static final int abc_ic_star_black_16dp = 2131230765;
    public static final int abc_ic_star_black_36dp = 2131230766;
    public static final int abc_ic_star_black_48dp = 2131230767;
    public static final int abc_ic_star_half_black_16dp = 2131230768;
    public static final int abc_ic_star_half_black_36dp = 2131230769;
    public static final int abc_ic_star_half_black_48dp = 2131230770;
    public static final int abc_ic_voice_search_api_material = 2131230771;
    public static final int abc_item_background_holo_dark = 2131230772;
    public static final int abc_item_background_holo_light = 2131230773;
    public static final int abc_list_divider_material = 2131230774;
    public static final int abc_list_divider_mtrl_alpha = 2131230775;
    public static final int abc_list_focused_holo = 2131230776;
    public static final int abc_list_longpressed_holo = 2131230777;
    public static final int abc_list_pressed_holo_dark = 2131230778;
    public static final int abc_list_pressed_holo_light = 2131230779;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230780;
    public static final int abc_list_selector_background_transition_holo_light = 2131230781;
    public static final int abc_list_selector_disabled_holo_dark = 2131230782;
    public static final int abc_list_selector_disabled_holo_light = 2131230783;
    public static final int abc_list_selector_holo_dark = 2131230784;
    public static final int abc_list_selector_holo_light = 2131230785;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230786;
    public static final int abc_popup_background_mtrl_mult = 2131230787;
    public static final int abc_ratingbar_indicator_material = 2131230788;
    public static final int abc_ratingbar_material = 2131230789;
    public static final int abc_ratingbar_small_material = 2131230790;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230791;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230792;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230793;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230794;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230795;
    public static final int abc_seekbar_thumb_material = 2131230796;
    public static final int abc_seekbar_tick_mark_material = 2131230797;
    public static final int abc_seekbar_track_material = 2131230798;
    public static final int abc_spinner_mtrl_am_alpha = 2131230799;
    public static final int abc_spinner_textfield_background_material = 2131230800;
    public static final int abc_switch_thumb_material = 2131230801;
    public static final int abc_switch_track_mtrl_alpha = 2131230802;
    public static final int abc_tab_indicator_material = 2131230803;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230804;
    public static final int abc_text_cursor_material = 2131230805;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230806;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230807;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230808;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230809;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230810;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230811;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230812;
    public static final int abc_textfield_default_mtrl_alpha = 2131230813;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230814;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230815;
    public static final int abc_textfield_search_material = 2131230816;
    public static final int abc_vector_test = 2131230817;
    /**
     * actionbar_shadow_up is 2131230818 and the next field, app_bg_splash, is 2131230821. No field
     * here holds 2131230819 or 2131230820, which is the first of many gaps.
     */
    public static final int actionbar_shadow_up = 2131230818;
    public static final int app_bg_splash = 2131230821;
    public static final int app_bg_splash_res = 2131230822;
    /**
     * avd_hide_password, 2131230823, precedes avd_show_password, 2131230824, only because h sorts
     * before s.
     */
    public static final int avd_hide_password = 2131230823;
    public static final int avd_show_password = 2131230824;
    public static final int bg = 2131230825;
    public static final int bg_msg_bubble = 2131230826;
    public static final int bg_title_back = 2131230827;
    /**
     * bg_title_back is 2131230827 and this field is 2131230829. Stepping by one from the previous
     * field would land on 2131230828, which no field in this class names.
     */
    public static final int brvah_sample_footer_loading = 2131230829;
    public static final int brvah_sample_footer_loading_progress = 2131230830;
    public static final int btn_checkbox_checked_mtrl = 2131230831;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230832;
    public static final int btn_checkbox_unchecked_mtrl = 2131230833;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230834;
    public static final int btn_radio_off_mtrl = 2131230835;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230836;
    public static final int btn_radio_on_mtrl = 2131230837;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230838;
    public static final int button_dialog_left_right_ripple_bg = 2131230839;
    public static final int button_dialog_left_ripple_bg = 2131230840;
    public static final int button_dialog_right_ripple_bg = 2131230841;
    /**
     * Values skip 2131230842 between button_dialog_right_ripple_bg at 2131230841 and this field at
     * 2131230843.
     */
    public static final int circle_shape_color_9c9eb9 = 2131230843;
    public static final int circle_shape_color_white = 2131230844;
    public static final int circular_check = 2131230845;
    public static final int circular_uncheck = 2131230846;
    public static final int close_window = 2131230847;
    public static final int ct_account_brand_logo = 2131230848;
    public static final int customized_checkbox_selector = 2131230849;
    public static final int customized_toggle_button_checked = 2131230850;
    public static final int customized_toggle_button_uncheck = 2131230851;
    public static final int design_bottom_navigation_item_background = 2131230852;
    public static final int design_fab_background = 2131230853;
    public static final int design_ic_visibility = 2131230854;
    public static final int design_ic_visibility_off = 2131230855;
    public static final int design_password_eye = 2131230856;
    public static final int design_snackbar_background = 2131230857;
    public static final int dialog_loading = 2131230858;
    public static final int dialog_round_bg = 2131230859;
    /**
     * error_picture is 2131230861 and dialog_round_bg is 2131230859. Holes like the missing
     * 2131230860 mean a field's value cannot be predicted from its place in the list.
     */
    public static final int error_picture = 2131230861;
    public static final int fragmentation_help = 2131230862;
    public static final int fragmentation_ic_expandable = 2131230863;
    public static final int fragmentation_ic_right = 2131230864;
    public static final int fragmentation_ic_stack = 2131230865;
    public static final int gray_round_corner_bg = 2131230867;
    /**
     * The guide_ fields step by two, 2131230869, 2131230871 and 2131230872, after
     * gray_round_corner_bg at 2131230867, so a gap can fall inside a group of similar names too.
     */
    public static final int guide_crate_board_img = 2131230869;
    public static final int guide_editor_name_img = 2131230871;
    public static final int guide_more_board_img = 2131230872;
    public static final int ic_mtrl_checked_circle = 2131230874;
    public static final int ic_mtrl_chip_checked_black = 2131230875;
    public static final int ic_mtrl_chip_checked_circle = 2131230876;
    public static final int ic_mtrl_chip_close_circle = 2131230877;
    public static final int ic_threepoint = 2131230878;
    public static final int icon_activity_close = 2131230879;
    public static final int icon_add_member = 2131230882;
    public static final int icon_arrow_more = 2131230883;
    public static final int icon_attachment = 2131230886;
    /**
     * icon_attachment, 2131230886, and icon_card_annex, 2131230895, are eight numbers apart with
     * nothing declared between them. Inside the icon_card_ group the steps are uneven as well, for
     * example 2131230896 straight to 2131230900.
     */
    public static final int icon_card_annex = 2131230895;
    public static final int icon_card_associate = 2131230896;
    public static final int icon_card_checklist = 2131230900;
    public static final int icon_card_comment = 2131230901;
    public static final int icon_card_description = 2131230905;
    public static final int icon_card_finished = 2131230907;
    public static final int icon_card_follow = 2131230908;
    public static final int icon_card_remind = 2131230911;
    public static final int icon_card_repeat = 2131230912;
    public static final int icon_card_time = 2131230913;
    public static final int icon_check_9c9eb9 = 2131230917;
    public static final int icon_check_white = 2131230918;
    /**
     * icon_check_white sorts before icon_checked because the underscore character comes before the
     * letter e, and the values follow that order: 2131230918, then 2131230919.
     */
    public static final int icon_checked = 2131230919;
    public static final int icon_collect_empty = 2131230921;
    public static final int icon_default_avatar_round = 2131230923;
    /**
     * Names must be referenced exactly as spelled here; any other spelling refers to an undeclared
     * field and fails to compile.
     */
    public static final int icon_default_avatar_spuare = 2131230924;
    public static final int icon_default_avatar_spuare_round_corner = 2131230925;
    /**
     * Digits in names order as text, not as numbers: round_corner_10 gets 2131230926 and
     * round_corner_2 gets 2131230927.
     */
    public static final int icon_default_spuare_round_corner_10 = 2131230926;
    public static final int icon_default_spuare_round_corner_2 = 2131230927;
    public static final int icon_delete_member = 2131230929;
    public static final int icon_desc = 2131230930;
    public static final int icon_dialog_close = 2131230931;
    public static final int icon_down = 2131230932;
    public static final int icon_empty_bg = 2131230934;
    public static final int icon_eye_open = 2131230939;
    public static final int icon_file_type_doc = 2131230941;
    public static final int icon_file_type_file = 2131230942;
    public static final int icon_file_type_pdf = 2131230943;
    public static final int icon_file_type_ppt = 2131230944;
    public static final int icon_file_type_xls = 2131230945;
    public static final int icon_file_type_zip = 2131230946;
    /**
     * icon_file_type_zip is 2131230946 and icon_kanban_bottom is 2131230955, a jump of nine;
     * icon_kanban_top then skips one more value, to 2131230957.
     */
    public static final int icon_kanban_bottom = 2131230955;
    public static final int icon_kanban_top = 2131230957;
    public static final int icon_link_card = 2131230958;
    public static final int icon_link_kanban = 2131230959;
    public static final int icon_loading = 2131230961;
    public static final int icon_loading_flake = 2131230962;
    /**
     * Unlike the fields around it, this one has no initializer: it is a blank final that the
     * static block sets to 2131230963. That makes it a non-constant, so it cannot be a switch case
     * label or an annotation element value. Reading it from another class also triggers
     * initialization of this class.
     */
    public static final int icon_login_privacy_checked;
    /**
     * Blank final set to 2131230964 in the static block, one above icon_login_privacy_checked. It
     * still fits the ascending order between icon_loading_flake at 2131230962 and icon_pay_expired
     * at 2131230971.
     */
    public static final int icon_login_privacy_uncheck;
    public static final int icon_pay_expired = 2131230971;
    public static final int icon_pay_valid = 2131230972;
    public static final int icon_pay_vip = 2131230973;
    public static final int icon_plus = 2131230975;
    public static final int icon_search_dark = 2131230977;
    public static final int icon_tab_left_bottom = 2131230981;
    public static final int icon_three_point_gray = 2131230982;
    public static final int icon_three_point_white = 2131230983;
    public static final int icon_tip_error = 2131230984;
    public static final int icon_tip_success = 2131230985;
    public static final int icon_tip_warning = 2131230986;
    public static final int icon_title_back_normal = 2131230987;
    public static final int icon_title_back_pressed = 2131230988;
    public static final int icon_todo = 2131230989;
    public static final int icon_topbar_back_fork = 2131230990;
    public static final int icon_uncheck = 2131230992;
    public static final int icon_user_logout_profile_photo = 2131230994;
    /**
     * img_autumn_color, 2131230995, sorts after every icon_ name because c comes before m at the
     * second character.
     */
    public static final int img_autumn_color = 2131230995;
    public static final int kanban_detail_card_shape_bg = 2131230997;
    public static final int kb_common_icon_topbar_back_2d3142 = 2131230998;
    public static final int kb_launcher = 2131230999;
    public static final int kbui_tip_dialog_bg = 2131231000;
    public static final int kbui_tip_dialog_white_bg = 2131231001;
    public static final int link = 2131231002;
    public static final int loading = 2131231003;
    public static final int loading_animate_drawable = 2131231004;
    public static final int login_banner_selector_point_solid = 2131231005;
    public static final int login_dialog_permission_tip_bg = 2131231006;
    /**
     * The three login_icon_guide_ fields are blank finals that the static block sets to
     * 2131231007, 2131231008 and 2131231009. They fill the span between
     * login_dialog_permission_tip_bg at 2131231006 and login_icon_kb_logo at 2131231010. Because
     * they are not constants, uses of them elsewhere read the field at run time rather than a
     * copied number.
     */
    public static final int login_icon_guide_first;
    public static final int login_icon_guide_second;
    public static final int login_icon_guide_third;
    public static final int login_icon_kb_logo = 2131231010;
    public static final int login_icon_login_feishu = 2131231011;
    public static final int login_icon_login_valmeno = 2131231012;
    public static final int login_icon_login_wechat = 2131231013;
    public static final int login_icon_login_weixin = 2131231014;
    public static final int mask = 2131231015;
    public static final int material_ic_calendar_black_24dp = 2131231016;
    public static final int material_ic_clear_black_24dp = 2131231017;
    public static final int material_ic_edit_black_24dp = 2131231018;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231019;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231020;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231021;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231022;
    /**
     * material_ic_menu_arrow_up_black_24dp is 2131231022 and mtrl_dialog_background is 2131231040.
     * This is the widest gap in the class: 17 values with no field.
     */
    public static final int mtrl_dialog_background = 2131231040;
    public static final int mtrl_dropdown_arrow = 2131231041;
    public static final int mtrl_ic_arrow_drop_down = 2131231042;
    public static final int mtrl_ic_arrow_drop_up = 2131231043;
    public static final int mtrl_ic_cancel = 2131231044;
    public static final int mtrl_ic_error = 2131231045;
    public static final int mtrl_popupmenu_background = 2131231046;
    public static final int mtrl_popupmenu_background_dark = 2131231047;
    public static final int mtrl_tabs_default_indicator = 2131231048;
    public static final int navigation_empty_icon = 2131231049;
    public static final int notification_action_background = 2131231050;
    public static final int notification_bg = 2131231051;
    public static final int notification_bg_low = 2131231052;
    public static final int notification_bg_low_normal = 2131231053;
    public static final int notification_bg_low_pressed = 2131231054;
    public static final int notification_bg_normal = 2131231055;
    public static final int notification_bg_normal_pressed = 2131231056;
    public static final int notification_icon_background = 2131231057;
    public static final int notification_template_icon_bg = 2131231058;
    public static final int notification_template_icon_low_bg = 2131231059;
    public static final int notification_tile_bg = 2131231060;
    /**
     * notify_panel_ sorts after every notification_ name because i comes before y at the first
     * character where they differ, so 2131231061 follows notification_tile_bg at 2131231060.
     */
    public static final int notify_panel_notification_icon_bg = 2131231061;
    /**
     * The eleven pay_function_ fields take the unbroken run 2131231062 to 2131231072.
     */
    public static final int pay_function_icon_card_relation = 2131231062;
    public static final int pay_function_icon_card_repeat = 2131231063;
    public static final int pay_function_icon_file_count = 2131231064;
    public static final int pay_function_icon_file_size = 2131231065;
    public static final int pay_function_icon_kanban_color = 2131231066;
    public static final int pay_function_icon_kanban_count = 2131231067;
    public static final int pay_function_icon_kanban_export = 2131231068;
    public static final int pay_function_icon_kanban_protect = 2131231069;
    public static final int pay_function_icon_member_observer = 2131231070;
    public static final int pay_function_icon_theme_color = 2131231071;
    public static final int pay_function_icon_todo_at = 2131231072;
    public static final int permission_shape_wait_background = 2131231073;
    public static final int progress = 2131231074;
    /**
     * progress is 2131231074 and qmui_divider is 2131231076, skipping 2131231075. From here the
     * qmui_ fields run unbroken up to qmui_tips_point at 2131231108, 33 fields in all.
     */
    public static final int qmui_divider = 2131231076;
    public static final int qmui_divider_bottom_bitmap = 2131231077;
    public static final int qmui_divider_top_bitmap = 2131231078;
    public static final int qmui_icon_checkbox_checked = 2131231079;
    public static final int qmui_icon_checkbox_normal = 2131231080;
    public static final int qmui_icon_checkmark = 2131231081;
    public static final int qmui_icon_chevron = 2131231082;
    public static final int qmui_icon_notify_done = 2131231083;
    public static final int qmui_icon_notify_error = 2131231084;
    public static final int qmui_icon_notify_info = 2131231085;
    public static final int qmui_icon_popup_close = 2131231086;
    public static final int qmui_icon_popup_close_with_bg = 2131231087;
    public static final int qmui_icon_pull_down = 2131231088;
    public static final int qmui_icon_quick_action_more_arrow_left = 2131231089;
    public static final int qmui_icon_quick_action_more_arrow_right = 2131231090;
    public static final int qmui_icon_scroll_bar = 2131231091;
    public static final int qmui_icon_switch_checked = 2131231092;
    public static final int qmui_icon_switch_normal = 2131231093;
    public static final int qmui_icon_tip_new = 2131231094;
    public static final int qmui_icon_topbar_back = 2131231095;
    public static final int qmui_popup_arrow_down = 2131231096;
    public static final int qmui_popup_bg = 2131231097;
    public static final int qmui_s_checkbox = 2131231098;
    public static final int qmui_s_icon_switch = 2131231099;
    public static final int qmui_s_list_item_bg_1 = 2131231100;
    public static final int qmui_s_list_item_bg_2 = 2131231101;
    public static final int qmui_s_switch_thumb = 2131231102;
    public static final int qmui_s_switch_track = 2131231103;
    /**
     * qmui_s_switch_track, 2131231103, comes before qmui_switch_thumb, 2131231104, because the
     * underscore sorts before the letter w.
     */
    public static final int qmui_switch_thumb = 2131231104;
    public static final int qmui_switch_thumb_checked = 2131231105;
    public static final int qmui_switch_track = 2131231106;
    public static final int qmui_switch_track_checked = 2131231107;
    public static final int qmui_tips_point = 2131231108;
    public static final int ripple_rectangle_white = 2131231110;
    public static final int ripple_shape_btn_h45_app_color = 2131231111;
    /**
     * These are blank finals like the login ones: the static block assigns 2131231114 to the
     * disabled field and 2131231115 to the enabled one. ripple_shape_btn_h45_app_color is
     * 2131231111 and ripple_shape_radius_5_mask is 2131231118, so 2131231112, 2131231113,
     * 2131231116 and 2131231117 belong to no field here.
     */
    public static final int ripple_shape_btn_theme_color_disabled;
    public static final int ripple_shape_btn_theme_color_enabled;
    public static final int ripple_shape_radius_5_mask = 2131231118;
    public static final int ripple_shape_radius_5_mask1 = 2131231119;
    /**
     * The sec_verify_ fields run from 2131231122 to 2131231130 without a break, after a skip of
     * two values from ripple_shape_radius_5_mask1 at 2131231119.
     */
    public static final int sec_verify_background = 2131231122;
    public static final int sec_verify_common_progress_dialog_bg = 2131231123;
    public static final int sec_verify_dialog_background = 2131231124;
    public static final int sec_verify_ic_popup_dialog_close = 2131231125;
    public static final int sec_verify_oauth_cursor = 2131231126;
    public static final int sec_verify_page_one_key_login_close = 2131231127;
    public static final int sec_verify_page_one_key_login_logo = 2131231128;
    public static final int sec_verify_popup_dialog_bg = 2131231129;
    public static final int sec_verify_shape_rectangle = 2131231130;
    public static final int selector_pickerview_btn = 2131231131;
    public static final int selector_white = 2131231132;
    public static final int shadow_bottom = 2131231133;
    public static final int shadow_left = 2131231134;
    public static final int shadow_right = 2131231136;
    public static final int shadow_top = 2131231137;
    /**
     * shape_btn_theme_color_enabled, 2131231139, is a constant variable, unlike
     * ripple_shape_btn_theme_color_enabled, so it may be used as a switch label while that one may
     * not.
     */
    public static final int shape_btn_theme_color_enabled = 2131231139;
    public static final int shape_rectangle_app_color = 2131231147;
    public static final int shape_rectangle_app_color_theme = 2131231148;
    public static final int shape_top_radius_28_degree = 2131231160;
    public static final int shape_top_radius_32_degree = 2131231161;
    public static final int shape_white_cicrle = 2131231163;
    /**
     * The corner_ suffixes sort as text, 10, 12, 23, 5, 8, and take the consecutive values
     * 2131231164 to 2131231168 in that order. The number in the name and the value are unrelated.
     */
    public static final int shape_white_radius_corner_10 = 2131231164;
    public static final int shape_white_radius_corner_12 = 2131231165;
    public static final int shape_white_radius_corner_23 = 2131231166;
    public static final int shape_white_radius_corner_5 = 2131231167;
    public static final int shape_white_radius_corner_8 = 2131231168;
    /**
     * tab_bar_shadow_up jumps from shape_white_radius_corner_8 at 2131231168 to 2131231181,
     * leaving twelve values unused.
     */
    public static final int tab_bar_shadow_up = 2131231181;
    public static final int test_custom_background = 2131231183;
    public static final int text_cursor_drawable_030e2c_85 = 2131231184;
    public static final int text_cursor_drawable_theme_color = 2131231185;
    public static final int toast_shape_bg = 2131231186;
    public static final int tooltip_frame_dark = 2131231187;
    public static final int tooltip_frame_light = 2131231188;
    /**
     * The umcsdk_ fields take 2131231189 through 2131231206 without a gap, eighteen fields in all.
     */
    public static final int umcsdk_check_image = 2131231189;
    public static final int umcsdk_exception_bg = 2131231190;
    public static final int umcsdk_exception_icon = 2131231191;
    public static final int umcsdk_get_smscode_btn_bg = 2131231192;
    public static final int umcsdk_load_complete_w = 2131231193;
    public static final int umcsdk_load_dot_white = 2131231194;
    public static final int umcsdk_login_btn_bg = 2131231195;
    public static final int umcsdk_login_btn_normal = 2131231196;
    public static final int umcsdk_login_btn_press = 2131231197;
    public static final int umcsdk_login_btn_unable = 2131231198;
    public static final int umcsdk_mobile_logo = 2131231199;
    public static final int umcsdk_return_bg = 2131231200;
    public static final int umcsdk_shape_input = 2131231201;
    public static final int umcsdk_sms_normal = 2131231202;
    public static final int umcsdk_sms_press = 2131231203;
    public static final int umcsdk_sms_unable = 2131231204;
    public static final int umcsdk_toast_bg = 2131231205;
    public static final int umcsdk_uncheck_image = 2131231206;
    /**
     * utils_toast_bg, 2131231209, skips two values; web_explorer_progress, 2131231210, holds the
     * largest identifier declared here.
     */
    public static final int utils_toast_bg = 2131231209;
    public static final int web_explorer_progress = 2131231210;

    static {
        // Runs once, when the class is initialized and before any of these seven fields can be
        // read. Each blank final must be assigned exactly once on this path, so the compiler
        // rejects a new blank final declared above without a line here, or a second assignment.
        // The order of these lines is the reverse of the declarations, and that does not matter
        // because no line reads another field.
        ripple_shape_btn_theme_color_enabled = 2131231115;
        ripple_shape_btn_theme_color_disabled = 2131231114;
        icon_login_privacy_uncheck = 2131230964;
        icon_login_privacy_checked = 2131230963;
        login_icon_guide_third = 2131231009;
        login_icon_guide_second = 2131231008;
        login_icon_guide_first = 2131231007;
    }

    /**
     * Private, so no other class can create an instance, and nothing in this class calls it
     * either.
     */
    private R$drawable() {
        super();
    }
}
