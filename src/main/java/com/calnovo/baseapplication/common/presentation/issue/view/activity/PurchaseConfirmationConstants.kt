/*
 * Holds the intent extra keys for passing issue, bundle, free-trial and single-purchase details,
 * plus a log tag taken at runtime from PurchaseConfirmationActivity's simple class name.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

object PurchaseConfirmationConstants {
    const val EXTRA_ISSUE_DETAIL = "EXTRA_ISSUE_DETAIL"
    const val EXTRA_AYCR_FREE_TRIAL = "EXTRA_AYCR_FREE_TRIAL"
    const val EXTRA_AYCR_BUNDLE = "EXTRA_AYCR_BUNDLE"
    const val EXTRA_BUNDLE_DETAIL = "EXTRA_BUNDLE_DETAIL"
    const val EXTRA_SINGLE_PURCHASE = "EXTRA_SINGLE_PURCHASE"
    internal val TAG: String = PurchaseConfirmationActivity::class.java.simpleName
}
