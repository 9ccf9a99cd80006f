/*
 * Holds fixed keys and codes used by the issue screens: intent extra names, two integer codes, a
 * package prefix and a scenario string. All are compile-time constants except TAG, which is read
 * from a class name at runtime.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

object IssueActivityConstants {
    const val YUSP_RECOMMENDATIONS_SCENARIO = "A_ITEM_YMAL"
    const val GOOGLE_IAP_PURCHASE: Int = 7777
    const val GOOGLE_PACKAGE_IAP = "com.google"
    internal val TAG: String = MagazineProfileActivity::class.java.simpleName
    const val EXTRA_PUBLICATION_IDENTIFIER: String = "EXTRA_PUBLICATION_IDENTIFIER"
    const val OPENED_ANOTHER_ISSUE = 10001
    const val EXTRA_CAMPAIGN_CODE: String = "EXTRA_CAMPAIGN_CODE"
    const val EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE: String = "EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE"
    const val EXTRA_ISSUE_VIEW = "EXTRA_ISSUE_VIEW"
}
