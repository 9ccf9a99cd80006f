/*
 * Shared constants for the purchase screens: app package names, the recommendation page size and
 * starting page, a recommendation scenario id, and a log tag taken from MagazineProfilePresenter's
 * simple name.
 */
package app.issue.subscription

object PurchaseConstants {
    const val PLING_PACKAGE = "dk.aller.pli"
    const val ZU_PACKAGE = "com.calnovo.mobile.android.zu"
    private const val SINGLE_PURCHASE_MODE = 0
    private const val SUBSCRIPTION_PURCHASE_MODE = 1
    private const val FREE_PURCHASE_MODE = 2
    private const val NONE_PURCHASE_MODE = -1
    const val RECOMMENDATIONS_LIMIT = 25
    const val DEFAULT_PAGINATION_VALUE = 1
    const val SCENARIO_ID = "A_ITEM_YMAL"
    internal val TAG = MagazineProfilePresenter::class.java.simpleName
}
