/*
 * Maps each layout name to a fixed int identifier, in the pattern Android R classes use for layout
 * resources: public static final fields in a class that cannot be instantiated. Callers read the
 * fields directly, and there is no state, no method and no required order of calls. Every field is
 * a compile-time constant, so javac copies its value into each class that references it. A changed
 * number here therefore reaches only code compiled afterwards. No two fields share a value, and
 * apart from the last three fields the values rise in the alphabetical order of the names.
 */
package cn.valmeno.xrb.mine;

/**
 * Declared final, so no subclass can declare fields that hide these names; together with the
 * private constructor below, the class acts only as a namespace for the constants.
 */
public final class R$layout {
    /**
     * The mine_ activity, fragment, footer and item fields come first in the file, yet their
     * values are not the lowest: they run one apart from 2131493121 here to 2131493143 at
     * mine_item_section_header. Names that sort earlier, such as the abc_ fields further down,
     * carry smaller values.
     */
    public static final int mine_activity_about = 2131493121;
    public static final int mine_activity_completed_card_list = 2131493122;
    public static final int mine_activity_editor_user_name = 2131493123;
    public static final int mine_activity_feedback = 2131493124;
    public static final int mine_activity_my_card = 2131493125;
    public static final int mine_activity_set_new_psw = 2131493126;
    public static final int mine_activity_setting = 2131493127;
    public static final int mine_activity_user_info = 2131493128;
    public static final int mine_activity_webview = 2131493129;
    public static final int mine_footer_load_more_card = 2131493130;
    public static final int mine_fragment_card_list = 2131493131;
    public static final int mine_fragment_card_list_v2 = 2131493132;
    public static final int mine_fragment_logout_confirm = 2131493133;
    public static final int mine_fragment_logout_home = 2131493134;
    public static final int mine_fragment_logout_verification_code = 2131493135;
    public static final int mine_fragment_preview_phone = 2131493136;
    public static final int mine_fragment_update_phone_code = 2131493137;
    public static final int mine_fragment_update_phone_input = 2131493138;
    public static final int mine_item_choose_reason = 2131493139;
    public static final int mine_item_choose_reason_input = 2131493140;
    public static final int mine_item_member_avatar = 2131493141;
    public static final int mine_item_section_content = 2131493142;
    public static final int mine_item_section_header = 2131493143;
    /**
     * _xpopup_adapter_text holds 2131492864, the smallest value in the class. From here the values
     * climb with the names, so the last _xpopup_ field, 2131492877, is followed directly by
     * abc_action_bar_title_item at 2131492878.
     */
    public static final int _xpopup_adapter_text = 2131492864;
    public static final int _xpopup_adapter_text_match = 2131492865;
    public static final int _xpopup_attach_impl_list = 2131492866;
    public static final int _xpopup_attach_popup_view = 2131492867;
    public static final int _xpopup_bottom_impl_list = 2131492868;
    public static final int _xpopup_bottom_popup_view = 2131492869;
    public static final int _xpopup_center_impl_confirm = 2131492870;
    public static final int _xpopup_center_impl_list = 2131492871;
    public static final int _xpopup_center_impl_loading = 2131492872;
    public static final int _xpopup_center_popup_view = 2131492873;
    public static final int _xpopup_divider = 2131492874;
    public static final int _xpopup_drawer_popup_view = 2131492875;
    public static final int _xpopup_image_viewer_popup_view = 2131492876;
    public static final int _xpopup_part_shadow_popup_view = 2131492877;
    /**
     * Being constant expressions, fields such as this one can serve as case labels in a switch
     * over a layout id, which an ordinary static field could not.
     */
    public static final int abc_action_bar_title_item = 2131492878;
    public static final int abc_action_bar_up_container = 2131492879;
    public static final int abc_action_menu_item_layout = 2131492880;
    public static final int abc_action_menu_layout = 2131492881;
    public static final int abc_action_mode_bar = 2131492882;
    public static final int abc_action_mode_close_item_material = 2131492883;
    public static final int abc_activity_chooser_view = 2131492884;
    public static final int abc_activity_chooser_view_list_item = 2131492885;
    public static final int abc_alert_dialog_button_bar_material = 2131492886;
    public static final int abc_alert_dialog_material = 2131492887;
    public static final int abc_alert_dialog_title_material = 2131492888;
    public static final int abc_cascading_menu_item_layout = 2131492889;
    public static final int abc_dialog_title_material = 2131492890;
    public static final int abc_expanded_menu_layout = 2131492891;
    public static final int abc_list_menu_item_checkbox = 2131492892;
    public static final int abc_list_menu_item_icon = 2131492893;
    public static final int abc_list_menu_item_layout = 2131492894;
    public static final int abc_list_menu_item_radio = 2131492895;
    public static final int abc_popup_menu_header_item_layout = 2131492896;
    public static final int abc_popup_menu_item_layout = 2131492897;
    public static final int abc_screen_content_include = 2131492898;
    public static final int abc_screen_simple = 2131492899;
    public static final int abc_screen_simple_overlay_action_mode = 2131492900;
    public static final int abc_screen_toolbar = 2131492901;
    public static final int abc_search_dropdown_item_icons_2line = 2131492902;
    public static final int abc_search_view = 2131492903;
    public static final int abc_select_dialog_material = 2131492904;
    public static final int abc_tooltip = 2131492905;
    /**
     * The values are not contiguous. abc_tooltip holds 2131492905 and this field holds 2131492932,
     * so the value of one field cannot be found by adding one to the value of the field above it.
     */
    public static final int activity_pop_center_confirm_view = 2131492932;
    public static final int album_activity_album = 2131492941;
    public static final int album_activity_crop_image = 2131492942;
    public static final int album_activity_gallery = 2131492943;
    public static final int album_activity_show_big_avator = 2131492944;
    public static final int album_pop_floder = 2131492945;
    public static final int brvah_quick_view_load_more = 2131492948;
    public static final int custom_dialog = 2131492951;
    public static final int custom_input_bottom_popup = 2131492952;
    /**
     * custom_dialog is 2131492951 and custom_input_bottom_popup is 2131492952, but this field is
     * 2131492954. The step of two shows that a gap can fall even inside one name prefix.
     */
    public static final int custom_view_setting_item_view = 2131492954;
    public static final int design_bottom_navigation_item = 2131492955;
    public static final int design_bottom_sheet_dialog = 2131492956;
    public static final int design_layout_snackbar = 2131492957;
    public static final int design_layout_snackbar_include = 2131492958;
    public static final int design_layout_tab_icon = 2131492959;
    public static final int design_layout_tab_text = 2131492960;
    public static final int design_menu_item_action_area = 2131492961;
    public static final int design_navigation_item = 2131492962;
    public static final int design_navigation_item_header = 2131492963;
    public static final int design_navigation_item_separator = 2131492964;
    public static final int design_navigation_item_subheader = 2131492965;
    public static final int design_navigation_menu = 2131492966;
    public static final int design_navigation_menu_item = 2131492967;
    public static final int design_text_input_end_icon = 2131492968;
    public static final int design_text_input_start_icon = 2131492969;
    public static final int dialog_center_confirm_view = 2131492970;
    public static final int dialog_center_confirm_view_one_btn = 2131492971;
    /**
     * fragment_image_viewer_dialog at 2131492994 and fragment_webview at 2131493005 are eleven
     * apart. fragment_mine_page, placed at the end of the class, holds 2131492996, which falls
     * between them in the same position its name takes in alphabetical order.
     */
    public static final int fragment_image_viewer_dialog = 2131492994;
    public static final int fragment_webview = 2131493005;
    public static final int image_viewer_layout_indicator = 2131493013;
    public static final int include_pickerview_topbar = 2131493015;
    public static final int item_album_content_button = 2131493021;
    public static final int item_album_content_image = 2131493022;
    public static final int item_album_content_video = 2131493023;
    public static final int item_album_pop_folder = 2131493024;
    public static final int item_imageviewer_photo = 2131493051;
    public static final int item_imageviewer_subsampling = 2131493052;
    public static final int item_photo_custom_layout = 2131493073;
    public static final int item_preview_image = 2131493076;
    /**
     * The kbui_ fields split into two runs: 2131493084 through 2131493088 for the five
     * bottom_sheet names, then 2131493093 and 2131493094 for the tip names.
     */
    public static final int kbui_bottom_sheet_cancel_view = 2131493084;
    public static final int kbui_bottom_sheet_grid = 2131493085;
    public static final int kbui_bottom_sheet_grid_item = 2131493086;
    public static final int kbui_bottom_sheet_list = 2131493087;
    public static final int kbui_bottom_sheet_list_item = 2131493088;
    public static final int kbui_tip_dialog_layout = 2131493093;
    public static final int kbui_tip_toast_layout = 2131493094;
    public static final int layout_basepickerview = 2131493095;
    public static final int layout_four_edittext = 2131493099;
    public static final int layout_lottie_tab_custom = 2131493101;
    /**
     * layout_spotlight is 2131493103, and the seven layout_tab fields that follow take 2131493104
     * through 2131493110 with no gap.
     */
    public static final int layout_spotlight = 2131493103;
    public static final int layout_tab = 2131493104;
    public static final int layout_tab_bottom = 2131493105;
    public static final int layout_tab_custom = 2131493106;
    public static final int layout_tab_left = 2131493107;
    public static final int layout_tab_right = 2131493108;
    public static final int layout_tab_segment = 2131493109;
    public static final int layout_tab_top = 2131493110;
    public static final int loading_layout_style_one = 2131493111;
    public static final int loading_layout_style_two = 2131493112;
    /**
     * Although it sits far down the file, mine_layout_editor_name_spotlight at 2131493144 directly
     * continues the mine_ run that ends at 2131493143 near the top. A search by value therefore
     * lands here rather than next to the other mine_ fields.
     */
    public static final int mine_layout_editor_name_spotlight = 2131493144;
    public static final int mine_layout_logout_hint = 2131493145;
    public static final int mtrl_alert_dialog = 2131493146;
    public static final int mtrl_alert_dialog_actions = 2131493147;
    public static final int mtrl_alert_dialog_title = 2131493148;
    public static final int mtrl_alert_select_dialog_item = 2131493149;
    public static final int mtrl_alert_select_dialog_multichoice = 2131493150;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131493151;
    public static final int mtrl_calendar_day = 2131493152;
    public static final int mtrl_calendar_day_of_week = 2131493153;
    public static final int mtrl_calendar_days_of_week = 2131493154;
    public static final int mtrl_calendar_horizontal = 2131493155;
    public static final int mtrl_calendar_month = 2131493156;
    public static final int mtrl_calendar_month_labeled = 2131493157;
    public static final int mtrl_calendar_month_navigation = 2131493158;
    public static final int mtrl_calendar_months = 2131493159;
    public static final int mtrl_calendar_vertical = 2131493160;
    public static final int mtrl_calendar_year = 2131493161;
    public static final int mtrl_layout_snackbar = 2131493162;
    public static final int mtrl_layout_snackbar_include = 2131493163;
    public static final int mtrl_picker_actions = 2131493164;
    public static final int mtrl_picker_dialog = 2131493165;
    public static final int mtrl_picker_fullscreen = 2131493166;
    public static final int mtrl_picker_header_dialog = 2131493167;
    public static final int mtrl_picker_header_fullscreen = 2131493168;
    public static final int mtrl_picker_header_selection_text = 2131493169;
    public static final int mtrl_picker_header_title_text = 2131493170;
    public static final int mtrl_picker_header_toggle = 2131493171;
    public static final int mtrl_picker_text_input_date = 2131493172;
    public static final int mtrl_picker_text_input_date_range = 2131493173;
    /**
     * The fifteen notification_ fields span 2131493174 to 2131493188, one apart.
     * pay_function_banner_view follows at 2131493189.
     */
    public static final int notification_action = 2131493174;
    public static final int notification_action_tombstone = 2131493175;
    public static final int notification_media_action = 2131493176;
    public static final int notification_media_cancel_action = 2131493177;
    public static final int notification_template_big_media = 2131493178;
    public static final int notification_template_big_media_custom = 2131493179;
    public static final int notification_template_big_media_narrow = 2131493180;
    public static final int notification_template_big_media_narrow_custom = 2131493181;
    public static final int notification_template_custom_big = 2131493182;
    public static final int notification_template_icon_group = 2131493183;
    public static final int notification_template_lines_media = 2131493184;
    public static final int notification_template_media = 2131493185;
    public static final int notification_template_media_custom = 2131493186;
    public static final int notification_template_part_chronometer = 2131493187;
    public static final int notification_template_part_time = 2131493188;
    public static final int pay_function_banner_view = 2131493189;
    /**
     * pickerview_options is 2131493191, two above pay_function_banner_view's 2131493189, and
     * pickerview_time follows at 2131493192.
     */
    public static final int pickerview_options = 2131493191;
    public static final int pickerview_time = 2131493192;
    /**
     * The qmui_ fields run from 2131493202 to 2131493206, nine above pickerview_time's 2131493192.
     */
    public static final int qmui_bottom_sheet_dialog = 2131493202;
    public static final int qmui_bottom_sheet_dialog_v2 = 2131493203;
    public static final int qmui_common_list_item = 2131493204;
    public static final int qmui_empty_view = 2131493205;
    public static final int qmui_group_list_section_layout = 2131493206;
    public static final int select_dialog_item_material = 2131493215;
    public static final int select_dialog_multichoice_material = 2131493216;
    public static final int select_dialog_singlechoice_material = 2131493217;
    public static final int support_simple_spinner_dropdown_item = 2131493221;
    /**
     * The test_ fields, 2131493222 through 2131493230, are ordinary constants like all the others.
     * Nothing in this class keeps them apart from the rest.
     */
    public static final int test_action_chip = 2131493222;
    public static final int test_chip_zero_corner_radius = 2131493223;
    public static final int test_design_checkbox = 2131493224;
    public static final int test_design_radiobutton = 2131493225;
    public static final int test_reflow_chipgroup = 2131493226;
    public static final int test_toolbar = 2131493227;
    public static final int test_toolbar_custom_background = 2131493228;
    public static final int test_toolbar_elevation = 2131493229;
    public static final int test_toolbar_surface = 2131493230;
    public static final int text_view_with_line_height_from_appearance = 2131493231;
    public static final int text_view_with_line_height_from_layout = 2131493232;
    public static final int text_view_with_line_height_from_style = 2131493233;
    public static final int text_view_with_theme_line_height = 2131493234;
    public static final int text_view_without_line_height = 2131493235;
    /**
     * utils_toast_view at 2131493239 and xpopup_dialog_banner_view at 2131493240 close the
     * alphabetical run. 2131493240 is the largest value in the class.
     */
    public static final int utils_toast_view = 2131493239;
    public static final int xpopup_dialog_banner_view = 2131493240;
    /**
     * These three fields break the file's order, but not the order of their values.
     * fragment_mine_page's 2131492996 sits between fragment_image_viewer_dialog (2131492994) and
     * fragment_webview (2131493005). empty_content_view's 2131492976 and
     * download_flie_notification_item's 2131492975 sit just above
     * dialog_center_confirm_view_one_btn's 2131492971.
     */
    public static final int fragment_mine_page = 2131492996;
    public static final int empty_content_view = 2131492976;
    public static final int download_flie_notification_item = 2131492975;

    /**
     * Blocks creating the class from outside it. All members are static, so an instance would
     * carry nothing.
     */
    private R$layout() {
    }
}
