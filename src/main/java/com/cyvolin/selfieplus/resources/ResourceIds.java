/*
 * Holds int constants in two nested classes, DrawableIds and NotificationIds. Every field is
 * public static final with a literal value, so each is a compile-time constant that Java copies
 * into the code that reads it. Changing a value here reaches callers only once they are
 * recompiled. The classes hold no state and have no methods, and no member reads another.
 */
package com.cyvolin.selfieplus.resources;

/**
 * Holds only nested classes, so code reaches a value as ResourceIds.DrawableIds.name or
 * ResourceIds.NotificationIds.name.
 */
public final class ResourceIds {
    /**
     * Values are not in source order overall, but inside each run noted below they rise by exactly
     * one per line. All values here are distinct and all are below 2131231435. As constants they
     * can serve as switch case labels, where a duplicate value would make two labels clash at
     * compile time.
     */
    public static final class DrawableIds {
        /**
         * Listed first, though its value 2131231157 is larger than every entry that follows up to
         * abc_vector_test.
         */
        public static final int ic_launcher = 2131231157;
        /**
         * Starts a run of 83 abc_ names, from 2131230726 here to 2131230808 at abc_vector_test,
         * one apart: 2131230808 minus 2131230726 is 82, one less than the count of fields.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        /**
         * Ends the abc_ run; from the next line the values no longer follow one another in order.
         */
        public static final int abc_vector_test = 2131230808;
        /**
         * 2131231194 sits well above both its neighbours in the listing.
         */
        public static final int ic_notification_gray = 2131231194;
        /**
         * 2131230866 falls between the abc_ run and the com_facebook_ run, in a gap of values no
         * other field here uses.
         */
        public static final int bg_load_pay_price_infos = 2131230866;
        /**
         * 2131230982 is two below the first com_facebook_ value; 2131230983 belongs to no field
         * here.
         */
        public static final int chatting_ic_loading = 2131230982;
        /**
         * Starts a run of 28 com_facebook_ names from 2131230984 to 2131231011 at
         * com_facebook_tooltip_blue_xout, one apart: 2131231011 minus 2131230984 is 27.
         */
        public static final int com_facebook_auth_dialog_background = 2131230984;
        public static final int com_facebook_auth_dialog_cancel_background = 2131230985;
        public static final int com_facebook_auth_dialog_header_background = 2131230986;
        public static final int com_facebook_button_background = 2131230987;
        public static final int com_facebook_button_icon = 2131230988;
        public static final int com_facebook_button_icon_blue = 2131230989;
        public static final int com_facebook_button_icon_white = 2131230990;
        public static final int com_facebook_button_like_background = 2131230991;
        public static final int com_facebook_button_like_icon_selected = 2131230992;
        public static final int com_facebook_button_login_background = 2131230993;
        public static final int com_facebook_button_login_logo = 2131230994;
        public static final int com_facebook_button_login_silver_background = 2131230995;
        public static final int com_facebook_button_send_background = 2131230996;
        public static final int com_facebook_button_send_icon_blue = 2131230997;
        public static final int com_facebook_button_send_icon_white = 2131230998;
        public static final int com_facebook_close = 2131230999;
        public static final int com_facebook_favicon_blue = 2131231000;
        public static final int com_facebook_profile_picture_blank_portrait = 2131231001;
        public static final int com_facebook_profile_picture_blank_square = 2131231002;
        public static final int com_facebook_send_button_icon = 2131231003;
        public static final int com_facebook_tooltip_black_background = 2131231004;
        public static final int com_facebook_tooltip_black_bottomnub = 2131231005;
        public static final int com_facebook_tooltip_black_topnub = 2131231006;
        public static final int com_facebook_tooltip_black_xout = 2131231007;
        public static final int com_facebook_tooltip_blue_background = 2131231008;
        public static final int com_facebook_tooltip_blue_bottomnub = 2131231009;
        public static final int com_facebook_tooltip_blue_topnub = 2131231010;
        public static final int com_facebook_tooltip_blue_xout = 2131231011;
        /**
         * 2131231052 is the first value listed after the com_facebook_ run ends.
         */
        public static final int filter_res_hold = 2131231052;
        public static final int ic_reload_pay_price_infos = 2131231206;
        /**
         * The four ic_style_ fields take 2131231248 through 2131231251, as two _n and _sel pairs
         * in a row.
         */
        public static final int ic_style_yuanqi_n = 2131231248;
        public static final int ic_style_yuanqi_sel = 2131231249;
        public static final int ic_style_zhigan_n = 2131231250;
        public static final int ic_style_zhigan_sel = 2131231251;
        public static final int im_customer_error_img_msg = 2131231275;
        /**
         * Nine messenger_ fields run from 2131231289 to 2131231297, one apart.
         */
        public static final int messenger_bubble_large_blue = 2131231289;
        public static final int messenger_bubble_large_white = 2131231290;
        public static final int messenger_bubble_small_blue = 2131231291;
        public static final int messenger_bubble_small_white = 2131231292;
        public static final int messenger_button_blue_bg_round = 2131231293;
        public static final int messenger_button_blue_bg_selector = 2131231294;
        public static final int messenger_button_send_round_shadow = 2131231295;
        public static final int messenger_button_white_bg_round = 2131231296;
        public static final int messenger_button_white_bg_selector = 2131231297;
        /**
         * Eleven notification_ fields run from 2131231300 to 2131231310, one apart.
         */
        public static final int notification_action_background = 2131231300;
        public static final int notification_bg = 2131231301;
        public static final int notification_bg_low = 2131231302;
        public static final int notification_bg_low_normal = 2131231303;
        public static final int notification_bg_low_pressed = 2131231304;
        public static final int notification_bg_normal = 2131231305;
        public static final int notification_bg_normal_pressed = 2131231306;
        public static final int notification_icon_background = 2131231307;
        public static final int notification_template_icon_bg = 2131231308;
        public static final int notification_template_icon_low_bg = 2131231309;
        public static final int notification_tile_bg = 2131231310;
        /**
         * 2131231313 leaves 2131231311 and 2131231312 unused by any field here.
         */
        public static final int notify_panel_notification_icon_bg = 2131231313;
        public static final int selector_item_bg = 2131231352;
        /**
         * The two tooltip_frame_ fields are consecutive, 2131231425 and 2131231426.
         */
        public static final int tooltip_frame_dark = 2131231425;
        public static final int tooltip_frame_light = 2131231426;
        /**
         * 2131231434 is the largest value in DrawableIds.
         */
        public static final int water_mark = 2131231434;
    }

    /**
     * Its two values, 2131558400 and 2131558401, are consecutive and lie above every DrawableIds
     * value, so the two classes share no number. Being in their own class, these names cannot
     * collide with DrawableIds names even if one is repeated.
     */
    public static final class NotificationIds {
        public static final int notification = 2131558400;
        public static final int notification_hoi = 2131558401;
    }
}
