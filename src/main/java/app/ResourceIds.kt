/*
 * Re-exports view ids from the app's R class under identical names, so screens can reach them
 * through app.ResourceIds. Each value is the R.id integer itself, so it compares equal to R.id.x
 * in findViewById, click handlers or view comparisons.
 */
package app

import com.ten.carcraftmag.R

/**
 * The view ids that screens look up, under one name.
 */
object ResourceIds {
    /**
     * const val only accepts compile-time constants, so each line compiles only while the R.id
     * field it copies is a constant. It is not read at run time.
     */
    const val alphabetical_sort_type = R.id.alphabetical_sort_type
    const val app_bar = R.id.app_bar
    const val bottom_bar = R.id.bottom_bar
    const val category_container = R.id.category_container
    const val category_icon = R.id.category_icon
    const val category_label = R.id.category_label
    const val close_sort = R.id.close_sort
    const val coordinator_layout = R.id.coordinator_layout
    const val country = R.id.country
    const val cover_imageview = R.id.cover_imageview
    const val date_added_sort_type = R.id.date_added_sort_type
    const val description = R.id.description
    const val done_btn = R.id.done_btn
    const val frequency = R.id.frequency
    const val ft_period = R.id.ft_period
    const val issue_more_info_issue_name = R.id.issue_more_info_issue_name
    const val issue_more_info_publication_name = R.id.issue_more_info_publication_name
    const val language = R.id.language
    const val ll_cover_for_bottom_sheet = R.id.ll_cover_for_bottom_sheet
    const val publish_date_sort_type = R.id.publish_date_sort_type
    const val publisher = R.id.publisher
    const val reset_sort = R.id.reset_sort
    const val search_fragment_container = R.id.search_fragment_container
    const val settings_recycler = R.id.settings_recycler
    const val story_excerpt = R.id.story_excerpt
    const val story_image = R.id.story_image
    const val story_reading_time = R.id.story_reading_time
    const val story_title = R.id.story_title
    const val subsc_option_container = R.id.subsc_option_container
    const val toolbar = R.id.toolbar
    const val toolbar_action_back = R.id.toolbar_action_back
    const val top_searchview = R.id.top_searchview
    const val tv_subscription_desc = R.id.tv_subscription_desc
    const val tv_subscription_price = R.id.tv_subscription_price
    const val viewpager = R.id.viewpager
    const val viewstub_empty_view = R.id.viewstub_empty_view
    const val webview = R.id.webview
    /**
     * Names are in alphabetical order, and a second constant with an existing name in this object
     * is a compile error.
     */
    const val zbs_bottom_sheet = R.id.zbs_bottom_sheet
}
