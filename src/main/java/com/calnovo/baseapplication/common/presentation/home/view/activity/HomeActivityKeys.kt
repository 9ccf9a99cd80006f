/*
 * Holds shared string keys for the home screen, with DEFAULT_ID set to -1 and TAG taken from the
 * simple name of HomeActivity's class.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

object HomeActivityKeys {
    const val SIGN_IN_TAG = "SIGN_IN_TAG"
    const val ISSUE_ID = "ISSUE_ID"
    const val FEATURED_ARTICLE_ID = "FEATURED_ARTICLE_ID"
    const val DEFAULT_ID = -1
    const val DEEPLINK_URL = "deeplink_url"
    const val TAB_MENU_ID_EXTRA = "TAB_MENU_ID_EXTRA"
    const val ACTION_MENU_EXTRA: String = "ACTION_MENU_EXTRA"
    val TAG: String = HomeActivity::class.java.simpleName

}
