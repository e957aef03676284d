/*
 * Maps 304 names to fixed int constants and holds no instance state. Each value is a compile-time
 * constant, so Java copies the number into every class that reads it, and such a class keeps an
 * old number until it is recompiled. Every value has the upper 16 bits 0x7f0c, and the lower 16
 * bits rise strictly from 0x0000 to 0x0178 in the names' character-code order. So no two constants
 * are equal, and all of them can be case labels in one switch. The span holds 377 numbers but only
 * 304 are used, leaving 73 that match no name here.
 */
package cn.valmeno.xrb.board.ui;

public final class R$layout {
  /**
   * This constant comes first because the leading underscore (0x5F) sorts before any lowercase
   * letter (0x61 and up). Its lower half is 0x0000, and the next thirteen names with the same
   * prefix take 0x0001 through 0x000d without a break.
   */
  public static final int _xpopup_adapter_text = 0x7f0c0000;

  public static final int _xpopup_adapter_text_match = 0x7f0c0001;

  public static final int _xpopup_attach_impl_list = 0x7f0c0002;

  public static final int _xpopup_attach_popup_view = 0x7f0c0003;

  public static final int _xpopup_bottom_impl_list = 0x7f0c0004;

  public static final int _xpopup_bottom_popup_view = 0x7f0c0005;

  public static final int _xpopup_center_impl_confirm = 0x7f0c0006;

  public static final int _xpopup_center_impl_list = 0x7f0c0007;

  public static final int _xpopup_center_impl_loading = 0x7f0c0008;

  public static final int _xpopup_center_popup_view = 0x7f0c0009;

  public static final int _xpopup_divider = 0x7f0c000a;

  public static final int _xpopup_drawer_popup_view = 0x7f0c000b;

  public static final int _xpopup_image_viewer_popup_view = 0x7f0c000c;

  public static final int _xpopup_part_shadow_popup_view = 0x7f0c000d;

  /**
   * This starts a run of 28 constants with this prefix that fill 0x000e through 0x0029 (14 to 41)
   * without a skipped value. Within the run, a value is 14 plus the entry's zero-based position,
   * so the last entry, at position 27, gets 41.
   */
  public static final int abc_action_bar_title_item = 0x7f0c000e;

  public static final int abc_action_bar_up_container = 0x7f0c000f;

  public static final int abc_action_menu_item_layout = 0x7f0c0010;

  public static final int abc_action_menu_layout = 0x7f0c0011;

  public static final int abc_action_mode_bar = 0x7f0c0012;

  public static final int abc_action_mode_close_item_material = 0x7f0c0013;

  public static final int abc_activity_chooser_view = 0x7f0c0014;

  public static final int abc_activity_chooser_view_list_item = 0x7f0c0015;

  public static final int abc_alert_dialog_button_bar_material = 0x7f0c0016;

  public static final int abc_alert_dialog_material = 0x7f0c0017;

  public static final int abc_alert_dialog_title_material = 0x7f0c0018;

  public static final int abc_cascading_menu_item_layout = 0x7f0c0019;

  public static final int abc_dialog_title_material = 0x7f0c001a;

  public static final int abc_expanded_menu_layout = 0x7f0c001b;

  public static final int abc_list_menu_item_checkbox = 0x7f0c001c;

  public static final int abc_list_menu_item_icon = 0x7f0c001d;

  public static final int abc_list_menu_item_layout = 0x7f0c001e;

  public static final int abc_list_menu_item_radio = 0x7f0c001f;

  public static final int abc_popup_menu_header_item_layout = 0x7f0c0020;

  public static final int abc_popup_menu_item_layout = 0x7f0c0021;

  public static final int abc_screen_content_include = 0x7f0c0022;

  public static final int abc_screen_simple = 0x7f0c0023;

  public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0024;

  public static final int abc_screen_toolbar = 0x7f0c0025;

  public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0026;

  public static final int abc_search_view = 0x7f0c0027;

  public static final int abc_select_dialog_material = 0x7f0c0028;

  public static final int abc_tooltip = 0x7f0c0029;

  /**
   * 0x002a (42) closes a stretch that has no gaps from 0x0000: 43 constants for the 43 numbers 0
   * to 42. After it the lower halves skip values, so an entry's position in the class and its
   * number stop matching.
   */
  public static final int activity_attachment_preview = 0x7f0c002a;

  /**
   * The value jumps from 0x002a to 0x002c, so 0x7f0c002b equals no constant in this class, and
   * mapping that number back to a name here finds nothing.
   */
  public static final int activity_board_add_board_member = 0x7f0c002c;

  public static final int activity_board_archive = 0x7f0c002d;

  public static final int activity_board_delete_board_member = 0x7f0c002e;

  public static final int activity_board_detail = 0x7f0c002f;

  public static final int activity_board_detail_setting = 0x7f0c0030;

  public static final int activity_board_list = 0x7f0c0031;

  public static final int activity_board_member = 0x7f0c0032;

  public static final int activity_board_theme = 0x7f0c0033;

  public static final int activity_card_detail = 0x7f0c0034;

  public static final int activity_card_member = 0x7f0c0035;

  public static final int activity_choose_time = 0x7f0c0036;

  public static final int activity_copy_card = 0x7f0c0037;

  public static final int activity_create_board = 0x7f0c0038;

  /**
   * 0x0039 is skipped between the previous 0x0038 and this 0x003a.
   */
  public static final int activity_editor_desc = 0x7f0c003a;

  public static final int activity_editor_name = 0x7f0c003b;

  /**
   * 0x003c is skipped here, the third single-number gap in this prefix after 0x002b and 0x0039.
   */
  public static final int activity_file_detail = 0x7f0c003d;

  /**
   * 0x0044 minus 0x003d is 7: one step for this constant plus six unused numbers, 0x003e through
   * 0x0043, the widest gap so far.
   */
  public static final int activity_pop_center_confirm_view = 0x7f0c0044;

  public static final int activity_search_board = 0x7f0c0045;

  public static final int activity_search_relation = 0x7f0c0046;

  public static final int activity_select_card_member = 0x7f0c0047;

  public static final int activity_todo_sort = 0x7f0c0048;

  /**
   * This is the last of 23 constants with this prefix. They span 0x002a to 0x0049, which is 32
   * numbers, so 9 numbers in that span match no name.
   */
  public static final int activity_update_role = 0x7f0c0049;

  /**
   * 0x004a is not used, and this value continues at 0x004b. From here to 0x006e every number is
   * taken.
   */
  public static final int adapter_node = 0x7f0c004b;

  public static final int adapter_node_block_quote = 0x7f0c004c;

  public static final int album_activity_album = 0x7f0c004d;

  public static final int album_activity_crop_image = 0x7f0c004e;

  public static final int album_activity_gallery = 0x7f0c004f;

  public static final int album_activity_show_big_avator = 0x7f0c0050;

  public static final int album_pop_floder = 0x7f0c0051;

  public static final int board_detail_empty_view = 0x7f0c0052;

  public static final int board_view = 0x7f0c0053;

  public static final int brvah_quick_view_load_more = 0x7f0c0054;

  public static final int calendar_view = 0x7f0c0055;

  public static final int comment_empty_view = 0x7f0c0056;

  public static final int custom_dialog = 0x7f0c0057;

  public static final int custom_input_bottom_popup = 0x7f0c0058;

  public static final int custom_view_search_input = 0x7f0c0059;

  public static final int custom_view_setting_item_view = 0x7f0c005a;

  /**
   * Fifteen constants with this prefix occupy 0x005b through 0x0069 in a row; the last, 0x0069 =
   * 105, is 0x005b = 91 plus 14.
   */
  public static final int design_bottom_navigation_item = 0x7f0c005b;

  public static final int design_bottom_sheet_dialog = 0x7f0c005c;

  public static final int design_layout_snackbar = 0x7f0c005d;

  public static final int design_layout_snackbar_include = 0x7f0c005e;

  public static final int design_layout_tab_icon = 0x7f0c005f;

  public static final int design_layout_tab_text = 0x7f0c0060;

  public static final int design_menu_item_action_area = 0x7f0c0061;

  public static final int design_navigation_item = 0x7f0c0062;

  public static final int design_navigation_item_header = 0x7f0c0063;

  public static final int design_navigation_item_separator = 0x7f0c0064;

  public static final int design_navigation_item_subheader = 0x7f0c0065;

  public static final int design_navigation_menu = 0x7f0c0066;

  public static final int design_navigation_menu_item = 0x7f0c0067;

  public static final int design_text_input_end_icon = 0x7f0c0068;

  public static final int design_text_input_start_icon = 0x7f0c0069;

  public static final int dialog_center_confirm_view = 0x7f0c006a;

  public static final int dialog_center_confirm_view_one_btn = 0x7f0c006b;

  public static final int dialog_filter_board = 0x7f0c006c;

  public static final int dialog_filter_card = 0x7f0c006d;

  /**
   * This ends the run without gaps that began at 0x004b: 36 constants for the 36 numbers 0x004b to
   * 0x006e. The next value skips 0x006f.
   */
  public static final int dialog_home_page_bottom_view = 0x7f0c006e;

  public static final int empty_content_view = 0x7f0c0070;

  /**
   * Twenty-five constants with this prefix lie between 0x0071 and 0x008d, a span of 29 numbers.
   * The four numbers not used are 0x0083, 0x0084, 0x0086 and 0x0087.
   */
  public static final int fragment_archive_aisle = 0x7f0c0071;

  public static final int fragment_archive_card = 0x7f0c0072;

  public static final int fragment_board_group_home_page = 0x7f0c0073;

  public static final int fragment_board_group_manage_page = 0x7f0c0074;

  public static final int fragment_board_label = 0x7f0c0075;

  public static final int fragment_board_list_page = 0x7f0c0076;

  public static final int fragment_board_page = 0x7f0c0077;

  public static final int fragment_card_remind = 0x7f0c0078;

  public static final int fragment_comment_layout = 0x7f0c0079;

  public static final int fragment_copy_aisle_home = 0x7f0c007a;

  public static final int fragment_copy_card = 0x7f0c007b;

  public static final int fragment_copy_card_home = 0x7f0c007c;

  public static final int fragment_copy_select_kanban = 0x7f0c007d;

  public static final int fragment_dynamic_layout = 0x7f0c007e;

  public static final int fragment_editor_label = 0x7f0c007f;

  public static final int fragment_group_list_page = 0x7f0c0080;

  public static final int fragment_home_page = 0x7f0c0081;

  public static final int fragment_image_viewer_dialog = 0x7f0c0082;

  /**
   * Two numbers, 0x0083 and 0x0084, are skipped before this 0x0085, and two more come before the
   * next 0x0088, so neighbouring constants here differ by 3.
   */
  public static final int fragment_move_card_home = 0x7f0c0085;

  public static final int fragment_recycler = 0x7f0c0088;

  public static final int fragment_select_to_aisle = 0x7f0c0089;

  public static final int fragment_template_home = 0x7f0c008a;

  public static final int fragment_template_preview = 0x7f0c008b;

  public static final int fragment_trash_recycler = 0x7f0c008c;

  public static final int fragment_webview = 0x7f0c008d;

  /**
   * 0x008e is skipped, and the five constants with this prefix then run from 0x008f to 0x0093
   * without a break.
   */
  public static final int header_board_detail_setting_layout = 0x7f0c008f;

  public static final int header_board_label = 0x7f0c0090;

  public static final int header_board_page_view = 0x7f0c0091;

  public static final int header_card_detail_info_layout = 0x7f0c0092;

  public static final int header_card_detail_info_layout2 = 0x7f0c0093;

  /**
   * Single-number gaps lie on both sides: 0x0094 before this 0x0095, and 0x0096 before the next
   * constant's 0x0097.
   */
  public static final int image_viewer_layout_indicator = 0x7f0c0095;

  public static final int include_pickerview_topbar = 0x7f0c0097;

  public static final int input_todo_item_view = 0x7f0c0098;

  public static final int input_todo_view = 0x7f0c0099;

  /**
   * This opens the largest prefix group: 65 constants from 0x009a to 0x00db, a span of 66 numbers
   * in which only 0x00d0 is unused.
   */
  public static final int item_add_check_item_view = 0x7f0c009a;

  public static final int item_add_todo_view = 0x7f0c009b;

  public static final int item_aisle_create = 0x7f0c009c;

  public static final int item_album_content_button = 0x7f0c009d;

  public static final int item_album_content_image = 0x7f0c009e;

  public static final int item_album_content_video = 0x7f0c009f;

  public static final int item_album_pop_folder = 0x7f0c00a0;

  public static final int item_archive_aisle = 0x7f0c00a1;

  public static final int item_archive_card_view = 0x7f0c00a2;

  public static final int item_board_aisle_view = 0x7f0c00a3;

  public static final int item_board_color = 0x7f0c00a4;

  public static final int item_board_detail_card_view = 0x7f0c00a5;

  public static final int item_board_info_view = 0x7f0c00a6;

  public static final int item_board_label_view = 0x7f0c00a7;

  public static final int item_board_page_view = 0x7f0c00a8;

  public static final int item_board_two_view = 0x7f0c00a9;

  public static final int item_card_deadline_view = 0x7f0c00aa;

  public static final int item_card_detail_header_dynamic = 0x7f0c00ab;

  public static final int item_card_detail_header_item = 0x7f0c00ac;

  public static final int item_card_detail_view = 0x7f0c00ad;

  public static final int item_card_info_layout_view = 0x7f0c00ae;

  public static final int item_card_info_view = 0x7f0c00af;

  public static final int item_card_member_view = 0x7f0c00b0;

  public static final int item_case_selection_view = 0x7f0c00b1;

  public static final int item_comment_view = 0x7f0c00b2;

  public static final int item_copy_card = 0x7f0c00b3;

  public static final int item_delete_board_member_view = 0x7f0c00b4;

  public static final int item_dynamic_view = 0x7f0c00b5;

  public static final int item_file_view = 0x7f0c00b6;

  public static final int item_flow_label = 0x7f0c00b7;

  public static final int item_group_manage_view = 0x7f0c00b8;

  public static final int item_group_select_view = 0x7f0c00b9;

  /**
   * 0x00ba = 186 sits 32 above 0x009a = 154, matching its zero-based position 32 in this group,
   * since nothing is skipped before 0x00d0.
   */
  public static final int item_home_recent_deadline_card_view = 0x7f0c00ba;

  public static final int item_imageviewer_photo = 0x7f0c00bb;

  public static final int item_imageviewer_subsampling = 0x7f0c00bc;

  public static final int item_invite_member_view = 0x7f0c00bd;

  public static final int item_kanban_member_role = 0x7f0c00be;

  public static final int item_member_avatar = 0x7f0c00bf;

  public static final int item_member_info = 0x7f0c00c0;

  public static final int item_member_view = 0x7f0c00c1;

  public static final int item_node_board_info = 0x7f0c00c2;

  public static final int item_node_card_info = 0x7f0c00c3;

  public static final int item_node_copy_kanban_header = 0x7f0c00c4;

  public static final int item_node_copy_kanban_item_view = 0x7f0c00c5;

  public static final int item_node_filter_deadline = 0x7f0c00c6;

  public static final int item_node_filter_footer = 0x7f0c00c7;

  public static final int item_node_filter_header = 0x7f0c00c8;

  public static final int item_node_filter_label = 0x7f0c00c9;

  public static final int item_node_filter_member = 0x7f0c00ca;

  public static final int item_node_filter_status = 0x7f0c00cb;

  public static final int item_node_group_kanban = 0x7f0c00cc;

  public static final int item_node_group_kanban_create = 0x7f0c00cd;

  public static final int item_node_group_kanban_header = 0x7f0c00ce;

  public static final int item_node_search_relation_header = 0x7f0c00cf;

  /**
   * 0x00d0 is the one number skipped in this group, so from here each value is 0x009a plus the
   * zero-based position plus one. Here, position 54 gives 154 + 54 + 1 = 209 = 0x00d1.
   */
  public static final int item_photo_custom_layout = 0x7f0c00d1;

  public static final int item_picker_time = 0x7f0c00d2;

  public static final int item_picker_time2 = 0x7f0c00d3;

  public static final int item_preview_image = 0x7f0c00d4;

  public static final int item_relation_card_view = 0x7f0c00d5;

  public static final int item_relation_kanban_view = 0x7f0c00d6;

  public static final int item_relation_node_footer = 0x7f0c00d7;

  public static final int item_select_template = 0x7f0c00d8;

  public static final int item_template_board_aisle_view = 0x7f0c00d9;

  public static final int item_todo_item_view = 0x7f0c00da;

  public static final int item_todo_view = 0x7f0c00db;

  /**
   * Eleven constants with this prefix fill 0x00dc to 0x00e6 in a row, continuing directly from
   * 0x00db.
   */
  public static final int kbui_bottom_sheet_cancel_view = 0x7f0c00dc;

  public static final int kbui_bottom_sheet_grid = 0x7f0c00dd;

  public static final int kbui_bottom_sheet_grid_item = 0x7f0c00de;

  public static final int kbui_bottom_sheet_list = 0x7f0c00df;

  public static final int kbui_bottom_sheet_list_item = 0x7f0c00e0;

  public static final int kbui_bottom_sheet_member_info = 0x7f0c00e1;

  public static final int kbui_custom_comment_input = 0x7f0c00e2;

  public static final int kbui_custom_input_bottom_popup = 0x7f0c00e3;

  public static final int kbui_custom_input_list = 0x7f0c00e4;

  public static final int kbui_tip_dialog_layout = 0x7f0c00e5;

  public static final int kbui_tip_toast_layout = 0x7f0c00e6;

  /**
   * Fourteen constants with this prefix span 0x00e7 to 0x00f6, which is 16 numbers. The two left
   * unused are 0x00ea and 0x00ee.
   */
  public static final int layout_basepickerview = 0x7f0c00e7;

  public static final int layout_board_detail_spotlight = 0x7f0c00e8;

  public static final int layout_board_label_spotlight = 0x7f0c00e9;

  public static final int layout_four_edittext = 0x7f0c00eb;

  public static final int layout_image_index_provider = 0x7f0c00ec;

  public static final int layout_lottie_tab_custom = 0x7f0c00ed;

  public static final int layout_spotlight = 0x7f0c00ef;

  public static final int layout_tab = 0x7f0c00f0;

  public static final int layout_tab_bottom = 0x7f0c00f1;

  public static final int layout_tab_custom = 0x7f0c00f2;

  public static final int layout_tab_left = 0x7f0c00f3;

  public static final int layout_tab_right = 0x7f0c00f4;

  public static final int layout_tab_segment = 0x7f0c00f5;

  public static final int layout_tab_top = 0x7f0c00f6;

  public static final int loading_layout_style_one = 0x7f0c00f7;

  public static final int loading_layout_style_two = 0x7f0c00f8;

  /**
   * Seven numbers, 0x00f9 through 0x00ff, are skipped before this value. Its lower half, 0x0100 =
   * 256, is the first that does not fit in one byte.
   */
  public static final int member_view_load_more = 0x7f0c0100;

  /**
   * This follows the largest gap in the class: 25 numbers, 0x0101 through 0x0119, are skipped, so
   * 0x011a = 282 comes right after 256. The 28 constants with this prefix then fill 0x011a to
   * 0x0135 without a break.
   */
  public static final int mtrl_alert_dialog = 0x7f0c011a;

  public static final int mtrl_alert_dialog_actions = 0x7f0c011b;

  public static final int mtrl_alert_dialog_title = 0x7f0c011c;

  public static final int mtrl_alert_select_dialog_item = 0x7f0c011d;

  public static final int mtrl_alert_select_dialog_multichoice = 0x7f0c011e;

  public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0c011f;

  public static final int mtrl_calendar_day = 0x7f0c0120;

  public static final int mtrl_calendar_day_of_week = 0x7f0c0121;

  public static final int mtrl_calendar_days_of_week = 0x7f0c0122;

  public static final int mtrl_calendar_horizontal = 0x7f0c0123;

  public static final int mtrl_calendar_month = 0x7f0c0124;

  public static final int mtrl_calendar_month_labeled = 0x7f0c0125;

  public static final int mtrl_calendar_month_navigation = 0x7f0c0126;

  public static final int mtrl_calendar_months = 0x7f0c0127;

  public static final int mtrl_calendar_vertical = 0x7f0c0128;

  public static final int mtrl_calendar_year = 0x7f0c0129;

  public static final int mtrl_layout_snackbar = 0x7f0c012a;

  public static final int mtrl_layout_snackbar_include = 0x7f0c012b;

  public static final int mtrl_picker_actions = 0x7f0c012c;

  public static final int mtrl_picker_dialog = 0x7f0c012d;

  public static final int mtrl_picker_fullscreen = 0x7f0c012e;

  public static final int mtrl_picker_header_dialog = 0x7f0c012f;

  public static final int mtrl_picker_header_fullscreen = 0x7f0c0130;

  public static final int mtrl_picker_header_selection_text = 0x7f0c0131;

  public static final int mtrl_picker_header_title_text = 0x7f0c0132;

  public static final int mtrl_picker_header_toggle = 0x7f0c0133;

  public static final int mtrl_picker_text_input_date = 0x7f0c0134;

  public static final int mtrl_picker_text_input_date_range = 0x7f0c0135;

  /**
   * Fifteen constants with this prefix continue from 0x0136 to 0x0144 without a gap, straight
   * after 0x0135.
   */
  public static final int notification_action = 0x7f0c0136;

  public static final int notification_action_tombstone = 0x7f0c0137;

  public static final int notification_media_action = 0x7f0c0138;

  public static final int notification_media_cancel_action = 0x7f0c0139;

  public static final int notification_template_big_media = 0x7f0c013a;

  public static final int notification_template_big_media_custom = 0x7f0c013b;

  public static final int notification_template_big_media_narrow = 0x7f0c013c;

  public static final int notification_template_big_media_narrow_custom = 0x7f0c013d;

  public static final int notification_template_custom_big = 0x7f0c013e;

  public static final int notification_template_icon_group = 0x7f0c013f;

  public static final int notification_template_lines_media = 0x7f0c0140;

  public static final int notification_template_media = 0x7f0c0141;

  public static final int notification_template_media_custom = 0x7f0c0142;

  public static final int notification_template_part_chronometer = 0x7f0c0143;

  public static final int notification_template_part_time = 0x7f0c0144;

  public static final int pay_function_banner_view = 0x7f0c0145;

  /**
   * 0x0146 is skipped between 0x0145 and this 0x0147.
   */
  public static final int pickerview_options = 0x7f0c0147;

  public static final int pickerview_time = 0x7f0c0148;

  public static final int popup_editor_group = 0x7f0c0149;

  /**
   * Eight numbers, 0x014a through 0x0151, are skipped before this 0x0152. Five constants with this
   * prefix then run to 0x0156.
   */
  public static final int qmui_bottom_sheet_dialog = 0x7f0c0152;

  public static final int qmui_bottom_sheet_dialog_v2 = 0x7f0c0153;

  public static final int qmui_common_list_item = 0x7f0c0154;

  public static final int qmui_empty_view = 0x7f0c0155;

  public static final int qmui_group_list_section_layout = 0x7f0c0156;

  /**
   * Another gap of eight numbers, 0x0157 through 0x015e, comes before this 0x015f. From here to
   * 0x0173, 21 constants fill 21 numbers with no further gap.
   */
  public static final int select_dialog_item_material = 0x7f0c015f;

  public static final int select_dialog_multichoice_material = 0x7f0c0160;

  public static final int select_dialog_singlechoice_material = 0x7f0c0161;

  public static final int simple_list_item = 0x7f0c0162;

  public static final int srl_classics_footer = 0x7f0c0163;

  public static final int srl_classics_header = 0x7f0c0164;

  public static final int support_simple_spinner_dropdown_item = 0x7f0c0165;

  /**
   * Nine constants with this prefix take 0x0166 to 0x016e in order.
   */
  public static final int test_action_chip = 0x7f0c0166;

  public static final int test_chip_zero_corner_radius = 0x7f0c0167;

  public static final int test_design_checkbox = 0x7f0c0168;

  public static final int test_design_radiobutton = 0x7f0c0169;

  public static final int test_reflow_chipgroup = 0x7f0c016a;

  public static final int test_toolbar = 0x7f0c016b;

  public static final int test_toolbar_custom_background = 0x7f0c016c;

  public static final int test_toolbar_elevation = 0x7f0c016d;

  public static final int test_toolbar_surface = 0x7f0c016e;

  /**
   * The five constants with this prefix take 0x016f to 0x0173. Their order follows character
   * codes, so "with_" comes before "without" because '_' (0x5F) is below 'o' (0x6F).
   */
  public static final int text_view_with_line_height_from_appearance = 0x7f0c016f;

  public static final int text_view_with_line_height_from_layout = 0x7f0c0170;

  public static final int text_view_with_line_height_from_style = 0x7f0c0171;

  public static final int text_view_with_theme_line_height = 0x7f0c0172;

  public static final int text_view_without_line_height = 0x7f0c0173;

  /**
   * Three numbers, 0x0174 through 0x0176, are skipped before this 0x0177.
   */
  public static final int utils_toast_view = 0x7f0c0177;

  /**
   * This is the highest value, 0x0178 = 376, and the last name in character order, since 'x' sorts
   * after 'u'.
   */
  public static final int xpopup_dialog_banner_view = 0x7f0c0178;

  /**
   * Together with final, this private constructor means nothing outside can create or extend the
   * class, so the constants are reached through the class itself.
   */
  private R$layout() {
  }
}
