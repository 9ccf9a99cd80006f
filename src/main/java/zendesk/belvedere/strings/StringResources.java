/*
 * Holds a fixed table of named integer constants for the belvedere strings package, each bound
 * once when the class is initialized. The fields are blank finals filled in by one static block.
 * Callers read them as plain static fields, and nothing else in the class runs or changes them.
 */
package zendesk.belvedere.strings;

/**
 * Exposes only static state. The values in the static block are distinct, so each one maps back to
 * exactly one field name.
 */
public final class StringResources {

    /**
     * Each field below is a blank final. Java requires the static block to assign it exactly once,
     * so adding a field without an assignment, or assigning it twice, fails to compile. Because
     * the value is not set in the declaration, the field is not a constant expression. Callers
     * read it at run time, which triggers class initialization, and it cannot appear as a switch
     * case label.
     */
    public static final int abc_action_bar_home_description;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description;
    public static final int abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application;
    public static final int abc_capital_off;
    public static final int abc_capital_on;
    public static final int abc_search_hint;
    public static final int abc_searchview_description_clear;
    public static final int abc_searchview_description_query;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit;
    public static final int abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description;
    public static final int appbar_scrolling_view_behavior;
    public static final int belvedere_dialog_camera;
    public static final int belvedere_dialog_gallery;
    public static final int belvedere_fam_desc_collapse_fam;
    public static final int belvedere_fam_desc_expand_fam;
    public static final int belvedere_fam_desc_open_gallery;
    public static final int belvedere_fam_desc_open_google_photos;
    public static final int belvedere_image_stream_file_too_large;
    public static final int belvedere_image_stream_title;
    public static final int belvedere_image_stream_unknown_app;
    public static final int belvedere_permissions_denied;
    public static final int belvedere_sdk_fpa_suffix_v2;
    public static final int belvedere_stream_item_camera_tile_desc;
    public static final int belvedere_stream_item_select_file_desc;
    public static final int belvedere_stream_item_select_image_desc;
    public static final int belvedere_stream_item_unselect_file_desc;
    public static final int belvedere_stream_item_unselect_image_desc;
    public static final int belvedere_toolbar_desc_collapse;
    public static final int bottom_sheet_behavior;
    public static final int character_counter_pattern;
    public static final int password_toggle_content_description;
    public static final int path_password_eye;
    public static final int path_password_eye_mask_strike_through;
    public static final int path_password_eye_mask_visible;
    public static final int path_password_strike_through;
    public static final int search_menu_title;
    public static final int status_bar_notification_info_overflow;

    static {
        // Assignments run in the order written here, which differs from the declaration order
        // above. Since no assignment reads another field, the order has no effect on the results.
        // Within a shared name prefix the numbers rise with the alphabetical order of the names,
        // but they are not contiguous: for example, abc_capital_on is 2131886141 and
        // abc_search_hint jumps to 2131886152.
        search_menu_title = 2131886880;
        abc_action_bar_home_description = 2131886134;
        abc_action_bar_up_description = 2131886135;
        abc_action_menu_overflow_description = 2131886136;
        abc_action_mode_done = 2131886137;
        abc_activity_chooser_view_see_all = 2131886138;
        abc_activitychooserview_choose_application = 2131886139;
        abc_capital_off = 2131886140;
        abc_capital_on = 2131886141;
        abc_search_hint = 2131886152;
        // These five searchview fields are written out of order but take the consecutive values
        // 2131886153 to 2131886157, following their names alphabetically: clear, query, search,
        // submit, voice.
        abc_searchview_description_search = 2131886155;
        abc_searchview_description_query = 2131886154;
        abc_searchview_description_clear = 2131886153;
        abc_searchview_description_submit = 2131886156;
        abc_searchview_description_voice = 2131886157;
        abc_shareactionprovider_share_with_application = 2131886159;
        abc_shareactionprovider_share_with = 2131886158;
        // The password-eye path fields set here and below occupy 2131886758 to 2131886761, again
        // ordered by name: eye, mask_strike_through, mask_visible, strike_through.
        status_bar_notification_info_overflow = 2131886926;
        password_toggle_content_description = 2131886757;
        abc_toolbar_collapse_description = 2131886160;
        belvedere_toolbar_desc_collapse = 2131886470;
        belvedere_dialog_gallery = 2131886455;
        path_password_eye = 2131886758;
        path_password_strike_through = 2131886761;
        belvedere_dialog_camera = 2131886454;
        belvedere_image_stream_title = 2131886461;
        belvedere_image_stream_unknown_app = 2131886462;
        belvedere_image_stream_file_too_large = 2131886460;
        belvedere_permissions_denied = 2131886463;
        path_password_eye_mask_visible = 2131886760;
        path_password_eye_mask_strike_through = 2131886759;
        belvedere_fam_desc_collapse_fam = 2131886456;
        belvedere_fam_desc_expand_fam = 2131886457;
        belvedere_fam_desc_open_gallery = 2131886458;
        belvedere_fam_desc_open_google_photos = 2131886459;
        belvedere_sdk_fpa_suffix_v2 = 2131886464;
        belvedere_stream_item_camera_tile_desc = 2131886465;
        // The four select and unselect descriptions take 2131886466 to 2131886469, interleaved by
        // name: select_file, select_image, unselect_file, unselect_image.
        belvedere_stream_item_select_image_desc = 2131886467;
        belvedere_stream_item_unselect_image_desc = 2131886469;
        belvedere_stream_item_select_file_desc = 2131886466;
        belvedere_stream_item_unselect_file_desc = 2131886468;
        character_counter_pattern = 2131886502;
        bottom_sheet_behavior = 2131886481;
        // This last assignment holds the lowest value in its group, 2131886426, even though it is
        // written at the end. Position in the block says nothing about magnitude.
        appbar_scrolling_view_behavior = 2131886426;
    }
}
