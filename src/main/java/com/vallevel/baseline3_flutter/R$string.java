/*
 * Holds integer identifiers for the app's string resources, one public static final int per string
 * name, so code can pass a number to resource lookup calls instead of carrying the text itself.
 * The fields are listed in alphabetical order of name, and their values run consecutively from
 * 2131558400 upward. No method reads or changes them. Each field is a compile-time constant, so
 * code that uses one embeds the number directly, and a changed value here reaches callers only
 * after they are recompiled.
 */
package com.vallevel.baseline3_flutter;

/**
 * Final and made only of static constants, so it is never subclassed and its fields are read
 * through the class name.
 */
public final class R$string
{

    /**
     * Each field is exactly one greater than the field above it, so no two names in this class
     * share an identifier. For example, abc_action_bar_up_description is 2131558400 + 1.
     */
    public static final int abc_action_bar_home_description = 2131558400;
    public static final int abc_action_bar_up_description = 2131558401;
    public static final int abc_action_menu_overflow_description = 2131558402;
    public static final int abc_action_mode_done = 2131558403;
    public static final int abc_activity_chooser_view_see_all = 2131558404;
    public static final int abc_activitychooserview_choose_application = 2131558405;
    public static final int abc_capital_off = 2131558406;
    public static final int abc_capital_on = 2131558407;
    public static final int abc_menu_alt_shortcut_label = 2131558408;
    public static final int abc_menu_ctrl_shortcut_label = 2131558409;
    public static final int abc_menu_delete_shortcut_label = 2131558410;
    public static final int abc_menu_enter_shortcut_label = 2131558411;
    public static final int abc_menu_function_shortcut_label = 2131558412;
    public static final int abc_menu_meta_shortcut_label = 2131558413;
    public static final int abc_menu_shift_shortcut_label = 2131558414;
    public static final int abc_menu_space_shortcut_label = 2131558415;
    public static final int abc_menu_sym_shortcut_label = 2131558416;
    public static final int abc_prepend_shortcut_label = 2131558417;
    public static final int abc_search_hint = 2131558418;
    public static final int abc_searchview_description_clear = 2131558419;
    public static final int abc_searchview_description_query = 2131558420;
    public static final int abc_searchview_description_search = 2131558421;
    public static final int abc_searchview_description_submit = 2131558422;
    public static final int abc_searchview_description_voice = 2131558423;
    public static final int abc_shareactionprovider_share_with = 2131558424;
    public static final int abc_shareactionprovider_share_with_application = 2131558425;
    public static final int abc_toolbar_collapse_description = 2131558426;
    /**
     * Only the identifier lives here. The string's text sits in the resource table and is fetched
     * at run time by passing this number to a resource lookup.
     */
    public static final int app_name = 2131558427;
    /**
     * Fields named for account ids, tokens, keys and URLs hold only the resource number, never the
     * value. Reading one of these fields gives an int, not the configured text.
     */
    public static final int clevertap_account_id = 2131558428;
    public static final int clevertap_token = 2131558429;
    public static final int com_crashlytics_android_build_id = 2131558430;
    public static final int common_google_play_services_enable_button = 2131558431;
    public static final int common_google_play_services_enable_text = 2131558432;
    public static final int common_google_play_services_enable_title = 2131558433;
    public static final int common_google_play_services_install_button = 2131558434;
    public static final int common_google_play_services_install_text = 2131558435;
    public static final int common_google_play_services_install_title = 2131558436;
    public static final int common_google_play_services_notification_channel_name = 2131558437;
    public static final int common_google_play_services_notification_ticker = 2131558438;
    public static final int common_google_play_services_unknown_issue = 2131558439;
    public static final int common_google_play_services_unsupported_text = 2131558440;
    public static final int common_google_play_services_update_button = 2131558441;
    public static final int common_google_play_services_update_text = 2131558442;
    public static final int common_google_play_services_update_title = 2131558443;
    public static final int common_google_play_services_updating_text = 2131558444;
    public static final int common_google_play_services_wear_update_text = 2131558445;
    public static final int common_open_on_phone = 2131558446;
    public static final int common_signin_button_text = 2131558447;
    public static final int common_signin_button_text_long = 2131558448;
    /**
     * Names are sorted by character code, so an underscore comes before a letter, as with
     * abc_activity_chooser_view_see_all before abc_activitychooserview_choose_application above.
     */
    public static final int database_table = 2131558449;
    public static final int default_web_client_id = 2131558450;
    public static final int fcm_fallback_notification_channel_label = 2131558451;
    public static final int firebase_database_url = 2131558452;
    public static final int firebase_dynamic_link = 2131558453;
    public static final int gcm_defaultSenderId = 2131558454;
    public static final int google_api_key = 2131558455;
    public static final int google_app_id = 2131558456;
    public static final int google_crash_reporting_api_key = 2131558457;
    public static final int google_storage_bucket = 2131558458;
    public static final int project_id = 2131558459;
    public static final int rt_setting_btn_cancel = 2131558460;
    public static final int rt_setting_btn_ok = 2131558461;
    public static final int rt_setting_message = 2131558462;
    public static final int search_menu_title = 2131558463;
    public static final int share_content_host_name = 2131558464;
    public static final int status_bar_notification_info_overflow = 2131558465;
    public static final int table_content_banner = 2131558466;
    /**
     * The ucrop_ and ue_ groups close the list. ue_mask, at 2131558476, is the largest string
     * identifier here, 76 above the first.
     */
    public static final int ucrop_crop = 2131558467;
    public static final int ucrop_error_input_data_is_absent = 2131558468;
    public static final int ucrop_label_edit_photo = 2131558469;
    public static final int ucrop_label_original = 2131558470;
    public static final int ucrop_menu_crop = 2131558471;
    public static final int ucrop_mutate_exception_hint = 2131558472;
    public static final int ucrop_rotate = 2131558473;
    public static final int ucrop_scale = 2131558474;
    public static final int ue_dont_mask = 2131558475;
    public static final int ue_mask = 2131558476;

    /**
     * All members are static, so an instance created through this constructor carries no state and
     * is not needed to read any identifier.
     */
    public R$string()
    {
    }
}
