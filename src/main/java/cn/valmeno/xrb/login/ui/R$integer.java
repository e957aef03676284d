/*
 * Holds int identifiers for integer resources as constant variables in a class that cannot be
 * instantiated. The 26 fields are sorted by name and take the unbroken values 2131361792 to
 * 2131361817, so unlike the drawable identifiers they have no gaps.
 */
package cn.valmeno.xrb.login.ui;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int animation_default_duration = 2131361794;
    public static final int app_bar_elevation_anim_duration = 2131361795;
    public static final int bottom_sheet_slide_duration = 2131361796;
    public static final int cancel_button_image_alpha = 2131361797;
    public static final int config_tooltipAnimTime = 2131361798;
    public static final int design_snackbar_text_max_lines = 2131361799;
    public static final int design_tab_indicator_anim_duration_ms = 2131361800;
    public static final int hide_password_duration = 2131361801;
    public static final int mtrl_badge_max_character_count = 2131361802;
    public static final int mtrl_btn_anim_delay_ms = 2131361803;
    public static final int mtrl_btn_anim_duration_ms = 2131361804;
    public static final int mtrl_calendar_header_orientation = 2131361805;
    public static final int mtrl_calendar_selection_text_lines = 2131361806;
    public static final int mtrl_calendar_year_selector_span = 2131361807;
    public static final int mtrl_card_anim_delay_ms = 2131361808;
    public static final int mtrl_card_anim_duration_ms = 2131361809;
    public static final int mtrl_chip_anim_duration = 2131361810;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361811;
    public static final int qmui_anim_duration = 2131361812;
    public static final int show_password_duration = 2131361813;
    public static final int status_bar_notification_info_maxnum = 2131361814;
    /**
     * type_child, type_footer and type_header hold the last three values, 2131361815 to
     * 2131361817. As constant variables they can serve as switch case labels, and other classes
     * see changes to them only after recompiling.
     */
    public static final int type_child = 2131361815;
    public static final int type_footer = 2131361816;
    public static final int type_header = 2131361817;

    /**
     * Private, so the class cannot be instantiated, and nothing here calls it.
     */
    private R$integer() {
        super();
    }
}
